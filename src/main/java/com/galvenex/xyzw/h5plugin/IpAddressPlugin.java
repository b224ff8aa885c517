/*
 * Answers the page's "getIPAddress" bridge call with a JSON object holding one key, ipAddress,
 * whose value comes from NetworkUtils. onPrepare registers that action so the container routes it
 * here, and handleEvent replies only when the action matches.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.zalvelix.common.utils.NetworkUtils;

public class IpAddressPlugin extends H5SimplePlugin {
    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        // Only this action produces a reply, yet true is returned for every event, so an unmatched
        // action is reported as handled without any bridge result.
        if (event.getAction().equals("getIPAddress")) {
            JSONObject respJson = new JSONObject();
            String ipAddress = NetworkUtils.getIpAddress(true);
            respJson.put("ipAddress", ipAddress);
            bridgeContext.sendBridgeResult(respJson);
        }
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("getIPAddress");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
