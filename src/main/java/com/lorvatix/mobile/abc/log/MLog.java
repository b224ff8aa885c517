/*
 * Static front end for the native log: each public call forwards to one MLogJni method, and a
 * Class argument is reduced to its full name, which is passed as the tag. loadMLogLibrary loads
 * the library, init passes a file path and size limit, and trace calls pass String or byte[]
 * entries at info or error level. getAllLog reads the collected text back using a version and log
 * path found by reflection, and saveLogToFile writes that text to a file.
 */
package com.lorvatix.mobile.abc.log;

import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

public class MLog {
    /**
     * setStrategy passes on only these four values; it drops any other.
     */
    public static final int CFCALOG_STRATEGY_PRINT = 3;
    public static final int CFCALOG_STRATEGY_ANY = 5;
    public static final int CFCALOG_STRATEGY_DEFAULT = 4;
    public static final int CFCALOG_STRATEGY_DISABLE = 6;
    private static final String DEFAULT_VERSION = "unknown";

    /**
     * Looks up a public no-argument getVersion on clazz and calls it with no receiver. A missing
     * method, an instance method, a non-String result or an exception from the call all give
     * "unknown". For MLog.class the result is "3.0".
     */
    private static String readVersion(Class<?> clazz) {
        try {
            Method method = clazz.getMethod("getVersion");
            return (String) method.invoke(null);
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Same reflective lookup, for getLogPath, but any failure gives null. MLog has no getLogPath,
     * so getAllLog(MLog.class) passes a null path.
     */
    private static String readLogPath(Class<?> clazz) {
        try {
            Method method = clazz.getMethod("getLogPath");
            return (String) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * FileWriter creates or truncates the file before getAllLog runs, so if reading the log
     * throws, the file is left empty. The finally block closes the writer in every case, and the
     * text is written in the platform default charset.
     */
    public static void saveLogToFile(String filePath, Class<?> clazz) throws IOException {
        FileWriter fileWriter = new FileWriter(filePath);
        try {
            fileWriter.write(getAllLog(clazz));
        } finally {
            fileWriter.close();
        }
    }

    public static void setEnabled(boolean enable) {
        MLogJni._1fc7641e8a626e7c57e769ed34ce393e24137dac115c0deb015a7b283a4939ee(enable);
    }


    public static void setMLogClose(boolean enable) {
        MLogJni.a91e30a4c9f8cc17dcdfd5162102cab9a2d47e7f7092c70c48711118778c51c6(enable);
    }

    public static void traceCrash(String crashInfo, byte[] crashInfoEncrypt) {
        MLogJni.c894c768d2800dd67e155b9de4fcc82f8e7b245ad863746e1d947c861484369a(crashInfo, crashInfoEncrypt);
    }

    public static void traceError(String info) {
        MLogJni._834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236(info);
    }

    public static void traceInfo(String info) {
        MLogJni._6ebbd8a391e16bf817175fe8e429a969902425a5b0f31f22cb625f6c0c1158ba(info);
    }

    public static void fini() {
        MLogJni.f680e964714ada5458d39d4de1a7c4a52e41da5ba15fbd07ed602755630c7e23();
    }

    /**
     * Example: getAllLog(MLog.class) asks MLogJni for the log with tag
     * "com.lorvatix.mobile.abc.log.MLog", version "3.0" and a null path.
     */
    public static String getAllLog(Class<?> clazz) {
        return MLogJni.fa42f15b9c544c8d9d86189f89f7074ebcc9cde2de05c05ad96c5a59195d4cd3(clazz.getName(), readVersion(clazz), readLogPath(clazz));
    }

    public static String getVersion() {
        return "3.0";
    }

    public static void init(String path, int maxSize) {
        MLogJni.e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(path, maxSize);
    }

    public static void loadMLogLibrary() {
        MLogJni.loadMLogLibrary();
    }

    /**
     * Example: setStrategy(7) returns without reaching MLogJni and reports nothing.
     */
    public static void setStrategy(int strategy) {
        if (strategy != CFCALOG_STRATEGY_PRINT && strategy != CFCALOG_STRATEGY_ANY && strategy != CFCALOG_STRATEGY_DEFAULT && strategy != CFCALOG_STRATEGY_DISABLE) {
            return;
        }
        MLogJni._8e4d51abed1390aef99918606c2a24e410462249dcd5f16425a057e14bb59cf8(strategy);
    }

    public static void traceError(byte[] info) {
        MLogJni.bb8b10ee8f4b63c8093f9bc2f6e293742cdb81e9ce47744c6333e2f54ea882d1(info);
    }

    public static void traceInfo(byte[] info) {
        MLogJni.b8633575f027404fc805bba9b694e1ca2ec70996d878a542d70b22f34bbccc24(info);
    }

    public static void fini(Class<?> clazz) {
        MLogJni._998787642f601af60e688ef2514bd7e458cd8986aa05c26288bf7645ea9f873d(clazz.getName());
    }

    public static void init(String path, int maxSize, Class<?> clazz) {
        MLogJni._02eb6a1970946c97f3b0a3a869badbc5d3b73da4bce1b438fcb2c1bcc127ff3a(path, maxSize, clazz.getName());
    }

    public static void traceError(String logInfo, Class<?> clazz) {
        MLogJni._99c8c977a2e286c55e964450db7137620bd566d0308c2a52fcd8aa58f79e8d60(logInfo, clazz.getName());
    }

    public static void traceInfo(String logInfo, Class<?> clazz) {
        MLogJni._0bfc24a346f9110bcbe2e7831541b8feae412451c0d138a86fbd58528e3d4050(logInfo, clazz.getName());
    }

    public static void traceError(byte[] logInfo, Class<?> clazz) {
        MLogJni.be60ef867c122c126d19fe6cf35d1bfa2e87fc0fa9b0cd795786a1f89b2fc0cf(logInfo, clazz.getName());
    }

    public static void traceInfo(byte[] logInfo, Class<?> clazz) {
        MLogJni._45f372e9834c83a78d4d5c37349a075e0cc32d0d25ef790168dc9608f1da7bf3(logInfo, clazz.getName());
    }

}
