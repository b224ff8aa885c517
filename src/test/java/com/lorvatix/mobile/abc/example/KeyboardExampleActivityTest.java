package com.lorvatix.mobile.abc.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.galvenex.xyzw.R;
import com.lorvatix.mobile.abc.log.CodeException;
import com.lorvatix.mobile.abc.sipedit.GridSipEditText;
import com.lorvatix.mobile.abc.sipedit.SipEditText;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;
import com.lorvatix.mobile.abc.sipkeyboard.DisorderType;
import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;
import com.lorvatix.mobile.abc.sipkeyboard.SecurityKeyboard;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The example as a user drives it: tap a field, type on the secure keyboard, finish; and the rules of the edit
 * views, driven through the example's keyboards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardExampleActivityTest {

    private KeyboardExampleActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(KeyboardExampleActivity.class).setup().get();
    }

    private <T extends SecureEditText> T open(int id) {
        T edit = activity.findViewById(id);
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
    public void aShowFromAnotherThreadResetsTheShownKeyboardOnTheMainThread() throws Exception {
        SecureEditText sip = open(R.id.kb_sip);
        type(".?123");
        Field field = SecureEditText.class.getDeclaredField("keyboard");
        field.setAccessible(true);
        SecurityKeyboard keyboard = (SecurityKeyboard) field.get(sip);
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                keyboard.show();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertNull(String.valueOf(failure[0]), failure[0]);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sip.isKeyboardShowing());
        type("q");
        assertEquals("•", sip.getText().toString());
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

    @Test
    public void shortInputAndMissingServerRandomAreRefused() throws Exception {
        SecureEditText secure = open(R.id.kb_secure);
        secure.setPasswordMinLength(3);
        type("a", "b");
        try {
            secure.getEncryptData();
            fail();
        } catch (CodeException e) {
            assertEquals(537071617, e.getCode());
            assertEquals("密码长度不在有效范围内", e.getMessage());
        }
        try {
            SecureEditText.encryptPlainData(SecureEditText.CIPHER_TYPE_RSA, SecureEditText.OUTPUT_VALUE_HASH, "ab", null);
            fail();
        } catch (CodeException e) {
            assertEquals(CodeException.ERROR_SERVER_RANDOM_NULL, e.getCode());
        }
        SipEditText amount = activity.findViewById(R.id.kb_amount);
        assertNull(amount.getEncryptData());
    }

    @Test
    public void shuffledKeysTypeWhatTheyShowAndTheGridHoldsOnlyItsCells() throws Exception {
        GridSipEditText grid = activity.findViewById(R.id.kb_grid);
        grid.setDisorderType(DisorderType.ALL);
        open(R.id.kb_grid);
        type("1", "2", "3", "4", "5", "6", "7");
        assertEquals("••••••", grid.getText().toString());
        assertEquals(SecureEditText.encryptPlainData(SecureEditText.CIPHER_TYPE_SM2, SecureEditText.OUTPUT_VALUE_ORIGINAL,
                "123456", KeyboardExampleActivity.SERVER_RANDOM).getEncryptInput(), grid.getEncryptData().getEncryptInput());
    }

    @Test
    public void keysSurviveDrawing() {
        open(R.id.kb_secure);
        KeyboardView view = findKeyboardView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        view.draw(new Canvas(bitmap));
        type("z");
        assertEquals(1, ((SecureEditText) activity.findViewById(R.id.kb_secure)).getText().length());
    }

    @Test
    public void settingsSurviveSaveAndRestore() {
        SipEditText source = new SipEditText(activity);
        source.setSipKeyboardType(SIPKeyboardType.IDENTITY_KEYBOARD);
        source.setPasswordMaxLength(18);
        source.setOutputValueType(SecureEditText.OUTPUT_VALUE_HASH);
        source.setDisorderType(DisorderType.ONLY_DIGITAL);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle((Bundle) source.onSaveInstanceState());
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();

        SipEditText target = new SipEditText(activity);
        target.onRestoreInstanceState(restored);
        assertEquals(SIPKeyboardType.IDENTITY_KEYBOARD, target.getSipKeyboardType());
        assertEquals(18, target.getPasswordMaxLength());
        assertEquals(SecureEditText.OUTPUT_VALUE_HASH, target.getOutputValueType());
        assertEquals(DisorderType.ONLY_DIGITAL, target.getDisorderType());
    }

    private static KeyboardView findKeyboardView() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    if (((ViewGroup) root).getChildAt(i) instanceof KeyboardView) {
                        return (KeyboardView) ((ViewGroup) root).getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no keyboard shown");
    }
}
