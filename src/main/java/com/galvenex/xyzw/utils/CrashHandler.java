/*
 * Handles uncaught exceptions in four steps. It records the crash as a TrackUpload row through
 * TrackDbManager. It logs a stack trace extended with device build details, and writes that text
 * to a log file when external storage is mounted. It then passes the crash to the handler that was
 * the default when this instance was built. reportException can also be called alone to record a
 * caught throwable without the other steps.
 */
package com.galvenex.xyzw.utils;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.utils.storage.StorageUtil;
import com.zalvelix.common.track.db.TrackDbManager;
import com.zalvelix.common.track.model.TrackUpload;
import com.zalvelix.common.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 仅仅保存异常，不进行读取，读取请通过查看log日志进行解决
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        // The previous handler is captured at construction, so an instance must be created before
        // it is installed as the default for the chain to reach the earlier handler.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 设备基础信息
     */
    private TrackUpload buildDeviceInfo(StringBuilder errorLog) {
        // Fills the device and app fields, using "UNKNOWN" for a null release, an empty model or a
        // failed package lookup. Screen size joins width and height with '_', so 1080 by 2340
        // pixels gives "1080_2340".
        String systemVersion = Build.VERSION.RELEASE;
        if (systemVersion == null) {
            systemVersion = "UNKNOWN";
        }
        String manufacturer = Build.MANUFACTURER;
        String model = TextUtils.isEmpty(Build.MODEL) ? "UNKNOWN" : Build.MODEL.trim();
        String version = "UNKNOWN";
        try {
            String pkgName = MyApplication.getInstance().getPackageName();
            PackageInfo packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            version = packageInfo.versionName;
            int labelRes = packageInfo.applicationInfo.labelRes;
            Resources resources = MyApplication.getInstance().getResources();
            resources.getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
        String screenSize = String.format("%s_%s", dm.widthPixels, dm.heightPixels);

        TrackUpload trackUpload = new TrackUpload();
        trackUpload.setOs_type("Android");
        trackUpload.setSystem_version(systemVersion);
        trackUpload.setUnit_type(model);
        trackUpload.setApp_version(version);
        trackUpload.setScreen_size(screenSize);

        return trackUpload;
    }

    private void writeLogFile(String content, String path, String fileName) {
        // The path is the directory, the file name, '_', the current time in DateUtils.dateFormat,
        // then ".log". FileOutputStream overwrites any file with the same name.
        String logPath = path + fileName + "_" + DateUtils.nowFormatted(DateUtils.dateFormat) + ".log";
        try {
            FileOutputStream fout = new FileOutputStream(logPath);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fout);
            BufferedWriter mBufferedWriter = new BufferedWriter(outputStreamWriter);
            mBufferedWriter.write(content);
            mBufferedWriter.newLine();
            mBufferedWriter.close();
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void reportException(Throwable throwable) {
        try {
            // Stores the throwable's class name, toString and full printed trace, with the top
            // frame's class as the track path. Any failure, including an empty stack trace, is
            // caught so that reporting never throws to the caller.
            String className = throwable.getClass().getCanonicalName();
            String toString = throwable.toString();
            //这里把刚才异常堆栈信息写入字符串String
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            String error = sw.toString();
            String location = throwable.getStackTrace()[0].getClassName();
            pw.close();

            String currentDateForShow = DateUtils.formatDateTime(System.currentTimeMillis());

            StringBuilder errorLog = new StringBuilder();
            errorLog.append("{");

            TrackUpload trackUpload = buildDeviceInfo(errorLog);

            trackUpload.setTrack_name("异常信息");
            trackUpload.setTrack_path(location);
            trackUpload.setTrack_time(currentDateForShow);
            trackUpload.setError_name(className);
            trackUpload.setError_reason(toString);
            trackUpload.setError_content(error);
            trackUpload.setLocation("0.0_0.0");
            trackUpload.setCity_name("UNKNOWN");

            long positionId = TrackDbManager.getInstance().insertPoint(trackUpload);
            AppLogger.debugPair("MyCrashHandler---->", "index: " + positionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {

        // Reporting runs before setStackTrace below, so the stored record keeps the unmodified
        // trace.
        reportException(throwable);
        //这里是错误收集的代码
        StringWriter sw = new StringWriter();

        PrintWriter pw = new PrintWriter(sw);
        StackTraceElement[] elements = throwable.getStackTrace();
        // Three extra frames carry the model, release and fingerprint, each with line number -1.
        // setStackTrace changes the throwable itself, so the earlier handler also receives it with
        // these frames.
        StackTraceElement[] extras = new StackTraceElement[elements.length + 3];
        System.arraycopy(elements, 0, extras, 0, elements.length);
        extras[elements.length] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        extras[elements.length + 1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        extras[elements.length + 2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
        throwable.setStackTrace(extras);
        throwable.printStackTrace(pw);
        String result = sw.toString();
        pw.close();
        AppLogger.errorPair("MyCrashHandler---->", result);

        //这里把刚才异常堆栈信息写入SD卡的Log日志里面
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = StorageUtil.getInstance().getBaseDir();

            writeLogFile(result, path, "/MyCrash");
        }

        // Delegation comes last, so the earlier handler runs only after the record, the log and
        // the file are done.
        previousHandler.uncaughtException(thread, throwable);
    }
}
