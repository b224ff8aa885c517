/*
 * Sends a preset JSON object back to the page when it calls "loadLocalHtml". The object lives in a
 * public static field that other code must fill before the call. The plugin registers that single
 * action and never builds or changes the reply itself.
 */
package com.galvenex.xyzw.h5plugin;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class LocalHtmlPlugin extends H5SimplePlugin {
    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    /**
     * RequiresApi tells lint that callers need API 23 or higher; it does not add a runtime check.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        if (event.getAction().equals("loadLocalHtml")) {
            // Sends whatever the static field holds at that moment, which is null if nothing was
            // assigned first.
            bridgeContext.sendBridgeResult(localHtmlResult);
        }
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("loadLocalHtml");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * Shared across all instances; the latest assignment before a call is the one sent.
     */
    public static JSONObject localHtmlResult;
}
