/*
 * Assigns the title text, the details text, the icon and the row layout of a
 * HomeGtpAdapter.ViewHolder by looking each ID up in the source view; unbind nulls all four
 * fields.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeGtpAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeGtpAdapter.ViewHolder target;

  @UiThread
  public HomeGtpAdapter$ViewHolder_ViewBinding(HomeGtpAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each call fails with an error naming the field if the ID is absent or the view has another
    // class.
    target.tvGtpTitle = Utils.findRequiredViewAsType(source, R.id.tv_gtp_title, "field 'tvGtpTitle'", TextView.class);
    target.tvGtpDetails = Utils.findRequiredViewAsType(source, R.id.tv_gtp_details, "field 'tvGtpDetails'", TextView.class);
    target.ivGtpIcon = Utils.findRequiredViewAsType(source, R.id.iv_gtp_icon, "field 'ivGtpIcon'", ImageView.class);
    target.llGtp = Utils.findRequiredViewAsType(source, R.id.ll_gtp, "field 'llGtp'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeGtpAdapter.ViewHolder target = this.target;
    // After the first unbind the target is null, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGtpTitle = null;
    target.tvGtpDetails = null;
    target.ivGtpIcon = null;
    target.llGtp = null;
  }
}
