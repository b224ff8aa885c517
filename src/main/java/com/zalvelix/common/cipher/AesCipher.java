package com.zalvelix.common.cipher;

import com.zalvelix.common.utils.ArgumentChecks;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * 默认AES加密算法实现
     *
     * @param data 需要加密的内容
     */
    public static String encryptDefault(String data) {
        String key = "AES_KEY_16_BYTES";
        return encryptString(data, key);
    }

    /**
     * 加密字符串
     *
     * @param data 需要加密的内容
     * @param key  加密密码
     */
    public static String encryptString(String data, String key) {
        try {
            byte[] result = encryptCbc(data, key, key);
            return new String(Base64Util.encode(result));
        } catch (Exception e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    /**
     * 加密-使用CBC模式
     *
     * @param data 需要加密的内容
     * @param key  加密密码
     * @param iv   加密向量
     */
    public static byte[] encryptCbc(String data, String key, String iv) {
        return encryptBytes(data, key, iv, "AES/CBC/PKCS7Padding");
    }

    /**
     * 加密
     *
     * @param data      需要加密的内容
     * @param key       加密密码
     * @param iv        加密向量
     * @param transform 加密模式
     */
    public static byte[] encryptBytes(String data, String key, String iv, String transform) {
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(transform);
            byte[] dataBytes = data.getBytes("UTF-8");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
            return cipher.doFinal(dataBytes);
        } catch (Exception ex) {
            throw new RuntimeException("encrypt fail!", ex);
        }
    }

    /**
     * 默认AES解密算法实现
     *
     * @param data 需要解密的内容
     * @param key  解密密码
     */
    public static String decryptString(String data, String key) {
        try {
            byte[] bytes = Base64Util.decode(data.getBytes());
            byte[] descrypt = decryptCbc(bytes, key, key);
            return new String(descrypt, "UTF-8");
        } catch (Exception ex) {
            throw new RuntimeException("decrypt fail!", ex);
        }
    }

    /**
     * 解密-使用CBC模式
     *
     * @param data 需要解密的内容
     * @param key  解密密码
     * @param iv   解密向量
     */
    public static byte[] decryptCbc(byte[] data, String key, String iv) {
        return decryptBytes(data, key, iv, "AES/CBC/PKCS7Padding");
    }

    /**
     * 解密
     *
     * @param data      需要解密的内容
     * @param key       解密密码
     * @param iv        解密向量
     * @param transform 解密模式
     */
    public static byte[] decryptBytes(byte[] data, String key, String iv, String transform) {
        try {
            ArgumentChecks.requireNotEmpty(data, "data");
            ArgumentChecks.requireNotEmpty(key, "key");

            IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(transform);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            throw new RuntimeException("decrypt fail!", ex);
        }
    }
}
