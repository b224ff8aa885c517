/*
 * Replies to the "getQRMsg" bridge action with an object whose "qrMsg" field holds the constant
 * GalveNexZhengWuConstant.QR_URL. The plugin keeps no state and reads nothing from the event's
 * params. handleEvent returns true for every event, whether or not a reply was sent.
 */
package com.galvenex.xyzw.h5plugin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.utils.AppLogger;

/**
 * 向H5提供二维码信息
 *
 */
public class QrMessagePlugin extends H5SimplePlugin {
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    /**
     * 处理事件
     *
     * @param event
     * @param context
     * @return 返回true，H5Page不做处理；返回false，H5Page需要处理
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // Logged for every event this plugin receives, before the action is checked.
        AppLogger.debug("二维码");
        if (event.getAction().equals("getQRMsg")) {
            JSONObject jsonObject = new JSONObject();
            // The same constant is returned on every call; nothing from the request changes it.
            jsonObject.put("qrMsg", GalveNexZhengWuConstant.QR_URL);
            context.sendBridgeResult(jsonObject);
        }
        return true;
    }

    /**
     * 注册H5Event
     *
     * @param node
     */
    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    /**
     * 初始化事件Filter，用于过滤需要处理的事件
     *
     * @param filter
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("getQRMsg");
    }

    /**
     * 回收资源，注销事件
     */
    @Override
    public void onRelease() {
        super.onRelease();
    }
}
