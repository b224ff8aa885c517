// Stand-in for mPaaS RPC's RpcException (unchecked): a failed gateway call with its error code.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    public static final int NETWORK_ERROR = 2;
    public static final int SERVER_ERROR = 6000;
    public static final int CLIENT_ERROR = 9;

    private final int code;

    public RpcException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public RpcException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "RpcException[code=" + code + ", msg=" + getMessage() + "]";
    }
}
