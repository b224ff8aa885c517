package com.obvalin.teatalk.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/** The MIME type of a file by its extension; "application/octet-stream" when unknown. */
public class MimeUtils {

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "application/octet-stream" : type;
	}
}
