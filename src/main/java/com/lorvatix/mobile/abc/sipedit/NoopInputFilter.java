package com.lorvatix.mobile.abc.sipedit;

import com.lorvatix.mobile.abc.sipedit.grid.InputInterceptor;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;

/**
 * An InputInterceptor that accepts every character, whatever the field's current text.
 */
public final class NoopInputFilter implements InputInterceptor {
    @Override
    public boolean intercept(SecureEditText v, String character) {
        return true;
    }
}
