// Stand-in for the Huawei push agent SDK (com.huawei.android.pushagent, not served by any registry):
// the events its receivers are told about.
package com.huawei.android.pushagent;

public class PushReceiver {
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }
}
