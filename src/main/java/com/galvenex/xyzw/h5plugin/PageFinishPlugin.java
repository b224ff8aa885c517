/*
 * Lets the H5 main page tell the app it has finished loading. On "loadPageFinished" it posts a new
 * EventPageFinish on EventBus's default bus for native subscribers to receive. No bridge result is
 * sent, and handleEvent returns true for every event.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.model.EventPageFinish;

import org.greenrobot.eventbus.EventBus;

/**
 * h5主页面通知app已经加载完成
 */
public class PageFinishPlugin extends H5SimplePlugin {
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
        if (event.getAction().equals("loadPageFinished")) {
            // A plain post is not sticky, so only subscribers registered at this moment receive
            // it; each call posts a fresh instance.
            EventBus.getDefault().post(new EventPageFinish());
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
        filter.addAction("loadPageFinished");
    }

    /**
     * 回收资源，注销事件
     */
    @Override
    public void onRelease() {
        super.onRelease();
    }
}
