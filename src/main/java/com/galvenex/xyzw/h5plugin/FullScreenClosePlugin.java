/*
 * Registers only closeFullScreenMode in onPrepare and keeps no state. Closing is done by whichever
 * EventBus subscriber receives the posted object, so this plugin does not depend on any activity.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.model.EventCityFinish;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles "closeFullScreenMode" by posting a new EventCityFinish on the default EventBus. No
 * bridge result is sent.
 */
public class FullScreenClosePlugin extends H5SimplePlugin {
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // A fresh event object is posted on each matching call.
        if (event.getAction().equals("closeFullScreenMode")) { //关闭全屏
            EventBus.getDefault().post(new EventCityFinish());
        }
        // Reported as handled even when the action does not match.
        return true;
    }


    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("closeFullScreenMode");
    }

    @Override
    public void onInitialize(H5CoreNode node) {
        super.onInitialize(node);
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
