/*
 * Relays the wxApi response back to the page. The body text is returned under pic, and both failed
 * body reads and request errors reply with a single error field holding the exception text.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

class WxApiResponseObserver implements Observer<ResponseBody> {
    /**
     * Kept for access to the handler's logger.
     */
    final WxApiHandler outer;
    final H5BridgeContext context;

    WxApiResponseObserver(WxApiHandler outer, H5BridgeContext context) {
        this.outer = outer;
        this.context = context;
    }

    public void onSubscribe(Disposable d) {

    }

    public void onNext(ResponseBody responseBody) {
        try {
            String res = responseBody.string();
            outer.logger.debug("H5JSApi", res);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pic", res);
            context.sendBridgeResult(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            outer.logger.debug("H5JSApi", e.toString());
            // A failed body read goes through onError, so the page gets the same error shape as
            // for a failed request.
            onError(e);
        }
    }

    public void onError(Throwable t) {
        outer.logger.error("H5JSApi", t.toString());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("error", t.toString());
        context.sendBridgeResult(jsonObject);
    }

    public void onComplete() {

    }
}
