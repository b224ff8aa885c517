/*
 * Handles the "userVerify" page action. A user who is not logged in gets LoginManager's empty
 * login info at once. Otherwise a LoginVerifier runs on the event's activity, and only its success
 * callback replies, with login info built from the session at that moment. A failure shows a toast
 * and close only logs, so in those cases the page gets no reply.
 */
package com.galvenex.xyzw.h5plugin;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.LoginVerifier;
import com.zalvelix.common.utils.ToastUtils2;

/**
 * 功能描述：指纹密码验证插件
 * <p>
 */

public class FingerprintVerifyPlugin extends H5SimplePlugin {

    private H5BridgeContext bridgeContext;
    private LoginSession loginSession;

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /**
     * Marks this method as needing API 23 or later.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        AppLogger.debug("指纹密码验证");
        bridgeContext = context;
        Activity activity = event.getActivity();
        //指纹密码验证
        if (event.getAction().equals("userVerify")) {
            // The session is read again for each event, so login state is never cached between
            // calls.
            loginSession = LoginSession.getSession();
            if (!loginSession.isLoginSuccess()) {
                AppLogger.debug("userVerify not login");
                // Not logged in: the reply goes out immediately and no verification UI is shown.
                bridgeContext.sendBridgeResult(LoginManager.getInstance().emptyLoginInfo());
            } else {
                LoginVerifier loginVerifier = new LoginVerifier();
                loginVerifier.start(activity, new LoginVerifier.VerifyCallback() {
                    @Override
                    public void onSuccess() {
                        // Uses the context parameter rather than the field, so a later event
                        // overwriting bridgeContext does not redirect this reply. The session is
                        // fetched again to reflect the state after verification.
                        context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(LoginSession.getSession()));
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failure only shows the message and leaves the page waiting for a result.
                        ToastUtils2.showShort(msg);
                    }

                    @Override
                    public void close() {
                        AppLogger.debug("userVerify close");
                    }
                });

            }
        }
        return true;
    }


    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("userVerify");
    }

    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
