package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.util.annotation.PublicApi;

/**
 * 键盘类型。
 */
@PublicApi
public enum SIPKeyboardType {

    /**
     * 全键盘。
     */
    QWERT_KEYBOARD,

    /**
     * 纯数字键盘。
     */
    NUMBER_KEYBOARD,

    /**
     * 带小数点的数字键盘(金额键盘)
     */
    NUMBER_DECIMAL_KEYBOARD,

    /**
     * 身份证号键盘
     */
    IDENTITY_KEYBOARD,

    /**
     * 企业数据键盘
     */
    ENTERPRISE_KEYBOARD,

    /**
     * 普通数据全键盘
     */
    PERSONAL_QWERTY_KEYBOARD,

    /**
     * 普通数据数字键盘
     */
    PERSONAL_DIGIT_KEYBOARD

}
