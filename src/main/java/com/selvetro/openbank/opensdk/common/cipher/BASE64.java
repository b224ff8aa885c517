/*
 * Wraps android.util.Base64 so the cipher classes can exchange keys, signatures and ciphertext as
 * text. Every method except the last uses the DEFAULT flag, which wraps encoded output at 76
 * characters and ends it with a newline.
 */
package com.selvetro.openbank.opensdk.common.cipher;

import android.util.Base64;


/**
 * BASE64加密解密工具类
 *
 */

public class BASE64 {

    /**
     * BASE64解密
     *
     * @param key 待解密数据
     * @return 解密后数据
     */
    public static byte[] decode(String key) {
        return Base64.decode(key, Base64.DEFAULT);
    }

    /**
     * BASE64加密
     *
     * @param key 待加密数据
     * @return 加密后数据
     */
    public static String encodeToString(byte[] key) {
        return Base64.encodeToString(key, Base64.DEFAULT);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }

    /**
     * Lets the caller pass its own flags, such as NO_WRAP, when the line breaks from DEFAULT are
     * unwanted.
     */
    public static String encodeToString(byte[] data, int mode) {
        return Base64.encodeToString(data, mode);
    }
}
