package com.misarel.everisk.core.crypt;

/**
 * SM4 state: mode 1 = encrypt, 0 = decrypt; isPadding = PKCS#7 padding; the key set by SM4.sm4_setkey_*.
 */
public class SM4_Context {
    public int mode = 1;
    public boolean isPadding = true;
    public byte[] key;
}
