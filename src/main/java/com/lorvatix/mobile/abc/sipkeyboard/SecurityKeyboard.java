/*
 * Runs a secure on-screen keyboard in its own system window and acts as the KeyboardListener for
 * its touch callbacks. It builds a grid of key pages from LayoutManager definitions sized to the
 * screen, hands one row of pages to each KeyboardView, and hosts the current view and an optional
 * top bar in a vertical container that WindowManager adds or removes. Touch callbacks drive press
 * feedback, an optional bubble window and accessibility announcements. On key up the key's mode
 * selects input, delete, page switch, clear or done, each reported to the KeyboardCallback. In
 * encrypt state, typed keys are also recorded in the inherited SipInputBuffer. Window changes run
 * on the main thread, with other threads posting to a handler, and settings changes rebuild the
 * key grid and views.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvatix.mobile.abc.sipedit.SipUtils;
import com.lorvatix.mobile.abc.sipkeyboard.codes.BaseKeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.codes.CharValueProvider;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyButton;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyCodes;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyLayoutCodes;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyRepeatState;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyStyle;
import com.lorvatix.mobile.abc.sipkeyboard.images.KeyboardImages3;
import com.lorvatix.mobile.abc.sipkeyboard.types.KeyDefinition;
import com.lorvatix.mobile.abc.sipkeyboard.types.LayoutManager;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyBubbleView;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardListener;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardTopBarView;
import com.lorvatix.mobile.abc.sipkeyboard.view.KeyboardView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Inherits getInputCount, recordKey, removeLast, clear and the cryptor field from SipInputBuffer,
 * and uses them to keep its own count of entered characters in encrypt state.
 */
public final class SecurityKeyboard extends SipInputBuffer implements KeyboardListener {
    static int padding = 8;
    /**
     * Announcement texts keyed 0 to 5 (shown, hidden, input, delete, clear, switch); getMessage
     * picks this table or the Chinese one by locale.
     */
    private static final SparseArray<String> englishMessages = new SparseArray();
    private static final SparseArray<String> chineseMessages = new SparseArray();
    /**
     * Grid built by rebuildKeys: each row is passed whole to a KeyboardView as its pages, and the
     * first entry's key code identifies the row in findKeyRowById; slots for invisible definitions
     * stay null.
     */
    private KeyButton[][] keyButtons;
    /**
     * Views created so far, at most one per layout key code; addKeyboardView replaces the list
     * with a single view and onKeyUp appends to it when switching to a layout not yet shown.
     */
    private ArrayList<KeyboardView> keyboardViews;
    private Context context;
    /**
     * View currently placed in the container; most public setters dereference it without a null
     * check, so it must be set by the constructor's addKeyboardView.
     */
    private KeyboardView currentView;
    private KeyBubbleView popupView;
    KeyboardCallback listener;
    /**
     * Shared by every KeyButton created in rebuildKeys.
     */
    private final CharValueProvider keyListener;
    private KeyboardTopBarView topBar;
    /**
     * Tracks whether the last showWindow call showed or hid the keyboard; showWindow acts only
     * when the request differs from it.
     */
    boolean visible;
    /**
     * Starts with defaults; setters write into this object, and applySettings swaps in the
     * caller's object only after applying it.
     */
    KeyboardSettings settings = new KeyboardSettings();
    private final AccessibilityManager accessibilityManager;
    /**
     * Extra space below the keys, used in the keyboard layout params, the popup window height and
     * getTotalHeight.
     */
    int bottomMargin = 0;
    /**
     * Separate overlay window for the key bubble, created on first showPopup and discarded
     * whenever showWindow runs, so the next bubble rebuilds it at the current keyboard height.
     */
    private RelativeLayout popupLayout;
    LinearLayout container;
    /**
     * Bound to the main looper so show and hide requests from other threads run on the UI thread.
     */
    private KeyboardHandler handler;

    /**
     * Broadcasts a state for one key group to every non-null page; each KeyButton decides which of
     * its keys the group covers.
     */
    private void setKeyState(int keyGroup, Boolean state) {
        for (int row = 0; row < this.keyButtons.length; ++row) {
            KeyButton[] rowKeys = this.keyButtons[row];
            if (rowKeys != null) {
                for (int col = 0; col < rowKeys.length; ++col) {
                    KeyButton key = rowKeys[col];
                    if (key != null) {
                        key.setKeyState(keyGroup, state);
                    }
                }
            }
        }

    }

    /**
     * Moves the key with the given code on every page, passing 0 as the fourth argument where
     * setOperationKeyPosition passes a target page id.
     */
    private void setKeyPosition(int keyCode, Integer x, Integer y) {
        for (int row = 0; row < this.keyButtons.length; ++row) {
            KeyButton[] rowKeys = this.keyButtons[row];
            if (rowKeys != null) {
                for (int col = 0; col < rowKeys.length; ++col) {
                    KeyButton key = rowKeys[col];
                    if (key != null) {
                        key.setPosition(keyCode, x, y, 0);
                    }
                }
            }
        }

    }

