package core.common.app.util.time;

import java.util.Calendar;

/**
 * Time of day helpers.
 */
public class TimeUtils {

    /** Hour of the day (0-23) in the device's time zone. */
    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
