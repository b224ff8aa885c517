/*
 * Links UnregisterPreStepFragment's annotated fields to views in its inflated layout and sends
 * confirm-button clicks to the fragment's onClick. unbind undoes every assignment and listener,
 * and it may run only once per binding.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class UnregisterPreStepFragment_ViewBinding implements Unbinder {
  private UnregisterPreStepFragment target;

  /**
   * Kept separately so unbind can still detach the click listener after the fragment's own
   * stepOneConfirm field has been nulled.
   */
  private View stepOneConfirmView;

  @UiThread
  public UnregisterPreStepFragment_ViewBinding(final UnregisterPreStepFragment target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw an exception that quotes the given description when an id is missing
    // from the layout or has the wrong view type.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_auth_agree, "field 'checkBox'", CheckBox.class);
    target.protocolTv = Utils.findRequiredViewAsType(source, R.id.tv_auth_agree, "field 'protocolTv'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.step_one_confirm, "field 'stepOneConfirm' and method 'onClick'");
    target.stepOneConfirm = Utils.castView(view, R.id.step_one_confirm, "field 'stepOneConfirm'", TextView.class);
    stepOneConfirmView = view;
    // The debouncing listener collapses rapid repeated taps, so a double tap triggers onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.descOneTv = Utils.findRequiredViewAsType(source, R.id.desc_one, "field 'descOneTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnregisterPreStepFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.protocolTv = null;
    target.stepOneConfirm = null;
    target.descOneTv = null;

    // Removing the listener drops the anonymous class's reference to the fragment, so the view no
    // longer keeps it reachable.
    stepOneConfirmView.setOnClickListener(null);
    stepOneConfirmView = null;
  }
}
