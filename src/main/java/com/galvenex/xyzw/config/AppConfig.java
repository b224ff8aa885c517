package com.galvenex.xyzw.config;

public class AppConfig {
    /**
     * 是否是正式包; a debug package prints the tracking records it uploads.
     */
    public static boolean isRelease = true;
}
