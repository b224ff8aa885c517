package com.obvalin.teatalkavsdk;

import android.os.Bundle;

import com.obvalin.teatalk.model.social.BaseComment;

/**
 * Notification center for social-circle comments and praises. The core creates it by class name (CoreContext.setNotificationCenter), so an
 * implementation needs a no-argument constructor; its token selects it for
 * putNotificationCenterParams.
 */
public interface ISDKSocialContentNotificationCenter {
    void setContext(ISDKNotificationContext context);

    void notify(BaseComment comment);

    void setTokenParam(Bundle params);

    String getToken();

    void setMainProcessInFront(boolean isInFront);

    void clearNotification();

    void reloadMsgSetting();
}
