package lib.core.app.util.process;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/** Which processes of this app run, and which one this is. */
public class ProcessUtils {

	/** Set by the core service as the screen goes off and on. */
	public static boolean isScreenOn = true;

	public static String getProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return Application.getProcessName();
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : running(context)) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	public static boolean isProcessRunning(Context context, String processName) {
		if (processName == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : running(context)) {
			if (processName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/** True when the process processName shows something to the user. */
	public static boolean isForeground(Context context, String processName) {
		for (ActivityManager.RunningAppProcessInfo info : running(context)) {
			if (info.processName.equals(processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	private static List<ActivityManager.RunningAppProcessInfo> running(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		return list == null ? java.util.Collections.<ActivityManager.RunningAppProcessInfo>emptyList() : list;
	}
}
