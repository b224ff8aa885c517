package com.selvetro.openbank.opensdk.common.ui.custom;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入数值在最小值与最大值之间的过滤器
 */

public class InputFilterMinMax implements InputFilter {

    private float min, max;

    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        // Throws NumberFormatException if either string is not a number.
        this.min = Float.valueOf(min);
        this.max = Float.valueOf(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Remove the string out of destination that is to be replaced
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            // Add the new string in
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
            double floatInput = Double.parseDouble(newVal);

            // A non-negative value below the lower bound may still grow into range as more digits are typed
            if (isInRange(min, max, (float) floatInput)
                    || (floatInput >= 0 && floatInput < Math.min(min, max))) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        // Returning "" rejects the edit. Unparsable results, such as empty text or a lone "-", are
        // rejected too, so the last character cannot be deleted.
        return "";
    }

    private boolean isInRange(float a, float b, float c) {
        // The bounds may be given in either order, and both ends are inclusive.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
