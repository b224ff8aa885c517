// Stand-in for mPaaS logging's behaviour logger over android.util.Log.
package com.alipay.mobile.common.logging.api;

import android.util.Log;

public class MpaasLogger {
    public void behavior(String event, BizType bizType) {
        Log.i("MpaasLogger", bizType + " " + event);
    }
}
