// Stand-in for Nebula's MPH5OnKeyDownProvider: lets the app take key presses of an H5 page first.
package com.alipay.mobile.nebula.provider;

import android.view.KeyEvent;

import com.alipay.mobile.h5container.api.H5Page;

public interface MPH5OnKeyDownProvider {
    boolean needIntercept(H5Page h5Page, int keyCode, KeyEvent event);

    boolean onKeyDown(H5Page h5Page, int keyCode, KeyEvent event);
}
