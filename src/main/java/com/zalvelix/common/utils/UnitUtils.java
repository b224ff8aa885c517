/*
 * Converts between dp and pixels with the Application's display density, so AppUtils.init must run
 * first. It also stretches a bitmap drawable to the height of the theme's action bar. Non-bitmap
 * drawables and failures return the input drawable.
 */
package com.zalvelix.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class UnitUtils {

    /**
     * DP（像素无关）转PX（像素有关）
     */
    public static int dp2px(float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dpValue * AppUtils.getApp().getResources().getDisplayMetrics().density+ 0.5f);
    }

    /**
     * PX（像素有关）转DP（像素无关）
     */
    public static int px2dp(float pxValue) {
        // Rounds the same way: 100px at density 3.0 gives 33.33 + 0.5, which truncates to 33.
        return (int) (pxValue / AppUtils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 调整 drawable 大小
     * @param activity Aty
     * @param drawable Drawable
     * @return Drawable
     */
    public static Drawable scaleDrawable(Activity activity, final Drawable drawable){
        try {
            // Null and non-bitmap drawables fall through and are returned unchanged.
            if ( drawable != null && drawable instanceof BitmapDrawable )
            {
                // Height stays 0 if the theme has no actionBarSize. Bitmap.createScaledBitmap then
                // throws on the zero height, and the catch returns the original drawable.
                int height=0;

                TypedValue tv = new TypedValue();
                if ((activity.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                        tv, true))) {
                    // Converts the resolved complex dimension to pixels with the activity's
                    // display metrics.
                    height = TypedValue.complexToDimensionPixelSize(tv.data,
                            activity.getResources().getDisplayMetrics());
                }

                // These lines are written only when LogUtils debugging is enabled.
                LogUtils.logError( "scaleDrawable ToolBar高度 " + height );

                int oh = drawable.getIntrinsicHeight();
                int ow = drawable.getIntrinsicWidth();

                LogUtils.logError( "scaleDrawable 原drawable 高度 " +  oh  );
                LogUtils.logError( "scaleDrawable 原drawable 宽度 " + ow  );

                Bitmap b = ((BitmapDrawable)drawable).getBitmap();

                // Only the height changes, so the aspect ratio can change. Filtering is off, so
                // pixels are sampled without smoothing.
                Bitmap bitmapScaled = Bitmap.createScaledBitmap(b, drawable.getIntrinsicWidth(), height, false);

                // Passing the activity's resources sets the bitmap density, which the new
                // drawable's intrinsic size depends on.
                Drawable drawableNew = new BitmapDrawable( activity.getResources(),  bitmapScaled);

                int nh=drawableNew.getIntrinsicHeight();
                int nw =drawableNew.getIntrinsicWidth();

                LogUtils.logError( "scaleDrawable 新drawable 高度 " + nh );
                LogUtils.logError( "scaleDrawable 新drawable 宽度 " + nw );

                return drawableNew;
            }
        }catch ( Exception e ){
            // Any exception during scaling falls through to returning the original drawable.
            e.printStackTrace();
        }
        return drawable;
    }
}
