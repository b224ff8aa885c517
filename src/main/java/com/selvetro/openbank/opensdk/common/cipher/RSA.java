/*
 * Signs, verifies, encrypts and decrypts with RSA keys passed as Base64 text. Public keys are
 * decoded as X.509 and private keys as PKCS#8, and every cipher call goes through one doFinal
 * using RSA/ECB/PKCS1Padding. initKey returns a map holding a new 1024-bit key pair under
 * PUBLIC_KEY and PRIVATE_KEY. getPublicKey and getPrivateKey turn those entries back into the
 * Base64 text the other methods accept. Signatures use MD5withRSA and travel as Base64 text.
 */
package com.selvetro.openbank.opensdk.common.cipher;


import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * 加密解密，签名验签工具类
 */

public class RSA {

    /**
     * 签名算法
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    /**
     * 加密算法RSA
     */
    public static final String KEY_ALGORITHM = "RSA";

    /**
     * 加解密变换(PKCS1填充), 与平台默认无关
     */
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 获取公钥的key
     */
    public static final String PUBLIC_KEY = "RSAPublicKey";

    /**
     * 获取私钥的key
     */
    public static final String PRIVATE_KEY = "RSAPrivateKey";


    /**
     * 用私钥对信息生成数字签名
     *
     * @param data       加密数据
     * @param privateKey 私钥
     * @return
     * @throws Exception
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(toPrivateKey(privateKey));
        signature.update(data);
        // The signature is returned as Base64 DEFAULT text, line breaks included, which verify
        // decodes with the same flag.
        return BASE64.encodeToString(signature.sign());
    }

    /**
     * 校验数字签名
     *
     * @param data      加密数据
     * @param publicKey 公钥
     * @param sign      数字签名
     * @return 校验成功返回true 失败返回false
     * @throws Exception
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(toPublicKey(publicKey));
        signature.update(data);
        // A mismatched signature gives false; key text that can't be parsed throws in toPublicKey
        // before this point.
        return signature.verify(BASE64.decode(sign));
    }

    /**
     * 解密,使用私钥解密
     *
     * @param encryptedData 已加密数据
     * @param privateKey    私钥(BASE64编码)
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPrivateKey(byte[] encryptedData, String privateKey)
            throws Exception {
        return doFinal(Cipher.DECRYPT_MODE, toPrivateKey(privateKey), encryptedData);
    }

    /**
     * 解密,使用公钥解密
     *
     * @param encryptedData 已加密数据
     * @param publicKey     公钥(BASE64编码)
     * @return
     * @throws Exception
     */
    public static byte[] decryptByPublicKey(byte[] encryptedData, String publicKey)
            throws Exception {
        // Recovers data produced by encryptByPrivateKey, pairing the private-encrypt and
        // public-decrypt directions.
        return doFinal(Cipher.DECRYPT_MODE, toPublicKey(publicKey), encryptedData);
    }

    /**
     * 加密,使用私钥加密
     *
     * @param data       源数据
     * @param privateKey 私钥(BASE64编码)
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPrivateKey(byte[] data, String privateKey)
            throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, toPrivateKey(privateKey), data);
    }

    /**
     * 加密,使用公钥加密
     *
     * @param data      源数据
     * @param publicKey 公钥(BASE64编码)
     * @return
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey)
            throws Exception {
        return doFinal(Cipher.ENCRYPT_MODE, toPublicKey(publicKey), data);
    }

    public static String encryptByPublicKeyRSAECB(String data, String publicKey) throws Exception {
        // The string is encoded as UTF-8 before encryption, and the ciphertext comes back as
        // Base64 DEFAULT text.
        return BASE64.encodeToString(encryptByPublicKey(data.getBytes("UTF-8"), publicKey));
    }

    /**
     * 取得私钥
     *
     * @param keyMap
     * @return
     * @throws Exception
     */
    public static String getPrivateKey(Map<String, Object> keyMap)
            throws Exception {
        // If the map has no entry under PRIVATE_KEY, key is null and getEncoded throws a
        // NullPointerException.
        Key key = (Key) keyMap.get(PRIVATE_KEY);
        return BASE64.encodeToString(key.getEncoded());
    }

    /**
     * 取得公钥
     *
     * @param keyMap
     * @return
     * @throws Exception
     */
    public static String getPublicKey(Map<String, Object> keyMap)
            throws Exception {
        Key key = (Key) keyMap.get(PUBLIC_KEY);
        return BASE64.encodeToString(key.getEncoded());
    }

    /**
     * 初始化密钥
     *
     * @return
     * @throws Exception
     */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        // A 1024-bit key gives a 128-byte modulus, which fixes both the ciphertext length and the
        // signature length at 128 bytes.
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, (RSAPublicKey) keyPair.getPublic());
        keyMap.put(PRIVATE_KEY, (RSAPrivateKey) keyPair.getPrivate());
        return keyMap;
    }

    private static PrivateKey toPrivateKey(String privateKey) throws Exception {
        // The text must decode to PKCS#8 DER bytes, otherwise generatePrivate throws.
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(BASE64.decode(privateKey)));
    }

    private static PublicKey toPublicKey(String publicKey) throws Exception {
        // The text must decode to X.509 SubjectPublicKeyInfo DER bytes, otherwise generatePublic
        // throws.
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(BASE64.decode(publicKey)));
    }

    private static byte[] doFinal(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(mode, key);
        // The whole input goes through one doFinal. With PKCS#1 padding and a 1024-bit key, at
        // most 117 bytes (128 - 11) can be encrypted per call; larger input makes the cipher
        // throw.
        return cipher.doFinal(data);
    }

}
