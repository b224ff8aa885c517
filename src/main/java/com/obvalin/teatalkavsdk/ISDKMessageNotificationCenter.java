package com.obvalin.teatalkavsdk;

import android.os.Bundle;

import com.dalnetix.cinclient.entity.MessageBase;

/**
 * Notification center for new messages. The core creates it by class name (CoreContext.setNotificationCenter), so an
 * implementation needs a no-argument constructor; its token selects it for
 * putNotificationCenterParams.
 */
public interface ISDKMessageNotificationCenter {
    void setContext(ISDKNotificationContext context);

    void notify(MessageBase msg, int sessionType);

    void setTokenParam(Bundle params);

    String getToken();

    void setMainProcessInFront(boolean isInFront);

    void clearNotification();

    void reloadMsgSetting();

    /** The peer of this session has read our messages. */
    void onReadReplyRecved(long sessionId);
}
