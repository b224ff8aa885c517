package com.selvetro.openbank.opensdk.common.cipher;

import com.fort.andJni.JniLib1650332801;

/**
 * SHA
 *
 */

public class SHA {

    /**
     * SHA加密
     *
     * @param data 待加密数据
     * @return 加密后的数据
     * @throws Exception 异常
     */
    public static byte[] encrypt(byte[] data) throws Exception {
        return (byte[]) JniLib1650332801.cL(data, 424);
    }
}
