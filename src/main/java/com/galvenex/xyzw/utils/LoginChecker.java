/*
 * Decides whether a user may proceed, based on login and identity levels stored as strings.
 * checkItemAccess parses the level an item needs. For a logged-in session it delegates to
 * checkLoginLevel, which reports the user as already verified, shows a confirm dialog or starts
 * LoginVerifier. The resulting LoginCallback outcomes become ItemCallback outcomes.
 */
package com.galvenex.xyzw.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;
import com.zalvelix.common.utils.ToastUtils2;

public class LoginChecker {

    public static LoginChecker getInstance(){
        return InstanceHolder.instance;
    }

    public int parseLoginLevel(String loginLevelStr){
        // Empty or null text means level 1, and text that fails to parse means level 2. So "3"
        // gives 3 and "abc" gives 2.
        int loginLevel=1;
        try{
            if (!TextUtils.isEmpty(loginLevelStr)){
                loginLevel = Integer.parseInt(loginLevelStr);
            }
        }catch (Exception e){
            AppLogger.error(e.getMessage());
            e.printStackTrace();
            loginLevel=2;
        }
        return loginLevel;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkLoginLevel(Context context, LoginSession loginSession, LoginCallback callback){
        int loginLevel=parseLoginLevel(loginSession.getProperty("loginFlag"));
        AppLogger.debug("loginLevel is "+loginLevel);
        // A loginFlag of 2 or more, including unparsable text, skips both the dialog and the
        // verifier.
        if (loginLevel>=2){//高级认证
            callback.onAlreadyVerified();
            return;
        }
        int identLevel=parseLoginLevel(loginSession.getProperty("identLevel"));
        if (identLevel==1){//低级认证
            AppLogger.debug("去做实名认证 "+identLevel);
            CommonConfirmDialog dialog = new CommonConfirmDialog(context);
            dialog.setTitle(context.getString(R.string.ixy_dialog_tips));
            dialog.setMessage(context.getString(R.string.go_auth_soft_tips));
            dialog.setPositiveText(context.getString(R.string.go_auth));
            dialog.setNegativeText(context.getString(R.string.ignore));
            // A positive click reports onVerified and a negative click reports close; the dialog
            // is dismissed before either callback.
            dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    callback.onVerified();
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                    callback.close();
                }
            });
            dialog.show();
        }else if (identLevel>1){
            LoginVerifier loginVerifier = new LoginVerifier();
            loginVerifier.start(context, new LoginVerifier.VerifyCallback() {
                @Override
                public void onSuccess() {
                    //登录成功
                    AppLogger.debug("登录成功");
                    callback.onAlreadyVerified();
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils2.showShort(message);
                }

                @Override
                public void close() {
                    callback.close();
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkItemAccess(Context context, Object itemObject, ItemCallback callback){
        if (itemObject == null) {
            callback.onRejected();
            AppLogger.debug("itemObject is null");
            return;
        }
        AppLogger.debugPair("itemObject is ",itemObject.toString());
        int needLevel=parseLoginLevel(itemObject.toString());
        // Items needing level 1 or less, including an item whose text is empty, are reported as
        // onRejected without the session being read.
        if (needLevel<=1){
            callback.onRejected();//不需要登录
            return;
        }
        LoginSession loginSession=LoginSession.getSession();
        if (loginSession.isLoginSuccess()){
            // onVerified from the dialog becomes onAllowed. onAlreadyVerified, from a high
            // loginFlag or a successful LoginVerifier, becomes onRejected.
            checkLoginLevel(context, loginSession, new LoginCallback() {
                @Override
                public void onVerified() {
                    callback.onAllowed();
                }

                @Override
                public void onAlreadyVerified() {
                    callback.onRejected();
                }

                @Override
                public void close() {
                    callback.close();
                }
            });
        }else {
            AppLogger.debug("去登录");
            callback.onNotLoggedIn();
        }
    }
    public interface LoginCallback{
        void onVerified();
        void onAlreadyVerified();
        void close();
    }

    public interface ItemCallback{
        void onAllowed();
        void onRejected();
        void onNotLoggedIn();
        void close();
    }
    /**
     * The holder class creates the instance lazily and only once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static LoginChecker instance=new LoginChecker();
    }

    private LoginChecker() {

    }
}
