/*
 * Stand-in for the risk SDK's white-box crypto (com.misarel.everisk.core.loaderUtils.a, natives of its
 * loader library, which can't be had). Without the white-box tables nothing can be encrypted or decrypted:
 * every call refuses with null, which BaseEncrypt reports as a failure.
 */
package com.misarel.everisk.core.loaderUtils;

public class a {
    public static byte[] e(byte[] pt, int encType) {
        return null;
    }

    public static byte[] ee(byte[] pt, int encType) {
        return null;
    }

    public static byte[] d(byte[] ct, int encType) {
        return null;
    }

    public static byte[] de(byte[] ct, int encType) {
        return null;
    }
}
