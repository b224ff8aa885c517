/*
 * Stores the "targetUrl" param of the H5 action "thirdPartyBack" in the KeyValueStore singleton
 * under the same key, and sends nothing back to the page.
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
import com.galvenex.xyzw.bridge.KeyValueStore;

/** 第三方返回 */
public class ThirdPartyBackPlugin extends H5SimplePlugin {

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        String action = event.getAction();
        if (action.equals("thirdPartyBack")) {
            JSONObject object = event.getParam();
            // fastjson getString returns null for a missing key, and that null is passed to put as
            // it is.
            String referer = object.getString("targetUrl");
            KeyValueStore keyValueStore = KeyValueStore.getInstance();
            keyValueStore.put("targetUrl",referer);
        }
        return true;
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("thirdPartyBack");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }


}
