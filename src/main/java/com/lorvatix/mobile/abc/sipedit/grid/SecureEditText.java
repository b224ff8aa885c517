/*
 * An EditText that takes its characters from a SecurityKeyboard rather than the system input
 * method. Each constructor runs init2, which creates the keyboard, its top bar, a main-thread
 * handler and the click, touch and focus listeners, and blocks soft input; the keyboard then
 * delivers characters through appendInput. In encrypt state the keyboard keeps the real count and
 * the data to encrypt, while the field's text holds only bullets, optionally with the newest
 * character shown until a delayed handler message. Most setters and getters forward to the
 * keyboard or its settings. Saved state carries the settings, but restoring it clears the input.
 */
package com.lorvatix.mobile.abc.sipedit.grid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvatix.mobile.abc.log.CodeException;
import com.lorvatix.mobile.abc.sipcryptor.JniEncryptPlainResult;
import com.lorvatix.mobile.abc.sipcryptor.SipCryptor;
import com.lorvatix.mobile.abc.sipedit.AcceptAllValidator;
import com.lorvatix.mobile.abc.sipedit.AmountInputFilter;
import com.lorvatix.mobile.abc.sipedit.IdCardInputFilter;
import com.lorvatix.mobile.abc.sipedit.NoopInputFilter;
import com.lorvatix.mobile.abc.sipedit.SipEditTextDelegator;
import com.lorvatix.mobile.abc.sipedit.SipTopBarView;
import com.lorvatix.mobile.abc.sipedit.SipUtils;
import com.lorvatix.mobile.abc.sipkeyboard.DisorderType;
import com.lorvatix.mobile.abc.sipkeyboard.DisplayMode;
import com.lorvatix.mobile.abc.sipkeyboard.KeyboardSettings;
import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;
import com.lorvatix.mobile.abc.sipkeyboard.SIPOperationKeyType;
import com.lorvatix.mobile.abc.sipkeyboard.SecurityKeyboard;
import com.lorvatix.mobile.abc.sipkeyboard.SipResult;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardTopBarView;
import com.lorvatix.mobile.abc.util.logging.FileLogger;
import com.lorvatix.mobile.abc.util.logging.Log2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 安全密码输入框，通过自定义安全键盘输入。
 */
public class SecureEditText extends EditText {

    public static final String VERSION = "7.4.1.1";

    /**
     * 使用SM2加密
     */
    @Deprecated
    public static final int Algorithm_SM2 = 0;

    /**
     * 使用RSA1024 加密
     */
    @Deprecated
    public static final int Algorithm_RSA1024 = 1;

    /**
     * 使用SM2算法加密
     */
    public static final int CIPHER_TYPE_SM2 = 0;

    /**
     * 使用RSA算法加密
     */
    public static final int CIPHER_TYPE_RSA = 1;

    /**
     * 输出源文的Hash值
     */
    public static final int OUTPUT_VALUE_HASH = 1;

    /**
     * 输出源文
     */
    public static final int OUTPUT_VALUE_ORIGINAL = 2;

    /**
     * 中文
     */
    public static final int LANGUAGE_ZH_CN = 0;

    /**
     * 英文
     */
    public static final int LANGUAGE_EN_US = 1;

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
     */
    private static final String KEY_SUPER_INSTNACE_STATE = "KEY_SUPER_INSTNACE_STATE";
    private static final String KEY_SIP_PARAMS = "KEY_SIP_PARAMS";
    private static final String KEY_TOPBAR_TITLE = "topBarDoneTitle";

    /**
     * Bullet written for every masked position in the field's text.
     */
    private static final String ENCRYPT_SHOWED_CHARACTER = "\u2022";

