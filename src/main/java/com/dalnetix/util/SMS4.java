package com.dalnetix.util;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SMS4 (SM4) block cipher in ECB mode over whole 16-byte blocks, backed by BouncyCastle.
 */
public class SMS4
{
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 0;

    private static final SMS4 instance = new SMS4();

    public static SMS4 inst()
    {
        return instance;
    }

    /**
     * Encrypts (mode 1) or decrypts (mode 0) the first len bytes of in (a multiple of 16) with the
     * 16-byte key into out. Returns the number of bytes written, or -1 when len is not whole blocks.
     */
    public synchronized int sms4(byte[] in, int len, byte[] key, byte[] out, int mode)
    {
        if (len % 16 != 0)
        {
            return -1;
        }
        SM4Engine engine = new SM4Engine();
        engine.init(mode == ENCRYPT, new KeyParameter(key));
        for (int off = 0; off < len; off += 16)
        {
            engine.processBlock(in, off, out, off);
        }
        return len;
    }
}
