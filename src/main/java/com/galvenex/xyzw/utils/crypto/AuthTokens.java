/*
 * Builds an encrypted authentication token and returns key strings, each read from a JVM system
 * property with a built-in fallback. The token joins the configured id, a random UUID and the
 * current time, encrypts them with encryptCbc of the imported AesCipher, then Base64-encodes the
 * result.
 */
package com.galvenex.xyzw.utils.crypto;

import com.zalvelix.common.cipher.AesCipher;
import com.zalvelix.common.cipher.Base64Util;

import java.util.UUID;

public class AuthTokens {
    public static String buildAuthToken() {
        String UnionID = System.getProperty("galvenex.auth.unionId", "YOUR_UNION_ID");
        String UnionPWD = System.getProperty("galvenex.auth.unionPwd", "YOUR_UNION_PWD");
        String AppKey = System.getProperty("galvenex.auth.appKey", "YOUR_APP_KEY");
        // The plaintext is three fields joined by '|': the id, the 32 hex characters of a UUID
        // with its dashes removed, and the epoch milliseconds, so each call yields a different
        // token.
        String jsonData = UnionID + "|"
                + UUID.randomUUID().toString().replaceAll("-", "") + "|"
                + System.currentTimeMillis();
        String result = "";
        try {
            result = Base64Util.encodeToString(AesCipher.encryptCbc(jsonData, AppKey, UnionPWD));
            // Line breaks are removed so the token stays on a single line even if the encoder
            // wraps its output.
            result = result.replaceAll("[\r\n]", "");
        } catch (Exception e) {
            // Any failure is printed and turned into an empty string, so callers must treat "" as
            // no token instead of waiting for an exception.
            e.printStackTrace();
            result = "";
        }
        return result;
    }


    /**
     * 获取密钥
     */
    public static String getSecretKey() {
        return System.getProperty("galvenex.auth.secretKey", "YOUR_SECRET_KEY");
    }

    /**
     * 获取长私钥
     */
    public static String getPrivateKeyLong() {
        return System.getProperty("galvenex.auth.privateKeyLong", "YOUR_PRIVATE_KEY_LONG");
    }

    /**
     * 获取短私钥
     */
    public static String getPrivateKeyShort() {
        return System.getProperty("galvenex.gateway.privateKey", "YOUR_PRIVATE_KEY_SHORT");
    }

    /**
     * 获取公钥
     */
    public static String getPublicKey() {
        return System.getProperty("galvenex.gateway.publicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJHhZBa0UtYWTrrbG1tlJ4PJVHhqehtdaSpx0/cSkA2U8ZRMcO3U9N/Wk7zutezX5Kwoj/Dcn+DncF4ztcQV1IhIdNJLDpMv8C4ifI8RWQDfnSNL/xaWUAJlxvzCjHCqOcNcYWqdTMXN+b8LyCoUmFDrzlZhsN1oDEb9z4Z2SDpQIDAQAB");
    }
}
