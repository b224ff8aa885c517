package com.lorvatix.mobile.abc.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * 计算特定格式的文字高度
 */

public final class TextMeasure {

    /**
     * Only the first character of the text picks which sample glyph is measured, so measured
     * heights come from one of these three glyphs, not from the text itself.
     */
    private static final char[] UPPER_SAMPLE = {'M'};
    private static final char[] LOWER_SAMPLE = {'m'};
    private static final char[] DIGIT_SAMPLE = {'8'};

    /**
     * Maps the combined cache key built in measureCharHeight to a measured glyph height; entries
     * are never removed.
     */
    private static final SparseArray<Float> heightCache = new SparseArray<>();
    /**
     * Shared scratch rect for getTextBounds; it is only written while holding the heightCache
     * lock.
     */
    private static final Rect bounds = new Rect();

    /**
     * 获取文字高度
     *
     * @param textPaint TextPaint
     * @param text      文字
     * @return 高度
     */
    public static float getTextHeight(Paint textPaint, String text) {
        // Null or empty text falls back to the upper-case sample.
        char[] sample = UPPER_SAMPLE;
        if (!TextUtils.isEmpty(text)) {
            char c = text.charAt(0);
            if (c >= 'a' && c <= 'z') {
                sample = LOWER_SAMPLE;
            } else if (c >= '0' && c <= '9') {
                sample = DIGIT_SAMPLE;
            }
        }
        return measureCharHeight(sample, textPaint);
    }


    private static final SparseArray<Rect> charBounds = new SparseArray<>();
    private static final Rect digitBounds = new Rect();
    private static final Rect upperBounds = new Rect();

    /**
     * Measures the bounds height of the first char of c at the paint's current size and typeface;
     * heights for the default, bold and monospace typefaces are cached.
     */
    private static float measureCharHeight(char[] c, Paint textPaint) {
        char character = c[0];
        // The size is truncated to an int, so sizes 14.0 and 14.7 share one cache entry.
        int size = (int) textPaint.getTextSize();
        Typeface style = textPaint.getTypeface();

        // 缓存键由字符、字号和字体组合而成
        int key = (character << 15) + size;
        if (style == Typeface.DEFAULT || style == null)
            key += 0;
        else if (style == Typeface.DEFAULT_BOLD)
            key += 4096;
        else if (style == Typeface.MONOSPACE)
            key += 8192;
        else {
            // Other typefaces cannot be told apart by the cache key, so they are measured directly.
            synchronized (heightCache) {
                textPaint.getTextBounds(c, 0, 1, bounds);
                return bounds.height();
            }
        }

        float height;
        // The lock covers both the cache and the shared bounds rect, so a measurement cannot be
        // overwritten by another thread before its height is read.
        synchronized (heightCache) {
            Float cacheValue = heightCache.get(key);
            if (cacheValue != null) {
                height = cacheValue;
            } else {
                textPaint.getTextBounds(c, 0, 1, bounds);
                height = bounds.height();
                heightCache.put(key, height);
            }
        }
        return height;
    }

}
