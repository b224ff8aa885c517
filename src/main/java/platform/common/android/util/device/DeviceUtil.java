package platform.common.android.util.device;

import android.content.Context;
import android.os.Build;

import app.common.base.util.device.DeviceUtils;

/** Device checks of the IM SDK. */
public class DeviceUtil {

	public static String getDeviceId(Context context) {
		return DeviceUtils.getDeviceId(context);
	}

	/** Vibrator.hasVibrator exists from API 11 on. */
	public static boolean supportsVibratorCheck() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
