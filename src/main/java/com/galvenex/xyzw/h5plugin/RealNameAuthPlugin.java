/*
 * Handles the "userAuth" page action by asking in a confirm dialog whether to go through real-name
 * authentication. Choosing ignore just closes the dialog, and the page gets no result. Confirming
 * registers an activity-result listener and starts AuthStepOneActivity with request code 2. The
 * listener answers the page: result code 1 sends the full login info, and code 2 sends sgasession
 * plus userInfo updated with identLevel "2" and loginFlag. Any other code sends nothing and leaves
 * the listener registered until onRelease.
 */
package com.galvenex.xyzw.h5plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.AuthStepOneActivity;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;

/**
 * 功能描述：实名认证插件
 *
 */

public class RealNameAuthPlugin extends H5SimplePlugin {

    /**
     * These hold the latest event and context; the result listener reads them when the result
     * arrives.
     */
    private H5Event event;
    private H5BridgeContext bridgeContext;
    /**
     * Kept so the listener can unregister itself after replying and onRelease can remove a pending
     * one.
     */
    private OnH5ActivityResult resultListener;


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
        AppLogger.debug("实名认证");
        this.bridgeContext = context;
        this.event = event;
        Activity activity = event.getActivity();

        if (event.getAction().equals("userAuth")) { //实名认证
            CommonConfirmDialog dialog = new CommonConfirmDialog(activity);
            dialog.setTitle(activity.getString(R.string.ixy_dialog_tips));
            dialog.setMessage(activity.getString(R.string.go_auth_soft_tips));
            dialog.setPositiveText(activity.getString(R.string.go_auth));
            dialog.setNegativeText(activity.getString(R.string.ignore));

            dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    dialog.dismiss();

                }

                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    launchAuthForResult();
                }
            });
            dialog.show();
        }
        return true;
    }


    /**
     * Must run after handleEvent, because it uses the event field's activity to start the
     * authentication screen.
     */
    private void launchAuthForResult() {

        this.resultListener = new OnH5ActivityResult() {
            @Override
            public void onGetResult(int requestCode, int resultCode, Intent intent) {
                AppLogger.debug("OnH5ActivityResult true" + requestCode + "-" + resultCode);
                LoginSession session = LoginSession.getSession();
                // Only request code 2, the one used at launch, is handled; results from other
                // requests are ignored.
                if (requestCode == 2) {
                    if (resultCode == 1) {
                        // Unregisters right after replying, so a later result does not send a
                        // second reply.
                        bridgeContext.sendBridgeResult(LoginManager.getInstance().buildLoginInfo(session));
                        H5ActivityResultManager.getInstance().remove(resultListener);
                    } else if (resultCode == 2) {
                        //把sgasession和登录标示也返回
                        JSONObject object;
                        try {
                            object = new JSONObject();
                            JSONObject userInfo = session.getUserInfo();
                            if (userInfo != null) {
                                // identLevel is written into the userInfo object returned by the
                                // session, before it is placed in the reply.
                                userInfo.put("identLevel", "2");
                            }
                            object.put("sgasession", session.getSgasession());
                            String loginFlag = session.getLoginFlag();
                            if (userInfo != null) {
                                // A null loginFlag is sent as an empty string. The outer null
                                // check means a missing userInfo is sent as null without these
                                // fields.
                                userInfo.put("loginFlag", loginFlag != null ? loginFlag : "");
                            }
                            object.put("userInfo", userInfo);
                            bridgeContext.sendBridgeResult(object);
                        } catch (Exception e) {
                            // Any exception while building the reply falls back to the empty login
                            // info, so the page still gets an answer.
                            bridgeContext.sendBridgeResult(LoginManager.getInstance().emptyLoginInfo());
                        }

                        H5ActivityResultManager.getInstance().remove(resultListener);
                    }
                }
            }
        };
        // Registering before startActivityForResult ensures the listener is in place whenever the
        // result comes back.
        H5ActivityResultManager.getInstance().put(resultListener);
        Intent intent = new Intent(event.getActivity(), AuthStepOneActivity.class);
        event.getActivity().startActivityForResult(intent, 2, null);
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("userAuth");
    }

    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    @Override
    public void onRelease() {
        // Drops a listener still waiting for a result, for example when the result code was
        // neither 1 nor 2, so it is not called after the plugin is released.
        if (resultListener != null) {
            H5ActivityResultManager.getInstance().remove(resultListener);
            resultListener = null;
        }
        super.onRelease();
    }
}
