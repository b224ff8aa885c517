// Stand-in for mPaaS share's ShareException: a failed share with its status code
// (1001 cancelled, 1002 auth failed, 1003 share failed, 40501 app not installed).
package com.alipay.mobile.common.share;

public class ShareException extends Exception {
    private final int statusCode;

    public ShareException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
