/*
 * Input interceptor that accepts every character: intercept ignores both of its arguments and
 * always returns true.
 */
package com.lorvatix.mobile.abc.sipedit;

import com.lorvatix.mobile.abc.sipedit.grid.InputInterceptor;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;

public final class AcceptAllValidator implements InputInterceptor {
    @Override
    public final boolean intercept(SecureEditText editText, String newChar) {
        return true;
    }
}
