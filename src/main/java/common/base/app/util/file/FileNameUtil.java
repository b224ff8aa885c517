package common.base.app.util.file;

import java.io.File;

/** File names that don't overwrite files already in a folder. */
public class FileNameUtil {

	/** name itself if dir has no such file, else name with " (n)" before its extension, the first n free. */
	public static String getUniqueFileName(String dir, String name) {
		if (name == null || !new File(dir, name).exists()) {
			return name;
		}
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		for (int n = 1;; n++) {
			String candidate = base + " (" + n + ")" + ext;
			if (!new File(dir, candidate).exists()) {
				return candidate;
			}
		}
	}
}
