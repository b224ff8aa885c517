/*
 * Handles the buttons of the password dialog shown when checkAuth reports an already bound phone:
 * forgot-password and complaint open web pages and close the dialog, cancel only closes it, and
 * confirm logs in with the bound phone and the typed password, passing the result to
 * VerifyCallback. It holds the activity to reach bindDialog, which must already exist when any
 * button fires.
 */
package com.galvenex.xyzw.activity;

import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.view.PasswordLoginDialog;

/**
 * 验证弹框回调
 */
class VerifyDialogListener implements PasswordLoginDialog.PasswordListener {
    final AuthStepOneActivity activity;
    final String phone;

    VerifyDialogListener(AuthStepOneActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onForgotPwdClick() {
        AppLogger.debug("userVerify forgetPwd");
        H5Launcher.openUrl(H5PageUrls.resetPwdUrl);
        activity.bindDialog.dismiss();
    }

    @Override
    public void onComplaintClick() {
        H5Launcher.openUrl(H5PageUrls.accountAppealUrl);
        activity.bindDialog.dismiss();
    }

    @Override
    public void onNegativeClick() {
        activity.bindDialog.dismiss();
    }

    @Override
    public void onPositiveClick() {
        AppLogger.debug("userVerify onPositiveClick");
        activity.bindDialog.showLoading();
        // The full bound phone is the account here, unlike the ID number used for the login after
        // registration.
        LoginManager.getInstance().loginNature(phone, activity.bindDialog.getPassword(), new VerifyCallback(this));
    }
}
