/*
 * Holds the two encrypted strings produced for one input: the encrypted input and the encrypted
 * random number. SipInputBuffer.getEncryptedResult fills it through the setters.
 */
package com.lorvatix.mobile.abc.sipkeyboard;

/**
 * 加密后的数据封装对象
 */
public class SipResult {

    private String encryptInput;

    private String encryptRandomNum;

    public SipResult() {
    }

    /**
     * Sets both values at once; the no-argument constructor leaves them null until set.
     */
    public SipResult(String encryptInput, String encryptRandomNum) {
        this.encryptInput = encryptInput;
        this.encryptRandomNum = encryptRandomNum;
    }

    public String getEncryptInput() {
        return encryptInput;
    }

    public String getEncryptRandomNum() {
        return encryptRandomNum;
    }

    public void setEncryptInput(String encryptInput) {
        this.encryptInput = encryptInput;
    }

    public void setEncryptRandomNum(String encryptRandomNum) {
        this.encryptRandomNum = encryptRandomNum;
    }
}
