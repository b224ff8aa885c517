/*
 * Handles the "closeElderMode" page action. If an activity is available and H5Launcher reports
 * elder mode on, it turns the flag off, starts HomeActivity with the centre animations and
 * finishes the current activity. Nothing is sent back through the bridge context.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;

import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.HomeActivity;
import com.galvenex.xyzw.bridge.H5Launcher;

/**
 * 功能描述：长辈模式H5插件
 */

public class ElderModePlugin2 extends H5SimplePlugin {

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        return false;
    }



    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        // When the action differs or no activity is attached, nothing happens, but the event is
        // still reported as handled.
        if (event.getAction().equals("closeElderMode") && context.getActivity() != null) { //关闭长辈模式
            if (H5Launcher.isElderMode()) {
                // The flag is cleared before HomeActivity is started.
                H5Launcher.setElderMode(false);

                //跳转至首页
                Intent intent = new Intent(context.getActivity(), HomeActivity.class);
                context.getActivity().startActivity(intent);
                // The transition must follow startActivity to apply to this switch; finish then
                // takes the current page off the back stack.
                context.getActivity().overridePendingTransition(R.anim.ixy_center_in, R.anim.ixy_center_out);
                context.getActivity().finish();
            }

        }
        return true;
    }


    @Override
    public void onPrepare(H5EventFilter filter) {
        super.onPrepare(filter);
        filter.addAction("closeElderMode");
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
