/*
 * A SipEditText with soft input turned off at the end of every constructor. Its other methods only
 * forward to the superclass, which keeps the grid settings callable through this type.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.content.Context;
import android.util.AttributeSet;

public class GridSipEditText extends SipEditText {
    /**
     * Fixed bounds of 5 and 10. setGridNumber in this class passes its value straight to the
     * superclass.
     */
    public static int getMaxGridNumber() {
        return 10;
    }

    public static int getMinGridNumber() {
        return 5;
    }

    public GridSipEditText(Context context) {
        // disableSoftInput runs only after the superclass constructor has finished.
        super(context);
        this.disableSoftInput();
    }

    public GridSipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.disableSoftInput();
    }

    public GridSipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.disableSoftInput();
    }

    /**
     * This and the methods below add no behavior; each calls the GridEditText method of the same
     * name.
     */
    public boolean isShow() {
        return super.isShow();
    }

    public void setTextSize(int dip) {
        super.setTextSize(dip);
    }

    public int getGridNumber() {
        return super.getGridNumber();
    }

    public void setGridColor(int color) {
        super.setGridColor(color);
    }

    public void setNodeColor(int color) {
        super.setNodeColor(color);
    }

    public void setGridRimWidth(int width) {
        super.setGridRimWidth(width);
    }

    public void setRoundCornerXY(int x, int y) {
        super.setRoundCornerXY(x, y);
    }

    public void setEncryptShowedCharacter(String value) {
        super.setEncryptShowedCharacter(value);
    }

    public void setGridNumber(int gridNumber) {
        super.setGridNumber(gridNumber);
    }
}
