package com.selvetro.openbank.opensdk;

/**
 * 支付结果回调
 */
public interface ABCOpenSDKPayCallback {
    void paySuccess();

    void payFailure(ABCOpenSDKPayResult result);

    void payCancel();
}
