/*
 * Handles the "verifyAuth" bridge action by running a chain of up to three server requests and
 * answering the page once at the end. handleEvent stores the event, activity and bridge context in
 * fields and starts step 1; each response chooses what happens next: step 1 either jumps to step
 * 3, opens a consent dialog that leads to step 2, or fails, and a successful step 2 leads on to
 * step 3. Each asynchronous callback copies the three fields when its step starts and writes them
 * back before use, so a newer event that overwrites them does not redirect this flow. Failures
 * reply through sendAuthError with code JSF00001 and a message for that step.
 */
package com.galvenex.xyzw.h5plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.network.RxSchedulers;
import com.galvenex.xyzw.network.requestModel.ChannelAuthModel;
import com.galvenex.xyzw.network.service.NetWorkService;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.crypto.AuthTokens;
import com.galvenex.xyzw.utils.crypto.algorithm.AesCipher;
import com.galvenex.xyzw.utils.crypto.algorithm.RsaSignature;
import com.galvenex.xyzw.utils.view.CommonConfirmDialog;

import java.util.HashMap;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 功能描述：授权访问插件
 */
public class ChannelAuthPlugin extends H5SimplePlugin {

    /**
     * These hold the current flow's event, activity and context. Every asynchronous step restores
     * its own flow's values before reading them.
     */
    private H5BridgeContext bridgeContext;
    private Activity activity;
    private H5Event event;

    /**
     * Returning false lets the event reach handleEvent.
     */
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        this.event = event;
        this.activity = event.getActivity();
        this.bridgeContext = context;

