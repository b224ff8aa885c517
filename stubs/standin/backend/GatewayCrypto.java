// Part of the backend stand-in (see BackendServer): the server side of the app's encrypted gateway.
// Request: body {"body": b64(AES/CBC(k, iv=k)(json))}, Aes-Header b64(RSA/PKCS1(k)), Rsa-Sign-Header b64(SHA256withRSA(json)).
// Reply: body b64(AES/CBC(k2, iv=k2)(json)), Aes-Header b64(RSA/PKCS1(k2)), Rsa-Sign-Header b64(SHA256withRSA(json)).
// One key pair from the data file serves both directions, as the app's settings hold its two halves.
package standin.backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class GatewayCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    GatewayCrypto(String publicKey, String privateKey) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            this.publicKey = factory.generatePublic(new X509EncodedKeySpec(decode(publicKey)));
            this.privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(decode(privateKey)));
        } catch (Exception e) {
            throw new IllegalStateException("gateway keys", e);
        }
    }

    static class Sealed {
        final String body;
        final String aesHeader;
        final String signHeader;

        Sealed(String body, String aesHeader, String signHeader) {
            this.body = body;
            this.aesHeader = aesHeader;
            this.signHeader = signHeader;
        }
    }

    String decryptRequest(String encryptedBody, String aesHeader) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String aesKey = new String(rsa.doFinal(decode(aesHeader)), StandardCharsets.UTF_8);
        return new String(aes(Cipher.DECRYPT_MODE, aesKey, decode(encryptedBody)), StandardCharsets.UTF_8);
    }

    boolean verify(String plain, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update(plain.getBytes(StandardCharsets.UTF_8));
            return signature.verify(decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    Sealed encryptReply(String plain) {
        try {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                key.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
            }
            String aesKey = key.toString();
            String body = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, plain.getBytes(StandardCharsets.UTF_8)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            String aesHeader = Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(plain.getBytes(StandardCharsets.UTF_8));
            return new Sealed(body, aesHeader, Base64.getEncoder().encodeToString(signature.sign()));
        } catch (Exception e) {
            throw new IllegalStateException("gateway reply", e);
        }
    }

    private static byte[] aes(int mode, String key, byte[] data) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher.doFinal(data);
    }

    /** AES/CBC with the key as IV, as the app's own ciphers use (card numbers, request bodies). */
    static String decryptWithKey(String base64, String key) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, key, decode(base64)), StandardCharsets.UTF_8);
    }

    static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64.trim());
    }
}
