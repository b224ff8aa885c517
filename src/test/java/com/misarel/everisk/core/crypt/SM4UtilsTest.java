package com.misarel.everisk.core.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SM4 in ECB and CBC mode: round trips, a wrong key or IV does not give the text back, bad input gives null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SM4UtilsTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void roundTripsAndRejectsWrongKey() {
        for (String text : new String[]{"udid_1700000000", "风险设备信息 {\"a\":1}"}) {
            String ecb = SM4Utils.get_Enc_ECB_Str(text, KEY);
            assertEquals(text, SM4Utils.get_Dec_ECB_Str(ecb, KEY));
            assertNotEquals(text, SM4Utils.get_Dec_ECB_Str(ecb, "abcdef0123456789"));
            String cbc = SM4Utils.get_Enc_CBC_Str(text, IV, KEY);
            assertNotEquals(ecb, cbc);
            assertEquals(text, SM4Utils.get_Dec_CBC_Str(cbc, IV, KEY));
            assertNotEquals(text, SM4Utils.get_Dec_CBC_Str(cbc, IV, "abcdef0123456789"));
        }
        assertNull(SM4Utils.get_Enc_ECB_Str("x", "short-key"));
        assertNull(SM4Utils.get_Enc_CBC_Str("x", null, KEY));
        assertNull(SM4Utils.get_Dec_ECB_Str("", KEY));
    }
}
