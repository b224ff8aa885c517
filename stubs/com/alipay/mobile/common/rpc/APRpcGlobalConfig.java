// Stand-in for mPaaS RPC's global switches.
package com.alipay.mobile.common.rpc;

public class APRpcGlobalConfig {
    private static volatile boolean enableDtn;

    public static void setEnableDtn(boolean enable) {
        enableDtn = enable;
    }
}
