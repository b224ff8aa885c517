/*
 * Singleton EncryptImp that turns strings and byte arrays into ciphertext and back by handing
 * bytes to the static helpers in a, passing the shared encFlag as the type argument. The string
 * paths wrap the byte paths: encrypt(String) takes the string's default-charset bytes, runs
 * encrypt(byte[]) and Base64-encodes the result with NO_WRAP, while decrypt(String)
 * Base64-decodes, runs decrypt(byte[]) and rebuilds a string. The Extra pair follows the same
 * shape but goes through encrypt_extra and decrypt_extra instead. Failures are logged and come
 * back as null rather than as exceptions.
 */
package com.misarel.everisk.core.crypt;

import android.util.Base64;

import com.misarel.everisk.core.loaderUtils.LogKey;
import com.misarel.everisk.core.loaderUtils.LogS;
import com.misarel.everisk.core.loaderUtils.Utils;
import com.misarel.everisk.core.loaderUtils.a;

public class BaseEncrypt implements EncryptImp {

    private BaseEncrypt(){}

    private static BaseEncrypt myInstance;

    /**
     * Lazily creates the single instance; the method is synchronized on the class, so concurrent
     * first calls cannot build two.
     */
    public static synchronized BaseEncrypt myInstance() {
        if (myInstance == null) {
            myInstance = new BaseEncrypt();
        }
        return myInstance;
    }


    /**
     * Passed as enc_type to every call into a, in both directions and read at call time, so
     * changing it between encrypting and decrypting the same data pairs them with different type
     * values.
     */
    public int encFlag = 0;

    /**
     * Unlike encrypt and decrypt, this method is not synchronized and takes no instance lock. Null
     * or empty input hands -104000 to Utils.throwException; any exception raised inside the try is
     * logged and null is returned.
     */
    public String encryptExtra(String str) {
        try {
            String result = null;
            if (null == str || "".equals(str)) {
                Utils.throwException(-104000, "the content to be encrypted is empty.");
            }
            byte[] bdata = encrypt_extra(str.getBytes(), encFlag);
            if (null == bdata) {
                Utils.throwException(-104001, "encrypt failure.");
            }
            result = Base64.encodeToString(bdata, Base64.NO_WRAP);
            return result;
        } catch (Exception e) {
            LogS.e(e);
        }
        return null;
    }

    @Override
    public synchronized byte[] encrypt(byte[] pt) {
        try {
            if (null == pt) {
                Utils.throwException(-104004, "the content to be encrypted is empty.");
            }
            byte[] bdata = encrypt_wb(pt, encFlag);
            if (null == bdata) {
                Utils.throwException(-104005, "encrypt failure.");
            }
            return bdata;
        } catch (Exception e) {
            LogS.e(e);
        }

        return null;

    }

    @Override
    public synchronized String encrypt(String str) {
        try {
            String result = null;
            if (null == str || "".equals(str)) {
                Utils.throwException(-104000, "the content to be encrypted is empty.");
            }
            byte[] bdata = encrypt(str.getBytes());
            if (null == bdata) {
                Utils.throwException(-104001, "encrypt failure.");
            }
            result = Base64.encodeToString(bdata, Base64.NO_WRAP);
            return result;
        } catch (Exception e) {
            LogS.e(e);
        }
        return null;
    }


    public byte[] encrypt_wb(byte[] pt, int enc_type) {
        return a.e(pt, enc_type);
    }


    public byte[] encrypt_extra(byte[] pt, int enc_type) {
        return a.ee(pt, enc_type);
    }



    @Override
    public synchronized byte[] decrypt(byte[] ct) {
        try {
            if (null == ct) {
                LogS.e("-104006. baseEncrypt decrypt empty text");
                return null;
            }
            byte[] bArr = decrypt_wb(ct, encFlag);
            if (null == bArr) {
                LogS.e("-104007. baseEncrypt decrypt failed for text : " + ct);
                return null;
            }
            return bArr;
        } catch (Exception e) {
            LogS.e(e);
        }
        return null;
    }

    @Override
    public synchronized String decrypt(String str) {
        try {
            if (null == str || "".equals(str)) {
                LogS.e("-104002. baseEncrypt decrypt empty text");
                return null;
            }
            // Malformed Base64 makes decode throw IllegalArgumentException, which the catch logs,
            // so the caller gets null.
            byte[] ct = Base64.decode(str, Base64.NO_WRAP);
            byte[] pt = decrypt(ct);
            if (null == pt) {
                LogS.e("-104003. baseEncrypt decrypt failed for text : " + str);
                return null;
            }
            return new String(pt);
        } catch (Exception e) {
            LogS.e(e);
        }

        return null;
    }

    public String decryptExtra(String str) {
        try {
            if (null == str || "".equals(str)) {
                LogS.e("-104002. baseEncrypt decrypt empty text");
                return null;
            }
            byte[] ct = Base64.decode(str, Base64.NO_WRAP);
            byte[] pt = decrypt_extra(ct, encFlag);
            if (null == pt) {
                LogS.e("-104003. baseEncrypt decrypt failed for text : " + str);
                return null;
            }
            return new String(pt);
        } catch (Exception e) {
            LogS.e(e);
        }
        return null;


    }



    public byte[] decrypt_wb(byte[] ct,int enc_type) {
        return a.d(ct,enc_type);
    }

    public byte[] decrypt_extra(byte[] ct,int enc_type) {
        return a.de(ct,enc_type);
    }




    @Override
    public boolean init() {
        try {
            LogS.d("initialize encryption module, using default function.");
            LogS.w("using builtin encryption method instead of white-box encryption.");

            return true;
        } catch (Exception e) {
            LogS.key(LogKey.LoaderEncryptSoLoadFailed);
            LogS.e(e);
        }
        return false;
    }

}
