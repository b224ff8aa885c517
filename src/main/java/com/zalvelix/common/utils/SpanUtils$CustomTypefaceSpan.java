/*
 * Text span that swaps in a Typeface for both drawing and measuring, faking bold or italic when
 * the old style had them and the new face lacks them.
 */
package com.zalvelix.common.utils;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
class SpanUtils$CustomTypefaceSpan extends TypefaceSpan {
    private Typeface typeface;

    private void applyTypeface(Paint paint, Typeface newTypeface) {
        if (newTypeface == null) {
            return;
        }
        int oldStyle;
        Typeface oldTypeface = paint.getTypeface();
        if (oldTypeface == null) {
            oldStyle = 0;
        } else {
            oldStyle = oldTypeface.getStyle();
        }
        // Styles the old paint had but the new face lacks are faked: old BOLD_ITALIC (3) with a
        // plain new face (0) gives 3, so both fake bold and a -0.25 skew are set.
        int fakeStyle = oldStyle & ~newTypeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.getShader();
        paint.setTypeface(newTypeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    protected SpanUtils$CustomTypefaceSpan() {
        super((String) null);
    }

}
