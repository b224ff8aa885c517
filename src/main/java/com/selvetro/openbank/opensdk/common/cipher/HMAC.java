package com.selvetro.openbank.opensdk.common.cipher;


/**
 * Desc: HMAC安全加密算法封装
 * Used: 加密通用类
 */

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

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
        SecretKey secretKey = new SecretKeySpec(BASE64.decode(key), type.getType());
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        mac.init(secretKey);
        return mac.doFinal(data);
    }

    /**
     * 初始化HMAC密钥
     *
     * @return 密钥
     * @throws Exception 异常
     */
    public static String initMacKey(CipherType algorithm) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm.getType());
        return BASE64.encodeToString(keyGenerator.generateKey().getEncoded());
    }
}
