/*
 * Encrypts and decrypts bytes with DES, taking keys as Base64 text. initKey produces that text
 * from a KeyGenerator. encrypt and decrypt decode it, rebuild a SecretKey through DESKeySpec, and
 * run the Cipher in a single doFinal call.
 */
package com.selvetro.openbank.opensdk.common.cipher;


import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES
 *
 */

public class DES {

    /**
     * A bare algorithm name, so the provider's default mode and padding apply in both directions.
     */
    private static final String ALGORITHM = "DES";

    /**
     * 解密
     *
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, toKey(BASE64.decode(key)));
        return cipher.doFinal(data);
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
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(BASE64.decode(key)));
        return cipher.doFinal(data);
    }

    /**
     * 生成密钥
     *
     * @return
     * @throws Exception
     */
    public static String initKey() throws Exception {
        return initKey(null);
    }

    public static String initKey(String seed) throws Exception {
        // With a seed, its decoded bytes seed the SecureRandom handed to the generator; with null,
        // a freshly created default SecureRandom is used.
        SecureRandom secureRandom = seed != null ? new SecureRandom(BASE64.decode(seed)) : new SecureRandom();
        KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM);
        kg.init(secureRandom);
        return BASE64.encodeToString(kg.generateKey().getEncoded());
    }

    private static Key toKey(byte[] key) throws Exception {
        // DESKeySpec reads the first 8 bytes of the decoded key and throws if fewer are present.
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(key));
    }
}
