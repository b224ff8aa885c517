package com.misarel.everisk.core.loaderUtils;

/**
 * An error of the loader: code and message.
 */
public class LoaderErrorCode {
    private final int code;
    private final String msg;

    public LoaderErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ". " + msg;
    }
}
