package com.selvetro.openbank.opensdk.common.cipher;

/**
 * 算法类型: getType() 为 JCA 中的算法名或变换名
 */
public enum CipherType {
    MD5("MD5"),
    SHA("SHA"),
    HMAC_MD5("HmacMD5"),
    HMAC_SHA1("HmacSHA1"),
    HMAC_SHA256("HmacSHA256"),
    AES_ECB("AES/ECB/PKCS5Padding"),
    AES_CBC("AES/CBC/PKCS5Padding");

    private final String type;

    CipherType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
