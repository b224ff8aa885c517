// Stand-in for the native library libAbcSipCryptor.so (not served by any registry), which
// SipCryptor's native methods call. It does the same work in Java so the keyboard runs off-device:
// the typed characters are held behind a per-instance mapping, and the read-out is encrypted with
// a key derived from the server random: SM4 and SM3 for the SM2 cipher type (0), AES and SHA-256
// for the RSA cipher type (1), ECB with PKCS#7 padding, Base64 text. The output type 1 (hash)
// encrypts the digest of the input, 2 (original) the input itself, so the same text under the
// same server random always gives the same value.
package com.lorvatix.mobile.abc.sipcryptor;

import com.lorvatix.mobile.abc.log.CodeException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class LibAbcSipCryptor {

    static final String LIBRARY_NAME = "AbcSipCryptor";
    static final int KEY_ALG_SM2 = 0;
    static final int KEY_ALG_RSA = 1;
    static final int OUTPUT_HASH = 1;
    static final int OUTPUT_ORIGINAL = 2;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<SipCryptor, State> states = new WeakHashMap<>();

    /** What the library keeps for one SipCryptor. */
    private static final class State {
        final long mask = random.nextLong() & 0x7FFFFFFFFFFF0000L;
        final StringBuilder input = new StringBuilder();
        final byte[] clientRandom = new byte[16];
        final List<String> keywords = new ArrayList<>();
        int keyAlgType = KEY_ALG_SM2;
        String serverRandom;

        State() {
            random.nextBytes(clientRandom);
        }
    }

    private LibAbcSipCryptor() {
    }

    /** Stands in for System.loadLibrary of this one library. */
    public static void loadLibrary(String name) {
        if (!LIBRARY_NAME.equals(name)) {
            throw new UnsatisfiedLinkError("no " + name + " in java.library.path");
        }
    }

    private static State state(SipCryptor owner) {
        synchronized (states) {
            State state = states.get(owner);
            if (state == null) {
                state = new State();
                states.put(owner, state);
            }
            return state;
        }
    }

    static int initialize(SipCryptor owner) {
        state(owner);
        return 0;
    }

    static int uninitialize(SipCryptor owner) {
        synchronized (states) {
            states.remove(owner);
        }
        return 0;
    }

    /** The value recorded for a key: the character under this instance's mask. */
    static long mapCharacter(SipCryptor owner, char character) {
        return state(owner).mask ^ character;
    }

    static int insertMappedValue(SipCryptor owner, long mappedValue) {
        State state = state(owner);
        long character = mappedValue ^ state.mask;
        if (character < 0 || character > Character.MAX_VALUE) {
            return CodeException.ERROR_INVALID_PARAMETER;
        }
        state.input.append((char) character);
        return 0;
    }

    static int deleteCharacter(SipCryptor owner) {
        State state = state(owner);
        if (state.input.length() == 0) {
            return CodeException.ERROR_INVALID_PARAMETER;
        }
        state.input.setLength(state.input.length() - 1);
        return 0;
    }

    static int clearAllCharacters(SipCryptor owner) {
        state(owner).input.setLength(0);
        return 0;
    }

    static int setServerRandom(SipCryptor owner, String serverRandom) {
        state(owner).serverRandom = serverRandom;
        return serverRandom == null || serverRandom.isEmpty() ? CodeException.ERROR_SERVER_RANDOM_NULL : 0;
    }

    static int setKeyAlgType(SipCryptor owner, int keyAlgType) {
        if (keyAlgType != KEY_ALG_SM2 && keyAlgType != KEY_ALG_RSA) {
            return CodeException.ERROR_INVALID_PARAMETER;
        }
        state(owner).keyAlgType = keyAlgType;
        return 0;
    }

    static void insertKeywords(SipCryptor owner, List<String> keywords) {
        State state = state(owner);
        state.keywords.clear();
        if (keywords != null) {
            state.keywords.addAll(keywords);
        }
    }

    static boolean equalsInput(SipCryptor owner, SipCryptor other) {
        return other != null && state(owner).input.toString().equals(state(other).input.toString());
    }

    /**
     * Attributes of the input without its text: {length, digits, lower-case letters, upper-case
     * letters, other characters}, and with keywords a sixth entry, 1 when the input contains one
     * of the keywords set.
     */
    static int[] getCipherAttributes(SipCryptor owner, boolean withKeywords) {
        State state = state(owner);
        String input = state.input.toString();
        int[] attributes = new int[withKeywords ? 6 : 5];
        attributes[0] = input.length();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c >= '0' && c <= '9') {
                attributes[1]++;
            } else if (c >= 'a' && c <= 'z') {
                attributes[2]++;
            } else if (c >= 'A' && c <= 'Z') {
                attributes[3]++;
            } else {
                attributes[4]++;
            }
        }
        if (withKeywords) {
            for (String keyword : state.keywords) {
                if (!keyword.isEmpty() && input.contains(keyword)) {
                    attributes[5] = 1;
                }
            }
        }
        return attributes;
    }

    static JniResult<String> getEncryptedValue(SipCryptor owner, int outputType) {
        State state = state(owner);
        return encrypt(state.keyAlgType, outputType, state.input.toString(), state.serverRandom);
    }

    static JniResult<String> getEncryptedClientRandom(SipCryptor owner) {
        State state = state(owner);
        return encryptBytes(state.keyAlgType, state.clientRandom, state.serverRandom);
    }

    static JniEncryptPlainResult encryptPlainText(int keyAlg, int outputType, String plainText, String serverRandom) {
        JniResult<String> value = encrypt(keyAlg, outputType, plainText, serverRandom);
        if (!value.isSuccess()) {
            return new JniEncryptPlainResult(value.getCode(), null, null);
        }
        byte[] clientRandom = new byte[16];
        random.nextBytes(clientRandom);
        JniResult<String> randomNum = encryptBytes(keyAlg, clientRandom, serverRandom);
        return new JniEncryptPlainResult(randomNum.getCode(), value.getValue(), randomNum.getValue());
    }

    static String getErrorMessage(int languageType, int errorCode) {
        boolean english = languageType == 1;
        switch (errorCode) {
            case 0:
                return english ? "success" : "成功";
            case CodeException.ERROR_INVALID_PARAMETER:
                return english ? "invalid parameter" : "参数错误";
            case CodeException.ERROR_SERVER_RANDOM_NULL:
                return english ? "server random is empty" : "服务器随机数为空";
            default:
                return (english ? "unknown error " : "未知错误 ") + String.format("0x%08x", errorCode);
        }
    }

    private static JniResult<String> encrypt(int keyAlg, int outputType, String plainText, String serverRandom) {
        if (plainText == null || (keyAlg != KEY_ALG_SM2 && keyAlg != KEY_ALG_RSA)) {
            return new JniResult<>(CodeException.ERROR_INVALID_PARAMETER, null);
        }
        byte[] data = plainText.getBytes(StandardCharsets.UTF_8);
        if (outputType == OUTPUT_HASH) {
            data = digest(keyAlg, data);
        } else if (outputType != OUTPUT_ORIGINAL) {
            return new JniResult<>(CodeException.ERROR_INVALID_PARAMETER, null);
        }
        return encryptBytes(keyAlg, data, serverRandom);
    }

    private static JniResult<String> encryptBytes(int keyAlg, byte[] data, String serverRandom) {
        if (serverRandom == null || serverRandom.isEmpty()) {
            return new JniResult<>(CodeException.ERROR_SERVER_RANDOM_NULL, null);
        }
        if (keyAlg != KEY_ALG_SM2 && keyAlg != KEY_ALG_RSA) {
            return new JniResult<>(CodeException.ERROR_INVALID_PARAMETER, null);
        }
        byte[] key = new byte[16];
        System.arraycopy(digest(keyAlg, serverRandom.getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
        BlockCipher engine = keyAlg == KEY_ALG_SM2 ? new SM4Engine() : AESEngine.newInstance();
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
        cipher.init(true, new KeyParameter(key));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            byte[] result = new byte[length];
            System.arraycopy(out, 0, result, 0, length);
            return new JniResult<>(0, Base64.getEncoder().encodeToString(result));
        } catch (Exception e) {
            return new JniResult<>(CodeException.ERROR_INVALID_PARAMETER, null);
        }
    }

    private static byte[] digest(int keyAlg, byte[] data) {
        Digest digest = keyAlg == KEY_ALG_SM2 ? new SM3Digest() : new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
