package com.lorvatix.mobile.abc.sipkeyboard.types;

import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyCodes;
import com.lorvatix.mobile.abc.sipkeyboard.codes.KeyLayoutCodes;

/**
 * Layout type of each group name of LayoutManager's group table.
 */
public final class LayoutStyles {

    /**
     * Unknown names give 0, a type no switch key targets.
     */
    public static int forGroup(String group) {
        if (group == null) {
            return 0;
        }
        switch (group) {
            case "letter":
            case "letterPersonal":
            case "letterEnterprise":
                return KeyLayoutCodes.KEYCODE_LETTER_SWITCH;
            case "symbol":
            case "symbolEnterprise":
                return KeyLayoutCodes.KEYCODE_SYMBOL_SWITCH;
            case "digit":
            case "digitPersonal":
            case "digitEnterprise":
                return KeyLayoutCodes.KEYCODE_SHIFT_SWITCH;
            case "pureDigit":
            case "pureDigitPersonal":
                return KeyCodes.PAGE_TYPE_A;
            case "digitId":
            case "digitMoney":
                return KeyCodes.PAGE_TYPE_B;
            default:
                return 0;
        }
    }

    private LayoutStyles() {
    }
}
