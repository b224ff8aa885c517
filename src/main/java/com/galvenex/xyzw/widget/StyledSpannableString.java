/*
 * SpannableString with a chainable helper that colors, optionally sizes and optionally makes
 * clickable the text from a start index to its end.
 */
package com.galvenex.xyzw.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;

import com.zalvelix.common.utils.UnitUtils;

public class StyledSpannableString extends SpannableString {
    public StyledSpannableString(CharSequence source) {
        super(source);
    }

    public StyledSpannableString applyStyle(int textSize, int start, @ColorInt int colorInt, LinkColorSpan span){

        // 设置文本字体前景色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorInt);
        // 设置文本颜色
        setSpan(foregroundColorSpan, start, length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (span != null){
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the clickable range.
            setSpan(span,start, length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A size of -1 leaves the size untouched; any other value goes through UnitUtils.dp2px to
        // become an absolute size.
        if (textSize != -1){
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(UnitUtils.dp2px(textSize));
            setSpan(absoluteSizeSpan, start, length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
