/*
 * Encodes bytes as Base64 with no line breaks, so the result is a single line.
 */
package com.galvenex.xyzw.facesdk;

import android.util.Base64;

public class ImageBase64 {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
