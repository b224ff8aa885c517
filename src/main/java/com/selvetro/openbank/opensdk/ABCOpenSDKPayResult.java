package com.selvetro.openbank.opensdk;

/**
 * 支付失败的结果: 错误码与说明
 */
public class ABCOpenSDKPayResult {
    private final String code;
    private final String message;

    public ABCOpenSDKPayResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
