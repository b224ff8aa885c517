package com.lorvatix.mobile.abc.sipkeyboard.codes;

/**
 * Turns the text of an input key into the opaque value the cryptor records for it.
 */
public interface CharValueProvider {
    long resolveCharCode(String character);
}
