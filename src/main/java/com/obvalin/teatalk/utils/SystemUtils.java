package com.obvalin.teatalk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Facts about the app's processes. */
public class SystemUtils {

	/** A process named packageName runs. */
	public static boolean isAppAlive(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
