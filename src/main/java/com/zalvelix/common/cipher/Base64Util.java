/*
 * Wraps android.util.Base64 with the DEFAULT flag, whose encoded output is padded, broken into
 * lines at 76 characters and ends with a newline.
 */
package com.zalvelix.common.cipher;

import android.util.Base64;

public class Base64Util {

    /**
     * 编码
     *
     * @param data 需要编码的内容
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 解码
     *
     * @param data 需要解码的内容
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

}
