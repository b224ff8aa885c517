/*
 * Serves the H5 payment bridge call. unionCallPay reads the page parameters and chooses a path by
 * channel: abcpay goes to the bank app or its web page, wxpay to WXPayManager, and anything else
 * to ABCOpenSdk.callPay. The wxpay and open-SDK paths answer the page through sendBridgeResult
 * with a code and message from ResponseJsonUtils. The abcpay path sends no bridge result.
 */
package com.galvenex.xyzw.utils;

import com.selvetro.openbank.opensdk.ABCOpenSDKPayCallback;
import com.selvetro.openbank.opensdk.ABCOpenSDKPayResult;
import com.selvetro.openbank.opensdk.ABCOpenSdk;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.galvenex.xyzw.bridge.H5Launcher;
import com.galvenex.xyzw.h5plugin.ResponseJsonUtils;
import com.galvenex.xyzw.wxapi.WXPayManager;

import pay.abc.support.AbcPayHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * @Title: UnionPayBridge
 * @Description: 银联支付
 */
public class UnionPayBridge {

    /**
     * 农业银行支付
     */
    private static void payByAbc(H5Event event, String token) {
        // When a page exists, it is sent back to its start before the payment app or page opens.
        if (event.getH5page() != null) {
            // 退回到首页
            H5Launcher.goBackToStart(event.getH5page().getWebView());
        }

        // If the bank app is available, payment starts there with this package and
        // PayCallbackActivity as the return target. Otherwise the token becomes the TOKEN query of
        // a web payment page opened in the H5 container.
        if (AbcPayHelper.isAbcAppAvailable(event.getActivity())) {
            String sendPackageName = "com.galvenex.xyzw"; //应用包名
            String targetClassName = "com.galvenex.xyzw.activity.PayCallbackActivity";//应用停留的回调界面

            AbcPayHelper.startPay(event.getActivity(), sendPackageName, targetClassName, "pay", token);
        } else {
            H5Launcher.openUrl("https://mobile.selvetro.com/mpaynew/mpay/index?TOKEN=" + token);
        }
    }

    private static void payByOpenSdk(H5Event event, final H5BridgeContext context, Map<String, String> paramters) {
        // Each outcome sends one bridge result: success gives code "0", failure gives the SDK's
        // own code and message, and cancel gives "0001".
        ABCOpenSdk.callPay(event.getActivity(), paramters, new ABCOpenSDKPayCallback() {
            @Override
            public void paySuccess() {
                JSONObject responseJson = ResponseJsonUtils.buildResponseJson("0", "成功", "");
                context.sendBridgeResult(responseJson);
            }

            @Override
            public void payFailure(ABCOpenSDKPayResult result) {
                JSONObject responseJson = ResponseJsonUtils.buildResponseJson(result.getCode(), result.getMessage(), "");
                context.sendBridgeResult(responseJson);
            }

            @Override
            public void payCancel() {
                JSONObject responseJson = ResponseJsonUtils.buildResponseJson("0001", "成功", "");
                context.sendBridgeResult(responseJson);
            }
        });
    }

    /**
     * call 方法 渠道支付
     *
     * @param event
     * @param context
     * @param logger
     */
    public static boolean unionCallPay(H5Event event, final H5BridgeContext context, TraceLogger logger) {
        try {
            // Always returns true, even with no parameters, a missing required field or a caught
            // exception. In those cases no payment starts and the page gets no result.
            JSONObject jsonParam = event.getParam();
            if (jsonParam == null) {
                logger.debug("H5JSApi", "call无参数，不执行");
                return true;
            }
            String appId = jsonParam.getString("appid");
            String random = jsonParam.getString("random");
            String timestamp = jsonParam.getString("timestamp");
            String sign = jsonParam.getString("sign");
            String channel = jsonParam.getString("channel");
            String rst = jsonParam.getString("rst");
            // appid, random, timestamp, sign and channel must be present. rst may be null and
            // still goes into the map.
            if (appId != null && random != null && timestamp != null && sign != null && channel != null) {
                logger.debug("H5JSApi", "调用unionCallPay，appId为" + appId);
                logger.debug("H5JSApi", "调用unionCallPay，random " + random);
                logger.debug("H5JSApi", "调用unionCallPay，timestamp " + timestamp);
                logger.debug("H5JSApi", "调用unionCallPay，sign " + sign);
                logger.debug("H5JSApi", "调用unionCallPay，channel " + channel);
                logger.debug("H5JSApi", "调用unionCallPay，rst " + rst);

                Map<String, String> paramters = new HashMap<>();
                paramters.put("appid", appId);
                paramters.put("random", random);
                paramters.put("timestamp", timestamp);
                paramters.put("sign", sign);
                paramters.put("channel", channel);
                paramters.put("rst", rst);

                // For abcpay the rst string itself is the payment token. For wxpay, rst is read as
                // a JSON object.
                if ("abcpay".equals(channel)) {
                    payByAbc(event, rst);
                } else if ("wxpay".equals(channel)) {
                    payByWechat(event, context);
                } else {
                    payByOpenSdk(event, context, paramters);
                }
            }
        } catch (Exception ex) {
            logger.debug("H5JSApi", "异常：unionCallPay--" + ex.toString());
        }
        return true;
    }

    /**
     * 微信支付
     *
     * @param event
     * @param context
     */
    private static void payByWechat(H5Event event, final H5BridgeContext context) {
        // rst must be a JSON object with appID, which initializes WXPayManager before pay is
        // called. A missing rst leaves payInfo null, and the resulting exception is caught in
        // unionCallPay, so the page gets no result.
        JSONObject payInfo = event.getParam().getJSONObject("rst");

        WXPayManager.init(event.getActivity(), payInfo.getString("appID"));
        WXPayManager.getInstance().pay(payInfo, new WXPayManager.PayCallback() {

            @Override
            public void onSuccess() {
                JSONObject responseJson = ResponseJsonUtils.buildResponseJson("0", "成功", "");
                context.sendBridgeResult(responseJson);
            }

            @Override
            public void onCancel() {
                JSONObject responseJson = ResponseJsonUtils.buildResponseJson("0001", "成功", "");
                context.sendBridgeResult(responseJson);
            }

            @Override
            public void onError(int payStatus) {
                String errorMsg = "支付失败";
                // 错误码
                switch (payStatus) {
                    case 2001:
                        errorMsg = "未安装微信或微信版本过低";
                        break;
                    case 2002:
                        errorMsg = "参数错误";
                        break;
                }
                JSONObject responseJson = ResponseJsonUtils.buildResponseJson(String.valueOf(payStatus), errorMsg, "");
                context.sendBridgeResult(responseJson);
            }
        });
    }

}
