/*
 * Receives the result of the bound-phone password login that VerifyDialogListener starts, and acts
 * on the activity through the listener's fields: success closes the dialog and finishes with
 * result 1, and failure stops the dialog's loading and toasts the message.
 */
package com.galvenex.xyzw.activity;

import com.galvenex.xyzw.utils.LoginManager;
import com.zalvelix.common.utils.ToastUtils2;

/**
 * 验证回调
 */
class VerifyCallback implements LoginManager.LoginCallback {
    final VerifyDialogListener listener;

    VerifyCallback(VerifyDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.activity.bindDialog.hideLoading();
        listener.activity.bindDialog.dismiss();
        listener.activity.finishWithResult(1);
    }

    @Override
    public void onFailure(String code, String msg) {
        // For this code the confirm activity is opened with the bound phone, and the toast below
        // is still shown.
        if ("SGACU090".equalsIgnoreCase(code)) {
            LoginManager.startConfirmActivity(listener.activity, true, listener.phone);
        }
        listener.activity.bindDialog.hideLoading();
        ToastUtils2.showShort(msg);
    }
}
