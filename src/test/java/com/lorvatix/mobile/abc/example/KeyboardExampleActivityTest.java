package com.lorvatix.mobile.abc.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.galvenex.xyzw.R;
import com.lorvatix.mobile.abc.sipedit.SipEditText;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The example as a user drives it: tap a field, type on the secure keyboard, finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardExampleActivityTest {

    private KeyboardExampleActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KeyboardExampleActivity.class).setup().get();
    }

    private SecureEditText open(int id) {
        SecureEditText edit = activity.findViewById(id);
        edit.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    private void type(String... labels) {
        for (String label : labels) {
            assertTrue("no key " + label, activity.tapKey(label));
        }
    }

    private String result() {
        return ((TextView) activity.findViewById(R.id.kb_result)).getText().toString();
    }

    @Test
    public void typingLettersDigitsAndSymbolsGivesMaskedTextAndRepeatableCipher() throws Exception {
        SecureEditText sip = open(R.id.kb_sip);
        assertTrue(sip.isKeyboardShowing());
        String keys = ((TextView) activity.findViewById(R.id.kb_keys)).getText().toString();
        assertTrue(keys, keys.startsWith("q w e r t y u i o p a s d f g h j k l [Switchtouppercase] z x c v b n m [Backspace]"));
        // letters, capital page, digit page, symbol page, a deleted key, then done
        type("a", "Switchtouppercase", "B", ".?123", "7", "#+=", "$", "%", "Backspace", "登录");
        assertFalse(sip.isKeyboardShowing());
        assertEquals("••••", sip.getText().toString());
        String first = result();
        assertTrue(first, first.startsWith("sip: text=•••• length=4 encrypted="));
        assertTrue(first, first.endsWith("first entry"));
        String expected = SecureEditText.encryptPlainData(SecureEditText.CIPHER_TYPE_SM2, SecureEditText.OUTPUT_VALUE_ORIGINAL,
                "aB7$", KeyboardExampleActivity.SERVER_RANDOM).getEncryptInput();
        assertEquals(expected, first.split(" ")[3].substring("encrypted=".length()));

        sip.clear();
        open(R.id.kb_sip);
        type("a", "Switchtouppercase", "B", ".?123", "7", "#+=", "$", "登录");
        assertEquals(first.replace("first entry", "same as previous entry"), result());

        sip.clear();
        open(R.id.kb_sip);
        type("a", "b", "登录");
        assertTrue(result(), result().endsWith("different from previous entry"));
        assertNotEquals(first.split(" ")[3], result().split(" ")[3]);
    }

    @Test
    public void amountFieldRefusesWhatItsFilterRefuses() {
        SecureEditText amount = open(R.id.kb_amount);
        type(".", "0", ".", "5", ".", "1", "2");
        assertEquals("0.51", amount.getText().toString());
    }

    @Test
    public void idCardFieldRefusesXBeforeTheLastPlace() {
        SecureEditText idCard = open(R.id.kb_id_card);
        type("1", "X", "2");
        assertEquals("12", idCard.getText().toString());
        type("3", "4", "5", "6", "7", "8", "9", "0", "1", "2", "3", "4", "5", "6", "7", "X", "9");
        assertEquals("12345678901234567X", idCard.getText().toString());
    }

    @Test
    public void twoFieldsCompareTheirHiddenInput() throws Exception {
        SipEditText sip = (SipEditText) open(R.id.kb_sip);
        type(".?123", "1", "2", "登录");
        SipEditText grid = (SipEditText) open(R.id.kb_grid);
        type("1", "2");
        assertTrue(sip.inputEqualsWith(grid));
        type("3");
        assertFalse(sip.inputEqualsWith(grid));
    }
}