    /**
     * Events are built and sent only while both the system service and the settings flag allow
     * accessibility, see isAccessibilityActive.
     */
    private void sendAccessibilityText(int eventType, String text) {
        if (this.isAccessibilityActive()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            event.setEnabled(this.isAccessibilityActive());
            event.setClassName(SecurityKeyboard.class.getName());
            event.setPackageName(this.context.getPackageName());
            event.getText().add(text);
            this.accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Replaces the whole key grid from the layout for this type and mode; a null layout leaves the
     * previous grid in place, and a null row leaves a null row.
     */
    private void rebuildKeys(SIPKeyboardType type, DisplayMode mode) {
        KeyDefinition[][] rows = LayoutManager.getInstance(this.context, type, mode).getLayoutRows();
        if (rows != null) {
            this.keyButtons = new KeyButton[rows.length][];

            for (int row = 0; row < rows.length; ++row) {
                KeyDefinition[] rowDefs = rows[row];
                if (rowDefs != null) {
                    this.keyButtons[row] = new KeyButton[rowDefs.length];

                    for (int col = 0; col < rowDefs.length; ++col) {
                        KeyDefinition keyDef = rowDefs[col];
                        if (keyDef.isVisible()) {
                            // Ratio of the definition's height to its width; in portrait it scales
                            // the full screen width into the keyboard height.
                            double ratio = keyDef.getSize().getHeight() / keyDef.getSize().getWidth();
                            int[] screenSize = new int[]{SipUtils.getScreenWidth(this.context), SipUtils.getScreenHeight(this.context)};
                            int[] keyboardSize = new int[]{screenSize[0], 0};
                            // Orientation 1 is portrait. In landscape the height ignores the ratio
                            // and takes two fifths of the screen height, for example 1080 * 2 / 5
                            // = 432 on a 2340x1080 screen.
                            if (this.context.getResources().getConfiguration().orientation == 1) {
                                keyboardSize[1] = (int) (keyboardSize[0] * ratio);
                            } else {
                                keyboardSize[1] = screenSize[1] * 2 / 5;
                            }

                            // Every visible definition gets the full keyboard width and height,
                            // from which it sizes its own keys.
                            keyDef.setSize(this.context, keyboardSize[0], keyboardSize[1]);
                            this.keyButtons[row][col] = new KeyButton(keyDef, type, this.keyListener);
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows the bubble for a repeat-state key over the keyboard, creating the bubble view and its
     * window on first use and only repositioning them on later calls.
     */
    private void showPopup(KeyRepeatState key) {
        if (this.popupView == null) {
            this.popupView = new KeyBubbleView(this.context);
        }

        // The bubble text comes from the current page, so it matches what onKeyUp will send for
        // this key.
        this.popupView.setKey(key, this.currentView.getCurrentPage().getText(key), this.settings.getDisplayMode());
        if (this.popupLayout == null) {
            this.popupLayout = new RelativeLayout(this.context);
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            RelativeLayout layout = this.popupLayout;
            int bubbleHeight = this.popupView.getBubbleHeight();
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = -1;
            // The window is bottom aligned and one bubble taller than the keyboard plus margin, so
            // a bubble over the top row still fits above the keys.
            windowParams.height = this.getKeyboardHeight() + bubbleHeight + this.bottomMargin;
            windowParams.type = 2;
            windowParams.flags = 8216;
            windowParams.format = -2;
            // The layout is attached to the window once; after that, only the bubble's layout
            // params change.
            windowManager.addView(layout, windowParams);
            this.popupLayout.addView(this.popupView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.popupView.getBubbleWidth(), this.popupView.getBubbleHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Horizontal placement by the key's priority, using getTextSize as the key's left edge and
        // getRepeatLimit as its width. Case 1 aligns the left edges. Case 2 centres: 100 - (160 -
        // 80) / 2 = 60. Case 3 aligns the right edges: 100 - (160 - 80) = 20.
        switch (KeyTypeSwitchMap.keyModeMap[key.getPriority() - 1]) {
            case 1:
                params.leftMargin = (int) key.getTextSize();
                break;
            case 2:
                params.leftMargin = (int) key.getTextSize() - (this.popupView.getBubbleWidth() - (int) key.getRepeatLimit()) / 2;
                break;
            case 3:
                params.leftMargin = (int) key.getTextSize() - (this.popupView.getBubbleWidth() - (int) key.getRepeatLimit());
        }

        // Net top is getCornerRadius + getShadowOffset plus the top bar height. For example, 50 -
        // (200 - 90) + 200 = 140, where the added bubble height offsets the window's extra height
        // above the keys.
        params.topMargin = (int) key.getCornerRadius() - (this.popupView.getBubbleHeight() - (int) key.getShadowOffset());
        params.topMargin = params.topMargin + this.popupView.getBubbleHeight();
        if (this.topBar != null) {
            params.topMargin += this.topBar.getDesignatedHeight();
        }

        this.popupView.setLayoutParams(params);
        this.popupView.setVisibility(View.VISIBLE);
        // hidePopup only drops alpha to 0, so alpha is restored here every time.
        this.popupView.setAlpha(1.0F);
    }

    /**
     * Maps the disorder type through disorderTypeMap. Case 1 passes true for letter, number and
     * symbol groups, case 2 true only for symbols, and case 3 false for all three. Unmapped values
     * change nothing, and callers redraw afterwards.
     */
    private void applyDisorder(DisorderType type) {
        switch (KeyTypeSwitchMap.disorderTypeMap[type.ordinal()]) {
            case 1:
                this.setKeyState(KeyCodes.KEYCODE_LETTER_KEYS, true);
                this.setKeyState(KeyCodes.KEYCODE_NUMBER_KEYS, true);
                this.setKeyState(KeyCodes.KEYCODE_SYMBOL_KEYS, true);
                break;
            case 2:
                this.setKeyState(KeyCodes.KEYCODE_LETTER_KEYS, false);
                this.setKeyState(KeyCodes.KEYCODE_NUMBER_KEYS, false);
                this.setKeyState(KeyCodes.KEYCODE_SYMBOL_KEYS, true);
                break;
            case 3:
                this.setKeyState(KeyCodes.KEYCODE_LETTER_KEYS, false);
                this.setKeyState(KeyCodes.KEYCODE_NUMBER_KEYS, false);
                this.setKeyState(KeyCodes.KEYCODE_SYMBOL_KEYS, false);
        }

    }

    private void addKeyboardView(DisplayMode mode) {
        // Needs a grid whose first row has at least one slot. The list is reset before the first
        // key is checked, so a null first key leaves the list empty and currentView unchanged.
        if (this.keyButtons != null && this.keyButtons.length > 0 && this.keyButtons[0] != null && this.keyButtons[0].length > 0) {
            this.keyboardViews = new ArrayList();
            KeyboardView view = this.newKeyboardView(mode);
            if (this.keyButtons[0][0] == null) {
                return;
            }

            // Looks up the row whose first key matches the first key of the grid, which is the
            // first row itself, and uses it as the new view's pages.
            KeyButton[] pages = this.findKeyRowById(this.keyButtons[0][0].getKeyCode());
            view.setPages(pages);
            this.currentView = view;
            this.keyboardViews.add(view);
            this.currentView.setListener(this);
        }
    }

    /**
     * No-op when the type is unchanged. Otherwise keys are rebuilt before the view is created,
     * because addKeyboardView reads the new grid, and the container is refilled with that view.
     */
    private void switchKeyboardType(SIPKeyboardType type) {
        if (type != this.settings.getKeyboardType()) {
            this.settings.setKeyboardType(type);
            this.rebuildKeys(type, this.settings.getDisplayMode());
            this.addKeyboardView(this.settings.getDisplayMode());
            this.refreshLayout();
        }

    }

    /**
     * On Android Q and later, the view gets a BottomInsetsListener bound to this keyboard and the
     * view.
     */
    private KeyboardView newKeyboardView(DisplayMode mode) {
        KeyboardView view = new KeyboardView(this.context, mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setOnApplyWindowInsetsListener(new BottomInsetsListener(this, view));
        }

        return view;
    }

    /**
     * Announcements use TYPE_ANNOUNCEMENT, which exists from Jelly Bean, so older releases stay
     * silent.
     */
    private void announce(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.sendAccessibilityText(AccessibilityEvent.TYPE_ANNOUNCEMENT, text);
        }

    }

    /**
     * Same rebuild as switchKeyboardType but for the display mode, and also lets the top bar adapt
     * to the new mode before relayout.
     */
    private void switchDisplayMode(DisplayMode mode) {
        if (mode != this.settings.getDisplayMode()) {
            this.settings.setDisplayMode(mode);
            this.rebuildKeys(this.settings.getKeyboardType(), mode);
            this.addKeyboardView(mode);
            if (this.topBar != null) {
                this.topBar.updateWhenDisplayModeChange(mode);
            }

            this.refreshLayout();
        }

    }

    /**
     * Acts only on a real change: show while hidden, or hide while shown. Both windows are removed
     * first, then the container is re-added when showing. The visible flag and the announcement
     * are updated even if the container is null.
     */
    private void showWindow(boolean show) {
        if (!this.visible || !show) {
            if (this.visible || show) {
                if (this.container != null) {
                    WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                    if (this.container.getParent() != null) {
                        windowManager.removeViewImmediate(this.container);
                    }

                    // The popup layout is dropped, so the next showPopup creates a new window
                    // sized for the keyboard as it is then.
                    if (this.popupLayout != null && this.popupLayout.getParent() != null) {
                        windowManager.removeViewImmediate(this.popupLayout);
                        this.popupLayout.removeAllViews();
                        this.popupLayout = null;
                    }

                    if (show) {
                        LinearLayout layout = this.container;
                        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                        windowParams.gravity = Gravity.BOTTOM;
                        windowParams.width = -1;
                        windowParams.height = -2;
                        windowParams.type = 2;
                        windowParams.flags = 0x42028;
                        windowParams.format = 1;
                        windowManager.addView(layout, windowParams);
                        // Relayout after the window is added so the container reflects the current
                        // view and top bar.
                        this.refreshLayout();
                        if (this.listener != null) {
                            this.listener.onKeyboardShown();
                        }
                    } else if (this.listener != null) {
                        this.listener.onKeyboardHidden();
                    }
                }

                this.visible = show;
                this.announce(show ? this.getMessage(0) : this.getMessage(1));
            }
        }
    }

    /**
     * A null or empty regex accepts everything. Otherwise the whole text must match, so "[0-9]"
     * accepts "7" but not "77", and an invalid regex rejects all input instead of throwing.
     */
    private boolean matchesPattern(String text) {
        String pattern = this.settings.getInputRegex();

        try {
            return TextUtils.isEmpty(pattern) || Pattern.matches(pattern, text);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * Returns the first row whose first key has this code, or null when there is no grid or no row
     * matches; used to find the pages for a layout.
     */
    private KeyButton[] findKeyRowById(int keyCode) {
        if (this.keyButtons == null) {
            return null;
        } else {
            for (int row = 0; row < this.keyButtons.length; ++row) {
                KeyButton[] rowKeys = this.keyButtons[row];
                if (rowKeys != null && rowKeys.length > 0 && rowKeys[0] != null && rowKeys[0].getKeyCode() == keyCode) {
                    return rowKeys;
                }
            }

            return null;
        }
    }

    /**
     * Language index 0 (Chinese or no locale) reads the Chinese table, any other reads the English
     * one; an index without an entry yields null.
     */
    private String getMessage(int index) {
        SparseArray messages = this.getLanguageIndex() == 0 ? chineseMessages : englishMessages;
        return (String) messages.get(index);
    }

    /**
     * The bubble is used only on non-tablets, when the screen is at least as tall as it is wide,
     * on pages that show the bubble, and for keys that are not KeyStyle.
     */
    private boolean shouldShowPopup(BaseKeyStyle key) {
        return !SipUtils.isTablet(this.context) && this.currentView.getCurrentPage().isShowBubble() && SipUtils.getScreenWidth(this.context) <= SipUtils.getScreenHeight(this.context) && !(key instanceof KeyStyle);
    }

    /**
     * Repeat-state keys read their text from the current page, as input does. Other keys take the
     * label for the language index, so a two-entry label array under an English locale gives its
     * second entry, and missing labels give "".
     */
    private String getKeyText(BaseKeyStyle key) {
        if (key != null && this.currentView != null) {
            if (key instanceof KeyRepeatState) {
                return this.currentView.getCurrentPage().getText((KeyRepeatState) key);
            } else {
                int language = this.getLanguageIndex();
                String[] labels = key.getLabels();
                return labels != null && labels.length > language ? labels[language] : "";
            }
        } else {
            return "";
        }
    }

    /**
     * Full width, height of the current page, plus the configured bottom margin.
     */
    private LinearLayout.LayoutParams createKeyboardLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, this.getViewHeight());
        params.bottomMargin = this.bottomMargin;
        return params;
    }

    private LinearLayout.LayoutParams createTopBarLayoutParams() {
        // Null when there is no top bar; refreshLayout only calls this when a bar is set.
        return this.topBar == null ? null : new LinearLayout.LayoutParams(-1, this.topBar.getDesignatedHeight());
    }

    /**
     * Keeps the bubble window and view in place and just makes them invisible, so the next
     * showPopup is cheap.
     */
    private void hidePopup() {
        if (this.popupView != null) {
            this.popupView.setAlpha(0.0F);
        }
    }

    /**
     * In encrypt state (isEncryptState) the listener is told only when this buffer actually removed a character.
     * Otherwise every delete is passed on to the listener.
     */
    private void deleteCharacter() {
        if (this.settings.isEncryptState()) {
            if (this.getInputCount() > 0 && this.removeLast() && this.listener != null) {
                this.listener.onDelete();
                this.announce(this.getMessage(3));
            }
        } else if (this.listener != null) {
            this.listener.onDelete();
            this.announce(this.getMessage(3));
        }

    }

    /**
     * Returns 0 for any language code starting with "zh" or when no locale is available, else 1.
     * On Android N and later, the first entry of the locale list is used.
     */
    private int getLanguageIndex() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = this.context.getResources().getConfiguration().getLocales();
            if (!locales.isEmpty()) {
                locale = locales.get(0);
            }
        } else {
            locale = this.context.getResources().getConfiguration().locale;
        }

        if (locale == null) {
            return 0;
        } else {
            return locale.getLanguage().startsWith("zh") ? 0 : 1;
        }
    }

    /**
     * Plays the standard key-press effect at volume 0.3, or does nothing if there is no audio
     * service.
     */
    private void playClickSound() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3F);
    }

    /**
     * Rebuilds the container from scratch: background from the current page, then the top bar,
     * then the keyboard view, so the bar always sits above the keys. A view still attached to
     * another parent is skipped.
     */
    private void refreshLayout() {
        this.container.removeAllViews();
        this.container.setBackgroundColor(this.currentView.getCurrentPage().getBackgroundColor());
        if (this.topBar != null && this.topBar.getParent() == null) {
            LinearLayout.LayoutParams topBarParams = this.createTopBarLayoutParams();
            this.container.addView(this.topBar, topBarParams);
        }

        if (this.currentView != null && this.currentView.getParent() == null) {
            LinearLayout.LayoutParams keyboardParams = this.createKeyboardLayoutParams();
            this.container.addView(this.currentView, keyboardParams);
        }

    }

    /**
     * True when the calling thread's looper is the main looper.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Current page height plus top bar height, or 0 when there is no current view.
     */
    private int getKeyboardHeight() {
        int topBarHeight = this.topBar != null ? this.topBar.getDesignatedHeight() : 0;
        return this.currentView != null ? (int) this.currentView.getCurrentPage().getHeight() + topBarHeight : 0;
    }

    /**
     * Stores the type first so later page switches in onKeyUp and show reapply the same disorder,
     * then applies it and redraws.
     */
    public final void setDisorder(DisorderType type) {
        this.settings.setDisorder(type);
        this.applyDisorder(type);
        this.currentView.invalidateView();
    }

    public final void setDisplayMode(DisplayMode mode) {
        this.switchDisplayMode(mode);
        this.settings.setDisplayMode(mode);
    }

    public final void setKeyboardType(SIPKeyboardType type) {
        this.switchKeyboardType(type);
        this.settings.setKeyboardType(type);
    }

    /**
     * Ignored unless both coordinates are given. Case 1 moves every operation key on every page
     * and stores the same position for all five. Cases 2, 3, 4 and 6 store and move one key by its
     * code. Case 5 handles switch keys.
     */
    public final void setOperationKeyPosition(SIPOperationKeyType type, Integer x, Integer y) {
        int keyCode;
        if (x != null && y != null) {
            switch (KeyTypeSwitchMap.operationKeyTypeMap[type.ordinal()]) {
                case 1:
                    for (int row = 0; row < this.keyButtons.length; ++row) {
                        KeyButton[] rowKeys = this.keyButtons[row];
                        if (rowKeys != null) {
                            for (int col = 0; col < rowKeys.length; ++col) {
                                KeyButton key = rowKeys[col];
                                if (key != null) {
                                    key.setOperationKeyPositions(x, y);
                                }
                            }
                        }
                    }

                    this.settings.setDoneKeyPosition(new int[]{x, y});
                    this.settings.setDeleteKeyPosition(new int[]{x, y});
                    this.settings.setKeyboardSwitchPosition(new int[]{x, y});
                    this.settings.setShiftKeyPosition(new int[]{x, y});
                    this.settings.setSwitchKeyPosition(new int[]{x, y});
                    break;
                case 2:
                    this.settings.setDeleteKeyPosition(new int[]{x, y});
                    keyCode = KeyCodes.KEYCODE_DELETE_KEY;
                    this.setKeyPosition(keyCode, x, y);
                    break;
                case 3:
                    this.settings.setDoneKeyPosition(new int[]{x, y});
                    keyCode = KeyCodes.KEYCODE_DONE_KEY;
                    this.setKeyPosition(keyCode, x, y);
                    break;
                case 4:
                    this.settings.setShiftKeyPosition(new int[]{x, y});
                    keyCode = KeyCodes.KEYCODE_SHIFT_KEY;
                    this.setKeyPosition(keyCode, x, y);
                    break;
                case 5:
                    this.settings.setSwitchKeyPosition(new int[]{x, y});
                    // The switch key on each page points to a target page id. Positioning the
                    // letter switch targets the first letter page from the symbol pages, and the
                    // symbol switch targets the first symbol page from the letter pages.
                    KeyButton[] letterRow = this.findKeyRowById(KeyLayoutCodes.KEYCODE_LETTER_SWITCH);
                    KeyButton[] symbolRow = this.findKeyRowById(KeyLayoutCodes.KEYCODE_SYMBOL_SWITCH);
                    KeyButton[] shiftRow = this.findKeyRowById(KeyLayoutCodes.KEYCODE_SHIFT_SWITCH);
                    int targetId;
                    if (type == SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER) {
                        if (letterRow == null || letterRow.length <= 0) {
                            // A missing target row ends the case early, so shift-row pages are not
                            // updated, but the view is still redrawn.
                            break;
                        }
                        targetId = letterRow[0].getId();
                        if (symbolRow != null) {
                            for (int i = 0; i < symbolRow.length; ++i) {
                                if (symbolRow[i] != null) {
                                    symbolRow[i].setPosition(KeyCodes.KEYCODE_SWITCH_KEY, x, y, targetId);
                                }
                            }
                        }
                    } else if (type == SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL) {
                        if (symbolRow == null || symbolRow.length <= 0) {
                            break;
                        }
                        targetId = symbolRow[0].getId();
                        if (letterRow != null) {
                            for (int i = 0; i < letterRow.length; ++i) {
                                if (letterRow[i] != null) {
                                    letterRow[i].setPosition(KeyCodes.KEYCODE_SWITCH_KEY, x, y, targetId);
                                }
                            }
                        }
                    } else {
                        // Other switch types move the shift-row switch keys with target id 0.
                        targetId = 0;
                    }

                    // Shift-row pages get the same position and target as the letter or symbol
                    // pages above.
                    if (shiftRow != null) {
                        for (int i = 0; i < shiftRow.length; ++i) {
                            if (shiftRow[i] != null) {
                                shiftRow[i].setPosition(KeyCodes.KEYCODE_SWITCH_KEY, x, y, targetId);
                            }
                        }
                    }
                    break;
                case 6:
                    this.settings.setKeyboardSwitchPosition(new int[]{x, y});
                    keyCode = KeyCodes.KEYCODE_KEYBOARD_SWITCH_KEY;
                    this.setKeyPosition(keyCode, x, y);
                    break;
                default:
                    break;
            }

            this.currentView.invalidateView();
        }
    }

    @Override
    public final void onKeyDown(BaseKeyStyle key) {
        // The click sound plays on every press, before and independent of animation or
        // accessibility.
        if (this.settings.isHasButtonClickSound()) {
            this.playClickSound();
        }
        // Hover enter is sent only when the view reports touch exploration, so screen readers
        // speak the key under the finger.
        if (this.currentView != null && this.currentView.isTouchEnabled()) {
            this.sendAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, this.getKeyText(key));
        }

        // With animation on, a key gets either the bubble or the pressed-state drawing, never
        // both.
        if (this.currentView != null && this.settings.isWithKeyAnimation()) {
            KeyButton currentPage = this.currentView.getCurrentPage();
            if (this.shouldShowPopup(key)) {
                this.showPopup((KeyRepeatState) key);
            } else {
                currentPage.setKeyPressed(key, true);
                this.currentView.invalidateView();
            }
        }

    }

    @Override
    public final void onKeyMoved(BaseKeyStyle previousKey, BaseKeyStyle newKey) {
        // Only a change of key sends hover events, so sliding within one key is silent.
        if (this.currentView != null && this.currentView.isTouchEnabled() && newKey != previousKey) {
            this.sendAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT, this.getKeyText(previousKey));
            this.sendAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, this.getKeyText(newKey));
        }

        // The old bubble is hidden before the new key is shown, and the previous key is always
        // released so only one key looks pressed.
        if (this.currentView != null && newKey != previousKey && this.settings.isWithKeyAnimation()) {
            KeyButton currentPage = this.currentView.getCurrentPage();
            this.hidePopup();
            if (this.shouldShowPopup(newKey)) {
                this.showPopup((KeyRepeatState) newKey);
            } else {
                currentPage.setKeyPressed(newKey, true);
            }

            currentPage.setKeyPressed(previousKey, false);
            this.currentView.invalidateView();
        }

    }

    public final void setListener(KeyboardCallback callback) {
        this.listener = callback;
    }

    /**
     * The display mode and keyboard type are applied first because they rebuild the key grid,
     * which would discard positions and texts applied before them. Each part goes through the
     * setters, which write into the current settings, and the object is adopted only at the end.
     */
    public final void applySettings(KeyboardSettings newSettings) {
        this.switchDisplayMode(newSettings.getDisplayMode());
        this.switchKeyboardType(newSettings.getKeyboardType());
        this.setDisorder(newSettings.getDisorderType());
        this.setDisorder(newSettings.getDisorderType());
        int[] donePosition = newSettings.getDoneKeyPosition();
        int[] deletePosition = newSettings.getDeleteKeyPosition();
        int[] upperPosition = newSettings.getShiftKeyPosition();
        int[] letterPosition = newSettings.getSwitchKeyPosition();
        int[] symbolPosition = newSettings.getSwitchKeyPosition();
        int[] hintPosition = newSettings.getHintPosition();
        int[] inputPosition = newSettings.getInputPosition();
        // A null position array skips that key. Hint and input text are applied only when their
        // positions are present.
        if (donePosition != null) {
            this.setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_DONE, donePosition[0], donePosition[1]);
        }

        if (deletePosition != null) {
            this.setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_DELETE, deletePosition[0], deletePosition[1]);
        }

        if (upperPosition != null) {
            this.setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_UPPER, upperPosition[0], upperPosition[1]);
        }

