package com.selvetro.openbank.opensdk.common.cipher;

import com.fort.andJni.JniLib1650332801;

/**
 * Desc: HMAC安全加密算法封装
 * Used: 加密通用类
 */

public class HMAC {

    /**
     * HMAC加密
     *
     * @param data 待加密数据
     * @param key  密钥
     * @return 加密后的数据
     * @throws Exception 异常
     */
    public static byte[] encrypt(byte[] data, String key, CipherType type) throws Exception {
        return (byte[]) JniLib1650332801.cL(data, key, type, 409);
    }

    /**
     * 初始化HMAC密钥
     *
     * @return 密钥
     * @throws Exception 异常
     */
    public static String initMacKey(CipherType algorithm) throws Exception {
        return (String) JniLib1650332801.cL(algorithm, 410);
    }
}
