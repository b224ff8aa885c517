/*
 * Builds a lookup table, indexed by an InputMode constant minus one, that maps MODE_LOWER,
 * MODE_CAPS and MODE_UPPER to 1, 2 and 3, leaving every other slot 0. KeyBubbleView switches on it
 * to pick a bubble image.
 */
package com.lorvatix.mobile.abc.sipkeyboard.view;

import com.lorvatix.mobile.abc.sipkeyboard.codes.InputMode;

final class BubblePositionMap {
    static final int[] positionOrdinals = new int[InputMode.values().length];

    static {
        try {
            positionOrdinals[InputMode.MODE_LOWER - 1] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            positionOrdinals[InputMode.MODE_CAPS - 1] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            positionOrdinals[InputMode.MODE_UPPER - 1] = 3;
        } catch (NoSuchFieldError ex) {
        }
    }
}
