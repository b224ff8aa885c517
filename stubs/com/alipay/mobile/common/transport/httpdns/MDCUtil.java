// Stand-in for mPaaS transport's MDC (mobile dispatch centre) detection switch.
package com.alipay.mobile.common.transport.httpdns;

public class MDCUtil {
    private static volatile boolean detect;

    public static void enableDetect(boolean enable) {
        detect = enable;
    }
}