    /**
     * init2 runs before accessibilityManager is assigned, so nothing reached from init2 can read
     * that field yet.
     */
    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public SecureEditText(Context context) {
        super(context);
        init2(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public SecureEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init2(context);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Created in init2 and used by nearly every method, so it is non-null once construction
     * finishes, but not while the EditText super constructor runs.
     */
    @NonNull
    protected SecurityKeyboard keyboard;

    /**
     * Receives text-change notifications from onTextChanged; while null, changes are not reported.
     */
    @Nullable
    SipEditTextDelegator sipDelegator;

    /**
     * Set by setSipKeyboardType to an interceptor matching the keyboard type; null until that
     * setter runs.
     */
    @Nullable
    protected InputInterceptor keyboardStrategy;

    private SipTopBarView topBar; // 键盘顶部控制栏

    /**
     * Set only at the end of init2; getText checks it because the EditText constructor can call
     * getText before the keyboard exists.
     */
    private volatile boolean initialized = false;

    /**
     * 对密码内容的处理
     */
    private SpannableStringBuilder maskedText = new SpannableStringBuilder();

    /**
     * Bound to the main looper; showKeyboard posts message 1 and appendInput posts message 2 to
     * it.
     */
    @NonNull
    protected Handler handler;

    @NonNull
    private Context context;

    @NonNull
    private boolean secureMode;

    /**
     * 禁用系统默认键盘弹出
     */
    protected void disableSoftInput() {
        // From Lollipop on, the public setter is used; older versions call the same method by
        // reflection, and a failure there is only logged, leaving the system keyboard behaviour
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(this, false);
            } catch (Exception e) {
                Log2.logError(SecureEditText.class, e.getLocalizedMessage());
            }
        }
    }

