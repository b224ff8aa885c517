package app.files;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes images to files, creating the parent directories.
 */
public class ImageFileWriter {

    /** Saves the bitmap as JPEG (quality 90) at path. */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        mkParent(file);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed: " + path);
            }
        } finally {
            out.close();
        }
    }

    public static void saveBytes(Context context, File file, byte[] bytes) throws IOException {
        mkParent(file);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    private static void mkParent(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
