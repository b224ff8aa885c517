package support.common.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known position as "latitude,longitude", "" when there is none or no permission. */
public class PositionHelper {

	public static String getPositionInfo(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return "";
		}
		try {
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLatitude() + "," + location.getLongitude();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}
}
