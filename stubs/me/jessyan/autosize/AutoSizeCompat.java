// Stand-in for AutoSize (me.jessyan.autosize): scales the display metrics of the supported units
// (dp, sp, mm) so that the screen is designSize units wide (or high).
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.Subunits;
import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeCompat {
    public static void autoConvertDensity(Resources resources, float designSize, boolean isBaseOnWidth) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenSize;
        if (isBaseOnWidth) {
            screenSize = config.getScreenWidth() > 0 ? config.getScreenWidth() : metrics.widthPixels;
        } else {
            screenSize = config.getScreenHeight() > 0 ? config.getScreenHeight() : metrics.heightPixels;
        }
        if (screenSize <= 0 || designSize <= 0) {
            return;
        }
        float fontScale = metrics.density == 0 ? 1 : metrics.scaledDensity / metrics.density;
        float density = screenSize / designSize;
        UnitsManager units = config.getUnitsManager();
        if (units.isSupportSP()) {
            metrics.scaledDensity = (units.isSupportDP() ? density : metrics.density) * fontScale;
        }
        if (units.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * 160);
        }
        if (units.getSupportSubunits() == Subunits.MM) {
            metrics.xdpi = screenSize / designSize * 25.4f;
        }
    }
}
