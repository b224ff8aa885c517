/*
 * Turns face-verification outcomes into a bridge reply. Each of the three callbacks fills the same
 * caller-owned result object with code, error and userInfo keys, shows a toast, and sends it once
 * through the bridge context. Code "1" marks either failure, "0" success.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.galvenex.xyzw.auth.FaceVerifier;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginSession;
import com.zalvelix.common.utils.ToastUtils2;

class FaceVerifyCallback implements FaceVerifier.FaceVerifyListener {
    /**
     * Supplied by the caller and written in place, so any keys the caller already set are sent
     * along with the outcome.
     */
    final JSONObject result;
    final H5BridgeContext bridgeContext;

    FaceVerifyCallback(H5JsApiRegistry registry, JSONObject result, H5BridgeContext bridgeContext) {
        this.result = result;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public void onDetectFailed(String message) {
        AppLogger.debug("notLive");
        result.put("code", "1");
        result.put("error", message);
        result.put("userInfo", "");
        ToastUtils2.showShort(message);
        bridgeContext.sendBridgeResult(result);
    }

    @Override
    public void onVerifyFailed(String message) {
        result.put("code", "1");
        result.put("error", message);
        result.put("userInfo", "");
        // Unlike onDetectFailed, the toast here uses a fixed text, while the detector's message
        // still goes into the result.
        ToastUtils2.showShort("人脸比对不通过，请重试");
        bridgeContext.sendBridgeResult(result);
    }

    @Override
    public void onVerifySuccess(JSONObject resultval) {
        AppLogger.debug(resultval.toJSONString());
        // The session is updated before the result is built, so the login data returned below
        // already reflects the raised security level and the identLevel of "4".
        LoginSession.getSession().setLoginSecurityLevel(LoginSession.LoginSecurityLevel.TWO);
        LoginSession.getSession().getUserInfo().put("identLevel", "4");
        result.put("code", "0");
        result.put("error", resultval);
        result.put("userInfo", LoginSession.getSession().getLoginOriginData());
        ToastUtils2.showShort("认证成功");
        bridgeContext.sendBridgeResult(result);
    }
}
