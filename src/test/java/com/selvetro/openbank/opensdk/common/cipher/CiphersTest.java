package com.selvetro.openbank.opensdk.common.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The bank SDK's ciphers: each round-trips two values and rejects a wrong key; digests give their known values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CiphersTest {
    private static final String[] VALUES = {"6228480402564890018", "金额=100.00&订单=A1"};

    @Test
    public void aesRoundTripsAndRejectsWrongKey() throws Exception {
        String key = AES.KeyCreate(16);
        for (CipherType type : new CipherType[]{CipherType.AES_CBC, CipherType.AES_ECB}) {
            for (String value : VALUES) {
                byte[] cipher = AES.encrypt(value, key, type.getType());
                assertEquals(value, new String(AES.decrypt(cipher, key, type.getType()), StandardCharsets.UTF_8));
                byte[] wrong = AES.decrypt(cipher, AES.KeyCreate(16), type.getType());
                assertTrue(wrong == null || !value.equals(new String(wrong, StandardCharsets.UTF_8)));
            }
        }
    }

    @Test
    public void desRoundTripsAndRejectsWrongKey() throws Exception {
        String key = DES.initKey();
        for (String value : VALUES) {
            byte[] cipher = DES.encrypt(value.getBytes(StandardCharsets.UTF_8), key);
            assertEquals(value, new String(DES.decrypt(cipher, key), StandardCharsets.UTF_8));
            try {
                assertFalse(value.equals(new String(DES.decrypt(cipher, DES.initKey()), StandardCharsets.UTF_8)));
            } catch (Exception rejected) {
                // bad padding: rejected
            }
        }
    }

    @Test
    public void rsaRoundTripsSignsAndRejectsWrongKey() throws Exception {
        Map<String, Object> keys = RSA.initKey();
        String publicKey = RSA.getPublicKey(keys);
        String privateKey = RSA.getPrivateKey(keys);
        String otherPrivate = RSA.getPrivateKey(RSA.initKey());
        for (String value : VALUES) {
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            assertArrayEquals(data, RSA.decryptByPrivateKey(RSA.encryptByPublicKey(data, publicKey), privateKey));
            assertArrayEquals(data, RSA.decryptByPublicKey(RSA.encryptByPrivateKey(data, privateKey), publicKey));
            String sign = RSA.sign(data, privateKey);
            assertTrue(RSA.verify(data, publicKey, sign));
            assertFalse(RSA.verify(data, publicKey, RSA.sign(data, otherPrivate)));
            try {
                RSA.decryptByPrivateKey(RSA.encryptByPublicKey(data, publicKey), otherPrivate);
                fail("decrypted with the wrong private key");
            } catch (Exception rejected) {
                // bad padding: rejected
            }
        }
        byte[] ecb = BASE64.decode(RSA.encryptByPublicKeyRSAECB(VALUES[0], publicKey));
        assertEquals(VALUES[0], new String(RSA.decryptByPrivateKey(ecb, privateKey), StandardCharsets.UTF_8));
    }

    @Test
    public void hmacAndDigestsGiveTheirValues() throws Exception {
        String key = HMAC.initMacKey(CipherType.HMAC_SHA256);
        byte[] data = VALUES[1].getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(HMAC.encrypt(data, key, CipherType.HMAC_SHA256), HMAC.encrypt(data, key, CipherType.HMAC_SHA256));
        assertNotEquals(BASE64.encodeToString(HMAC.encrypt(data, key, CipherType.HMAC_SHA256)),
                BASE64.encodeToString(HMAC.encrypt(data, HMAC.initMacKey(CipherType.HMAC_SHA256), CipherType.HMAC_SHA256)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(SHA.encrypt("abc".getBytes(StandardCharsets.UTF_8))));
        for (String value : VALUES) {
            byte[] raw = value.getBytes(StandardCharsets.UTF_8);
            assertArrayEquals(raw, BASE64.decode(BASE64.encode(raw)));
            assertArrayEquals(raw, BASE64.decode(BASE64.encodeToString(raw)));
        }
        assertNull(MD5.getMD5(new java.io.File("/nonexistent/file")));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