        if (letterPosition != null) {
            this.setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER, letterPosition[0], letterPosition[1]);
        }

        if (symbolPosition != null) {
            this.setOperationKeyPosition(SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL, symbolPosition[0], symbolPosition[1]);
        }

        if (hintPosition != null) {
            this.setHintText(newSettings.getHint(), hintPosition[0], hintPosition[1]);
        }

        if (inputPosition != null) {
            this.setInputText(newSettings.getInputText(), inputPosition[0], inputPosition[1]);
        }

        this.setCaseEnabled(newSettings.getCaseEnabled());
        this.settings = newSettings;
    }

    /**
     * Relayout places the bar above the keys; passing null drops the bar on the next refresh.
     */
    public final void setTopBar(KeyboardTopBarView topBarView) {
        this.topBar = topBarView;
        this.refreshLayout();
    }

    public final void setInputText(String text, Integer x, Integer y) {
        this.setInputTextStyled(text, x, y, 0, null);
    }

    /**
     * Null or empty text is ignored. The position is stored only when both coordinates are given,
     * but it is passed to every page either way, and each page applies it to its key with
     * KEYCODE_SHIFT_KEY.
     */
    public final void setInputTextStyled(String text, Integer x, Integer y, int style, Typeface typeface) {
        if (text != null && text.length() != 0) {
            this.settings.setInputText(text);
            if (x != null && y != null) {
                this.settings.setInputPosition(new int[]{x, y});
            }

            for (int row = 0; row < this.keyButtons.length; ++row) {
                KeyButton[] rowKeys = this.keyButtons[row];
                if (rowKeys != null) {
                    for (int col = 0; col < rowKeys.length; ++col) {
                        KeyButton key = rowKeys[col];
                        if (key != null) {
                            key.setText(KeyCodes.KEYCODE_SHIFT_KEY, 0, text, x, y, style, typeface);
                        }
                    }
                }
            }

            this.currentView.invalidateView();
        }

    }

    /**
     * Release handling first: the bubble is hidden or the key unpressed. A null key stops there,
     * and the rest dispatches on the key's mode.
     */
    @Override
    public final void onKeyUp(BaseKeyStyle key) {
        if (this.currentView != null && this.currentView.isTouchEnabled()) {
            this.sendAccessibilityText(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT, this.getKeyText(key));
        }

        if (this.currentView != null) {
            KeyButton currentPage = this.currentView.getCurrentPage();
            if (this.settings.isWithKeyAnimation()) {
                if (this.shouldShowPopup(key)) {
                    this.hidePopup();
                } else {
                    currentPage.setKeyPressed(key, false);
                    this.currentView.invalidateView();
                }
            }

            if (key == null) {
                return;
            }

            // Modes start at 1, hence the -1 when indexing keyTypeMap.
            switch (KeyTypeSwitchMap.keyTypeMap[key.getMode() - 1]) {
                case 1:
                case 2:
                case 3:
                    // Character modes carry their text through the current page, so only
                    // KeyRepeatState keys can enter input.
                    if (!(key instanceof KeyRepeatState)) {
                        return;
                    }

                    KeyButton page = this.currentView.getCurrentPage();
                    KeyRepeatState repeatKey = (KeyRepeatState) key;
                    String text = page.getText(repeatKey);
                    long timestamp = repeatKey.getTimestamp();
                    // Text is accepted only while the count is below getMaxLength() and the
                    // pattern matches. In encrypt state recordKey runs before the listener check,
                    // so the key is recorded even when no listener is set.
                    if (this.getInputCount() < this.settings.getMaxLength() && this.matchesPattern(text)) {
                        if (this.settings.isEncryptState()) {
                            // A failed recordKey drops the key. Without a listener, a recorded key
                            // is kept but not reported.
                            if (!this.recordKey(timestamp) || this.listener == null) {
                                return;
                            }

                            this.listener.onInput(text);
                            this.announce(this.getMessage(2));
                        } else if (this.listener != null && this.listener.acceptInput(text)) {
                            this.listener.onInput(text);
                            this.announce(this.getMessage(2));
                        }
                    }
                    break;
                case 4:
                    // Delete and repeated delete share this path so the encrypt-state count stays
                    // in step.
                    this.deleteCharacter();
                    break;
                case 5:
                case 6:
                case 7:
                    // The switch key's state is the id of the page to show, which
                    // setOperationKeyPosition wrote as the target id.
                    KeyStyle switchKey = (KeyStyle) key;
                    int targetId = switchKey.getState();
                    KeyButton target = null;

                    // The break leaves only the inner loop, so a matching page in a later row
                    // replaces an earlier match.
                    for (int row = 0; row < this.keyButtons.length; ++row) {
                        KeyButton[] rowKeys = this.keyButtons[row];
                        if (rowKeys != null) {
                            for (int col = 0; col < rowKeys.length; ++col) {
                                KeyButton candidate = rowKeys[col];
                                if (candidate != null && candidate.getId() == targetId) {
                                    target = candidate;
                                    break;
                                }
                            }
                        }
                    }

                    if (target == null) {
                        return;
                    }

                    // A keyboard-switch key copies the current page's state into the target. Other
                    // switch keys reapply the disorder setting so the target page is arranged
                    // again.
                    if (switchKey.getMode() == KeyCodes.KEYCODE_KEYBOARD_SWITCH_KEY) {
                        target.copyStateFrom(this.currentView.getCurrentPage());
                    } else {
                        this.applyDisorder(this.settings.getDisorderType());
                    }

                    int index;
                    for (index = 0; index < this.keyboardViews.size(); ++index) {
                        KeyboardView existingView = this.keyboardViews.get(index);
                        // A view is reused when it already shows the target page's layout; it
                        // becomes current before selectPage so the page change lands in the
                        // container.
                        if (existingView.getCurrentLayoutType() == target.getKeyCode()) {
                            this.currentView = existingView;
                            this.refreshLayout();
                            existingView.selectPage(targetId);
                            break;
                        }
                    }

                    // No view exists yet for the target layout: create one
                    if (index >= this.keyboardViews.size()) {
                        KeyboardView newView = this.newKeyboardView(this.settings.getDisplayMode());
                        KeyButton[] pages = this.findKeyRowById(target.getKeyCode());
                        newView.setPages(pages);
                        this.currentView = newView;
                        this.refreshLayout();
                        this.keyboardViews.add(newView);
                        this.currentView.setListener(this);
                        newView.selectPage(targetId);
                    }

                    this.announce(this.getMessage(5));
                    break;
                case 8:
                    // Clearing needs a listener; the buffer and the listener's text are cleared
                    // together so the count and the visible text agree.
                    if (this.listener == null) {
                        return;
                    }

                    this.clear();
                    this.listener.clearText();
                    this.announce(this.getMessage(4));
                    break;
                case 9:
                    // Hides before reporting done, so the listener sees a hidden keyboard.
                    this.hide();
                    if (this.listener != null) {
                        this.listener.onDone();
                    }
                    break;
                default:
                    return;
            }
        }

    }

    /**
     * Null text restores a plain " " label. Otherwise the label is cleared, and the text is stored
     * and passed to KeyboardImages3 as the image source for the current display mode once per
     * page.
     */
    public final void setSpaceKeyIcon(String text) {
        for (int row = 0; row < this.keyButtons.length; row++) {
            KeyButton[] rowKeys = keyButtons[row];
            if (rowKeys != null) {
                for (int col = 0; col < rowKeys.length; col++) {
                    KeyButton key = rowKeys[col];
                    if (key != null) {
                        if (text == null) {
                            key.setText(KeyCodes.KEYCODE_SPACE_KEY, 0, " ", null, null, 0, null);
                        } else {
                            key.setText(KeyCodes.KEYCODE_SPACE_KEY, 0, null, null, null, 0, null);
                            this.settings.setSpaceKeyText(text);
                            KeyboardImages3.setKeyImageSource(text, this.settings.getDisplayMode());
                        }
                    }
                }
            }
        }
        this.currentView.invalidateView();
    }

    /**
     * Same rules as setInputTextStyled, but the pages apply the hint to their key with
     * KEYCODE_DONE_KEY.
     */
    public final void setHintText(String hint, Integer x, Integer y) {
        if (hint != null && hint.length() != 0) {
            this.settings.setHint(hint);
            if (x != null && y != null) {
                this.settings.setHintPosition(new int[]{x, y});
            }

            for (int row = 0; row < this.keyButtons.length; ++row) {
                KeyButton[] rowKeys = this.keyButtons[row];
                if (rowKeys != null) {
                    for (int col = 0; col < rowKeys.length; ++col) {
                        KeyButton key = rowKeys[col];
                        if (key != null) {
                            key.setText(KeyCodes.KEYCODE_DONE_KEY, 0, hint, x, y, 0, null);
                        }
                    }
                }
            }

            this.currentView.invalidateView();
        }

    }

    /**
     * Turns the key bubble on or off on every page.
     */
    public final void setShowBubble(boolean showBubble) {
        // Pages that have bubbles turned off fall back to pressed-state drawing in
        // shouldShowPopup.
        for (int row = 0; row < this.keyButtons.length; ++row) {
            KeyButton[] rowKeys = this.keyButtons[row];
            if (rowKeys != null) {
                for (int col = 0; col < rowKeys.length; ++col) {
                    if (rowKeys[col] != null) {
                        rowKeys[col].setShowBubble(showBubble);
                    }
                }
            }
        }
    }

    /**
     * Applies only to the view that is current at the time of the call.
     */
    public final void setInputEnabled(boolean enabled) {
        this.currentView.setInputEnabled(enabled);
    }

    /**
     * The language is kept in settings and also passed to the inherited cryptor.
     */
    public final void setErrorLanguage(int language) {
        this.settings.setErrorLanguage(language);
        this.cryptor.setLanguageType(language);
    }

    /**
     * A cancelled touch clears the pressed look and the bubble, with no input, delete or switch.
     */
    @Override
    public final void onKeyCancel(BaseKeyStyle key) {
        if (this.currentView != null) {
            KeyButton currentPage = this.currentView.getCurrentPage();
            currentPage.setKeyPressed(key, false);
            this.currentView.invalidateView();
            this.hidePopup();
        }

    }

    /**
     * Every letter-switch and symbol-switch page is unlocked whatever the flag is; the flag itself
     * is only stored in settings.
     */
    public final void setCaseEnabled(boolean enabled) {
        for (int row = 0; row < this.keyButtons.length; ++row) {
            KeyButton[] rowKeys = this.keyButtons[row];
            if (rowKeys != null) {
                for (int col = 0; col < rowKeys.length; ++col) {
                    KeyButton key = rowKeys[col];
                    if (key != null && (key.getKeyCode() == KeyLayoutCodes.KEYCODE_LETTER_SWITCH || key.getKeyCode() == KeyLayoutCodes.KEYCODE_SYMBOL_SWITCH)) {
                        key.setLocked(false);
                    }
                }
            }
        }

        this.settings.setCaseEnabled(enabled);
    }

    @Override
    public final void onKeyRepeat(BaseKeyStyle key) {
        // Only delete keys act on repeat, each repeat playing the click sound and removing one
        // character.
        if (key.getMode() == KeyCodes.KEYCODE_DELETE_KEY) {
            if (this.settings.isHasButtonClickSound()) {
                this.playClickSound();
            }

            this.deleteCharacter();
        }

    }

    /**
     * Both the system service and the keyboard's own setting must allow accessibility.
     */
    public final boolean isAccessibilityActive() {
        return SipUtils.isAccessibilityEnabled(this.accessibilityManager) && this.settings.isAccessibilityEnabled();
    }

    public final void show() {
        // View and window changes are made on the main thread. Other threads post message 1 (show,
        // which runs show there) or 2 (hide) to the handler bound to the main looper.
        if (isMainThread()) {
            // Each show reapplies the disorder and returns to the first view's first page before
            // the window is added.
            this.applyDisorder(this.settings.getDisorderType());
            if (this.keyboardViews != null && this.keyboardViews.size() > 0) {
                this.currentView = this.keyboardViews.get(0);
                this.currentView.selectFirstPage();
                this.refreshLayout();
            }

            this.showWindow(true);
        } else {
            this.handler.sendEmptyMessage(1);
        }

    }

    public final void hide() {
        if (isMainThread()) {
            this.showWindow(false);
        } else {
            this.handler.sendEmptyMessage(2);
        }

    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final int getTotalHeight() {
        // Zero when nothing is shown, else keyboard height plus margin; a 600 page with an 80 bar
        // and a 40 margin gives 720.
        return this.getKeyboardHeight() == 0 ? 0 : this.getKeyboardHeight() + this.bottomMargin;
    }

    public final int getViewHeight() {
        return this.currentView != null ? (int) this.currentView.getCurrentPage().getHeight() : 0;
    }

    public final KeyboardSettings getSettings() {
        return this.settings;
    }

    /**
     * Detaches both windows but leaves visible and popupLayout as they are.
     */
    public final void removeViews() {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (this.container != null && this.container.getParent() != null) {
            windowManager.removeViewImmediate(this.container);
        }

        if (this.popupLayout != null && this.popupLayout.getParent() != null) {
            windowManager.removeViewImmediate(this.popupLayout);
        }

    }

    /**
     * The container must exist before the key grid and view are built, because refreshLayout fills
     * it. The first layout uses the default settings.
     */
    public SecurityKeyboard(Context context) {
        this.context = context;
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.keyListener = new CharCodeResolver(this);
        this.handler = new KeyboardHandler(this, Looper.getMainLooper());
        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setBackgroundColor(Color.GRAY);

        // Touches on the container are handled by an OutsideTouchListener bound to this keyboard.
        this.container.setOnTouchListener(new OutsideTouchListener(this));
        this.rebuildKeys(this.settings.getKeyboardType(), this.settings.getDisplayMode());
        this.addKeyboardView(this.settings.getDisplayMode());
        this.refreshLayout();
    }

    /**
     * Static entry point to the private showWindow for other classes in this package.
     */
    static void showWindow(SecurityKeyboard keyboard, boolean show) {
        keyboard.showWindow(show);
    }

    static {
        // Entries 0 to 5 match the English table below and the getMessage calls: shown, hidden,
        // input, delete, clear, switch.
        chineseMessages.put(0, "安全键盘已显示, 建议佩戴耳机输入");
        chineseMessages.put(1, "安全键盘已隐藏");
        chineseMessages.put(2, "输入成功");
        chineseMessages.put(3, "删除成功");
        chineseMessages.put(4, "输入内容已清空");
        chineseMessages.put(5, "切换键盘成功");

        englishMessages.put(0, "Security keyboard is displayed, please wear headphone to input");
        englishMessages.put(1, "Security keyboard is dismissed");
        englishMessages.put(2, "Input successfully");
        englishMessages.put(3, "Delete successfully");
        englishMessages.put(4, "Clear successfully");
        englishMessages.put(5, "Switch keyboard successfully");
    }
}
