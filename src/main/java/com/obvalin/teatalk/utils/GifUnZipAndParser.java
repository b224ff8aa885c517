package com.obvalin.teatalk.utils;

import com.obvalin.teatalk.model.chat.EmoticonBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs an emoticon package: unzips it into a folder, then reads its profile, one emoticon a line:
 * "<code>\t<gif file>[\t<icon file>]", files relative to the folder. The folder is named by the package id
 * (DirectoryBuilder.DIR_EMOTICON + id), which the emoticons are stored under.
 */
public class GifUnZipAndParser {
	private final String mZipPath;

	public GifUnZipAndParser(String zipPath) {
		mZipPath = zipPath;
	}

	/** False when the package has no entries; entries leaving dir are refused. */
	public boolean unZip(String dir) throws IOException {
		File root = new File(dir);
		root.mkdirs();
		String rootPath = root.getCanonicalPath() + File.separator;
		int count = 0;
		ZipInputStream zin = new ZipInputStream(new FileInputStream(mZipPath));
		try {
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(root, entry.getName());
				if (!out.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("bad entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = zin.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
				}
				count++;
			}
		} finally {
			zin.close();
		}
		return count > 0;
	}

	/** The emoticons the profile lists whose gif is in dir; null when the profile can't be read. */
	public List<EmoticonBean> parse(String profilePath, String dir) {
		List<EmoticonBean> list = new ArrayList<EmoticonBean>();
		long packageId = -1;
		try {
			packageId = Long.parseLong(new File(dir).getName());
		} catch (NumberFormatException e) {
			// not a package folder: the emoticons keep no package
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(profilePath), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split("\t");
					if (parts.length < 2) {
						continue;
					}
					File gif = new File(dir, parts[1]);
					if (!gif.isFile()) {
						continue;
					}
					EmoticonBean bean = new EmoticonBean();
					bean.setFileId(parts[0]);
					bean.setPackageId(packageId);
					bean.setPath(gif.getAbsolutePath());
					bean.setFileSize((int) gif.length());
					File icon = parts.length > 2 ? new File(dir, parts[2]) : gif;
					bean.setIconPath(icon.getAbsolutePath());
					bean.setIconSize((int) icon.length());
					bean.setLocal(true);
					bean.setStatus(2);
					list.add(bean);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}
}
