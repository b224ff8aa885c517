package app.core.common.util.files;

/** String checks of the IM SDK. */
public class StringUtils {

	/** True for null and "". */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
