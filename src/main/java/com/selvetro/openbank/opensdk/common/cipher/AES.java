package com.selvetro.openbank.opensdk.common.cipher;

import com.fort.andJni.JniLib1650332801;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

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
        return (byte[]) JniLib1650332801.cL(data, key, cipherTypeGettetStr, 399);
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
        return (byte[]) JniLib1650332801.cL(data, key, cipherTypeGettetStr, 400);
    }

}
