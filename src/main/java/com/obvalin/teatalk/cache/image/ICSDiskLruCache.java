/*
 * Process-wide singleton that maps an image key and cache type to a PNG file on external storage
 * and hands out file streams through an Editor. The path is the external directory, then the
 * subdirectory ImageFetcher's parameters give for the cache type, then the key plus .png, and a
 * file is produced only while external storage is mounted. Static helpers close resources quietly,
 * empty directories recursively and read one line from a stream.
 */
package com.obvalin.teatalk.cache.image;

import android.os.Environment;

import com.galvenex.xyzw.utils.AppLogger;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class ICSDiskLruCache implements Closeable {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final File externalDirectory;
	private final File innerDirectory;

	private ICSDiskLruCache(File sddirectory, File directory) {
		this.externalDirectory = sddirectory;
		this.innerDirectory = directory;
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (RuntimeException rethrown) {
				throw rethrown;
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Empties dir recursively but keeps dir itself; it stops at the first failed delete, so a
	 * partial deletion is possible.
	 */
	public static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IllegalArgumentException("not a directory: " + dir);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			if (!file.delete()) {
				throw new IOException("failed to delete file: " + file);
			}
		}
	}

	private static void deleteIfExists(File file) throws IOException {
		if (file.exists() && !file.delete()) {
			throw new IOException();
		}
	}

	private static ICSDiskLruCache cache = null;

	public static ICSDiskLruCache open(File sdcard, File directory)
			throws IOException {
		if (!sdcard.exists() || !sdcard.isDirectory()) {
			sdcard.mkdirs();
		}

		// Only the first open with both files non-null creates the instance; later calls return it
		// unchanged, e.g. open(a, x) then open(b, y) still uses a and x.
		if (cache == null) {
			if (sdcard != null && directory != null)
				cache = new ICSDiskLruCache(sdcard, directory);
		}

		return cache;
	}

	/**
	 * Reads byte by byte up to a newline, drops one trailing carriage return, and throws
	 * EOFException if the stream ends first; e.g. bytes a, b, \r, \n give "ab".
	 */
	public static String readAsciiLine(InputStream in) throws IOException {
		StringBuilder builder = new StringBuilder(80);
		while (true) {
			int c = in.read();
			if (c == -1) {
				throw new EOFException();
			} else if (c == '\n') {
				break;
			}

			builder.append((char) c);
		}

		int length = builder.length();
		if (length > 0 && builder.charAt(length - 1) == '\r') {
			builder.setLength(length - 1);
		}
		return builder.toString();
	}

	public Editor edit(String key, int customtype) {
		return new Editor(key, customtype);
	}

	public final class Editor {

		private final String key;
		private final int contacttype;

		private Editor(String key, int customtype) {
			this.key = key;
			this.contacttype = customtype;
		}

		/**
		 * 获取磁盘存储路径，SD卡不可用时返回null
		 */
		public File getFile() {
			File file = null;
			boolean bAvailable = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);

			// SD卡可用时存到SDCARD上
			if (bAvailable) {
				// 按图片的类型取子目录
				String dir = ImageFetcher.mFetcherParams.getDirMap()
						.get(contacttype);
				file = new File(externalDirectory + dir, key + ".png");
				AppLogger.log("ICSDiskLruCache", "get image from disk : fullname = "
						+ file.getAbsolutePath());
			}

			return file;
		}

		public InputStream newInputStream() throws IOException {
			File file = getFile();
			if (file == null) {
				throw new IOException("external storage not mounted");
			}
			return new FileInputStream(file);
		}

		public OutputStream newOutputStream() throws IOException {
			FileOutputStream fos = null;
			// Returns null instead of throwing when storage is unmounted, so callers must check
			// the result.
			if (this.getFile() != null) {
				fos = new FileOutputStream(this.getFile());
			}

			return fos;
		}
	}

	@Override
	public void close() throws IOException {
	}

	public File getDirectory() {
		return externalDirectory;
	}

}
