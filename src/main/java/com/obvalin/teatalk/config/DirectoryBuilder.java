package com.obvalin.teatalk.config;

import android.os.Environment;

import com.obvalin.teatalk.application.CoreContext;

import java.io.File;

/**
 * Folders of the IM SDK's files, under the app's folder of the shared storage
 * (<storage>/Android/data/<root name>/files/). Every path ends with a separator.
 */
public class DirectoryBuilder {
	private static final String DEFAULT_ROOT = "com.galvenex.xyzw";

	public static final String AVATAR_THUMB = "avatar_thumb";
	private static final String AVATAR = "avatar";

	/** Set by updateRootName (SDKApp.initProcessName); null until then. */
	public static String ROOT_NAME = null;

	public static String RCS_ROOT;
	public static String DIR_IMAGE;
	public static String DIR_FILE;
	public static String DIR_LOG;
	public static String DIR_VOICE;
	public static String DIR_EMOTICON;
	public static String DIR_EMOTICON_SINGLE;
	public static String DIR_EMOTICON_THUMB;
	public static String DIR_EMOTICON_DETAIL;
	public static String DIR_SOCIAL_IMG;
	public static String DIR_SOCIAL_COVER;

	static {
		build(DEFAULT_ROOT);
	}

	public static void updateRootName(String rootName) {
		ROOT_NAME = rootName;
		build(rootName);
	}

	private static void build(String rootName) {
		RCS_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + rootName
				+ "/files/";
		DIR_IMAGE = RCS_ROOT + "image/";
		DIR_FILE = RCS_ROOT + "file/";
		DIR_LOG = RCS_ROOT + "log/";
		DIR_VOICE = RCS_ROOT + "voice/";
		DIR_EMOTICON = RCS_ROOT + "emoticon/";
		DIR_EMOTICON_SINGLE = DIR_EMOTICON + "single/";
		DIR_EMOTICON_THUMB = DIR_EMOTICON + "thumb/";
		DIR_EMOTICON_DETAIL = DIR_EMOTICON + "detail/";
		DIR_SOCIAL_IMG = RCS_ROOT + "social/image/";
		DIR_SOCIAL_COVER = RCS_ROOT + "social/cover/";
	}

	public static void createDir() {
		// The system makes the app's own folder of the shared storage (RCS_ROOT) when asked for it.
		if (CoreContext.getInstance() != null) {
			CoreContext.getInstance().getContext().getExternalFilesDir(null);
		}
		String[] dirs = { RCS_ROOT, DIR_IMAGE, DIR_FILE, DIR_LOG, DIR_VOICE, DIR_EMOTICON, DIR_EMOTICON_SINGLE,
				DIR_EMOTICON_THUMB, DIR_EMOTICON_DETAIL, DIR_SOCIAL_IMG, DIR_SOCIAL_COVER, RCS_ROOT + AVATAR,
				RCS_ROOT + AVATAR_THUMB };
		for (String dir : dirs) {
			new File(dir).mkdirs();
		}
	}

	/** The file of a user's avatar (or its thumbnail) stored under key. */
	public static String getAvatarFullFileName(long userId, String key, boolean thumb) {
		File dir = new File(RCS_ROOT + (thumb ? AVATAR_THUMB : AVATAR));
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator + userId + "_" + key + ".jpg";
	}
}
