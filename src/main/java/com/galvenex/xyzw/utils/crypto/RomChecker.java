package com.galvenex.xyzw.utils.crypto;

import android.os.Build;

/**
 * 机型判断: the ROMs whose launchers keep a "create desktop shortcut" permission in their own
 * settings page (Huawei/Honor, Xiaomi, vivo/OPPO).
 */
public class RomChecker {

    public static boolean isFirstSupportedRom() {
        return matches("huawei") || matches("honor");
    }

    public static boolean isSecondSupportedRom() {
        return matches("xiaomi") || matches("redmi");
    }

    public static boolean isThirdSupportedRom() {
        return matches("vivo") || matches("oppo");
    }

    private static boolean matches(String name) {
        return (Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name))
                || (Build.BRAND != null && Build.BRAND.toLowerCase().contains(name));
    }
}
