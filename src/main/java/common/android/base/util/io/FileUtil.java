package common.android.base.util.io;

import android.content.Context;

import java.io.File;

import lib.common.base.util.io.FileUtils;

/** Short forms of FileUtils taking a path. */
public class FileUtil {

	public static byte[] readBytes(Context context, String path) {
		return path == null ? null : FileUtils.readBytes(new File(path));
	}

	public static void writeBytes(File file, byte[] data) {
		FileUtils.writeBytes(file, data);
	}
}
