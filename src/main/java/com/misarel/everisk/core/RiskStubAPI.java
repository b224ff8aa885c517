package com.misarel.everisk.core;

import android.content.Context;

import com.misarel.everisk.core.agent.Conf;
import com.misarel.everisk.core.loader.LibProc;

/**
 * RiskStubAPI: the SDK's entry for its host.
 */
public class RiskStubAPI {

    /**
     * While set, the business / plugin URLs of the licence key are not taken.
     */
    public static boolean lockSetBusinessURL = false;
    public static boolean lockSetPluginURL = false;

    /**
     * Starts the SDK with the licence key issued for this app; the key is checked by the loader.
     */
    public static boolean initMisarelEverisk(Context context, String key) {
        Conf.setG_key(key);
        return LibProc.init(context);
    }
}
