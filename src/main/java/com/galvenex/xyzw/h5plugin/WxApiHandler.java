/*
 * Handles wxApi. It POSTs an empty JSON body to the page's url with the page's headers, on the IO
 * scheduler. A WxApiResponseObserver then relays the response on the main thread. Failures before
 * the request starts reply at once with only an error field.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galvenex.xyzw.network.service.NetWorkService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

class WxApiHandler implements ActionHandlerPlugin.ApiHandler {
    final TraceLogger logger;

    WxApiHandler(H5JsApiRegistry outer, TraceLogger logger) {
        this.logger = logger;
    }

    public boolean handle(H5Event event, H5BridgeContext context) {
        logger.debug("H5JSApi", "调用wxApi");
        try {
            logger.debug("H5JSApi", event.getParam().toJSONString());
            // Relative urls are prefixed with a base taken from a system property, with a built-in
            // fallback. Values starting with http are used as given. A missing url throws and is
            // handled in the catch.
            String url = !event.getParam().getString("url").startsWith("http") ? System.getProperty("galvenex.wxapi.base", "https://203.0.113.10:8443") + event.getParam().getString("url") : event.getParam().getString("url");
            // headers is required here; if it is missing, the call throws and the catch replies.
            String headersJson = event.getParam().getJSONObject("headers").toJSONString();

            // The TypeReference keeps the generic type, so the headers parse as a String-to-String
            // map.
            Map<String, String> headers = JSON.parseObject(headersJson, new TypeReference<Map<String, String>>() {
            });

            logger.debug("H5JSApi", headers.toString());

            NetWorkService.ServiceFactory.create().postTest(url, headers, new JSONObject())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new WxApiResponseObserver(this, context));
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("H5JSApi", e.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", e.toString());
            context.sendBridgeResult(jsonObject);
        }

        // Always true, because the reply, whether success or error, is sent through the bridge
        // context.
        return true;

    }
}
