/*
 * Decides whether one more character may be appended to an amount field. It builds the text as it
 * would be after the keystroke, then checks the dot count, the decimal digits against
 * decimalPrecision, and the integer digits against intPartMaxLen. A limit of 0 or less means no
 * integer limit.
 */
package com.lorvatix.mobile.abc.sipedit;

import com.lorvatix.mobile.abc.sipedit.grid.InputInterceptor;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;

public final class AmountInputFilter implements InputInterceptor {
    private int intPartMaxLen = 0;
    private int decimalPrecision = 2;

    public AmountInputFilter(int intLen, int decimalPrecision) {
        this.intPartMaxLen = intLen;
        this.decimalPrecision = decimalPrecision;
    }

    public final int getIntPartMaxLen() {
        return this.intPartMaxLen;
    }

    public final void setIntPartMaxLen(int intPartMaxLen) {
        this.intPartMaxLen = intPartMaxLen;
    }

    public final int getDecimalPrecision() {
        return this.decimalPrecision;
    }

    public final void setDecimalPrecision(int decimalPrecision) {
        this.decimalPrecision = decimalPrecision;
    }

    @Override
    public boolean intercept(SecureEditText v, String character) {
        // a dot is rejected when the text is empty or already has one
        if((v.getText().toString().contains(".") || v.getText().toString().length() == 0) && ".".equals(character)) {
            return false;
        } else {
            // Works on the text as it would be after the keystroke. With precision 2, "12.3" plus
            // "4" gives "12.34", split into "12" and "34", which is accepted; another "5" makes
            // three decimals and is rejected.
            String original = String.format("%s%s", new Object[]{v.getText().toString(), character});
            // split drops trailing empty strings, so "12" plus "." yields one element and goes to
            // the last branch.
            String[] tmpArray = original.split("\\.");
            if(tmpArray.length > 2) {
                return false;
            } else if(tmpArray.length == 2) {
                String intPart = tmpArray[0];
                String decPart = tmpArray[1].trim();
                // A decimalPrecision of 0 rejects any digit after the dot, even though the dot
                // itself passed the last branch.
                return intPart.length() > 0 && this.decimalPrecision > 0 && decPart.length() <= this.decimalPrecision && (this.intPartMaxLen <= 0 || intPart.length() <= this.intPartMaxLen);
            } else {
                // The integer part is held to intPartMaxLen when a limit is set.
                return this.intPartMaxLen <= 0 || tmpArray[0].length() <= this.intPartMaxLen;
            }
        }
    }
}
