/*
 * Answers the H5 action "activityLogin" with the current login info, and shows the native
 * LoginActivity first when no session is logged in. handleEvent checks LoginSession and replies at
 * once if login has succeeded. Otherwise startReLogin registers a result listener with
 * H5ActivityResultManager, logs the session out and starts LoginActivity for result. When that
 * activity returns, the listener reads the session again and replies only if the parsed login
 * level is at least 1, then removes itself. The listener is put before the activity starts so that
 * the result finds it registered.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.AppLogger;

public class ActivityLoginPlugin extends H5SimplePlugin {
    /**
     * Holds the listener from the latest startReLogin call; a later call replaces this reference
     * with a new listener.
     */
    private OnH5ActivityResult loginResultListener; // 缓存监听器对象
    private void startReLogin(final H5Event event, final H5BridgeContext context){
        // 注册 OnH5ActivityResult 监听器
        loginResultListener = new OnH5ActivityResult() {
            @Override
            public void onGetResult(int requestCode, int resultCode, Intent data) {
                // 处理 onActivityResult 的结果（在此使用 OnH5ActivityResult 的回调）
                AppLogger.debugPair("XY日志H5JSApi", "OnH5ActivityResult true" + requestCode + "-" + resultCode);
                // requestCode and resultCode are only logged; the outcome depends on the state
                // LoginActivity left in the LoginSession singleton.
                LoginSession loginSession = LoginSession.getSession();
                if(loginSession.isLoginSuccess()){
                    int level = LoginChecker.getInstance().parseLoginLevel(loginSession.getProperty("loginFlag"));
                    AppLogger.debugPair("XY日志H5JSApi", "reLogin "+level);
                    if (level >= 1) {//登录成功才能给登录信息
                        context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(loginSession));
                    }
                    // this is the anonymous listener itself, so both branches unregister it after
                    // one result. No bridge result is sent when login failed or the level is below
                    // 1.
                    H5ActivityResultManager.getInstance().remove(this);
                }else{
                    H5ActivityResultManager.getInstance().remove(this);
                }

            }
        };

        H5ActivityResultManager.getInstance().put(loginResultListener);

        // Runs after the listener is registered and before the login screen opens; the listener
        // later reads this same session object.
        LoginSession.getSession().logout();

        Intent intent = new Intent(event.getActivity(), LoginActivity.class);
        //是否是手机号登录
        intent.putExtra("loginByphone", false);
        //登录类型
        intent.putExtra("loginType", "ywjyzs");
        // Request code 1 is passed, but the listener does not filter on it.
        event.getActivity().startActivityForResult(intent, 1, null);


    }

    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        AppLogger.debugPair("XY日志H5JSApi", "api event:"+event.getAction());
        // With no activity nothing is sent back, yet the method still returns true.
        if (event.getActivity() != null) {
            //判断登录，没有登录就先登录
            LoginSession loginSession = LoginSession.getSession();
            if(loginSession.isLoginSuccess()) {
                AppLogger.debugPair("XY日志H5JSApi", "getUserInfo true");
                // Already logged in: the reply is built by LoginManager from the session and no
                // login screen is shown.
                context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(loginSession));
            } else {
                AppLogger.debugPair("XY日志H5JSApi", "reLogin ");
                startReLogin(event,context);
            }
        }
        return true;
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        // Registers the one action name this plugin receives.
        h5EventFilter.addAction("activityLogin");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        // Never intercepts; all work happens in handleEvent.
        return false;
    }


}
