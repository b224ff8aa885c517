/*
 * Links UnregisterStepTwoFragment's reason field and confirm button to views in its layout and
 * routes confirm taps to the fragment's onClick. unbind clears both fields and the listener, and
 * it is allowed once per binding.
 */
package com.galvenex.xyzw.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvenex.xyzw.R;

public class UnregisterStepTwoFragment_ViewBinding implements Unbinder {
  private UnregisterStepTwoFragment target;

  /**
   * Retained so unbind can remove the click listener after the fragment's confirmBtn field is
   * nulled.
   */
  private View confirmBtnView;

  @UiThread
  public UnregisterStepTwoFragment_ViewBinding(final UnregisterStepTwoFragment target,
      View source) {
    this.target = target;

    View view;
    // The lookup throws, naming the quoted field, if the id is missing or the view is not an
    // EditText.
    target.adviceET = Utils.findRequiredViewAsType(source, R.id.advice_edit, "field 'adviceET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.step_two_confirm, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = Utils.castView(view, R.id.step_two_confirm, "field 'confirmBtn'", TextView.class);
    confirmBtnView = view;
    // Debouncing collapses quick repeat taps into one call to onClick.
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
    UnregisterStepTwoFragment target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adviceET = null;
    target.confirmBtn = null;

    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
