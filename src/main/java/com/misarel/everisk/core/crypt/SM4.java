package com.misarel.everisk.core.crypt;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * SM4 (GB/T 32907) block cipher, 16-byte key and block, over BouncyCastle's SM4Engine.
 */
public class SM4 {

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) throws Exception {
        checkKey(key);
        ctx.mode = 1;
        ctx.key = key.clone();
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) throws Exception {
        checkKey(key);
        ctx.mode = 0;
        ctx.key = key.clone();
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input) throws Exception {
        return crypt(ctx, new SM4Engine(), new KeyParameter(ctx.key), input);
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (iv == null || iv.length != 16) {
            throw new Exception("iv error!");
        }
        return crypt(ctx, CBCBlockCipher.newInstance(new SM4Engine()), new ParametersWithIV(new KeyParameter(ctx.key), iv), input);
    }

    private static void checkKey(byte[] key) throws Exception {
        if (key == null || key.length != 16) {
            throw new Exception("key error!");
        }
    }

    private static byte[] crypt(SM4_Context ctx, BlockCipher cipher, org.bouncycastle.crypto.CipherParameters params, byte[] input) throws Exception {
        if (input == null) {
            throw new Exception("input is null!");
        }
        BufferedBlockCipher buffered = ctx.isPadding
                ? new PaddedBufferedBlockCipher(cipher, new PKCS7Padding())
                : new DefaultBufferedBlockCipher(cipher);
        buffered.init(ctx.mode == 1, params);
        byte[] out = new byte[buffered.getOutputSize(input.length)];
        int len = buffered.processBytes(input, 0, input.length, out, 0);
        len += buffered.doFinal(out, len);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return result;
    }
}
