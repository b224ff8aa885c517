/*
 * Assigns ElderModeActivity's four view fields from the source view by id, using ButterKnife's
 * required typed lookups, which fail if a view is missing or has the wrong type. unbind clears
 * them once; a second call throws IllegalStateException.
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

public class ElderModeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private ElderModeActivity target;

  @UiThread
  public ElderModeActivity_ViewBinding(ElderModeActivity target, View source) {
    this.target = target;

    // The lookup order does not matter, since each field is found separately by its own id.
    target.flContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'flContainer'", FrameLayout.class);
    target.swfElder = Utils.findRequiredViewAsType(source, R.id.swf_elder, "field 'swfElder'", JRefreshLayout.class);
    target.swfHeader = Utils.findRequiredViewAsType(source, R.id.swf_header, "field 'swfHeader'", ClassicalHeader.class);
    target.llElderModePb = Utils.findRequiredViewAsType(source, R.id.ll_elder_mode_pb, "field 'llElderModePb'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ElderModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views held by the activity.
    target.flContainer = null;
    target.swfElder = null;
    target.swfHeader = null;
    target.llElderModePb = null;
  }
}
