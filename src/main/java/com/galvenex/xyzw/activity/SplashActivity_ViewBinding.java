/*
 * Connects SplashActivity's spBg and llSplash fields to their views by id when constructed, and
 * sets them back to null in unbind. unbind clears the target reference, so calling it a second
 * time throws.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing from the layout or the view
    // has a different type.
    target.spBg = Utils.findRequiredViewAsType(source, R.id.sp_bg, "field 'spBg'", ImageView.class);
    target.llSplash = Utils.findRequiredViewAsType(source, R.id.ll_splash, "field 'llSplash'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spBg = null;
    target.llSplash = null;
  }
}
