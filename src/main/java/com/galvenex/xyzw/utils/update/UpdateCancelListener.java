/*
 * Captures the arguments of one update-dialog cancel, so a click on the negative button can
 * forward them unchanged to UpdateChecker.onCancelUpdate. The class keeps no state of its own
 * beyond these final fields.
 */
package com.galvenex.xyzw.utils.update;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;

public final class UpdateCancelListener implements AUNoticeDialog.OnClickNegativeListener {
    public final UpdateChecker checker;
    public final AUNoticeDialog dialog;
    public final String intervalMinutes;
    public final String remindDays;
    public final APSharedPreferences preferences;
    /**
     * The time taken when the dialog was built, not when the user clicked, so a dialog left open
     * saves an earlier cancel time.
     */
    public final long cancelTime;

    public UpdateCancelListener(UpdateChecker checker, AUNoticeDialog dialog, String intervalMinutes, String remindDays, APSharedPreferences preferences, long cancelTime) {
        this.checker = checker;
        this.dialog = dialog;
        this.intervalMinutes = intervalMinutes;
        this.remindDays = remindDays;
        this.preferences = preferences;
        this.cancelTime = cancelTime;
    }

    @Override
    public final void onClick() {
        this.checker.onCancelUpdate(this.dialog, this.intervalMinutes, this.remindDays, this.preferences, this.cancelTime);
    }
}
