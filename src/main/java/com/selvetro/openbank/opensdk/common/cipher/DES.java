package com.selvetro.openbank.opensdk.common.cipher;

import com.fort.andJni.JniLib1650332801;

import java.security.Key;

/**
 * DES
 *
 */

public class DES {

    /**
     * 解密
     *
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return (byte[]) JniLib1650332801.cL(data, key, 404);
    }

    /**
     * 加密
     *
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        return (byte[]) JniLib1650332801.cL(data, key, 405);
    }

    /**
     * 生成密钥
     *
     * @return
     * @throws Exception
     */
    public static String initKey() throws Exception {
        return (String) JniLib1650332801.cL(406);
    }

    public static String initKey(String seed) throws Exception {
        return (String) JniLib1650332801.cL(seed, 407);
    }

    private static Key toKey(byte[] key) throws Exception {
        return (Key) JniLib1650332801.cL(key, 408);
    }
}
