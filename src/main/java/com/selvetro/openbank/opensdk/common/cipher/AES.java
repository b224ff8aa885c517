package com.selvetro.openbank.opensdk.common.cipher;


import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 高级加密标准类
 *
 */

public class AES {

    /**
     * 自定义密钥生成方式
     * @param length 字符串长度
     * @return 由字母和数字组成的随机密钥
     */
    public static String KeyCreate(int length){
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for(int i=0;i<length;i++){
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 高级加密标准解密
     *
     * @param data 需要解密的数据
     * @param key  令牌
     * @return 解密后的数据
     * @throws InvalidAlgorithmParameterException 异常
     */
    public static byte[] decrypt(byte[] data, String key, String cipherTypeGettetStr) throws InvalidAlgorithmParameterException {
        return doFinal(Cipher.DECRYPT_MODE, data, key, cipherTypeGettetStr);
    }

    /**
     * 高级加密标准加密
     *
     * @param data 源数据
     * @param key  令牌
     * @return 加密后数据
     * @throws NoSuchProviderException 异常
     * @throws InvalidAlgorithmParameterException 异常
     */
    public static byte[] encrypt(String data, String key, String cipherTypeGettetStr) throws NoSuchProviderException, InvalidAlgorithmParameterException {
        return doFinal(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key, cipherTypeGettetStr);
    }

    /**
     * The key's bytes are the AES key; modes with an IV (CBC) use its first 16 bytes as the IV.
     * A wrong key or broken data gives null.
     */
    private static byte[] doFinal(int mode, byte[] data, String key, String cipherTypeGettetStr) throws InvalidAlgorithmParameterException {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance(cipherTypeGettetStr);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            if (cipherTypeGettetStr.contains("/ECB/") || !cipherTypeGettetStr.contains("/")) {
                cipher.init(mode, keySpec);
            } else {
                cipher.init(mode, keySpec, new IvParameterSpec(Arrays.copyOf(keyBytes, 16)));
            }
            return cipher.doFinal(data);
        } catch (InvalidAlgorithmParameterException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

}
