/*
 * Clickable span that draws its text in one fixed color with no underline; a click does nothing
 * unless a subclass overrides onClick.
 */
package com.galvenex.xyzw.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class LinkColorSpan extends ClickableSpan {
    private int color;

    public LinkColorSpan(@ColorInt int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The underline and color are set after the parent call, so they replace the link defaults
        // it applies.
        super.updateDrawState(ds);
        // super.updateDrawState(ds) 将TextView中设置的属性传递给Span
        ds.setUnderlineText(false);// 去掉点击字符的下划线
        ds.setColor(color);
    }

    @Override
    public void onClick(@NonNull View widget) {

    }
}
