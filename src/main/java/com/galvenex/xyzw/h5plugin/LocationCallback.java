/*
 * Relays a location lookup back to the page through the H5 bridge. Each of the two callbacks
 * writes into the caller's result object and sends it through the bridge context.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.LBSLocationListener;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.galvenex.xyzw.utils.AppLogger;

class LocationCallback implements LBSLocationListener {
    final JSONObject result;
    final H5BridgeContext bridgeContext;

    LocationCallback(H5JsApiRegistry registry, JSONObject result, H5BridgeContext bridgeContext) {
        this.result = result;
        this.bridgeContext = bridgeContext;
    }

    @Override
    public void onLocationFailed(int errorCode) {
        AppLogger.debug("onLocationFailed: " + errorCode);
        // Only the flag "1" reaches the page; the numeric errorCode from the location service is
        // just logged.
        result.put("errorCode", "1");
        bridgeContext.sendBridgeResult(result);
    }

    @Override
    public void onLocationUpdate(LBSLocation lbsLocation) {
        AppLogger.debug(lbsLocation.getAddress());
        result.put("errorCode", "0");
        // Serialising and reparsing with fastjson turns the location's bean properties into JSON
        // keys, so putAll flattens them into the result beside errorCode.
        JSONObject json = JSON.parseObject(JSON.toJSONString(lbsLocation));
        result.putAll(json);
        bridgeContext.sendBridgeResult(result);
    }
}
