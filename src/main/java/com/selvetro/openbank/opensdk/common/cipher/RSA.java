package com.selvetro.openbank.opensdk.common.cipher;

import com.fort.andJni.JniLib1650332801;

import java.util.Map;

/**
 * 加密解密，签名验签工具类
 */

public class RSA {

    /**
     * 签名算法
     */
    public static final String SIGNATURE_ALGORITHM = "MD5withRSA";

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
        return (String) JniLib1650332801.cL(data, privateKey, 422);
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
        return JniLib1650332801.cZ(data, publicKey, sign, 423);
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
        return (byte[]) JniLib1650332801.cL(encryptedData, privateKey, 414);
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
        return (byte[]) JniLib1650332801.cL(encryptedData, publicKey, 415);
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
        return (byte[]) JniLib1650332801.cL(data, privateKey, 416);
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
        return (byte[]) JniLib1650332801.cL(data, publicKey, 417);
    }

    public static String encryptByPublicKeyRSAECB(String data, String publicKey) throws Exception {
        return (String) JniLib1650332801.cL(data, publicKey, 418);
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
        return (String) JniLib1650332801.cL(keyMap, 419);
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
        return (String) JniLib1650332801.cL(keyMap, 420);
    }

    /**
     * 初始化密钥
     *
     * @return
     * @throws Exception
     */
    public static Map<String, Object> initKey() throws Exception {
        return (Map) JniLib1650332801.cL(421);
    }

}
