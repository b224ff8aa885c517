/*
 * Answers the H5 action "statusBarHeight" with the status bar height of the event's activity,
 * converted to dp and sent under the key "StatuBarHeight".
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.zalvelix.common.utils.StatusBarUtils;
import com.zalvelix.common.utils.UnitUtils;

/**
 * 获取顶部状态栏
 */
public class StatusBarHeightPlugin extends H5SimplePlugin {
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {

        String action = event.getAction();
        //获取状态栏高度
        if (action.equals("statusBarHeight")) {
            JSONObject callJson = new JSONObject();
            int statusHeight = StatusBarUtils.getStatusBarHeight(event.getActivity());
            callJson.put("StatuBarHeight", statusHeight);
            // The key first holds the pixel height from StatusBarUtils and is then overwritten
            // with the px2dp result, so the page receives only dp. For example, 72 px on a
            // density-3 screen becomes 24. The key is spelled StatuBarHeight.
            callJson.put("StatuBarHeight", UnitUtils.px2dp(callJson.getInteger("StatuBarHeight")));
            context.sendBridgeResult(callJson);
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
        h5EventFilter.addAction("statusBarHeight");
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
