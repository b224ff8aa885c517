/*
 * Opens the native search screen when the page calls "jumpToSearch". onPrepare registers that
 * action, and handleEvent starts SearchActivity from the activity behind the bridge context. No
 * bridge result is ever sent back to the page.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.activity.SearchActivity;

public class SearchNavigationPlugin extends H5SimplePlugin {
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
        if (event.getAction().equals("jumpToSearch")) {
            // With no activity in the bridge context, nothing is started; the event still counts
            // as handled below.
            if (bridgeContext.getActivity() != null) {
                Intent intent = new Intent(bridgeContext.getActivity(), SearchActivity.class);
                bridgeContext.getActivity().startActivity(intent);
            }
        }
        // true is returned for any event, matched or not, so the container treats every event it
        // routes here as consumed.
        return true;
    }

    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("jumpToSearch");
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }
}
