package lib.common.android.util.screen;

import android.content.Context;

/** Screen unit conversions. */
public class DimenUtils {

	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
