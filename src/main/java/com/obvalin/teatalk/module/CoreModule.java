package com.obvalin.teatalk.module;

import android.content.Context;

/**
 * Plug-in of the core process, found as a service of this app declaring action
 * "cake.core.module" and created by class name.
 */
public interface CoreModule {
    String getName(Context context);

    void init(Context context);

    void onLogout(Context context);
}
