package lib.core.common.utils.phone;

/**
 * Normalises a phone number for storage and comparison: separators removed, the China prefix
 * (+86 / 0086) dropped. "+86 138-0013-8000" -> "13800138000".
 */
public class PhoneNumberFormatter {

    public static String format(String number) {
        if (number == null) {
            return null;
        }
        String n = number.replaceAll("[\\s\\-()]", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("0086")) {
            n = n.substring(4);
        }
        return n;
    }
}
