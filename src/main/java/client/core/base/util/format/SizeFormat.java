package client.core.base.util.format;

import java.util.Locale;

/**
 * Byte counts for display: 512 -> "512B", 1536 -> "1.5K", 3 MiB -> "3.0M", 2 GiB -> "2.0G".
 */
public class SizeFormat {

    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        double value = bytes / 1024.0;
        String[] units = {"K", "M", "G", "T"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
