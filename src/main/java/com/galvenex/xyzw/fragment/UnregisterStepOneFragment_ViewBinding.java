/*
 * Links UnregisterStepOneFragment's checkbox, agreement label and confirm button to views in its
 * layout, and routes confirm taps to the fragment's onClick. unbind clears those fields and the
 * listener, and it is allowed once per binding.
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

public class UnregisterStepOneFragment_ViewBinding implements Unbinder {
  private UnregisterStepOneFragment target;

  /**
   * Held apart from the fragment field so unbind can detach the listener after the field is set to
   * null.
   */
  private View stepOneConfirmView;

  @UiThread
  public UnregisterStepOneFragment_ViewBinding(final UnregisterStepOneFragment target,
      View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws here, with the quoted description naming the affected
    // field.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_auth_agree, "field 'checkBox'", CheckBox.class);
    target.protocolTv = Utils.findRequiredViewAsType(source, R.id.tv_auth_agree, "field 'protocolTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.step_one_confirm, "field 'stepOneConfirm' and method 'onClick'");
    target.stepOneConfirm = Utils.castView(view, R.id.step_one_confirm, "field 'stepOneConfirm'", TextView.class);
    stepOneConfirmView = view;
    // Debouncing collapses rapid repeat taps, so a fast double tap on confirm calls onClick a
    // single time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UnregisterStepOneFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference the cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.protocolTv = null;
    target.stepOneConfirm = null;

    // Clearing the listener removes the anonymous class's hold on the fragment.
    stepOneConfirmView.setOnClickListener(null);
    stepOneConfirmView = null;
  }
}