        // appsecret is left out of the log
        JSONObject param = event.getParam();
        // A shallow copy is logged, so removing appsecret leaves the event's own parameters
        // untouched; buildRequestModel reads appsecret from them later.
        JSONObject loggedParam = param == null ? null : new JSONObject(new HashMap<>(param));
        if (loggedParam != null) {
            loggedParam.remove("appsecret");
        }
        AppLogger.debugPair("授权日志H5JSApi", "api event:" + loggedParam);
        // Every flow begins at step 1; the reply is sent asynchronously from the response
        // callbacks.
        requestChannelAuth("1");
        return true;
    }

    /**
     * 构建请求的model
     */
    private ChannelAuthModel buildRequestModel(String step) {
        // Reads its inputs from the event field, so callers must have restored the current flow's
        // event first.
        String sign; //请求的参数 签名数据
        String appid; //appid 明文数据
        ChannelAuthModel model = new ChannelAuthModel();
        // On any exception the model is returned with only the fields set before the failure. For
        // example, a null param throws at the first getString, and a model with no data, sign,
        // appId or step is sent.
        try {
            appid = event.getParam().getString("appid");
            String appsecret = event.getParam().getString("appsecret");
            String userid = event.getParam().getString("userid");

            // Step 3 omits userId, so for step "3" the plaintext is only
            // {"appId":…,"appSecret":…}, while steps 1 and 2 also carry userId.
            JSONObject reqData = new JSONObject();
            reqData.put("appId", appid);
            reqData.put("appSecret", appsecret);
            if (!TextUtils.equals(step, "3")) {
                reqData.put("userId", userid);
            }

            // The same plaintext string is both AES-encrypted into data and signed into sign, so
            // the signature covers the plaintext JSON, not the encrypted text.
            String jsonStr = reqData.toJSONString();
            //私钥获取
            String private_key = AuthTokens.getPrivateKeyLong();
            /**生成sign的用上面的请求参数，进行签名*/
            String reqData_enc = AesCipher.encryptToBase64(jsonStr, AuthTokens.getSecretKey());
            sign = RsaSignature.signIfValid(jsonStr, private_key);

            model.setData(reqData_enc);
            model.setSign(sign);
            model.setAppId(appid);
            model.setStep(step);
        } catch (Exception e) {
            AppLogger.logErrorWithCause("getCommonReqBean Exception", e);
        }
        return model;
    }

    /**
     * 处理授权码（步骤1）后的响应
     *
     * @param respJson
     */
    private void handleSgaucResponse(JSONObject respJson) {
        // The dialog callbacks run only after the user taps, which may be after another event has
        // replaced the fields, so this flow's values are captured here.
        final H5Event flowEvent = event;
        final Activity flowActivity = activity;
        final H5BridgeContext flowContext = bridgeContext;
        // Step 1 response codes other than these two get an error reply.
        if (TextUtils.equals(respJson.getString("respCode"), "SGAUC0002")) { //已授权，跳过第二步，直接获取了token
            //进行调用获取token
            requestChannelAuth("3");
        } else if (TextUtils.equals(respJson.getString("respCode"), "SGAUC0003")) { //未授权，弹出授权弹窗提示用户
            // Relies on the activity field that onNext restored just before calling this method.
            CommonConfirmDialog dialog = new CommonConfirmDialog(activity);
            dialog.setTitle(activity.getString(R.string.ixy_dialog_auth));
            dialog.setMessage(activity.getString(R.string.ixy_dialog_authrem));
            dialog.setPositiveText(activity.getString(R.string.ixy_dialog_allow));
            dialog.setNegativeText(activity.getString(R.string.ixy_dialog_not_allow));

            dialog.setCallback(new CommonConfirmDialog.ConfirmListener() {
                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                    event = flowEvent;
                    activity = flowActivity;
                    bridgeContext = flowContext;
                    // Declining ends the flow with an error reply, and no step 2 request is made.
                    sendAuthError("取消授权");
                }

                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    event = flowEvent;
                    activity = flowActivity;
                    bridgeContext = flowContext;
                    //去调用步骤二
                    requestChannelAuth("2");
                }
            });
            dialog.show();
        } else {
            // Any other step 1 code, including a missing respCode, ends the flow here.
            sendAuthError("授权失败");
        }
    }

    /**
     * 按步骤请求渠道授权
     *
     * @param step
     */
    private void requestChannelAuth(final String step) {
        // The network callback runs later, so this step's event, activity and context are captured
        // before the request is made.
        final H5Event flowEvent = event;
        final Activity flowActivity = activity;
        final H5BridgeContext flowContext = bridgeContext;
        // The model is built synchronously from the current fields, before any asynchronous work
        // starts.
        ChannelAuthModel model = buildRequestModel(step);

        NetWorkService.ServiceFactory.create().processChannelAuth(model)
                .compose(RxSchedulers.io())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONObject respJson) {
                        // Restores this flow's values, because handleSgaucResponse, sendAuthError
                        // and later steps read the fields rather than the captured locals.
                        event = flowEvent;
                        activity = flowActivity;
                        bridgeContext = flowContext;
                        if (TextUtils.equals(step, "1")) {
                            handleSgaucResponse(respJson);
                        } else if (TextUtils.equals(step, "2")) {
                            // Step 2 accepts both 00000000 and SGAUC0002 as success and continues
                            // to step 3.
                            if (TextUtils.equals(respJson.getString("respCode"), "00000000") || TextUtils.equals(respJson.getString("respCode"), "SGAUC0002")) { //授权成功
                                //继续进行调用步骤三
                                requestChannelAuth("3");
                            } else { //失败
                                sendAuthError("绑定授权失败");
                            }
                        } else if (TextUtils.equals(step, "3")) {
                            // On success the page gets code 00000000, the message 已授权 and the
                            // server's respData object.
                            if (TextUtils.equals(respJson.getString("respCode"), "00000000") || TextUtils.equals(respJson.getString("respCode"), "SGAUC0002")) {
                                //授权成功
                                bridgeContext.sendBridgeResult(ResponseJsonUtils.buildRespJson("00000000", "已授权", respJson.getJSONObject("respData")));
                            } else {
                                sendAuthError("token获取失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.logErrorWithCause("totalUnRead onError ", e);
                        event = flowEvent;
                        activity = flowActivity;
                        bridgeContext = flowContext;
                        // The message stays empty only if step is something other than "1", "2" or
                        // "3".
                        String errorMsg = "";
                        switch (step) {
                            case "1":
                                errorMsg = "授权失败";
                                break;
                            case "2":
                                errorMsg = "绑定授权失败";
                                break;
                            case "3":
                                errorMsg = "token获取失败";
                                break;
                        }
                        sendAuthError(errorMsg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * h5授权失败返回给h5的信息
     */
    private void sendAuthError(String errorMsg) {
        // Uses the bridgeContext field, so callers restore it first. No data object is sent with
        // the error.
        bridgeContext.sendBridgeResult(ResponseJsonUtils.buildRespJson("JSF00001", errorMsg, null));
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        // Only "verifyAuth" is registered, and handleEvent does not check the action, so each
        // event it receives starts the authorisation flow.
        filter.addAction("verifyAuth");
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
