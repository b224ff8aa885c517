// Stand-in for mPaaS transport's switch-change broadcast: tells the registered listeners that switches changed.
package com.alipay.mobile.common.transport.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NwSharedSwitchUtil {
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    public static void notifySwitchUpdate() {
        for (Runnable listener : LISTENERS) listener.run();
    }
}
