package com.selvetro.openbank.opensdk.common.network;

/**
 * 接口返回结果: code, msg, data
 */
public class APIResult<T> {
    /** 成功 */
    public static final String CODE_SUCCESS = "0000";
    /** 请求未得到结果(网络或解析错误) */
    public static final String CODE_ERROR = "-1";

    private String code;
    private String msg;
    private T data;

    public APIResult(String code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
