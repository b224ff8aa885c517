package base.common.lib.util.resource;

import android.content.Context;

/**
 * Gives the resource helpers the application context they read from.
 */
public class ResourceInitializer {

    private static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
