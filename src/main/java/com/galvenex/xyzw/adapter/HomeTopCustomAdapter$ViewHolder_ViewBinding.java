/*
 * Binds the three views of a home-top grid cell holder by id, and releases them again. The
 * constructor fills the holder's fields from the inflated item view. unbind clears those fields
 * and may run only once.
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

public class HomeTopCustomAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeTopCustomAdapter.ViewHolder target;

  @UiThread
  public HomeTopCustomAdapter$ViewHolder_ViewBinding(HomeTopCustomAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the item view or the view is not of the
    // requested class, and the quoted field name appears in the error message.
    target.llTop = Utils.findRequiredViewAsType(source, R.id.service_linear, "field 'llTop'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.service_name, "field 'tvName'", TextView.class);
    target.ivTop = Utils.findRequiredViewAsType(source, R.id.service_image, "field 'ivTop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeTopCustomAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTop = null;
    target.tvName = null;
    target.ivTop = null;
  }
}
