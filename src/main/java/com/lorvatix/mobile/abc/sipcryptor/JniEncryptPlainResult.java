package com.lorvatix.mobile.abc.sipcryptor;

import com.lorvatix.mobile.abc.util.annotation.UsedByNative;

/**
 * Result of a one-shot encryption, built by native code. Error code 0 means success, and only then
 * do the two values carry the payload.
 */
@UsedByNative
public class JniEncryptPlainResult {
    private final int errorCode;
    private final String encryptInput;
    private final String encryptRandomNum;

    @UsedByNative
    public JniEncryptPlainResult(int errorCode, String encryptInput, String encryptRandomNum) {
        this.errorCode = errorCode;
        this.encryptInput = encryptInput;
        this.encryptRandomNum = encryptRandomNum;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getEncryptInput() {
        return this.encryptInput;
    }

    public final String getEncryptRandomNum() {
        return this.encryptRandomNum;
    }
}
