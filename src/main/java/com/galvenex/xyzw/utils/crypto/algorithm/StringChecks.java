package com.galvenex.xyzw.utils.crypto.algorithm;

public class StringChecks {

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }
}
