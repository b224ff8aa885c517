package com.misarel.everisk.core.crypt;

/**
 * An encryption module of the SDK.
 */
public interface EncryptImp {
    boolean init();

    String encrypt(String str);

    String decrypt(String str);

    byte[] encrypt(byte[] pt);

    byte[] decrypt(byte[] ct);
}
