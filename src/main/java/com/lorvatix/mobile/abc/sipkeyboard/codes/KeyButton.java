package com.lorvatix.mobile.abc.sipkeyboard.codes;

import android.graphics.Typeface;

import com.lorvatix.mobile.abc.sipkeyboard.SIPKeyboardType;
import com.lorvatix.mobile.abc.sipkeyboard.types.KeyActionType;
import com.lorvatix.mobile.abc.sipkeyboard.types.KeyDefinition;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * One keyboard page built from a KeyDefinition. Input keys are KeyRepeatState objects whose
 * timestamp holds the cryptor's value for their character; function keys are KeyStyle objects
 * whose state holds the target page id. Key geometry and colours sit in the BaseKeyStyle getters
 * as KeyboardView reads them (x, y, width, height in getTextSize, getCornerRadius,
 * getShadowRadius, getShadowOffset, and so on).
 */
public final class KeyButton {

    private static final SecureRandom random = new SecureRandom();

    private final int id;
    private final int layoutType;
    private final double width;
    private final double height;
    private final int backgroundColor;
    private boolean showBubble;
    private final CharValueProvider charValues;
    private final List<BaseKeyStyle> keys = new ArrayList<>();
    /**
     * Input keys, their characters in layout order, which character each one shows now, and
     * whether it keeps its place when the page is shuffled.
     */
    private final List<KeyRepeatState> inputKeys = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final List<Boolean> fixed = new ArrayList<>();
    private int[] order;
    private double scaleX = 1;
    private double scaleY = 1;
    private boolean dirty = true;
    private boolean locked;

