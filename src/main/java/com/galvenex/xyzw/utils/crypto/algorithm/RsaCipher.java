/*
 * Wraps JDK RSA operations around Base64 key and data strings, decoding keys with Base64Codec into
 * PKCS#8 private or X.509 public key specs. Encryption uses RSA/ECB/PKCS1Padding, and signing uses
 * SHA256withRSA with single-line Base64 output.
 */
package com.galvenex.xyzw.utils.crypto.algorithm;

import com.zalvelix.common.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密解密
 */
public class RsaCipher {

    /**
     * 使用私钥解密
     */
    public static String decryptWithPrivateKey(String ukey, String privateKey) throws Exception {
        PrivateKey key = loadPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The lenient decoder skips line breaks or spaces embedded in ukey.
        byte[] decoded = Base64Codec.decodeInternal(ukey.getBytes());
        byte[] plainText = cipher.doFinal(decoded);
        // The bytes are read with the platform default charset, matching encryptWithPublicKey, so
        // both ends need the same charset for non-ASCII text.
        return new String(plainText);
    }

    /**
     * 使用公钥加密
     */
    public static String encryptWithPublicKey(String data, String publicKey) throws Exception {
        PublicKey key = loadPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS1 padding limits one call to the key size in bytes minus 11, e.g. 117 bytes for a
        // 1024-bit key; longer data makes doFinal throw.
        byte[] encrypted = cipher.doFinal(data.getBytes());

        return new String(Base64Codec.encodeSimple(encrypted), "UTF-8");
    }

    /**
     * 加载私钥
     */
    public static PrivateKey loadPrivateKey(String base64PrivateKey) throws Exception {
        byte[] keyBytes = Base64Codec.decodeInternal(base64PrivateKey.getBytes());
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * 加载公钥
     */
    public static PublicKey loadPublicKey(String base64PublicKey) throws Exception {
        byte[] keyBytes = Base64Codec.decodeInternal(base64PublicKey.getBytes());
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    /**
     * 使用私钥签名
     */
    public static String sign(String data, String base64PrivateKey) {
        try {
            byte[] keyBytes = Base64Codec.decodeInternal(base64PrivateKey.getBytes());
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);

            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initSign(privateKey);
            signature.update(data.getBytes("UTF-8"));
            byte[] signed = signature.sign();

            return new String(Base64Codec.encodeSimple(signed));
        } catch (Exception e) {
            LogUtils.logError("RSA sign",e);
            // Every failure, a malformed key included, is logged and reported as null, so callers
            // must check for null rather than catch.
            return null;
        }
    }
}
