package com.galvenex.xyzw.utils.storage;

import android.content.Context;
import android.os.Environment;

import com.mpaas.framework.adapter.api.MPFramework;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件存储: everything lives under the app's external files directory (its files directory when no
 * external storage is mounted). Returned directories end with a separator and are created on demand.
 */
public class StorageUtil {

    private static class InstanceHolder {
        private static final StorageUtil INSTANCE = new StorageUtil();
    }

    public static StorageUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StorageUtil() {
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getBaseDir() {
        Context context = MPFramework.getApplicationContext();
        File base = isExternalStorageAvailable() ? context.getExternalFilesDir(null) : null;
        if (base == null) {
            base = context.getFilesDir();
        }
        return mkdirs(base.getAbsolutePath() + File.separator);
    }

    public String getTypeDir(ESTypeEnum type) {
        return getParentSubDir(type.name());
    }

    public String getParentSubDir(String name) {
        return mkdirs(getBaseDir() + name + File.separator);
    }

    /**
     * A path for a new picture; a null name gets a time-stamped jpg name.
     */
    public String getPicturePath(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
        }
        return getTypeDir(ESTypeEnum.picture) + fileName;
    }

    public String getFilePath(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        return getTypeDir(ESTypeEnum.doc) + fileName;
    }

    private String mkdirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
