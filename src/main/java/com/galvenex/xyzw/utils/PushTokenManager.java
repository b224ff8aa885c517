/*
 * Handles push registration for the logged-in user. fetchPushToken requests a push token with the
 * session's sgasession, and the reply's "respData" string goes to registerPush. registerPush runs
 * the SDK login on the ThreadPoolManager executor with a PushLoginCallback. resetPush logs the SDK
 * off when it is logged in, then fetches again.
 */
package com.galvenex.xyzw.utils;

import abc.obvalin.uilibrary.a;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obvalin.teatalkavsdk.SDKApp;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.executor.ThreadPoolManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class PushTokenManager {

    private static class SingletonHolder {
        private static final PushTokenManager INSTANCE = new PushTokenManager();
    }

    public static PushTokenManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * 获取push token
     */
    public void fetchPushToken() {

        // Without a session there is nothing to send, so the method returns with no request and no
        // log.
        String sgaSession = LoginSession.getSession().getSgasession();
        if (TextUtils.isEmpty(sgaSession)) {
            return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sgasession", sgaSession);

        // This catch only covers failures while building and subscribing. Request failures arrive
        // in onError and are only logged.
        try {
            NetWorkService.ServiceFactory.create()
                    .getPushToken(paramsMap)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onError(Throwable e) {
                            AppLogger.debug("NewServeList onError " + e.toString());
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject == null) {
                                return;
                            }

                            // A reply without "respData" gives a null token, which registerPush
                            // ignores.
                            String respData = jsonObject.getString("respData");
                            registerPush(respData);
                        }
                    });
        } catch (Exception ex) {
            AppLogger.error("网络请求 /getToken " + ex.toString());
        }
    }

    /**
     * 重置推送实例
     */
    public void resetPush() {
        // 登出
        if (SDKApp.app().is_logined()) {
            SDKApp.app().logoff(MyApplication.getAppContext());
        }

        // 重新登录
        fetchPushToken();
    }

    /**
     * 注册推送
     *
     * @param token
     */
    public void registerPush(String token) {
        // setIsHttp(false) runs before the empty check, so it applies even when no login follows.
        SDKApp.setIsHttp(false);

        if (TextUtils.isEmpty(token))
            return;
        AppLogger.debug("PushLogin token received");
        // The login call runs on a pool thread, and its exceptions are printed there, not passed
        // back to the caller.
        ThreadPoolManager.getExecutor().execute(() -> {
            if (token != null) {
                try {
                    a.d().e(6L, token, "30001", new PushLoginCallback(PushTokenManager.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
