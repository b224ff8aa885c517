/*
 * Performs AES-128 in CBC mode with PKCS5 padding over raw bytes, plus string wrappers that
 * convert through UTF-8 and this package's Base64Codec. The byte methods run the checks and the
 * cipher; the string methods only convert text to and from bytes around them.
 */
package com.galvenex.xyzw.utils.crypto.algorithm;

import com.zalvelix.common.utils.ArgumentChecks;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static byte[] decrypt(byte[] data, byte[] key) {
        ArgumentChecks.requireNotEmpty(data, "data");
        ArgumentChecks.requireNotEmpty(key, "key");
        // Only a 16-byte key passes, which fixes the cipher at AES-128; this check is outside the
        // try, so it throws its own message rather than "decrypt fail!".
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            byte[] newKey = new SecretKeySpec(key, "AES").getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(newKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 密钥同时用作 IV
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from doFinal, such as ciphertext whose length is not a multiple of 16, arrive
            // here and are wrapped in an unchecked exception.
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    public static String decryptBase64(String data, String key) {
        try {
            byte[] encryptData = Base64Codec.decode(data.getBytes());
            // The key must encode to exactly 16 UTF-8 bytes, e.g. 16 ASCII characters; a key
            // containing multibyte characters fails the length check in decrypt.
            byte[] decryptData = decrypt(encryptData, key.getBytes("UTF-8"));
            return new String(decryptData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        ArgumentChecks.requireNotEmpty(data, "data");
        ArgumentChecks.requireNotEmpty(key, "key");
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            byte[] newKey = new SecretKeySpec(key, "AES").getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(newKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // 密钥同时用作 IV
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    /**
     * Output is single-line Base64 of the padded ciphertext: a 5-byte input pads to 16 bytes and
     * gives 24 characters, while a 16-byte input gains a full padding block, 32 bytes, and gives
     * 44.
     */
    public static String encryptToBase64(String data, String key) {
        try {
            byte[] encryptData = encrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
            return new String(Base64Codec.encode(encryptData));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }
}
