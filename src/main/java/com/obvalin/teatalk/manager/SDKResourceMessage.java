/*
 * Resolves notification text and icon resource ids from a NotificationBuilder and makes sure
 * smiley resources are loaded. The constructor picks the builder, preferring the one held by
 * CoreContext's dispatcher, otherwise reading the copy saved in common settings; every getter
 * afterwards reads a field of that builder.
 */
package com.obvalin.teatalk.manager;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.NotificationBuilder;

public class SDKResourceMessage {
    public NotificationBuilder mBuilder;

    /**
     * The dispatcher's builder wins over the saved one, and going through setNotificationBuilder
     * also stores it, so a later construction without a dispatcher builder can reload it.
     */
    public SDKResourceMessage()  {
        NotificationBuilder notificationBuilder = CoreContext.getInstance().mCoreDispatcher.getNotificationBuilder();
        if (notificationBuilder != null) {
            setNotificationBuilder(notificationBuilder);
        } else {
            mBuilder = CoreContext.getInstance().getSettingManager().getCommonSetting().getNotificationBuilder();
        }
        // Smiley resources are tried from the dispatcher cache first, then restored from common
        // settings; an error is traced only when both report false.
        if (!CoreContext.getInstance().mCoreDispatcher.setCacheSmileyResources()) {
            if (!CoreContext.getInstance().getSettingManager().getCommonSetting().restoreSmileyResources()) {
                Trace.T("error no smiley");
            }
        }
    }

    public int getGroupCreaterChanged() {
        return mBuilder.mGroupCreaterChange;
    }

    public int getNotificationChatExit() {
        return mBuilder.mResGroupChatExit;
    }

    public int getNotificationChatRemove() {
        return mBuilder.mResGroupChatRemove;
    }

    public int getNotificationForceLogout() {
        return mBuilder.mResGroupForceLogoutComment;
    }

    public String getNotificationFrom() {
        // An id of 0 is not a valid Android resource id, so it yields an empty name instead of a
        // lookup.
        if (mBuilder.mResAppName == 0) {
            Trace.T("empty");
            return "";
        }
        return CoreContext.getInstance().getContext().getString(mBuilder.mResAppName);
    }

    public int getNotificationGroupJoin(boolean qrcode) {
        if (!qrcode) {
            return mBuilder.mResGroupChatJoin;
        } else {
            return mBuilder.mResGroupChatQRCodeJoin;
        }
    }

    public int getNotificationGroupName() {
        return mBuilder.mResGroupGroupName;
    }

    public int getNotificationIcon() {
        return mBuilder.mResAppIcon;
    }

    public int getNotificationUpdatesNote() {
        return mBuilder.mResGroupForcedUpdatesNote;
    }

    public void setNotificationBuilder(NotificationBuilder builder) {
        mBuilder = builder;
        CoreContext.getInstance().getSettingManager().getCommonSetting().saveNotificationBuilder(builder);
    }
}
