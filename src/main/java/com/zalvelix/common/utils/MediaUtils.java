package com.zalvelix.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Media helpers.
 */
public class MediaUtils {
    /**
     * Adds an image file to the gallery (the media store) and tells the scanner about it.
     */
    public static void insertToGallery(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/*");
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtils.logError("insertToGallery", e.toString());
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
