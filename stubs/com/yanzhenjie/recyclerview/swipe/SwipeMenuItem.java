// Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), under the obfuscated name the
// app calls: SwipeMenuItem. k = setBackground, o = setTextColor, n = setText, p = setWidth,
// m = setHeight.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

public class g_2 {
    private final Context context;
    private int background;
    private int textColor;
    private String text;
    private int width;
    private int height;

    public g_2(Context context) {
        this.context = context;
    }

    public g_2 k(int background) {
        this.background = background;
        return this;
    }

    public g_2 o(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public g_2 n(String text) {
        this.text = text;
        return this;
    }

    public g_2 p(int width) {
        this.width = width;
        return this;
    }

    public g_2 m(int height) {
        this.height = height;
        return this;
    }

    public String getText() {
        return text;
    }
}
