// Stand-in for mPaaS transport's switch-change broadcast: tells the transport that its switches changed
// (this host's transport reads the switches on each use, so the notice is only logged).
package com.alipay.mobile.common.transport.utils;

import android.util.Log;

public class NwSharedSwitchUtil {
    public static void notifySwitchUpdate() {
        Log.d("NwSharedSwitchUtil", "network switches updated");
    }
}
