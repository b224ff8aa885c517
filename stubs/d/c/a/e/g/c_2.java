// Stand-in for the obfuscated camera-size helper d.c.a.e.g.c_2 of a third-party SDK (not served by
// any registry): b(Context) gives the capture size a video call should use, here the screen's
// size in pixels, height being the shorter side.
package d.c.a.e.g;

import android.content.Context;
import android.util.DisplayMetrics;

public class c_2 {

    public static class a {
        public final int width;
        public final int height;

        public a(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static a b(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new a(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
    }
}
