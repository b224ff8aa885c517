/*
 * Holds the SocialNotificationBuilder used for social notifications, taken from CoreContext's
 * dispatcher (and then persisted) or else from the copy in common settings, while app name and
 * icon are borrowed from the SDKResourceMessage in CoreContext.
 */
package com.obvalin.teatalk.manager;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.SocialNotificationBuilder;

public class SDKResourceSocial {
    public SocialNotificationBuilder mBuilder;

    public SDKResourceSocial() {
        SocialNotificationBuilder socialNotificationBuilder = CoreContext.getInstance().mCoreDispatcher.getSocialNotificationBuilder();
        if (socialNotificationBuilder != null) {
            setNotificationBuilder(socialNotificationBuilder);
        } else {
            mBuilder = CoreContext.getInstance().getSettingManager().getCommonSetting().getSocialNotificationBuilder();
        }
    }

    public SocialNotificationBuilder getBuilder() {
        return mBuilder;
    }

    public String getNotificationFrom() {
        // Delegates to the message resources; if CoreContext has none yet, this falls back to an
        // empty name, and the icon getter below to 0.
        if (CoreContext.getInstance().mResouceMessage != null) {
            return CoreContext.getInstance().mResouceMessage.getNotificationFrom();
        }
        return "";
    }

    public int getNotificationIcon() {
        if (CoreContext.getInstance().mResouceMessage != null) {
            return CoreContext.getInstance().mResouceMessage.getNotificationIcon();
        }
        return 0;
    }

    public void setNotificationBuilder(SocialNotificationBuilder builder) {
        // The builder must not be null, since its launch intent filter is traced before it is
        // stored and persisted.
        Trace.T(builder.mLaunchIntentFilter);
        mBuilder = builder;
        CoreContext.getInstance().getSettingManager().getCommonSetting().saveSocialNotificationBuilder(builder);
    }
}
