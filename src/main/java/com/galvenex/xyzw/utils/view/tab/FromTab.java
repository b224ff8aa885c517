/*
 * Enum with exactly two constants, COMMON and NEWS.
 */
package com.galvenex.xyzw.utils.view.tab;

public enum FromTab {
    COMMON, NEWS
}
