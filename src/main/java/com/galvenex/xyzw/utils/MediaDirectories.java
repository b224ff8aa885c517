/*
 * Returns the folder where media files are saved, creating it if needed.
 */
package com.galvenex.xyzw.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 说明: 媒体文件夹
 */
public class MediaDirectories {
    public static String getMediaDirectory(Context context) {
        String path;
        // From Android 10 on, this is a "Media" folder in the app's own external files directory.
        // Older versions use the shared DCIM/Camera folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = context.getExternalFilesDir("") + File.separator + "Media" + File.separator;
        } else {
            path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}
