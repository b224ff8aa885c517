package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.util.annotation.PublicApi;

/**
 * 键盘展示模式
 */
@PublicApi
public enum DisplayMode {

    /**
     * 暗黑模式
     */
    DARK,

    /**
     * 高亮，白天模式
     */
    LIGHT

}
