/*
 * Handles the H5 action "switchElderMode" by starting the elder-mode activity through H5Launcher.
 * When the bridge context has an activity, it also replaces the transition with the center-in and
 * center-out animations. No result is sent back to the page.
 */
package com.galvenex.xyzw.h5plugin;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.bridge.H5Launcher;

public class ElderModePlugin extends H5SimplePlugin {

    @Override
    public boolean handleEvent(H5Event event, final H5BridgeContext context) {
        String action = event.getAction();
        if (action.equals("switchElderMode")) {
            H5Launcher.startElderModeActivity();
            // overridePendingTransition is called right after the start call so it applies to that
            // transition; it is skipped when the context has no activity.
            if(context.getActivity() != null) {
                context.getActivity().overridePendingTransition(R.anim.ixy_center_in, R.anim.ixy_center_out);
            }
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
        h5EventFilter.addAction("switchElderMode");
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
