/*
 * An amount-entry field. init fixes the decimal keyboard and installs an AmountInputFilter as
 * keyboardStrategy, and the getters and setters here read and change that filter's limits.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;

public class AmountSipEditText extends SipEditText {
    public AmountSipEditText(Context context) {
        super(context);
        this.init();
    }

    public AmountSipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public AmountSipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public int getDecimalPrecision() {
        return ((AmountInputFilter)this.keyboardStrategy).getDecimalPrecision();
    }

    public int getIntPartMaxLen() {
        return ((AmountInputFilter)this.keyboardStrategy).getIntPartMaxLen();
    }

    /**
     * Runs after every superclass constructor. The casts in the getters and setters hold only
     * while nothing else assigns keyboardStrategy.
     */
    public void init() {
        super.setSipKeyboardType(SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD);
        // Replaces whatever keyboardStrategy the superclass constructor set. The filter starts
        // with no integer limit and two decimal places.
        this.keyboardStrategy = new AmountInputFilter(0, 2);
    }

    public void setDecimalPrecision(int decimalPrecision) {
        ((AmountInputFilter)this.keyboardStrategy).setDecimalPrecision(decimalPrecision);
    }

    public void setIntPartMaxLen(int intPartMaxLen) {
        ((AmountInputFilter)this.keyboardStrategy).setIntPartMaxLen(intPartMaxLen);
    }

    /**
     * The empty override keeps the decimal keyboard chosen in init, which calls
     * super.setSipKeyboardType directly to get past this override.
     */
    public void setSipKeyboardType(SIPKeyboardType sipKeyboardType) {
    }
}
