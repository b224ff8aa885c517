/*
 * Finds the one theme icon view in the row by id and stores it in the holder, and unbind nulls it
 * again. The holder reference is cleared on the first unbind, so a second call throws.
 */
package com.galvenex.xyzw.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class HomeThemeServiceAdapter$CommonHolder_ViewBinding implements Unbinder {
  private HomeThemeServiceAdapter.CommonHolder holder;

  @UiThread
  public HomeThemeServiceAdapter$CommonHolder_ViewBinding(HomeThemeServiceAdapter.CommonHolder holder,
      View source) {
    this.holder = holder;

    holder.ivThemeIcon = Utils.findRequiredViewAsType(source, R.id.iv_theme_icon, "field 'ivThemeIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeThemeServiceAdapter.CommonHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.ivThemeIcon = null;
  }
}
