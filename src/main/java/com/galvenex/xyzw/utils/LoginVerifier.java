/*
 * Asks the user to confirm their identity again through a LoginAuthDialog with a fingerprint tab
 * and a password tab, then checks the saved account remotely through LoginManager.loginByType.
 * start has to run first: it loads loginType and the saved account and password, and it creates
 * the dialog and fingerprint helper that verifyRemote and verifyFingerprint use. The password tab
 * sends the typed password, and its result passes through a wrapper that hides the dialog's
 * loading state. A successful fingerprint sends the saved password instead and reports straight to
 * the caller's callback.
 */
package com.galvenex.xyzw.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.auth.FingerprintHelper;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.utils.view.LoginAuthDialog;
import com.zalvelix.common.utils.ToastUtils2;

public class LoginVerifier {

    private FingerprintHelper fingerprint;
    private LoginAuthDialog dialog;
    /**
     * Opened with the application context at construction; start reopens it with the given context
     * under the same key.
     */
    private APSharedPreferences prefs = SharedPreferencesManager.getInstance(MyApplication.getAppContext(), LoginActivity.accountInfoKey);
    /**
     * Saved login type string; the dialog compares it with "legal" and "nature" to choose which
     * help pages to open.
     */
    private String loginType;

    /**
     *
     * @param context
     * @param keepDialogOpen 为 false 时验证成功后关闭弹窗
     * @param account
     * @param password
     * @param callback
     */
    private void verifyRemote(Context context, boolean keepDialogOpen, String account, String password, VerifyCallback callback) {
        // Uses the loginType field, so this only works after start has loaded it.
        LoginManager.getInstance().loginByType(loginType, account, password, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                // Only the password path (keepDialogOpen false) dismisses the dialog on success. The
                // fingerprint path leaves the dialog open.
                if (!keepDialogOpen && dialog != null) {
                    dialog.dismiss();
                }
                AppLogger.debug("userVerify success");
                callback.onSuccess();
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                AppLogger.debugPair("userVerify failed", errorMessage);
                // The confirm screen for code "SGACU090" (compared ignoring case) opens only when
                // an Activity was passed in. The fingerprint path passes null, so it never opens
                // that screen.
                if (context != null && context instanceof Activity && "SGACU090".equalsIgnoreCase(code)) {
                    LoginManager.startConfirmActivity((Activity) context, true, account);
                }
                callback.onFailure(errorMessage);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void verifyFingerprint(String account, String password, VerifyCallback callback) {
        // Does nothing until start has created the helper.
        if (fingerprint == null) return;
        fingerprint.setCallback(new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onUnavailable() {
                AppLogger.debug("userVerify fingerNeedSet");
            }

            @Override
            public void onSuccess() {
                AppLogger.debug("userVerify fingerPass");
                // A saved account and password are both needed, because the fingerprint only
                // unlocks the stored credentials.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(account)) {
                    ToastUtils2.showShort("请先用密码登录");
                } else {
                    // keepDialogOpen is true here, so a fingerprint success leaves the dialog
                    // showing.
                    verifyRemote(null, true, account, password, callback);
                }
            }
        });
        fingerprint.authenticate();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void start(Context context, VerifyCallback callback) {
        prefs = SharedPreferencesManager.getInstance(context, LoginActivity.accountInfoKey);
        loginType = prefs.getString("loginType", "");
        // read gives "" when nothing was saved, which the fingerprint path treats as not logged in
        // yet.
        String account = new EncryptedConfigFile(LoginActivity.accountNameKey).read();
        String password = new EncryptedConfigFile(LoginActivity.accountInfoKey).read();
        // Wraps the caller's callback so the dialog's loading indicator is hidden before each
        // result is passed on.
        VerifyCallback dialogCallback = new VerifyCallback() {
            @Override
            public void onSuccess() {
                dialog.hideLoading();
                callback.onSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                dialog.hideLoading();
                callback.onFailure(errorMessage);
            }

            @Override
            public void close() {
                dialog.hideLoading();
                callback.close();
            }
        };
        dialog = new LoginAuthDialog(context);
        // The dialog must exist before the helper, because the helper is built from it.
        fingerprint = new FingerprintHelper(context, dialog);
        dialog.setCallback(new LoginAuthDialog.AuthListener() {
            @Override
            public void onForgotPwdClick() {
                AppLogger.debug("userVerify forgetPwd");
                if ("legal".equals(loginType)) {
                    H5Launcher.openUrl(H5PageUrls.resetLegalPwdUrl);
                } else {
                    H5Launcher.openUrl(H5PageUrls.resetPwdUrl);
                }
            }

            @Override
            public void onComplaintClick() {
                AppLogger.debug("userVerify forgetPwd");
                // The appeal page is offered only for the "nature" login type; for other types the
                // click does nothing.
                if ("nature".equals(loginType)) {
                    H5Launcher.openUrl(H5PageUrls.accountAppealUrl);
                }
            }

            @Override
            public void onPositiveClick() {
                AppLogger.debug("userVerify onPositiveClick");
                dialog.showLoading();
                // Sends the saved account with the password just typed into the dialog.
                verifyRemote(context, false, account, dialog.getPassword(), dialogCallback);
            }

            @Override
            public void onNegativeClick() {
                // Stops any fingerprint scan in progress before closing, so it does not keep
                // running after the dialog is gone.
                fingerprint.stop();
                dialog.dismiss();
                callback.close();
            }
        });
        dialog.setTabListener(new LoginAuthDialog.TabSelectListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onTabSelected(int position) {
                // Tab 1 starts a fingerprint check, and tab 0 (password) stops it.
                if (position == 1) {
                    verifyFingerprint(account, password, callback);
                } else if (position == 0) {
                    fingerprint.stop();
                }
            }
        });
        dialog.show();
        // The fingerprint tab is selected first. A scan starts right away only if the dialog
        // reports fingerprint as enabled.
        dialog.selectFingerprintTab();
        if (dialog.isFingerprintOpened()) {
            verifyFingerprint(account, password, callback);
        }
    }

    public interface VerifyCallback {
        void onSuccess();

        void onFailure(String errorMessage);

        void close();
    }
}
