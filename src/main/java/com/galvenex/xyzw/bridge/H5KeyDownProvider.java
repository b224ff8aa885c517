/*
 * Key-down hook for the H5 container that only logs, and on a back key records a page exit through
 * PageTracker. Both methods return false, so this provider never takes a key away from the
 * container.
 */
package com.galvenex.xyzw.bridge;

import android.view.KeyEvent;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.provider.MPH5OnKeyDownProvider;
import com.galvenex.xyzw.track.PageTracker;
import com.galvenex.xyzw.utils.AppLogger;

public class H5KeyDownProvider implements MPH5OnKeyDownProvider {

    @Override
    public boolean needIntercept(H5Page h5Page, int keyCode, KeyEvent event) {
        AppLogger.debugPair("MyMPH5OnKeyDownProvider", "needIntercept");
        // Tests the event's own key code rather than the keyCode parameter.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back press records a page exit for the current page before the container acts on
            // the key.
            PageTracker.getInstance().trackPageExit(h5Page.getContext().getContext(), h5Page);
        }
        // Returning false on every key, back included, leaves the container to handle the key as
        // usual.
        return false;
    }

    @Override
    public boolean onKeyDown(H5Page h5Page, int keyCode, KeyEvent event) {
        AppLogger.debugPair("MyMPH5OnKeyDownProvider", "onKeyDown");
        // No key is consumed here.
        return false;
    }
}
