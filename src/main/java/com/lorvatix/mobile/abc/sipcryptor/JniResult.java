/*
 * Pairs a status code from a LibAbcSipCryptor call with its value; code 0 means success, and
 * SipCryptor reads the value only after isSuccess returns true.
 */
package com.lorvatix.mobile.abc.sipcryptor;

import com.lorvatix.mobile.abc.util.annotation.UsedByNative;

@UsedByNative
public class JniResult<T> {
    private final int code;
    private final T value;

    @UsedByNative
    public JniResult(int code, T value) {
        this.code = code;
        this.value = value;
    }

    public final boolean isSuccess() {
        return this.code == 0;
    }

    public final int getCode() {
        return this.code;
    }

    public final T getValue() {
        return this.value;
    }
}
