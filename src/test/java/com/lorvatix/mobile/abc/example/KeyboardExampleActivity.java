package com.lorvatix.mobile.abc.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenex.xyzw.R;
import com.lorvatix.mobile.abc.log.CodeException;
import com.lorvatix.mobile.abc.sipedit.AmountSipEditText;
import com.lorvatix.mobile.abc.sipedit.GridSipEditText;
import com.lorvatix.mobile.abc.sipedit.SipEditText;
import com.lorvatix.mobile.abc.sipedit.SipEditTextDelegator;
import com.lorvatix.mobile.abc.sipedit.grid.SecureEditText;
import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;
import com.lorvatix.mobile.abc.sipkeyboard.SipResult;
import com.lorvatix.mobile.abc.sipkeyboard.codes.BaseKeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyButton;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyRepeatState;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardView;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Example holder of the secure keyboard library: one of each edit view. When a keyboard hides
 * (done key, BACK or a touch outside), the result line shows the view's masked text, its length,
 * its encrypted value and whether that value equals the view's previous entry.
 * tapKey presses one key of the shown keyboard through its touch handling; the keys line lists
 * the labels of the keys shown, function keys in brackets.
 */
public class KeyboardExampleActivity extends Activity implements SipEditTextDelegator {

    /** Server random of this example; a real host gets it from its server. */
    static final String SERVER_RANDOM = "kb-example-server-random";

    private final Map<EditText, String> names = new HashMap<>();
    private final Map<EditText, String> previous = new HashMap<>();
    private TextView result;
    private TextView keys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kb_example_title);
        setContentView(R.layout.kb_example);
        result = findViewById(R.id.kb_result);
        keys = findViewById(R.id.kb_keys);

        SecureEditText secure = findViewById(R.id.kb_secure);
        secure.setServerRandom(SERVER_RANDOM);
        setUp(secure, "secure");

        SipEditText sip = findViewById(R.id.kb_sip);
        sip.setSipKeyboardType(SIPKeyboardType.ENTERPRISE_KEYBOARD);
        sip.setCipherType(SecureEditText.CIPHER_TYPE_SM2);
        sip.setOutputValueType(SecureEditText.OUTPUT_VALUE_ORIGINAL);
        sip.setServerRandom(SERVER_RANDOM);
        setUp(sip, "sip");

        GridSipEditText grid = findViewById(R.id.kb_grid);
        grid.setSipKeyboardType(SIPKeyboardType.NUMBER_KEYBOARD);
        grid.setGridNumber(6);
        grid.setServerRandom(SERVER_RANDOM);
        setUp(grid, "grid");

        AmountSipEditText amount = findViewById(R.id.kb_amount);
        amount.setEncryptState(false);
        amount.setIntPartMaxLen(8);
        setUp(amount, "amount");

        SipEditText idCard = findViewById(R.id.kb_id_card);
        idCard.setSipKeyboardType(SIPKeyboardType.IDENTITY_KEYBOARD);
        idCard.setEncryptState(false);
        setUp(idCard, "idCard");

        findViewById(R.id.kb_clear).setOnClickListener(v -> {
            for (EditText edit : names.keySet()) {
                ((SecureEditText) edit).clear();
            }
        });
    }

    private void setUp(SecureEditText edit, String name) {
        names.put(edit, name);
        edit.setSipDelegator(this);
    }

    /**
     * Presses and releases the key of the shown keyboard whose character, title or description
     * equals label. False when no keyboard is shown or it has no such key on its current page.
     */
    public boolean tapKey(String label) {
        KeyboardView view = shownKeyboard();
        if (view != null) {
            KeyButton page = view.getCurrentPage();
            for (BaseKeyStyle key : page.getKeys()) {
                if (matches(page, key, label)) {
                    float x = (float) (key.getTextSize() + key.getShadowRadius() / 2);
                    float y = (float) (key.getCornerRadius() + key.getShadowOffset() / 2);
                    long now = SystemClock.uptimeMillis();
                    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
                    view.dispatchTouchEvent(down);
                    view.dispatchTouchEvent(up);
                    // a quick tap is released 16 ms later
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    down.recycle();
                    up.recycle();
                    listKeys();
                    return true;
                }
            }
        }
        return false;
    }

    private static KeyboardView shownKeyboard() {
        for (String rootName : WindowManagerGlobal.getInstance().getViewRootNames()) {
            KeyboardView view = findKeyboardView(WindowManagerGlobal.getInstance().getRootView(rootName));
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private void listKeys() {
        KeyboardView view = shownKeyboard();
        StringBuilder labels = new StringBuilder();
        if (view != null) {
            KeyButton page = view.getCurrentPage();
            for (BaseKeyStyle key : page.getKeys()) {
                String name = key instanceof KeyRepeatState ? page.getText((KeyRepeatState) key) : ((KeyStyle) key).getName();
                if (name != null && !name.trim().isEmpty() && key instanceof KeyRepeatState) {
                    labels.append(name).append(' ');
                    continue;
                }
                if (name == null || name.trim().isEmpty()) {
                    name = key.getLabels() != null && key.getLabels().length > 1 ? key.getLabels()[1] : "";
                }
                labels.append('[').append(name).append("] ");
            }
        }
        keys.setText(labels.toString().trim());
    }

    private static boolean matches(KeyButton page, BaseKeyStyle key, String label) {
        if (key instanceof KeyRepeatState && label.equals(page.getText((KeyRepeatState) key))) {
            return true;
        }
        if (key instanceof KeyStyle && label.equals(((KeyStyle) key).getName())) {
            return true;
        }
        if (key.getLabels() != null) {
            for (String description : key.getLabels()) {
                if (label.equals(description)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static KeyboardView findKeyboardView(View view) {
        if (view instanceof KeyboardView) {
            return (KeyboardView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                KeyboardView found = findKeyboardView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void report(EditText editText) {
        SecureEditText edit = (SecureEditText) editText;
        String encrypted;
        try {
            SipResult sipResult = edit.getEncryptData();
            encrypted = sipResult == null ? "-" : sipResult.getEncryptInput();
        } catch (CodeException e) {
            encrypted = "error " + e.getCode() + " " + e.getMessage();
        }
        // Plain views have no encrypted value; their entries are compared by text.
        String before = previous.put(edit, "-".equals(encrypted) ? "text " + edit.getText() : encrypted);
        int relation = before == null ? R.string.kb_result_first
                : before.equals(previous.get(edit)) ? R.string.kb_result_same : R.string.kb_result_different;
        result.setText(getString(R.string.kb_result_format, names.get(edit), edit.getText(), edit.getText().length(),
                encrypted, getString(relation)));
    }

    @Override
    public void onTextChangeListener(int currentLength, int previousLength) {
    }

    @Override
    public void afterClickDone(EditText editText) {
    }

    @Override
    public void onDefaultTopBarDoneButtonClicked(EditText editText) {
    }

    @Override
    public void afterKeyboardHidden(EditText editText, int keyboardHeight) {
        report(editText);
        listKeys();
    }

    @Override
    public void beforeKeyboardShow(EditText editText, int keyboardHeight) {
        listKeys();
    }
}
