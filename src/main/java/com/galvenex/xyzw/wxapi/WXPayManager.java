/*
 * Holds one shared WeChat API, registered under an app id, that launches payments from a JSON
 * order and reports the outcome to a one-shot callback. init must run before getInstance returns
 * anything other than null, and a second init call with a different id is ignored. pay checks that
 * WeChat can pay and that the seven order fields are present, reporting 2001 or 2002 through the
 * callback; otherwise it sends a PayReq. The outcome arrives separately through onResult, which
 * maps the SDK code onto the callback and then drops the callback.
 */
package com.galvenex.xyzw.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayManager {
    private static WXPayManager instance;
    private IWXAPI api;
    private PayCallback callback;

    public WXPayManager(Context context, String appId) {
        // The API is created without an app id and then bound to one by registerApp.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    // WeChat must be installed and new enough to support payment
    private boolean isPayAvailable() {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public static WXPayManager getInstance() {
        return instance;
    }

    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WXPayManager(context, appId);
        }
    }

    public void pay(JSONObject orderInfo, PayCallback callback) {
        // The callback is stored before any check so onResult can find it later. A new pay call
        // replaces any callback still waiting for a result.
        this.callback = callback;

        if (!isPayAvailable()) {
            if (this.callback != null) {
                this.callback.onError(2001);
            }
            return;
        }
        // A key that is absent yields null, which TextUtils.isEmpty treats as empty. So a missing
        // field and a blank field both end with error 2002 and no request is sent.
        if (TextUtils.isEmpty(orderInfo.getString("appID")) ||
                TextUtils.isEmpty(orderInfo.getString("partnerID")) ||
                TextUtils.isEmpty(orderInfo.getString("prepayID")) ||
                TextUtils.isEmpty(orderInfo.getString("package")) ||
                TextUtils.isEmpty(orderInfo.getString("noncestr")) ||
                TextUtils.isEmpty(orderInfo.getString("timestamp")) ||
                TextUtils.isEmpty(orderInfo.getString("sign"))) {
            if (this.callback != null) {
                this.callback.onError(2002);
            }
            return;
        }

        PayReq req = new PayReq();
        req.appId = orderInfo.getString("appID");
        req.partnerId = orderInfo.getString("partnerID");
        req.prepayId = orderInfo.getString("prepayID");
        req.packageValue = orderInfo.getString("package");
        req.nonceStr = orderInfo.getString("noncestr");
        req.timeStamp = orderInfo.getString("timestamp");
        req.sign = orderInfo.getString("sign");

        api.sendReq(req);
    }

    public IWXAPI getApi() {
        return api;
    }

    public void onResult(int resultCode) {
        if (this.callback == null) {
            return;
        }
        // ERR_OK calls onSuccess, ERR_COMM calls onError(2003), and ERR_USER_CANCEL calls
        // onCancel. Any other code calls nothing but still clears the callback.
        if (resultCode == BaseResp.ErrCode.ERR_OK) {
            this.callback.onSuccess();
        } else if (resultCode == BaseResp.ErrCode.ERR_COMM) {
            this.callback.onError(2003);
        } else if (resultCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            this.callback.onCancel();
        }
        // Clearing the callback means each pay call reports its result at most once.
        this.callback = null;
    }

    public interface PayCallback {

        void onSuccess();

        void onError(int status);

        void onCancel();
    }
}
