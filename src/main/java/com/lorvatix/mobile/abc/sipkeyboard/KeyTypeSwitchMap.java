package com.lorvatix.mobile.abc.sipkeyboard;

import com.lorvatix.mobile.abc.sipkeyboard.codes.InputMode;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyCodes;

/**
 * Branch tables for SecurityKeyboard. Unlisted slots stay 0 and select no branch.
 */
final class KeyTypeSwitchMap {
    /**
     * Indexed by a key's priority (an InputMode) minus one: 1 aligns the bubble left, 2 centres
     * it, 3 aligns it right.
     */
    static final int[] keyModeMap = new int[InputMode.values().length];
    /**
     * Indexed by DisorderType ordinal: 1 keeps every group in order, 2 shuffles letters and
     * digits, 3 shuffles every group.
     */
    static final int[] disorderTypeMap = new int[DisorderType.values().length];
    /**
     * Indexed by SIPOperationKeyType ordinal: 1 all, 2 delete, 3 done, 4 upper, 5 letter/symbol
     * switch.
     */
    static final int[] operationKeyTypeMap = new int[SIPOperationKeyType.values().length];
    /**
     * Indexed by key mode minus one: 1 to 3 input, 4 delete, 5 to 7 page switches, 9 done.
     */
    static final int[] keyTypeMap = new int[KeyCodes.KEYCODE_SPACE_KEY];

    static {
        keyModeMap[InputMode.MODE_LOWER - 1] = 1;
        keyModeMap[InputMode.MODE_UPPER - 1] = 2;
        keyModeMap[InputMode.MODE_CAPS - 1] = 3;

        disorderTypeMap[DisorderType.NONE.ordinal()] = 1;
        disorderTypeMap[DisorderType.ONLY_DIGITAL.ordinal()] = 2;
        disorderTypeMap[DisorderType.ALL.ordinal()] = 3;

        operationKeyTypeMap[SIPOperationKeyType.SIP_OPERATION_KEY_ALL.ordinal()] = 1;
        operationKeyTypeMap[SIPOperationKeyType.SIP_OPERATION_KEY_DELETE.ordinal()] = 2;
        operationKeyTypeMap[SIPOperationKeyType.SIP_OPERATION_KEY_DONE.ordinal()] = 3;
        operationKeyTypeMap[SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_UPPER.ordinal()] = 4;
        operationKeyTypeMap[SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_LETTER.ordinal()] = 5;
        operationKeyTypeMap[SIPOperationKeyType.SIP_OPERATION_KEY_SWITCH_SYMBOL.ordinal()] = 5;

        keyTypeMap[KeyCodes.KEYCODE_LETTER_KEYS - 1] = 1;
        keyTypeMap[KeyCodes.KEYCODE_NUMBER_KEYS - 1] = 2;
        keyTypeMap[KeyCodes.KEYCODE_SYMBOL_KEYS - 1] = 3;
        keyTypeMap[KeyCodes.KEYCODE_SPACE_KEY - 1] = 3;
        keyTypeMap[KeyCodes.KEYCODE_DELETE_KEY - 1] = 4;
        keyTypeMap[KeyCodes.KEYCODE_SWITCH_KEY - 1] = 5;
        keyTypeMap[KeyCodes.KEYCODE_KEYBOARD_SWITCH_KEY - 1] = 7;
        keyTypeMap[KeyCodes.KEYCODE_DONE_KEY - 1] = 9;
    }

    private KeyTypeSwitchMap() {
    }
}
