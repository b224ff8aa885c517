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

/**
 * Links UnregisterStepThreeFragment's phone label, code button, code field and confirm button to
 * views in its layout. Taps on both buttons go to the fragment's single onClick, which tells them
 * apart by view id. unbind nulls all four fields and detaches both listeners, and it may run once
 * per binding.
 */
public class UnregisterStepThreeFragment_ViewBinding implements Unbinder {
  private UnregisterStepThreeFragment target;

  /**
   * Kept so unbind can detach the code button's listener after the fragment's getQrCodeBtn field
   * is cleared.
   */
  private View getQrCodeBtnView;

  /**
   * Same role as getQrCodeBtnView, for the confirm button.
   */
  private View confirmBtnView;

  @UiThread
  public UnregisterStepThreeFragment_ViewBinding(final UnregisterStepThreeFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the quoted field, if the id is absent from the layout or
    // the view has the wrong type.
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone_edit, "field 'phoneTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.get_auth_code, "field 'getQrCodeBtn' and method 'onClick'");
    target.getQrCodeBtn = Utils.castView(view, R.id.get_auth_code, "field 'getQrCodeBtn'", TextView.class);
    getQrCodeBtnView = view;
    // Debounced so a rapid double tap sends only one code request and starts only one countdown.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.qrcodeEt = Utils.findRequiredViewAsType(source, R.id.qrcode_edit, "field 'qrcodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.step_three_confirm, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = Utils.castView(view, R.id.step_three_confirm, "field 'confirmBtn'", TextView.class);
    confirmBtnView = view;
    // Debounced as well, so a fast double tap on confirm submits the code once.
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
    UnregisterStepThreeFragment target = this.target;
    // A repeat call fails fast here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneTv = null;
    target.getQrCodeBtn = null;
    target.qrcodeEt = null;
    target.confirmBtn = null;

    // Both listeners are removed so neither view keeps a reference to the fragment through its
    // anonymous click handler.
    getQrCodeBtnView.setOnClickListener(null);
    getQrCodeBtnView = null;
    confirmBtnView.setOnClickListener(null);
    confirmBtnView = null;
  }
}
