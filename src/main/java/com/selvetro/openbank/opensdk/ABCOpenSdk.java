package com.selvetro.openbank.opensdk;

import android.app.Activity;

import com.selvetro.openbank.opensdk.polymerizepay.PolymerizePayService;

import java.util.Map;

/**
 * 开放银行SDK入口: 把商户订单(appid, random, timestamp, sign, channel, rst)交给聚合支付收银台,
 * 再把收银台的答复交给回调。
 */
public class ABCOpenSdk {
    /** 订单未支付 */
    public static final String CODE_UNPAID = "0002";
    public static final String MSG_UNPAID = "订单未支付";

    public static void callPay(Activity activity, Map<String, String> params, ABCOpenSDKPayCallback callback) {
        int status = PolymerizePayService.pay(activity, params);
        if (status == PolymerizePayService.STATUS_PAID) {
            callback.paySuccess();
        } else if (status == PolymerizePayService.STATUS_CANCELLED) {
            callback.payCancel();
        } else {
            callback.payFailure(new ABCOpenSDKPayResult(CODE_UNPAID, MSG_UNPAID));
        }
    }
}