    public KeyButton(KeyDefinition definition, SIPKeyboardType type, CharValueProvider charValues) {
        this.id = definition.getId();
        this.layoutType = definition.getStyle();
        this.width = definition.getSize().getWidth();
        this.height = definition.getSize().getHeight();
        this.backgroundColor = definition.getBackgroundColor();
        this.showBubble = definition.isShowBubble();
        this.charValues = charValues;
        for (KeyDefinition.Key spec : definition.getKeys()) {
            scaleX = spec.scaleX;
            scaleY = spec.scaleY;
            BaseKeyStyle key;
            if (spec.input) {
                KeyRepeatState inputKey = new KeyRepeatState();
                inputKeys.add(inputKey);
                texts.add(spec.text);
                fixed.add(spec.positionFixed);
                key = inputKey;
                key.setMode(modeOf(spec.type));
            } else {
                KeyStyle functionKey = new KeyStyle();
                functionKey.setMode(modeOf(spec.type));
                functionKey.setState(spec.target);
                functionKey.applyType(type);
                JSONArray image = spec.style.optJSONArray("image");
                if (image != null) {
                    functionKey.setNormalImage(image.optString(0, null));
                    functionKey.setHighlightImage(image.optString(1, image.optString(0, null)));
                }
                functionKey.setName(spec.style.has("title") ? spec.style.optString("title") : null);
                if (functionKey.getName() == null && functionKey.getNormalImage() == null) {
                    functionKey.setName(spec.desc != null && spec.desc.length > 0 ? spec.desc[0] : "");
                }
                key = functionKey;
            }
            key.setTextSize(spec.x);
            key.setCornerRadius(spec.y);
            key.setShadowRadius(spec.width);
            key.setShadowOffset(spec.height);
            key.setRepeatLimit((int) spec.width);
            applyStyle(key, spec);
            key.setLabels(spec.desc);
            int action = spec.firstInRow ? KeyActionType.MODE_LOWER : spec.lastInRow ? KeyActionType.MODE_CAPS : KeyActionType.MODE_UPPER;
            key.setPriority(InputMode.fromCode(action));
            keys.add(key);
        }
        order = new int[inputKeys.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        updateCharValues();
    }

    private static int modeOf(String type) {
        switch (type) {
            case "letter":
                return KeyCodes.KEYCODE_LETTER_KEYS;
            case "digit":
                return KeyCodes.KEYCODE_NUMBER_KEYS;
            case "symbol":
                return KeyCodes.KEYCODE_SYMBOL_KEYS;
            case "delete":
                return KeyCodes.KEYCODE_DELETE_KEY;
            case "switch":
            case "back":
                return KeyCodes.KEYCODE_SWITCH_KEY;
            case "capslock":
                return KeyCodes.KEYCODE_SHIFT_KEY;
            case "done":
                return KeyCodes.KEYCODE_DONE_KEY;
            case "space":
                return KeyCodes.KEYCODE_SPACE_KEY;
            default:
                return 0;
        }
    }

    /**
     * Fill and text colours (normal, pressed), corner radius, shadow colour and offset, font.
     * Keys have no border: border colour and width stay 0.
     */
    private static void applyStyle(BaseKeyStyle key, KeyDefinition.Key spec) {
        JSONObject style = spec.style;
        JSONArray fill = style.optJSONArray("backgroundColor");
        JSONArray color = style.optJSONArray("color");
        key.setIndex(colorAt(fill, 0, 0xFFFFFFFF));
        key.setColumn(colorAt(fill, 1, key.getIndex()));
        key.setRowSpan(colorAt(color, 0, 0xFF000000));
        key.setColSpan(colorAt(color, 1, key.getRowSpan()));
        key.setHeight(style.optDouble("cornerRadius", 0) * spec.scaleY);
        key.setDuration(KeyDefinition.parseColor(style.optString("shadowColor"), 0));
        String[] offset = style.optString("shadowOffset", "0,0").split(",");
        try {
            key.setOffset(new double[]{Double.parseDouble(offset[0].trim()) * spec.scaleX,
                    Double.parseDouble(offset[offset.length - 1].trim()) * spec.scaleY});
        } catch (NumberFormatException e) {
            key.setOffset(new double[]{0.0, 0.0});
        }
        double fontSize = style.optDouble("fontSize", 36) * spec.scaleY;
        key.setMinSize(fontSize);
        key.setLetterSpacing(fontSize * 1.2);
        // Bubble text centre in the bubble's 63 x 84 base, which KeyBubbleView scales to the key.
        key.setAlpha(63 / 2.0);
        key.setScale(84 * 0.4);
        key.setTypefaceName(style.optString("fontName", null));
    }

    private static int colorAt(JSONArray colors, int index, int fallback) {
        if (colors == null || colors.length() <= index) {
            return fallback;
        }
        return KeyDefinition.parseColor(colors.optString(index), fallback);
    }

    private void updateCharValues() {
        for (int i = 0; i < inputKeys.size(); i++) {
            inputKeys.get(i).setTimestamp(charValues != null ? charValues.resolveCharCode(texts.get(order[i])) : -1L);
        }
        dirty = true;
    }

    public int getId() {
        return id;
    }

    public int getPageIndex() {
        return id;
    }

    /**
     * The layout type of the page's group; switch keys find their target view by it.
     */
    public int getKeyCode() {
        return layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public List<BaseKeyStyle> getKeys() {
        return keys;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isShowBubble() {
        return showBubble;
    }

    public void setShowBubble(boolean showBubble) {
        this.showBubble = showBubble;
    }

    /**
     * True until a draw has put the whole page, background included, into the view's buffer.
     */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Called before the page is shown: its next draw repaints everything.
     */
    public void prepare() {
        dirty = true;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Null for points between keys, and for every point while the page is locked.
     */
    public BaseKeyStyle findKeyAt(float x, float y) {
        if (locked) {
            return null;
        }
        for (BaseKeyStyle key : keys) {
            if (x >= key.getTextSize() && x < key.getTextSize() + key.getShadowRadius()
                    && y >= key.getCornerRadius() && y < key.getCornerRadius() + key.getShadowOffset()) {
                return key;
            }
        }
        return null;
    }

    /**
     * The character the key types.
     */
    public String getText(KeyRepeatState key) {
        int index = inputKeys.indexOf(key);
        return index < 0 ? null : texts.get(order[index]);
    }

    /**
     * What the key shows; the space key shows nothing.
     */
    public String getKeyLabel(KeyRepeatState key) {
        return key.getMode() == KeyCodes.KEYCODE_SPACE_KEY ? null : getText(key);
    }

    public void setKeyPressed(BaseKeyStyle key, boolean pressed) {
        if (key != null) {
            key.setLayoutType(pressed ? LayoutType.DOUBLE : LayoutType.SINGLE);
        }
    }

    /**
     * true puts the group's keys back in layout order, false shuffles them. Keys marked
     * positionFixed keep their character either way.
     */
    public void setKeyState(int keyGroup, Boolean ordered) {
        if (ordered == null) {
            return;
        }
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < inputKeys.size(); i++) {
            if (inputKeys.get(i).getMode() == keyGroup && !fixed.get(i)) {
                slots.add(i);
            }
        }
        int[] values = new int[slots.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ordered ? slots.get(i) : order[slots.get(i)];
        }
        if (!ordered) {
            for (int i = values.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int swap = values[i];
                values[i] = values[j];
                values[j] = swap;
            }
        }
        for (int i = 0; i < values.length; i++) {
            order[slots.get(i)] = values[i];
        }
        updateCharValues();
    }

    /**
     * Takes over the other page's key order, when both pages have the same input keys (the small
     * and capital pages of one layout).
     */
    public void copyStateFrom(KeyButton other) {
        if (other != null && other != this && other.order.length == order.length) {
            order = other.order.clone();
            updateCharValues();
        }
    }

    /**
     * Moves the keys of the given mode to (x, y) in design units. A non-zero target limits the
     * move to switch keys leading to that page.
     */
    public void setPosition(int keyCode, Integer x, Integer y, int target) {
        for (BaseKeyStyle key : keys) {
            if (key.getMode() != keyCode) {
                continue;
            }
            if (target != 0 && !(key instanceof KeyStyle && ((KeyStyle) key).getState() == target)) {
                continue;
            }
            moveKey(key, x, y);
        }
    }

    /**
     * Moves every function key to (x, y) in design units.
     */
    public void setOperationKeyPositions(Integer x, Integer y) {
        for (BaseKeyStyle key : keys) {
            if (key instanceof KeyStyle) {
                moveKey(key, x, y);
            }
        }
    }

    private void moveKey(BaseKeyStyle key, Integer x, Integer y) {
        if (x != null) {
            key.setTextSize(x * scaleX);
        }
        if (y != null) {
            key.setCornerRadius(y * scaleY);
        }
        dirty = true;
    }

    /**
     * Sets the title of the function keys of the given mode; a null title shows their image. The
     * optional colours are the text colour and the fill colour, a positive size is the font size
     * in design units.
     */
    public void setText(int keyCode, int state, String text, Integer textColor, Integer fillColor, int size, Typeface typeface) {
        for (BaseKeyStyle key : keys) {
            if (key.getMode() != keyCode || !(key instanceof KeyStyle)) {
                continue;
            }
            // A key without an image keeps its title, since it would have nothing to show.
            if (text != null || ((KeyStyle) key).getNormalImage() != null) {
                ((KeyStyle) key).setName(text);
            }
            if (textColor != null) {
                key.setRowSpan(textColor);
                key.setColSpan(textColor);
            }
            if (fillColor != null) {
                key.setIndex(fillColor);
                key.setColumn(fillColor);
            }
            if (size > 0) {
                key.setMinSize(size * scaleY);
            }
            if (typeface != null) {
                key.setTypeface(typeface);
            }
        }
        dirty = true;
    }
}
