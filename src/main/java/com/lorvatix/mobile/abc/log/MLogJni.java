/*
 * Bridge between MLog and LibAbcMLog: each hex-named static method forwards its arguments to a
 * single LibAbcMLog call. For trace calls it fixes the level to "I" or "E", and the untagged
 * variants pass a null tag. Loading the class runs the static block, which loads the library
 * before any of these methods can execute.
 */
package com.lorvatix.mobile.abc.log;

/**
 * Every method is package-private and reached only through MLog.
 */
public class MLogJni {
    private static String logTag;

    static {
        // Static initializers run in textual order, so libName below is still null while this
        // block runs; the block therefore passes the name as a literal.
        LibAbcMLog.loadLibrary("abcMLog");
    }

    private static String libName = "abcMLog";

    /**
     * These methods are Java and pass each call on to LibAbcMLog, which stands in for the symbols the
     * library exports.
     */
    static void _02eb6a1970946c97f3b0a3a869badbc5d3b73da4bce1b438fcb2c1bcc127ff3a(String filename, int maxSize, String tag) {
        LibAbcMLog.init(filename, maxSize, tag);
    }

    static void _0bfc24a346f9110bcbe2e7831541b8feae412451c0d138a86fbd58528e3d4050(String info, String tag) {
        // Info level with a class-name tag; the byte[] and untagged info variants below differ
        // only in payload type or a null tag.
        LibAbcMLog.trace("I", info, tag);
    }

    static void _1fc7641e8a626e7c57e769ed34ce393e24137dac115c0deb015a7b283a4939ee(boolean enable) {
        LibAbcMLog.setEnabled(enable);
    }

    static void _45f372e9834c83a78d4d5c37349a075e0cc32d0d25ef790168dc9608f1da7bf3(byte[] info, String tag) {
        LibAbcMLog.trace("I", info, tag);
    }

    static void _6ebbd8a391e16bf817175fe8e429a969902425a5b0f31f22cb625f6c0c1158ba(String info) {
        LibAbcMLog.trace("I", info, null);
    }

    static void _834468d64a20907aeaf79a86a14c4a0294ed282f1f0730ebaa3372962dca5236(String info) {
        // Error level with a null tag; this is reached from MLog.traceError(String), which
        // CodeException and FileLogger both call.
        LibAbcMLog.trace("E", info, null);
    }

    static void _8e4d51abed1390aef99918606c2a24e410462249dcd5f16425a057e14bb59cf8(int strategy) {
        LibAbcMLog.setStrategy(strategy);
    }

    static void _998787642f601af60e688ef2514bd7e458cd8986aa05c26288bf7645ea9f873d(String tag) {
        LibAbcMLog.fini(tag);
    }

    static void _99c8c977a2e286c55e964450db7137620bd566d0308c2a52fcd8aa58f79e8d60(String info, String tag) {
        LibAbcMLog.trace("E", info, tag);
    }

    static void a91e30a4c9f8cc17dcdfd5162102cab9a2d47e7f7092c70c48711118778c51c6(boolean enable) {
        // The flag from MLog.setMLogClose goes through unchanged as the closed state.
        LibAbcMLog.setClosed(enable);
    }

    static void b8633575f027404fc805bba9b694e1ca2ec70996d878a542d70b22f34bbccc24(byte[] info) {
        LibAbcMLog.trace("I", info, null);
    }

    static void bb8b10ee8f4b63c8093f9bc2f6e293742cdb81e9ce47744c6333e2f54ea882d1(byte[] info) {
        LibAbcMLog.trace("E", info, null);
    }

    static void be60ef867c122c126d19fe6cf35d1bfa2e87fc0fa9b0cd795786a1f89b2fc0cf(byte[] info, String tag) {
        LibAbcMLog.trace("E", info, tag);
    }

    static void c894c768d2800dd67e155b9de4fcc82f8e7b245ad863746e1d947c861484369a(String crashInfo, byte[] crashInfoEncrypt) {
        // The plain and the byte[] crash payloads go to LibAbcMLog together in one call,
        // unchanged.
        LibAbcMLog.traceCrash(crashInfo, crashInfoEncrypt);
    }

    static void e1578d9e0333dbb6eff72ff74e50e571d4a4969405c36ecc35bdfcd8e2f277c7(String filename, int maxSize) {
        // Untagged init: tag is null here, matching the untagged trace and fini methods, while the
        // tagged forms carry a class name from MLog.
        LibAbcMLog.init(filename, maxSize, null);
    }

    static void f680e964714ada5458d39d4de1a7c4a52e41da5ba15fbd07ed602755630c7e23() {
        LibAbcMLog.fini(null);
    }

    static String fa42f15b9c544c8d9d86189f89f7074ebcc9cde2de05c05ad96c5a59195d4cd3(String tag, String version, String logPath) {
        // MLog.saveLogToFile writes this returned string to disk.
        return LibAbcMLog.getAllLog(tag, version, logPath);
    }

    private static String logFile;

    private static String logDirectory;

    private static String logVersion;

    /**
     * Calling this first initializes the class if that has not happened yet, so the static block
     * loads "abcMLog" and then this line calls LibAbcMLog.loadLibrary again with the same name.
     * FileLogger calls this before MLog.init.
     */
    public static void loadMLogLibrary() {
        LibAbcMLog.loadLibrary(libName);
    }
}
