package com.lorvatix.mobile.abc.sipkeyboard.types;

import android.content.Context;
import android.graphics.Color;
import android.util.SizeF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One keyboard page as LayoutManager's JSON describes it: "keyboardParams" (id, design size,
 * margins, spacing, columns per row, titles), "keyStyles" (normalInputKey, normalFunctionKey and
 * per-key overrides "key_r_c") and "keyParams" (normalInputKey/normalFunctionKey sizes, per-key
 * "key_r_c" or ranges "key_r_c1_c2" with type, width, height, leftMargin, target, desc,
 * positionFixed, inputSpace). Sizes are design units until setSize gives the page its pixels.
 */
public final class KeyDefinition {

    private final JSONObject layout = new JSONObject();
    private int style;
    private double width;
    private double height;

    public KeyDefinition(JSONObject layout) {
        merge(layout);
    }

    /**
     * Objects present on both sides are merged field by field; any other value from source
     * replaces the one here. The design size is read again afterwards.
     */
    public void merge(JSONObject source) {
        mergeInto(this.layout, source);
        JSONObject params = section("keyboardParams");
        this.width = params.optDouble("width", 0);
        this.height = params.optDouble("height", 0);
    }

    private static void mergeInto(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> it = source.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = source.opt(key);
            try {
                JSONObject existing = target.optJSONObject(key);
                if (value instanceof JSONObject) {
                    if (existing == null) {
                        existing = new JSONObject();
                        target.put(key, existing);
                    }
                    mergeInto(existing, (JSONObject) value);
                } else {
                    target.put(key, value);
                }
            } catch (JSONException e) {
                // 忽略无法写入的项
            }
        }
    }

    private JSONObject section(String name) {
        JSONObject value = layout.optJSONObject(name);
        return value != null ? value : new JSONObject();
    }

    /**
     * The layout type of the group this page belongs to (LayoutStyles.forGroup).
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    /**
     * A page without a size or without columns has nothing to show.
     */
    public boolean isVisible() {
        return width > 0 && height > 0 && section("keyboardParams").optJSONArray("columns") != null;
    }

    public SizeF getSize() {
        return new SizeF((float) width, (float) height);
    }

    /**
     * Gives the page its size in pixels; every key is scaled by the same factors.
     */
    public void setSize(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return section("keyboardParams").optInt("id");
    }

    public boolean isShowBubble() {
        return section("keyboardParams").optBoolean("isShowBubble");
    }

    public int getBackgroundColor() {
        return parseColor(section("keyboardParams").optString("backgroundColor"), Color.LTGRAY);
    }

    public static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * One key of the page, in pixels.
     */
    public static final class Key {
        public String type;
        /** The character an input key types, null for function keys. */
        public String text;
        public boolean input;
        public boolean positionFixed;
        public int target;
        public String[] desc;
        public double x;
        public double y;
        public double width;
        public double height;
        public double scaleX;
        public double scaleY;
        public boolean firstInRow;
        public boolean lastInRow;
        /** normalInputKey or normalFunctionKey style with this key's own style on top. */
        public JSONObject style;
    }

    /**
     * Lays the keys out row by row: the first key of a row starts at its own leftMargin or the
     * page's, each next key after the previous one plus its own leftMargin or the key spacing.
     * Rows are placed by the input key height plus row spacing; taller keys reach into the next
     * row. Letter, digit and symbol keys take the next character of their titles.
     */
    public List<Key> getKeys() {
        List<Key> keys = new ArrayList<>();
        JSONObject params = section("keyboardParams");
        JSONObject keyParams = section("keyParams");
        JSONObject keyStyles = section("keyStyles");
        JSONArray columns = params.optJSONArray("columns");
        if (columns == null) {
            return keys;
        }
        double designWidth = params.optDouble("width", width);
        double designHeight = params.optDouble("height", height);
        double sx = designWidth > 0 ? width / designWidth : 1;
        double sy = designHeight > 0 ? height / designHeight : 1;
        JSONObject inputSize = optObject(keyParams, "normalInputKey");
        JSONObject functionSize = optObject(keyParams, "normalFunctionKey");
        double rowHeight = inputSize.optDouble("height", 0);
        int[] titleIndex = new int[3];
        int rows = Math.min(params.optInt("rowNumber", columns.length()), columns.length());
        for (int r = 0; r < rows; r++) {
            double nextX = 0;
            int count = columns.optInt(r);
            for (int c = 0; c < count; c++) {
                JSONObject p = paramsFor(keyParams, r, c);
                Key key = new Key();
                key.type = p.optString("type", "letter");
                key.input = "letter".equals(key.type) || "digit".equals(key.type) || "symbol".equals(key.type)
                        || ("space".equals(key.type) && p.optBoolean("inputSpace"));
                JSONObject size = key.input && !"space".equals(key.type) ? inputSize : functionSize;
                double w = p.optDouble("width", size.optDouble("width", 0));
                double h = p.optDouble("height", size.optDouble("height", 0));
                double x;
                if (c == 0) {
                    x = p.optDouble("leftMargin", params.optDouble("leftMargin", 0));
                } else {
                    x = nextX + p.optDouble("leftMargin", params.optDouble("keySpacing", 0));
                }
                nextX = x + w;
                double y = params.optDouble("topMargin", 0) + r * (rowHeight + params.optDouble("rowSpacing", 0));
                key.x = x * sx;
                key.y = y * sy;
                key.width = w * sx;
                key.height = h * sy;
                key.scaleX = sx;
                key.scaleY = sy;
                key.firstInRow = c == 0;
                key.lastInRow = c == count - 1;
                key.positionFixed = p.optBoolean("positionFixed");
                key.target = p.optInt("target");
                JSONArray desc = p.optJSONArray("desc");
                if (desc != null) {
                    key.desc = new String[desc.length()];
                    for (int i = 0; i < desc.length(); i++) {
                        key.desc[i] = desc.optString(i);
                    }
                }
                switch (key.type) {
                    case "letter":
                        key.text = nextTitle(params.optString("letterTitles"), titleIndex, 0);
                        break;
                    case "digit":
                        key.text = nextTitle(params.optString("digitTitles"), titleIndex, 1);
                        break;
                    case "symbol":
                        key.text = nextTitle(params.optString("symbolTitles"), titleIndex, 2);
                        break;
                    case "space":
                        key.text = key.input ? " " : null;
                        break;
                    default:
                        break;
                }
                key.style = new JSONObject();
                mergeInto(key.style, optObject(keyStyles, key.input && !"space".equals(key.type) ? "normalInputKey" : "normalFunctionKey"));
                mergeInto(key.style, keyStyles.optJSONObject("key_" + r + "_" + c));
                keys.add(key);
            }
        }
        return keys;
    }

    private static String nextTitle(String titles, int[] index, int slot) {
        int i = index[slot]++;
        return i < titles.length() ? String.valueOf(titles.charAt(i)) : "";
    }

    private static JSONObject optObject(JSONObject parent, String name) {
        JSONObject value = parent.optJSONObject(name);
        return value != null ? value : new JSONObject();
    }

    /**
     * Range entries "key_r_c1_c2" first, then the key's own "key_r_c" on top.
     */
    private static JSONObject paramsFor(JSONObject keyParams, int row, int col) {
        JSONObject result = new JSONObject();
        Iterator<String> it = keyParams.keys();
        while (it.hasNext()) {
            String name = it.next();
            String[] parts = name.split("_");
            if (parts.length == 4 && parts[0].equals("key")) {
                try {
                    if (Integer.parseInt(parts[1]) == row && Integer.parseInt(parts[2]) <= col && col <= Integer.parseInt(parts[3])) {
                        mergeInto(result, keyParams.optJSONObject(name));
                    }
                } catch (NumberFormatException e) {
                    // not a key range
                }
            }
        }
        mergeInto(result, keyParams.optJSONObject("key_" + row + "_" + col));
        return result;
    }
}
