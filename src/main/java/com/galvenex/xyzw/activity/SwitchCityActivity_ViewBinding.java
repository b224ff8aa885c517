/*
 * Connects SwitchCityActivity's container, refresh layout, refresh header and loading overlay
 * fields to their views by id when constructed. unbind sets all four fields back to null and
 * clears the target reference, so calling it a second time throws.
 */
package com.galvenex.xyzw.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;
import com.zalvelix.common.ui.widget.ClassicalHeader;
import com.zalvelix.common.ui.widget.JRefreshLayout;

public class SwitchCityActivity_ViewBinding implements Unbinder {
  private SwitchCityActivity target;

  @UiThread
  public SwitchCityActivity_ViewBinding(SwitchCityActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type, so
    // the activity never sees a null binding after this constructor.
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.swf = Utils.findRequiredViewAsType(source, R.id.swf, "field 'swf'", JRefreshLayout.class);
    target.swfHeader = Utils.findRequiredViewAsType(source, R.id.swf_header, "field 'swfHeader'", ClassicalHeader.class);
    target.llPb = Utils.findRequiredViewAsType(source, R.id.ll_pb, "field 'llPb'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchCityActivity target = this.target;
    // The target is cleared before the fields are nulled, so this check catches any second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flContainer = null;
    target.swf = null;
    target.swfHeader = null;
    target.llPb = null;
  }
}
