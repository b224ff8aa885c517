package com.zalvelix.common.native_share;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A Uri another app can open for a local file: a FileProvider content Uri (authority, or
 * "<package>.fileProvider" when null) from Android 7 on, a file Uri before; null when the file is
 * missing or the provider does not cover it.
 */
public class ShareFileUri {
    public static Uri getUri(Context context, String authority, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        String auth = authority != null ? authority : context.getPackageName() + ".fileProvider";
        try {
            return FileProvider.getUriForFile(context, auth, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
