package app.common.android.env.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.common.base.util.device.DeviceUtils;

/** Device facts sent at logon. The IMEI needs a privileged permission, so the device sign stands for it. */
public class DeviceInfo {

	public static String getDeviceId(Context context) {
		return DeviceUtils.getDeviceId(context);
	}

	public static String getImei() {
		return DeviceUtils.getDeviceSign();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
