/*
 * Abstract RelativeLayout base whose two constructors both turn off forced dark rendering on API
 * 29 and later. Subclasses must report a height through getDesignatedHeight and update themselves
 * for a new DisplayMode in updateWhenDisplayModeChange.
 */
package com.lorvatix.mobile.abc.sipkeyboard.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;

public abstract class KeyboardTopBarView extends RelativeLayout {

    public KeyboardTopBarView(Context context) {
        super(context);
        //禁用暗黑模式
        disableForceDark();
    }

    public KeyboardTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //禁用暗黑模式
        disableForceDark();
    }

    private void disableForceDark() {
        // setForceDarkAllowed exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.setForceDarkAllowed(false);
        }
    }

    public abstract int getDesignatedHeight();

    public abstract void updateWhenDisplayModeChange(DisplayMode displayMode);

}
