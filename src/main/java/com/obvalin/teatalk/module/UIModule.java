package com.obvalin.teatalk.module;

import android.content.Context;

/**
 * Plug-in of the UI process, found as a service of this app declaring action "cake.ui.module"
 * and created by class name. A default module gives way to a non-default one of the same name.
 */
public interface UIModule {
    String getName(Context context);

    boolean isDefaultModule();

    void init(Context context);
}
