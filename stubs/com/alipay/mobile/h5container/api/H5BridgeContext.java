// Stand-in for the Nebula H5 container's H5BridgeContext: the answer channel of one jsapi call. Each result
// is recorded and handed back to the page's JavaScript callback.
package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

public class H5BridgeContext {
    private final H5Page page;
    private final Activity activity;
    private final String callbackId;
    private final List<JSONObject> results = Collections.synchronizedList(new ArrayList<JSONObject>());
    private boolean handled;

    public H5BridgeContext(H5Page page, Activity activity, String callbackId) {
        this.page = page;
        this.activity = activity;
        this.callbackId = callbackId;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean sendBridgeResult(JSONObject result) {
        results.add(result);
        if (page != null) page.deliverBridgeResult(callbackId, result);
        return true;
    }

    public boolean sendBridgeResult(String key, Object value) {
        JSONObject result = new JSONObject();
        result.put(key, value);
        return sendBridgeResult(result);
    }

    /** Answers the call with an error: {"error": its name}. */
    public boolean sendError(H5Event event, H5Event.Error error) {
        return sendBridgeResult("error", error.name());
    }

    void setHandled() {
        handled = true;
    }

    /** Whether a plugin claimed the call (interceptEvent or handleEvent returned true). */
    public boolean isHandled() {
        return handled;
    }

    /** The results sent so far (a live list: asynchronous answers are added as they arrive). */
    public List<JSONObject> getResults() {
        return results;
    }
}
