// Stand-in for the native logging library libabcMLog.so (not served by any registry), which
// MLogJni's native methods call. It keeps the same behaviour in Java: trace lines go to the file
// given to init (started again when it would pass maxSize) and/or to logcat, as the strategy says
// (3 print, 4 file, 5 both, 6 none); getAllLog returns what the file holds.
package com.lorvatix.mobile.abc.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LibAbcMLog {

    static final String LIBRARY_NAME = "abcMLog";
    private static final String DEFAULT_TAG = "MLog";

    private static final Map<String, File> files = new HashMap<>();
    private static final Map<String, Integer> maxSizes = new HashMap<>();
    private static int strategy = MLog.CFCALOG_STRATEGY_DEFAULT;
    private static boolean enabled = true;
    private static boolean closed = false;

    private LibAbcMLog() {
    }

    /** Stands in for System.loadLibrary of this one library. */
    public static void loadLibrary(String name) {
        if (!LIBRARY_NAME.equals(name)) {
            throw new UnsatisfiedLinkError("no " + name + " in java.library.path");
        }
    }

    static synchronized void init(String filename, int maxSize, String tag) {
        String key = tag == null ? DEFAULT_TAG : tag;
        files.put(key, new File(filename));
        maxSizes.put(key, maxSize);
    }

    static synchronized void fini(String tag) {
        String key = tag == null ? DEFAULT_TAG : tag;
        files.remove(key);
        maxSizes.remove(key);
    }

    static synchronized void setStrategy(int value) {
        strategy = value;
    }

    static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    static synchronized void setClosed(boolean value) {
        closed = value;
    }

    static void trace(String level, String info, String tag) {
        write(level, info, tag);
    }

    static void trace(String level, byte[] info, String tag) {
        StringBuilder hex = new StringBuilder();
        if (info != null) {
            for (byte b : info) {
                hex.append(String.format("%02x", b));
            }
        }
        write(level, hex.toString(), tag);
    }

    static void traceCrash(String crashInfo, byte[] crashInfoEncrypt) {
        write("F", crashInfo, null);
    }

    /**
     * The log file of the tag, or the one given by logPath; empty when there is none.
     */
    static synchronized String getAllLog(String tag, String version, String logPath) {
        File file = logPath != null ? new File(logPath) : files.get(tag != null && files.containsKey(tag) ? tag : DEFAULT_TAG);
        StringBuilder all = new StringBuilder("# ").append(tag).append(' ').append(version).append('\n');
        if (file != null && file.isFile()) {
            try {
                all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(DEFAULT_TAG, "getAllLog: " + e.getMessage());
            }
        }
        return all.toString();
    }

    private static synchronized void write(String level, String info, String tag) {
        if (!enabled || closed || strategy == MLog.CFCALOG_STRATEGY_DISABLE) {
            return;
        }
        String name = tag == null ? DEFAULT_TAG : tag;
        if (strategy == MLog.CFCALOG_STRATEGY_PRINT || strategy == MLog.CFCALOG_STRATEGY_ANY) {
            Log.println("E".equals(level) || "F".equals(level) ? Log.ERROR : Log.INFO, name, String.valueOf(info));
        }
        if (strategy == MLog.CFCALOG_STRATEGY_PRINT) {
            return;
        }
        String key = files.containsKey(name) ? name : DEFAULT_TAG;
        File file = files.get(key);
        if (file == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + "/" + name + ": " + info + "\n";
        boolean append = file.length() + line.length() <= maxSizes.get(key);
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(line);
        } catch (IOException e) {
            Log.w(DEFAULT_TAG, "trace: " + e.getMessage());
        }
    }
}
