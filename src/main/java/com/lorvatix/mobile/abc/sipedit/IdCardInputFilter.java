/*
 * Caps input at 18 characters and accepts "X" only when 17 are already present, so it can only be
 * the last character.
 */
package com.lorvatix.mobile.abc.sipedit;

import com.lorvatix.mobile.abc.sipedit.grid.InputInterceptor;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;

public final class IdCardInputFilter implements InputInterceptor {
    @Override
    public boolean intercept(SecureEditText v, String character) {
        return character.equals("X") && v.getText().length() < 17 ? false : v.getText().length() < 18;
    }
}
