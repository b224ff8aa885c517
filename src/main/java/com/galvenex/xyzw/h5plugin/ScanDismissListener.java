/*
 * Positive-button handler for the failure dialog that ScanResultTask shows; a click only dismisses
 * that dialog.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.mobile.antui.dialog.AUNoticeDialog;

class ScanDismissListener implements AUNoticeDialog.OnClickPositiveListener {
    final ScanResultTask resultTask;
    final AUNoticeDialog dialog;

    ScanDismissListener(ScanResultTask resultTask, AUNoticeDialog dialog) {
        super();
        this.resultTask = resultTask;
        this.dialog = dialog;
    }

    @Override
    public void onClick() {
        dialog.dismiss();
    }
}
