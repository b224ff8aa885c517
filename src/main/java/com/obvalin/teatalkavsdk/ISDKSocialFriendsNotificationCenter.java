package com.obvalin.teatalkavsdk;

import android.os.Bundle;

import com.obvalin.teatalk.model.social.SocialContactNotify;

/**
 * Notification center for social-circle friend requests. The core creates it by class name (CoreContext.setNotificationCenter), so an
 * implementation needs a no-argument constructor; its token selects it for
 * putNotificationCenterParams.
 */
public interface ISDKSocialFriendsNotificationCenter {
    void setContext(ISDKNotificationContext context);

    void notify(SocialContactNotify friend, int unConfirmedCount);

    void setTokenParam(Bundle params);

    String getToken();

    void setMainProcessInFront(boolean isInFront);

    void clearNotification();

    void reloadMsgSetting();
}
