/*
 * Reads and writes the field's encryption options, output type and cipher type. Input comparison
 * is handed to GridEditText.matchesKeyboard.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvatix.mobile.abc.log.CodeException;
import com.lorvatix.mobile.abc.sipedit.grid.GridEditText;

/**
 * Settings here go through keyboard.getSettings(), not through instance fields.
 */
public class SipEditText extends GridEditText {
    public SipEditText(Context context) {
        super(context);
    }

    public SipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Delegates to matchesKeyboard, which may throw CodeException.
     */
    public boolean inputEqualsWith(SipEditText editText) throws CodeException {
        return super.matchesKeyboard(editText);
    }

    public boolean isEncryptState() {
        return keyboard.getSettings().isEncryptState();
    }

    public void setEncryptState(boolean encryptState) {
        // clear runs before the new state is stored, so the existing entry is cleared first.
        this.clear();
        keyboard.getSettings().setEncryptState(encryptState);
    }

    public int getOutputValueType() {
        return keyboard.getSettings().getOutputValueType();
    }

    public void setOutputValueType(int outputValueType) {
        keyboard.getSettings().setOutputValueType(outputValueType);
    }

    public int getCipherType() {
        return keyboard.getSettings().getCipherType();
    }

    public void setCipherType(int cipherType) {
        // Updates both the stored setting and the keyboard's key algorithm, so getCipherType
        // matches the algorithm that was set.
        keyboard.getSettings().setCipherType(cipherType);
        keyboard.setKeyAlgType(cipherType);
    }
}
