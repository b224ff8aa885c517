/*
 * Answers two bridge actions with the logged-in user's info. For "getXYUserInfo" it replies at
 * once, either with LoginManager's login info or with an object whose userInfo and sgasession are
 * empty strings. For any other action (the filter also registers "userLogin"), it replies at once
 * if logged in; otherwise it registers an activity-result listener, logs the session out and
 * starts LoginActivity with request code 1. When any result arrives, the listener checks the
 * session again, may reply, and removes itself. loginByPhone is reset on each event from the
 * "loginByphone" param and passed to LoginActivity.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.galvenex.xyzw.activity.LoginActivity;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginChecker;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;

/**
 * 向H5页面提供登录用户信息，未登录时拉起登录页
 */
public class LoginPlugin extends H5SimplePlugin {
    /**
     * 实现OnH5ActivityResult回调接口，获取登录返回结果
     */
    private OnH5ActivityResult loginResultListener;

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /**
     * 是否通过手机号登录
     */
    private boolean loginByPhone = false;

    /**
     * 处理事件
     *
     * @param event
     * @param context
     * @return 返回true，H5Page不做处理；返回false，H5Page需要处理
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();


        // Reset on every event so a value from an earlier call does not carry over. The nested
        // null check avoids unboxing a missing Boolean, and a missing or false param leaves it
        // false.
        loginByPhone = false;
        if (event.getParam().getBoolean("loginByphone") != null) {
            if (event.getParam().getBoolean("loginByphone")) {
                loginByPhone = true;
            }
        }
        AppLogger.debugPair("XY日志H5JSApi", "api event:" + event.getAction());
        // Matched case-insensitively; this action only reports the current state and never starts
        // the login page.
        if ("getXYUserInfo".equalsIgnoreCase(action)) {
            LoginSession loginSession = LoginSession.getSession();
            if (loginSession.isLoginSuccess()) {
                AppLogger.debugPair("XY日志H5JSApi", "getUserInfo true");
                context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(loginSession));
            } else {
                AppLogger.debugPair("XY日志H5JSApi", "getUserInfo false");
                // When not logged in, the page still gets a result, with both fields set to empty
                // strings rather than an error.
                JSONObject userObj = new JSONObject();
                userObj.put("userInfo", "");
                userObj.put("sgasession", "");
                context.sendBridgeResult(userObj);
            }
        } else {
            // With no activity the login page cannot start, so the event is consumed and the page
            // gets no bridge result.
            if (event.getActivity() == null) {
                return true;
            }
            LoginSession loginSession = LoginSession.getSession();
            if (loginSession.isLoginSuccess()) {
                AppLogger.debugPair("XY日志H5JSApi", "getUserInfo true");
                context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(loginSession));
            } else {
                AppLogger.debugPair("XY日志H5JSApi", "reLogin ");
                startLoginForResult(event, context);
            }
        }
        return true;
    }

    /**
     * 通过登录页结果回调方式，返回数据
     * @param event
     */
    private void startLoginForResult(H5Event event, final H5BridgeContext context) {
        // Read once and captured by the listener; "zkcf" changes both the intent extras and which
        // login outcomes send a reply.
        final String type = event.getParam().getString("type");
        AppLogger.debugPair("XY日志H5JSApi", "OnH5ActivityResult reLogin type" + type);

        // The listener ignores reqCode, so it reacts to the first activity result the manager
        // delivers while it is registered.
        loginResultListener = new OnH5ActivityResult() {
            @Override
            public void onGetResult(int reqCode, int resultCode, Intent data) {
                AppLogger.debugPair("XY日志H5JSApi", "OnH5ActivityResult true" + reqCode + "-" + resultCode);
                LoginSession loginSession = LoginSession.getSession();
                if (loginSession.isLoginSuccess()) {
                    // The level is parsed from the session's "loginFlag" property; any level above
                    // 1 always gets the login info.
                    int loginLevel = LoginChecker.getInstance().parseLoginLevel(loginSession.getProperty("loginFlag"));
                    AppLogger.debugPair("XY日志H5JSApi", "reLogin " + loginLevel);
                    if (loginLevel > 1) {
                        context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(loginSession));
                    } else {
                        AppLogger.debugPair("XY日志H5JSApi", "alipayLogin " + type);
                        // At level 1 or below, only type "zkcf" gets a reply; for other types the
                        // page receives no bridge result.
                        if (!TextUtils.isEmpty(type) && "zkcf".equals(type)) {
                            AppLogger.debugPair("XY日志H5JSApi", "alipayLogin zkcf");
                            context.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(loginSession));
                        }
                    }
                    // Removing itself in both branches means each listener handles exactly one
                    // result.
                    H5ActivityResultManager.getInstance().remove(this);
                } else {
                    // When login did not succeed, only type "zkcf" gets the empty-field object;
                    // other callers get nothing.
                    if (!TextUtils.isEmpty(type) && "zkcf".equals(type)) {
                        AppLogger.debugPair("XY日志H5JSApi", "OnH5ActivityResult ");
                        JSONObject userObj = new JSONObject();
                        userObj.put("userInfo", "");
                        userObj.put("sgasession", "");
                        context.sendBridgeResult(userObj);

                    }
                    H5ActivityResultManager.getInstance().remove(this);
                }
            }
        };
        // 放进OnH5ActivityResult回调管理器中
        H5ActivityResultManager.getInstance().put(loginResultListener);
        // This path is reached only when isLoginSuccess was already false, and the session is
        // logged out before LoginActivity starts.
        LoginSession.getSession().logout();
        // 启动登录页
        Intent intent = new Intent(event.getActivity(), LoginActivity.class);
        // Forwards the loginByPhone value computed in handleEvent for this same event.
        intent.putExtra("loginByphone", loginByPhone);
        if (!TextUtils.isEmpty(type) && "zkcf".equals(type)) {
            // The "finish" extra is added only for type "zkcf"; other types start LoginActivity
            // without it.
            intent.putExtra("finish", true);
        }
        // 用H5Event的getActivity()获取当前主Activity
        event.getActivity().startActivityForResult(intent, 1, null);
    }

    /**
     * 注册H5Event
     *
     * @param node
     */
    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    /**
     * 初始化事件Filter，用于过滤需要处理的事件
     *
     * @param filter
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // Any action other than getXYUserInfo goes down the login path in handleEvent, so this is
        // the one that can start LoginActivity.
        filter.addAction("getXYUserInfo");
        filter.addAction("userLogin");
    }

    /**
     * 回收资源，注销事件
     */
    @Override
    public void onRelease() {
        super.onRelease();
    }

}
