package com.selvetro.openbank.opensdk.common.cipher;


/**
 * SHA
 *
 */

import java.security.MessageDigest;

public class SHA {

    /**
     * SHA加密
     *
     * @param data 待加密数据
     * @return 加密后的数据
     * @throws Exception 异常
     */
    public static byte[] encrypt(byte[] data) throws Exception {
        MessageDigest sha = MessageDigest.getInstance(CipherType.SHA.getType());
        sha.update(data);
        return sha.digest();
    }
}
