package com.obvalin.teatalk.module;

/**
 * Plug-in that shows the UI process's notifications, found as a service of this app declaring
 * action "cake.notification.module". A default module gives way to a non-default one.
 */
public interface NotificationModule {
    boolean isDefaultModule();
}
