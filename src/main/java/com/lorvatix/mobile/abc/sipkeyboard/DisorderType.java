package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.util.annotation.PublicApi;

/**
 * 键盘乱序类型
 */
@PublicApi
public enum DisorderType {

    /**
     * 不乱序
     */
    NONE,

    /**
     * 仅数字键无序
     */
    ONLY_DIGITAL,

    /**
     * 所有键均无序
     */
    ALL
}
