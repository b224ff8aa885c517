/*
 * Finds the seven views of a HomeThemeServeAdapter.ViewHolder in the row by resource id, casts
 * each to its field's type and stores it in the holder. unbind nulls the same seven fields. The
 * stored holder reference is cleared on the first unbind, so any further call throws instead of
 * clearing twice.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeThemeServeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeThemeServeAdapter.ViewHolder holder;

  @UiThread
  public HomeThemeServeAdapter$ViewHolder_ViewBinding(HomeThemeServeAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // findRequiredViewAsType fails if the layout lacks the id or the view has another type, and
    // the quoted field name appears in that error.
    holder.ivThemeServe = Utils.findRequiredViewAsType(source, R.id.iv_theme_serve, "field 'ivThemeServe'", ImageView.class);
    holder.tvThemeName = Utils.findRequiredViewAsType(source, R.id.tv_theme_name, "field 'tvThemeName'", TextView.class);
    holder.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    holder.rlTheme = Utils.findRequiredViewAsType(source, R.id.rl_theme, "field 'rlTheme'", RelativeLayout.class);
    holder.ivThemeMore = Utils.findRequiredViewAsType(source, R.id.iv_theme_more, "field 'ivThemeMore'", ImageView.class);
    holder.tvThemeMore = Utils.findRequiredViewAsType(source, R.id.tv_theme_more, "field 'tvThemeMore'", TextView.class);
    holder.llThemeMore = Utils.findRequiredViewAsType(source, R.id.ll_theme_more, "field 'llThemeMore'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeThemeServeAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Dropping the reference before nulling the fields makes a second unbind fail at the check
    // above.
    this.holder = null;

    holder.ivThemeServe = null;
    holder.tvThemeName = null;
    holder.ivArrow = null;
    holder.rlTheme = null;
    holder.ivThemeMore = null;
    holder.tvThemeMore = null;
    holder.llThemeMore = null;
  }
}
