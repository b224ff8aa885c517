package com.misarel.everisk.core.loaderUtils;

import java.io.File;

/**
 * BdManger: risk-state flags, each a flag file named after the state in /data/local/tmp.
 */
public class BdManger {
    private static final String FLAG_DIR = "/data/local/tmp/";

    public static boolean getRiskState(String name) {
        try {
            return new File(FLAG_DIR + name).exists();
        } catch (Exception e) {
            LogS.e(e);
        }
        return false;
    }
}