    /**
     * 设置光标位置
     *
     * @param position 尝试设置的光标位置
     */
    private void setSafeSelection(int position) {
        // Clamps the position into 0..length before selecting, so 9 with length 4 selects 4 and -2
        // selects 0; an IndexOutOfBoundsException that still occurs is logged, not thrown.
        int length = getText().length();
        int safePosition = Math.max(position, 0);
        safePosition = Math.min(safePosition, length);
        try {
            setSelection(safePosition);
        } catch (IndexOutOfBoundsException e) {
            Log2.logFormatted(SecureEditText.class, "setSelection %d failed: %s", safePosition, e.getLocalizedMessage());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init2(Context iContext) {
        // Order matters: context must be stored before createKeyboard reads it, and the keyboard
        // must exist before its listener and the top bar are attached. Long-press is turned off,
        // click, touch and focus go to package helpers, and soft input is blocked. Only then is
        // initialized set, so getText starts consulting the keyboard settings.
        Log2.setLogger(FileLogger.getInstance(iContext));

        this.context = iContext;
        handler = new SipEditHandler(this, Looper.getMainLooper());
        secureMode = SipUtils.isTablet(iContext);

        createKeyboard();
        keyboard.setListener(new SipEditKeyboardCallback(this));

        createTopBar();
        setLongClickable(false);
        setOnClickListener(new SipEditClickListener(this));
        setOnTouchListener(new SipEditTouchListener(this));
        setOnFocusChangeListener(new SipEditFocusListener(this));

        disableSoftInput();
        initialized = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setAccessibilityDelegate(new SecureAccessibilityDelegate(this));
        }
    }

    static void selectTo(SecureEditText editText, int position) {
        editText.setSafeSelection(position);
    }

    /**
     * 处理键盘输入的字符
     */
    static void appendInput(SecureEditText editText, String input) {
        // In encrypt state the field receives only mask text: with the last character hidden, a
        // bullet is appended; otherwise the real character is placed at the end and message 2 is
        // posted to the handler after 1000 ms. In plain state the text is built from the input
        // itself.
        if (editText.keyboard.getSettings().isEncryptState()) {
            if (!editText.keyboard.getSettings().isLastCharacterShown()) {
                editText.appendMaskedChar(ENCRYPT_SHOWED_CHARACTER);
                return;
            }
            editText.appendMaskedChar(input);
            Handler handler = editText.handler;
            handler.sendMessageDelayed(Message.obtain(handler, 2), 1000L);
            return;
        }
        // 金额键盘中以"0"开头时，非小数点的输入替换掉该"0"
        editText.setText(editText.keyboard.getSettings().getKeyboardType() == SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD
                && editText.getRealLength() == 1
                && editText.getText().toString().equals("0") && !input.equals(".") ? String.format(input)
                : String.format("%s%s", editText.getText().toString(), input));
        // For the decimal keyboard, text "0" plus "5" becomes "5", while "0" plus "." becomes
        // "0."; in every plain case the cursor then moves to the end.
        editText.setSafeSelection(editText.getRealLength());
    }

    /**
     * Rebuilds the whole field as bullets for all but the last position, followed by the given
     * text, sized from the keyboard's count rather than the current text: with a count of 3 and
     * input "7" the field becomes "••7". A count of zero leaves the field untouched.
     */
    private void appendMaskedChar(String cipher) {
        if (getRealLength() <= 0) {
            return;
        }
        setText(String.format("%s%s", repeat(getRealLength() - 1, ENCRYPT_SHOWED_CHARACTER), cipher));
        setSafeSelection(getRealLength());
    }

    /**
     * Returns n copies of s; zero or a negative n gives an empty string.
     */
    static String repeat(int n, String s) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < n; i++) value.append(s);
        return value.toString();
    }

    /**
     * 将所有已输入字符显示为掩码
     */
    static void maskAllCharacters(SecureEditText editText) {
        // Replaces the text with one bullet per counted character, so no real character remains
        // visible.
        editText.setText(repeat(editText.getRealLength(), ENCRYPT_SHOWED_CHARACTER));
        editText.setSafeSelection(editText.getRealLength());
    }

    private void createKeyboard() {
        keyboard = new SecurityKeyboard(context);
    }

    private void createTopBar() {
        // The top bar is given this field and is attached only when the keyboard exists, which
        // init2's order ensures.
        topBar = new SipTopBarView(getContext(), this);
        if (keyboard != null) keyboard.setTopBar(topBar);
    }

    /**
     * Encrypts a plain string without a keyboard; a null input or server random becomes an empty
     * string. A non-zero error code from the cryptor is thrown as a CodeException carrying that
     * code; otherwise the encrypted input and encrypted random number are copied into a new
     * SipResult.
     */
    public static SipResult encryptPlainData(int cipherType, int outputType, String input, String sr) throws CodeException {
        if (input == null) {
            input = "";
        }
        if (sr == null) {
            sr = "";
        }

        JniEncryptPlainResult encryptPlainResult = SipCryptor.create().encryptPlainText(cipherType, outputType, input, sr);
        int status = encryptPlainResult.getErrorCode();
        if (status != 0) {
            throw new CodeException(status);
        }
        SipResult result = new SipResult();
        result.setEncryptInput(encryptPlainResult.getEncryptInput());
        result.setEncryptRandomNum(encryptPlainResult.getEncryptRandomNum());
        return result;
    }

    private void hideIme() {
        // Hides the system input method from this view's window; does nothing when the service is
        // unavailable.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Does nothing while the keyboard is visible. Otherwise it takes focus, dismisses any system
     * input method, puts the cursor after the last character, and shows the secure keyboard with
     * the cursor hidden. It then posts message 1 to the handler after 500 ms.
     */
    final void showKeyboard() {
        if (keyboard.isVisible()) {
            return;
        }
        requestFocus();
        setCursorVisible(true);

        hideIme();

        setSafeSelection(getRealLength());

        keyboard.show();
        setCursorVisible(false);

        handler.sendMessageDelayed(Message.obtain(handler, 1), 500);
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * In encrypt state the text holds only masks, so the keyboard's input count is the real
     * length; in plain state it is the text length.
     */
    final int getRealLength() {
        if (keyboard.getSettings().isEncryptState()) {
            return keyboard.getInputCount();
        } else return getText().length();
    }

    /**
     * 密码相等判断，校验原始密码和重复密码是否一致
     *
     * @param secureEditText 需要对比相等的密码输入框
     * @return 返回两密码一致与否
     * @throws CodeException 比较失败时抛出
     */
    protected final boolean matchesKeyboard(SecureEditText secureEditText) throws CodeException {
        // The comparison is delegated to the keyboards rather than the visible text, which in
        // encrypt state is only masks.
        return this.keyboard.isSameAs(secureEditText.keyboard);
    }

    /**
     * 不能通过此方法添加
     */
    @Override
    @Deprecated
    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers are discarded, so text changes are reported only through the
        // SipEditTextDelegator in onTextChanged.
        return;
    }

    /**
     * 为所在Activity的窗口设置安全标志
     */
    protected final void enableSecureFlag() {
        // The Activity is found either as the context itself or as the base of a single
        // ContextWrapper; with deeper wrapping none is found and no flag is set. FLAG_SECURE keeps
        // the window out of screenshots and non-secure displays.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 取消所在Activity窗口的安全标志
     */
    protected final void clearSecureFlag() {
        // Uses the same Activity lookup as enableSecureFlag, so it reaches only a window that
        // method could have flagged.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
            activity = (Activity) ((ContextWrapper) context).getBaseContext();
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 清空键盘和输入框内容
     */
    public void clear() {
        // Empties the visible text and then the keyboard's stored input; GridEditText overrides
        // this to skip an already empty field.
        setText("");
        this.keyboard.clear();
    }

    /**
     * 获取加密的基础属性。
     *
     * @param needKeywords 是否包含关键字部分
     */
    public int[] getCipherAttributes(boolean needKeywords) {
        return keyboard.getPositions(needKeywords);
    }


    /**
     * 同{@link #getCipherAttributes(boolean)}，参数为true，keywords参数不使用。
     */
    public int[] getCipherAttributesWithKeywords(String[] keywords) {
        return keyboard.getPositions(true);
    }

    public DisorderType getDisorderType() {
        return keyboard.getSettings().getDisorderType();
    }

    public DisplayMode getDisplayMode() {
        return keyboard.getSettings().getDisplayMode();
    }

    /**
     * 获取加密数据，如果控件设置明文则返回null，否则返回加密数据
     *
     * @return 加密的结果 <br>
     * @throws CodeException 输入长度小于最小长度或加密失败时抛出{@link CodeException}
     */
    public SipResult getEncryptData() throws CodeException {
        // In plain state there is nothing to encrypt, so null is returned. Otherwise the
        // keyboard's count is checked against the minimum length: for example, 4 entered with a
        // minimum of 6 throws, with a message in the configured error language. The result is
        // produced in the configured output value type.
        if (!keyboard.getSettings().isEncryptState()) {
            return null;
        } else {
            if (keyboard.getInputCount() < keyboard.getSettings().getMinLength()) {
                throw new CodeException(537071617,
                        SipUtils.getErrorMessage(537071617, keyboard.getSettings().getErrorLanguage()));
            }
            return keyboard.getEncryptedResult(keyboard.getSettings().getOutputValueType());
        }
    }

    public int getErrorLanguage() {
        return keyboard.getSettings().getErrorLanguage();
    }

    /**
     * Counts the characters in the field, masks included; getRealLength is what reads the
     * keyboard's count in encrypt state.
     */
    public int getInputLength() {
        return getText().length();
    }

    public String getInputRegex() {
        return keyboard.getSettings().getInputRegex();
    }

    public int getKeyAreaHeight() {
        return keyboard.getViewHeight();
    }

    public int getKeyboardHeight() {
        return keyboard.getTotalHeight();
    }

    public List<String> getKeywords() {
        return keyboard.getSettings().getKeywords();
    }

    public int getPasswordMaxLength() {
        return keyboard.getSettings().getMaxLength();
    }

    public int getPasswordMinLength() {
        return keyboard.getSettings().getMinLength();
    }

    public String getServerRandom() {
        return keyboard.getSettings().getServerRandom();
    }

    @Nullable
    public SipEditTextDelegator getSipDelegator() {
        return sipDelegator;
    }

    public SIPKeyboardType getSipKeyboardType() {
        return keyboard.getSettings().getKeyboardType();
    }

    /**
     * 加密模式且显示最后一位字符时，返回同长度的掩码文本
     */
    @Override
    public Editable getText() {
        // With the last character shown, the field briefly holds a real character, so a mask of
        // equal length is returned instead: "••7" comes back as "•••". That mask lives in the
        // shared maskedText buffer, which the next call clears and refills.
        if (!initialized) {
            return super.getText();
        }
        // 明文
        if (!keyboard.getSettings().isEncryptState()) {
            return super.getText();
        }
        if (!keyboard.getSettings().isLastCharacterShown()) {
            return super.getText();
        }
        int length = super.getText().length();
        maskedText.clear();
        maskedText.append(repeat(length, ENCRYPT_SHOWED_CHARACTER));
        return maskedText;
    }

    /**
     * 隐藏键盘
     * 同{@link #hideSecurityKeyboard()}
     */
    @Deprecated
    public void hideSecurityKeyBoard() {
        hideSecurityKeyboard();
    }

    /**
     * 隐藏键盘
     */
    public void hideSecurityKeyboard() {
        // Hides only a visible keyboard, so repeated calls do nothing further.
        if (keyboard.isVisible()) {
            keyboard.hide();
        }
    }

    public boolean isAccessibilityEnabled() {
        return keyboard.getSettings().isAccessibilityEnabled();
    }

    public boolean isHasButtonClickSound() {
        return keyboard.getSettings().isHasButtonClickSound();
    }

    public boolean isKeyboardShowing() {
        return keyboard.isVisible();
    }

    public boolean isLastCharacterShown() {
        return keyboard.getSettings().isLastCharacterShown();
    }

    public boolean isOutsideDisappear() {
        return keyboard.getSettings().isOutsideDisappear();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        // Turns off TextView's suggestion handling for this field whatever the input type.
        return false;
    }

    public boolean isWithKeyAnimation() {
        return keyboard.getSettings().isWithKeyAnimation();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Whenever the framework opens an input connection, the system input method is hidden
        // first.
        hideIme();
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the keyboard's views when the field leaves its window.
        keyboard.removeViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only to hide a visible keyboard; otherwise it goes to the normal
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (keyboard.isVisible()) {
                    hideSecurityKeyboard();
                    return true; // 吞掉此刻的 BACK 事件
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The directional-pad centre key opens the keyboard, and the event still goes to the
            // parent.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                showSecurityKeyboard();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked: the saved settings are applied to the keyboard before the
        // wrapped EditText state is restored. Every restore ends with clear(), so entered input is
        // discarded after recreation.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            KeyboardSettings params = bundle.getParcelable(KEY_SIP_PARAMS);
            keyboard.applySettings(params);
            Parcelable superState = bundle.getParcelable(KEY_SUPER_INSTNACE_STATE);
            if (topBar != null) {
                bundle.getString(KEY_TOPBAR_TITLE);
            }
            state = superState;
        }
        super.onRestoreInstanceState(state);
        clear();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps EditText's state together with the keyboard settings and, while the built-in top
        // bar is set, its switch label, under the keys onRestoreInstanceState reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_INSTNACE_STATE, super.onSaveInstanceState());
        bundle.putParcelable(KEY_SIP_PARAMS, keyboard.getSettings());
        if (topBar != null) {
            String keyboardDoneButtonTitle = topBar.getSwitchLabel();
            bundle.putString(KEY_TOPBAR_TITLE, keyboardDoneButtonTitle);
        }
        return bundle;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 长度变化或明文模式时通知代理
        if (sipDelegator != null && (lengthAfter != lengthBefore || !keyboard.getSettings().isEncryptState())) {
            // In encrypt state, rewriting "••7" to "•••" keeps length 3 and is not reported, while
            // adding a fourth character is; in plain state every change is reported.
            sipDelegator.onTextChangeListener(lengthBefore, lengthAfter);
        }
    }

    /**
     * Keeps the setting, the keyboard's input enabling and the top bar's accessibility importance
     * in step.
     */
    public void setAccessibilityEnabled(boolean enable) {
        keyboard.getSettings().setAccessibilityEnabled(enable);
        keyboard.setInputEnabled(enable);
        if (topBar != null) {
            topBar.setAccessibilityImportant(enable);
        }
    }

    public void setBackKeyText(String backgroundString) {
        // Forwards to the five-argument form with no colour, no bottom value, size 0 and no
        // typeface.
        setBackKeyText(backgroundString, null, null, 0, null);
    }

    public void setBackKeyText(String backgroundString, Integer backgroundColor, Integer backgroundBottom) {
        // Null or empty text is ignored and nothing is passed to the keyboard.
        if (TextUtils.isEmpty(backgroundString)) {
            return;
        }
        keyboard.setInputText(backgroundString, backgroundColor, backgroundBottom);
    }

    public void setBackKeyText(String backgroundString, Integer backgroundColor, Integer backgroundBottom, int backgroundSize, Typeface backgroundTypeface) {
        if (TextUtils.isEmpty(backgroundString)) {
            return;
        }
        keyboard.setInputTextStyled(backgroundString, backgroundColor, backgroundBottom, backgroundSize, backgroundTypeface);
    }

    public void setDisorderType(DisorderType type) {
        keyboard.setDisorder(type);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        keyboard.setDisplayMode(displayMode);
    }

    public void setDoneKeyText(String doneString) {
        if (TextUtils.isEmpty(doneString)) {
            return;
        }
        // Passes null colour and bottom values to the keyboard.
        keyboard.setHintText(doneString, null, null);
    }

    public void setDoneKeyText(String doneString, int doneColor, int doneBottom) {
        if (TextUtils.isEmpty(doneString)) {
            return;
        }
        keyboard.setHintText(doneString, Integer.valueOf(doneColor), Integer.valueOf(doneBottom));
    }

    public void setErrorLanguage(int errorCodeLanguage) {
        keyboard.setErrorLanguage(errorCodeLanguage);
    }

    /**
     * 同{@link #setDoneKeyText(String)}
     */
    @Deprecated
    public void setFinishKeyText(String doneString) {
        setDoneKeyText(doneString);
    }

    /**
     * 同{@link #setDoneKeyText(String, int, int)}
     */
    @Deprecated
    public void setFinishKeyText(String doneString, int doneColor, int doneBottom) {
        setDoneKeyText(doneString, doneColor, doneBottom);
    }

    public void setHasButtonClickSound(boolean hasButtonClickSound) {
        keyboard.getSettings().setHasButtonClickSound(hasButtonClickSound);
    }

    /**
     * 设置自定义输入框的校验正则表达式<br>
     * <p>
     * 如果输入框加密长度大于0，set后会清空输入框
     *
     * @param regex 正则表达式
     */
    public void setInputRegex(String regex) {
        if (getInputLength() > 0) clear();
        keyboard.getSettings().setInputRegex(regex);
    }

    public void setKeyAnimation(boolean animationPlayable) {
        keyboard.getSettings().setKeyAnimation(animationPlayable);
    }

    /**
     * A null list becomes empty and null entries are dropped, so ["a", null, "b"] becomes ["a",
     * "b"]; the same filtered list is stored in the settings and used for the key order.
     */
    public void setKeywords(List<String> keywords) {
        if (keywords == null) {
            keywords = Collections.emptyList();
        } else {
            List<String> buffer = new ArrayList<>();
            for (String keyword : keywords) {
                if (keyword != null) {
                    buffer.add(keyword);
                }
            }
            keywords = buffer;
        }
        keyboard.getSettings().setKeywords(keywords);
        keyboard.setKeyOrder(keywords);
    }

    public void setLastCharacterShown(boolean lastCharacter) {
        keyboard.getSettings().setLastCharacterShown(lastCharacter);
    }

    public void setOperationKeyBackground(int index, int drawableRes) {
        keyboard.setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_ALL, index, drawableRes);
    }

    public void setOperationKeyBackground(SIPOperationKeyType key, int index, int drawableRes) {
        keyboard.setOperationKeyPosition(key, index, drawableRes);
    }

    public void setOutsideDisappear(boolean isOutsideDisappear) {
        keyboard.getSettings().setOutsideDisappear(isOutsideDisappear);
    }

    /**
     * <p>设置允许加密的最大位数。</p>
     *
     * @param maxLength 非负数表示最大长度，负数作为0处理。
     */
    public void setPasswordMaxLength(int maxLength) {
        // Negative lengths become 0, and existing input longer than the new limit is cleared. The
        // field's filters are replaced by a single LengthFilter, dropping any others; for example,
        // lowering the limit to 4 with 6 characters entered clears the field.
        if (maxLength < 0) {
            maxLength = 0;
        }
        if (getInputLength() > maxLength) {
            clear();
        }
        keyboard.getSettings().setMaxLength(maxLength);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setPasswordMinLength(int minLength) {
        // Negative minimums become 0; getEncryptData checks the count against this value.
        if (minLength < 0) {
            minLength = 0;
        }
        keyboard.getSettings().setMinLength(minLength);
    }

    public void setServerRandom(String serverNum) {
        // Null becomes an empty string, which is stored both in the settings and on the keyboard.
        if (serverNum == null) {
            serverNum = "";
        }
        keyboard.getSettings().setServerRandom(serverNum);
        keyboard.setServerRandom(serverNum);
    }

    public void setShowBubble(boolean showBubble) {
        keyboard.setShowBubble(showBubble);
    }

    public void setSipDelegator(@Nullable SipEditTextDelegator delegator) {
        this.sipDelegator = delegator;
    }

    public void setSipKeyboardType(SIPKeyboardType sipKeyboardType) {
        // Null falls back to the QWERTY type. The personal and enterprise types turn the top bar's
        // switch mode off; all others turn it on. The interceptor is chosen from the type read
        // back through getSipKeyboardType, so it follows what the keyboard stored: the number
        // keyboard gets AcceptAllValidator, decimal and identity keyboards get their own filters,
        // and the rest get NoopInputFilter.
        if (sipKeyboardType == null)
            sipKeyboardType = SIPKeyboardType.QWERT_KEYBOARD;
        keyboard.setKeyboardType(sipKeyboardType);
        if (topBar != null) {
            if (sipKeyboardType == SIPKeyboardType.PERSONAL_DIGIT_KEYBOARD
                    || sipKeyboardType == SIPKeyboardType.PERSONAL_QWERTY_KEYBOARD
                    || sipKeyboardType == SIPKeyboardType.ENTERPRISE_KEYBOARD) {
                topBar.setSwitchMode(false);
            } else topBar.setSwitchMode(true);
        }
        InputInterceptor strategy;
        switch (getSipKeyboardType()) {
            case NUMBER_DECIMAL_KEYBOARD:
                strategy = new AmountInputFilter(0, 2);
                break;
            case IDENTITY_KEYBOARD:
                strategy = new IdCardInputFilter();
                break;
            case NUMBER_KEYBOARD:
                strategy = new AcceptAllValidator();
                break;
            default:
                strategy = new NoopInputFilter();
                break;
        }
        keyboardStrategy = strategy;
    }

    public void setSpaceKeyIcon(String spaceKeyIcon) {
        keyboard.setSpaceKeyIcon(spaceKeyIcon);
    }

    /**
     * 使用自定义的键盘顶部栏view替代内置的顶部栏。
     */
    public void setTopBar(KeyboardTopBarView view) {
        // Dropping the built-in bar reference makes state saving, switch-mode and accessibility
        // updates skip it from now on.
        this.topBar = null;
        keyboard.setTopBar(view);
    }

    /**
     * 空实现
     */
    public void setTopBarDoneButtonTitle(String doneButtonTitle) {
        return;
    }

    /**
     * 空实现
     */
    public void setTopBarDoneButtonTitle(String keyboardDoneButtonTitle, Integer doneButtonBottom,
                                         int doneButtonTextSize, Typeface typeface) {
        return;
    }

    /**
     * 空实现
     */
    public void setTopBarLogoImage(BitmapDrawable image) {
        return;
    }

    /**
     * 显示键盘
     * 同{@link #showSecurityKeyboard()}
     */
    @Deprecated
    public void showSecurityKeyBoard() {
        showKeyboard();
    }

    /**
     * 显示键盘
     */
    public void showSecurityKeyboard() {
        showKeyboard();
    }

    private final AccessibilityManager accessibilityManager;
}
