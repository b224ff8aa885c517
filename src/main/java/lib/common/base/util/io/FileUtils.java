package lib.common.base.util.io;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File reads, writes and copies of the IM SDK. */
public class FileUtils {

	public static byte[] readBytes(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return readAll(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes data to file, making its folder first; a failure is only printed. */
	public static void writeBytes(File file, byte[] data) {
		try {
			writeBytesToFile(null, file, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeBytes(Context context, File file, byte[] data) throws IOException {
		writeBytesToFile(context, file, data);
	}

	public static void writeBytesToFile(Context context, File file, byte[] data) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			if (data != null) {
				out.write(data);
			}
		} finally {
			out.close();
		}
	}

	public static boolean copyFile(String src, String dst) throws IOException {
		if (src == null || dst == null || src.equals(dst)) {
			return false;
		}
		File from = new File(src);
		if (!from.isFile()) {
			return false;
		}
		writeBytesToFile(null, new File(dst), readAll(new FileInputStream(from)));
		return true;
	}

	/** Copies what uri points at into the cache folder; the returned file does not exist if that failed. */
	public static File copyUriToFile(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
			return new File(uri.getPath());
		}
		File out = new File(context.getCacheDir(), "uri_" + Integer.toHexString(uri.toString().hashCode()));
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in != null) {
				writeBytesToFile(context, out, readAll(in));
			}
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
			out.delete();
		}
		return out;
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
