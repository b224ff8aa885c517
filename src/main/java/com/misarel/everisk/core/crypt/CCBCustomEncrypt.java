/*
 * Singleton EncryptImp whose string methods delegate to the CCBEncryption singleton, logging any
 * exception and returning null instead.
 */
package com.misarel.everisk.core.crypt;

import com.misarel.everisk.core.crypt.ccb.CCBEncryption;
import com.misarel.everisk.core.loaderUtils.LogS;

public class CCBCustomEncrypt implements EncryptImp{

    private CCBCustomEncrypt(){}

    private static CCBCustomEncrypt myInstance;


    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized CCBCustomEncrypt myInstance() {
        if (myInstance == null) {
            myInstance = new CCBCustomEncrypt();
        }
        return myInstance;
    }

    @Override
    public String encrypt(String source) {
        try {
            // Any exception from getInstance or encode is logged, and the method then returns
            // null.
            return CCBEncryption.getInstance().encode(source);
        } catch (Exception e) {
            LogS.e(e);
        }
        return null;
    }

    @Override
    public String decrypt(String encodeStr) {
        // Null input returns null without calling the decoder.
        if(encodeStr != null) {

            try {
                return CCBEncryption.getInstance().decode(encodeStr);
            } catch (Exception e) {
                LogS.e(e);
            }
        }

        return null;
    }


    @Override
    public boolean init() {
        LogS.d("initialize encryption module, using ccb customized function.");
        return true;
    }


    @Override
    public byte[] encrypt(byte[] pt) {
        return new byte[0];
    }

    @Override
    public byte[] decrypt(byte[] ct) {
        return new byte[0];
    }


}
