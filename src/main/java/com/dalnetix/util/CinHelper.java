/*
 * Static helpers for the message layer: body encryption and decryption, int, long and hex
 * conversions, random UUID bytes, and parsing messages nested in bodies. getEncodeToken and
 * getDecodeToken join the token and the random key. aesEncrypt and aesDecrypt hash that joined
 * array with MD5 into a 16-byte key. The type then selects either the AES cipher or the SMS4
 * routines. The SMS4 routines wrap the plaintext in a 4-byte big-endian length prefix and zero
 * fill it up to a multiple of 16.
 */
package com.dalnetix.util;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.enterprise.addin.log.Trace;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CinHelper {
    public final static String COMMA = ",";
    public final static String EmptyString = "";
    public static byte[] token;

    /**
     * Returns null instead of throwing when hashing or decryption fails, and also when the type
     * matches neither case, because result stays null.
     */
    private static byte[] aesDecrypt(byte[] bytes, byte[] randomKey, MessageBroker.MESSAGE_ENC_TYPE type) {
        try {
            traceByte("dec key ", randomKey);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // MD5 always gives 16 bytes, so the cipher key is 128 bits whatever the length of
            // token plus random key.
            byte[] key = messageDigest.digest(randomKey);
            traceByte("dec md5 ", key);
            byte[] result = null;
            switch (type) {
                case AES:
                    result = aesDecryptDoFinal(bytes, key);
                    break;
                case SMS4:
                    result = sms4DecryptDoFinal(bytes, key);
                    break;
            }
            traceByte("dec result ", result);
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static byte[] aesDecryptDoFinal(byte[] bytes, byte[] key)
            throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        traceByte("key2 ", key);
        // This transformation must match the one in aesEncryptDoFinal; doFinal throws on a
        // ciphertext length that is not a multiple of 16 or on bad padding, and aesDecrypt turns
        // that into null.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        traceByte("dec ", bytes);
        byte[] result = cipher.doFinal(bytes);
        traceByte("result ", result);
        return result;
    }

    private static byte[] aesEncrypt(byte[] bytes, byte[] randomKey,
                                     MessageBroker.MESSAGE_ENC_TYPE type) {
        try {
            traceByte("token+deviceid: ", randomKey);

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] key = messageDigest.digest(randomKey);
            traceByte("md5: ", key);
            traceByte("body: ", bytes);
            byte[] result = null;
            switch (type) {
                case AES:
                    result = aesEncryptDoFinal(bytes, key);
                    break;
                case SMS4:
                    result = sms4EncryptDoFinal(bytes, key);
                    break;
            }
            traceByte("enced: ", result);
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static byte[] aesEncryptDoFinal(byte[] bytes, byte[] key)
            throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        traceByte("rand key ", key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] result = cipher.doFinal(bytes);
        traceByte("enced ", result);
        return result;
    }

    /**
     * Reads four bytes big-endian starting at offset, so b needs at least offset+4 bytes; for
     * example 00 00 01 02 gives 258. Masking with 0xFF keeps negative bytes from sign-extending.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        // 由高位到低位
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;// 往高位游
        }
        return value;
    }

    /**
     * Writes two uppercase hex digits per byte, so the output is twice the input length, and an
     * empty array gives an empty string.
     */
    public static String bytes2Hex(byte[] bts) {
        StringBuilder des = new StringBuilder();
        String tmp;
        for (byte bt : bts) {
            tmp = String.format("%02X", bt);
            des.append(tmp);
        }
        return des.toString();
    }

    public static ArrayList<CinBody> getBodysFromBytes(byte[] data) {
        CinMessage msg = CinMessageReader.parse(data);
        return msg.getBodys();
    }

    /**
     * A null token returns the input undecrypted. Otherwise the key material is the token bytes
     * followed by the randomkey bytes, the same order getEncodeToken uses, so both sides derive
     * the same MD5 key.
     */
    public static byte[] getDecodeToken(byte[] bytes, byte[] token,
                                        byte[] randomkey, MessageBroker.MESSAGE_ENC_TYPE type) {
        Trace.T(type + "");
        if(token == null)
        {
            Trace.T("error");
            return bytes;
        }
        // 对token+随机密码一起做md5摘要
        byte[] ttoken = new byte[token.length + randomkey.length];
        System.arraycopy(token, 0, ttoken, 0, token.length);
        System.arraycopy(randomkey, 0, ttoken, token.length, randomkey.length);
        return aesDecrypt(bytes, ttoken, type);
    }

    /**
     * No null shortcut here: token and randomKey must be non-null, or the trace and copy steps
     * throw before encryption.
     */
    public static byte[] getEncodeToken(byte[] bytes, byte[] token,
                                        byte[] randomKey, MessageBroker.MESSAGE_ENC_TYPE type) {
        Trace.T(type + "");
        traceByte("token ", token);
        traceByte("randomkey ", randomKey);
        // 对token+随机密码一起做md5摘要
        byte[] ttoken = new byte[token.length + randomKey.length];
        System.arraycopy(token, 0, ttoken, 0, token.length);
        System.arraycopy(randomKey, 0, ttoken, token.length, randomKey.length);
        return aesEncrypt(bytes, ttoken, type);
    }

    public static String getHexUUID() {
        return bytes2Hex(CinHelper.getUUID());
    }

    // UUID --> byte[]
    public static byte[] getUUID() {
        // 步骤1：通过JDK提供的UUID.randomUUID()方法获取随机的UUID,
        UUID uuid = UUID.randomUUID();
        // 步骤2：将UUID转换成byte[]
        ByteBuffer bb = ByteBuffer.allocate(16);
        // Each putLong writes big-endian, so bytes 0-7 hold the least significant half and bytes
        // 8-15 the most significant half.
        bb.putLong(uuid.getLeastSignificantBits()); // 先传输LeastSigBits,最低位
        bb.putLong(uuid.getMostSignificantBits()); // 传MostSigBits
        ((Buffer) bb).flip(); // 重设position
        // array() returns the full 16-byte backing array whatever the buffer position is.
        byte[] buuid = bb.array();
        return buuid;
    }

    /**
     * The big-endian inverse of byteArrayToInt, always written to b[0..3]; for example 258 gives
     * 00 00 01 02.
     */
    public static void intToByteArray(int a, byte[] b) {
        b[0] = (byte) ((a >> 24) & 0xFF);
        b[1] = (byte) ((a >> 16) & 0xFF);
        b[2] = (byte) ((a >> 8) & 0xFF);
        b[3] = (byte) (a & 0xFF);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.equals(EmptyString);
    }

    /**
     * 删除高位的0字节，按低位在前返回byte[]
     */
    public static byte[] long2Bytes(long value) {
        // The byte count comes from the leading zeros. For 0x1234 there are 51 leading zeros, 51/8
        // is 6, so count is 2 and the result is {0x34, 0x12}. Any negative value has no leading
        // zeros and so keeps all 8 bytes.
        if (value != 0L) {
            int index = 0;
            int leadingZero = Long.numberOfLeadingZeros(value);
            int count = 8 - (leadingZero) / 8;// 计算共有多少个byte
            byte[] bytes = new byte[count];
            while (index < count) {
                bytes[index] = (byte) (value >>> (index * 8));
                index++;
            }
            return bytes;
        } else {
            // 如果存0的话
            return new byte[]{0};
        }
    }

    /**
     * A null body or a body with a null value returns null instead of being parsed.
     */
    public static CinMessage parseMsgFromBody(CinBody body) {
        if (body == null || body.getValue() == null) {
            return null;
        } else {
            CinMessage msg = CinMessageReader.parse(body.getValue());
            return msg;
        }
    }

    private static byte[] sms4DecryptDoFinal(byte[] bytes, byte[] key)
            throws Exception {
        // The output buffer matches the ciphertext length; the real plaintext length comes from
        // the first 4 decrypted bytes.
        byte[] temp = new byte[bytes.length];
        SMS4 s = SMS4.inst();
        s.sms4(bytes, bytes.length, key, temp, SMS4.DECRYPT);
        traceByte("body deced ", temp);

        // 前4个字节为明文长度
        int len = byteArrayToInt(temp, 0);
        // Rejects a prefix that is negative or larger than the bytes after it, so the copy below
        // stays inside temp.
        if (len < 0 || len > temp.length - 4) {
            throw new Exception("invalid body length " + len);
        }
        byte[] result = new byte[len];
        Trace.T("body deced len " + len);
        System.arraycopy(temp, 4, result, 0, len);
        traceByte("body deced content ", result);
        return result;
    }

    private static byte[] sms4EncryptDoFinal(byte[] bytes, byte[] key) {
        // 因加密算法要求明文为16的倍数，因此加密时需要将明文补充到倍数
        int msgLenth = bytes.length + 4;
        // Rounds the prefix plus the body up to a multiple of 16. A 20-byte body gives 24, which
        // becomes 32. A 12-byte body gives exactly 16 and is left as is. The extra bytes stay zero
        // from array creation.
        if (msgLenth % 16 != 0) {
            msgLenth = (msgLenth / 16 + 1) * 16;
        }
        // 加密时要求明文为16的倍数
        byte[] temp = new byte[msgLenth];
        intToByteArray(bytes.length, temp);
        System.arraycopy(bytes, 0, temp, 4, bytes.length);
        traceByte("body trimed ", temp);
        byte[] result = new byte[msgLenth];

        SMS4 s = SMS4.inst();
        s.sms4(temp, msgLenth, key, result, SMS4.ENCRYPT);
        traceByte("body enced ", result);
        return result;
    }

    /**
     * Reads two hex characters per byte in either case, and a trailing odd character is ignored;
     * for example "1aFF" gives {0x1A, (byte) 0xFF}.
     */
    public static byte[] toByteArray(String hexString) {
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            // 这里检查具体实现，这个字符必须为16进制数字
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    private static void traceByte(String head, byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
    }

    /**
     * Each byte of m is XORed with key byte i mod key length, so a short key repeats; a 3-byte key
     * over 5 bytes uses k0 k1 k2 k0 k1.
     */
    private static byte[] xor(byte[] m, byte[] k) {
        byte[] rs = new byte[m.length];
        for (int i = 0; i < m.length; i++)
            rs[i] = (byte) (k[i % k.length] ^ m[i]);
        return rs;
    }
}
