/*
 * Stand-in for the risk SDK's white-box crypto binding (com.misarel.everisk.core.loaderUtils.a): natives of its
 * loader library, whose stand-in is stubs/native/LoaderRiskStub.c (LibProc.init loads it). Without the
 * white-box tables nothing can be encrypted or decrypted: every call refuses with null, which BaseEncrypt
 * reports as a failure.
 */
package com.misarel.everisk.core.loaderUtils;

public class a {
    public static native byte[] e(byte[] pt, int encType);

    public static native byte[] ee(byte[] pt, int encType);

    public static native byte[] d(byte[] ct, int encType);

    public static native byte[] de(byte[] ct, int encType);
}
