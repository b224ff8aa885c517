package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.util.annotation.PublicApi;

/**
 * 功能按钮
 */
@PublicApi
public enum SIPOperationKeyType {

    /**
     * 全部功能按键
     */
    SIP_OPERATION_KEY_ALL,

    /**
     * 完成按钮
     */
    SIP_OPERATION_KEY_DONE,

    /**
     * 退格按钮
     */
    SIP_OPERATION_KEY_DELETE,

    /**
     * 切换到符号键盘按键
     */
    SIP_OPERATION_KEY_SWITCH_SYMBOL,

    /**
     * 切换到字母键盘按键
     */
    SIP_OPERATION_KEY_SWITCH_LETTER,

    /**
     * 大小写切换按键
     */
    SIP_OPERATION_KEY_SWITCH_UPPER

}
