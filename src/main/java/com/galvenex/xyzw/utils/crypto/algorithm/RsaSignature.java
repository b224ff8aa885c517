/*
 * Verifies SHA256withRSA signatures against a Base64 X.509 public key, and signs through
 * RsaCipher.sign only when a private key is given.
 */
package com.galvenex.xyzw.utils.crypto.algorithm;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RsaSignature {

    /**
     * RSA验签
     *
     * @param srcData   待验签的字符串
     * @param publicKey 公钥
     * @param sign      签名
     * @return 验签结果（true=验签通过、false=验签失败）
     */
    public static boolean verify(String srcData, String sign, String publicKey) {
        // The argument order is data, signature, key; any failure, such as bad key bytes, prints
        // its message and yields false, the same as a mismatch.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64Codec.decodeInternal(publicKey.getBytes());
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            signature.update(srcData.getBytes("utf-8"));

            return signature.verify(Base64Codec.decodeInternal(sign.getBytes()));
        } catch (Exception ne) {
            System.out.println("e.getMessage() = " + ne.getMessage());
        }
        return false;
    }

    public static String signIfValid(String srcData, String privateKey) {
        // Returns "" when StringChecks.isNotEmpty rejects the key, while RsaCipher.sign itself
        // returns null on error.
        if (StringChecks.isNotEmpty(privateKey)) {
            return RsaCipher.sign(srcData, privateKey);
        }
        return "";
    }
}
