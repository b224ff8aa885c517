package com.obvalin.teatalk.manager.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.manager.NewsAlertManager;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalk.utils.SystemUtils;
import com.obvalin.teatalkavsdk.ISDKNotificationContext;
import com.obvalin.teatalkavsdk.ISDKSocialFriendsNotificationCenter;
import com.obvalin.teatalkavsdk.SDKProfile;

import java.util.ArrayList;

/**
 * Keeps a single system notification, under a fixed id, that summarises social friend events while
 * the main process is in the background. Updates are debounced on a dedicated HandlerThread.
 */
public class SocialContactNotificationManager implements ISDKSocialFriendsNotificationCenter {

    private final static int NOTIFICATION_ID = 11255810;
    private NewsAlertManager.InformManager mInformManager;
    private boolean isMainProcessInFront;
    private boolean isNotifyAlert;
    private int mUnreadCount;
    private SocialContactNotify mSocialContactNotify;
    private HandlerThread mHandelrtTread;
    private Handler mHandelr;

    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;

    /**
     * In the background, the unread count is restored from settings. In the foreground, any
     * leftover notification is cancelled.
     */
    public SocialContactNotificationManager() {
        mHandelrtTread = new HandlerThread("SocialContactNotify");
        Context context = CoreContext.getInstance().getContext();
        UserSetting set = CoreContext.getInstance().getSettingManager().getUserSetting();
        mHandelrtTread.start();
        mHandelr = new Handler(mHandelrtTread.getLooper());
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        isMainProcessInFront = NewsAlertManager.isMainProcessInFront();
        mInformManager = NewsAlertManager.getInformManager(context, set);
        mNotification = new Notification();
        if (!isMainProcessInFront) {
            mUnreadCount = set.getSocialContactNotifyUnreadCount();
        } else {
            clearNotification();
        }
    }

    /**
     * isNotifyAlert is set only in setMainProcessInFront, so nothing is shown until that has run
     * with isInFront false.
     */
    private Runnable mNewsAlertRunnable = new Runnable() {

        @Override
        public void run() {
            if (isNotifyAlert) {
                updateNotification();
                mInformManager.inform();
            }
        }
    };

    /**
     * Ignored while the main process is in front. The 600 ms delay collapses rapid events into one
     * alert carrying the last friend and count. For example, events at 0, 200 and 500 ms produce
     * one alert at 1100 ms.
     */
    @Override
    public synchronized void notify(SocialContactNotify friend, int unConfirmedCount) {
        if (!isMainProcessInFront) {
            mUnreadCount = unConfirmedCount;
            mSocialContactNotify = friend;
            mHandelr.removeCallbacks(mNewsAlertRunnable);
            mHandelr.postDelayed(mNewsAlertRunnable, 600L);
        }
    }

    @Override
    public void setContext(ISDKNotificationContext context) {
    }

    @Override
    public void setTokenParam(Bundle bundle) {
    }

    @Override
    public String getToken() {
        return "SocialContactNotificationManager";
    }

    /**
     * The notification is cleared only on a background-to-foreground transition. On entering the
     * background, settings are re-read, shake and sound are forced on, and the count notification
     * is shown again.
     */
    @Override
    public void setMainProcessInFront(boolean isInFront) {
        if (!isMainProcessInFront && isInFront) {
            clearNotification();
        }
        this.isMainProcessInFront = isInFront;
        if (!isMainProcessInFront) {
            if (SDKProfile.inst().isSocialEnabled()) {
                isNotifyAlert = CoreContext.getInstance().getSettingManager().getUserSetting()
                        .isSocialContactNotifyAlert();
            } else {
                isNotifyAlert = false;
            }
            mUnreadCount = CoreContext.getInstance().getSettingManager().getUserSetting()
                    .getSocialContactNotifyUnreadCount();
            mInformManager.reloadSetting();
            mInformManager.setShakeOpened(true);
            mInformManager.setSoundOpened(true);
            updateNotificationContentText();
        }
    }

    @Override
    public void reloadMsgSetting() {
        mInformManager.reloadSetting();
        mInformManager.setShakeOpened(true);
        mInformManager.setSoundOpened(true);
    }

    /**
     * The fixed id means each call replaces the previous notification rather than adding one.
     * Below API 16, getNotification is used because build does not exist there.
     */
    private void updateNotification() {
        String str = CoreContext.getInstance().getContext().getResources().getString(
                CoreContext.getInstance().mResouceSocial.mBuilder.mResSocialFriendsText,
                String.valueOf(mUnreadCount));

        // Must run before mNotification is reassigned, because getTickerText compares against the
        // previous ticker.
        String newstext = getTickerText();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = new Notification.Builder(CoreContext.getInstance().getContext())
                    .setAutoCancel(true)
                    .setContentTitle(
                            CoreContext.getInstance().mResouceSocial.getNotificationFrom())
                    .setContentText(str)
                    .setContentIntent(getPendingIntent())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(CoreContext.getInstance().mResouceSocial.getNotificationIcon())
                    .setTicker(TextUtils.isEmpty(newstext) ? null : newstext).build();
        } else {
            mNotification = new Notification.Builder(CoreContext.getInstance().getContext())
                    .setAutoCancel(true)
                    .setContentTitle(
                            CoreContext.getInstance().mResouceSocial.getNotificationFrom())
                    .setContentText(str)
                    .setContentIntent(getPendingIntent())
                    .setSmallIcon(CoreContext.getInstance().mResouceSocial.getNotificationIcon())
                    .setTicker(TextUtils.isEmpty(newstext) ? null : newstext)
                    .setWhen(System.currentTimeMillis()).getNotification();
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * FLAG_CANCEL_CURRENT cancels the earlier PendingIntent, so only the newest intent stack is
     * live.
     */
    private PendingIntent getPendingIntent() {
        return PendingIntent.getActivities(CoreContext.getInstance().getContext(), 0,
                makeIntentStack(CoreContext.getInstance().getContext()),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * With getActivities, the last intent becomes the top activity and intents[0] sits beneath it.
     */
    private Intent[] makeIntentStack(Context context) {
        Intent[] intents = new Intent[2];
        CoreContext.getInstance().getContext().getPackageName();
        intents[0] = getIntent();
        Intent launchIntent = new Intent();
        try {
            launchIntent.setClass(
                    CoreContext.getInstance().getContext(),
                    Class.forName(CoreContext.getInstance().mResouceSocial.mBuilder.mLaunchClassName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        intents[1] = launchIntent;
        return intents;
    }

    /**
     * Builds no ticker, so refreshing the count on return to the background updates the text
     * without announcing a new event. A count of 0 or below removes the notification.
     */
    private void updateNotificationContentText() {
        if (!isNotifyAlert) {
            return;
        }
        if (mUnreadCount > 0) {
            if (!isMainProcessInFront) {
                if (mUnreadCount > 0) {
                    String str = CoreContext.getInstance().getContext().getResources().getString(
                            CoreContext.getInstance().mResouceSocial.mBuilder.mResSocialFriendsText,
                            String.valueOf(mUnreadCount));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mNotification = new Notification.Builder(
                                CoreContext.getInstance().getContext())
                                .setAutoCancel(true)
                                .setContentTitle(
                                        CoreContext.getInstance().mResouceSocial.getNotificationFrom())
                                .setContentText(str)
                                .setContentIntent(getPendingIntent())
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(
                                        CoreContext.getInstance().mResouceSocial.getNotificationIcon())
                                .build();
                    } else {
                        mNotification = new Notification.Builder(
                                CoreContext.getInstance().getContext())
                                .setAutoCancel(true)
                                .setContentTitle(
                                        CoreContext.getInstance().mResouceSocial.getNotificationFrom())
                                .setContentText(str)
                                .setContentIntent(getPendingIntent())
                                .setSmallIcon(
                                        CoreContext.getInstance().mResouceSocial.getNotificationIcon())
                                .setWhen(System.currentTimeMillis()).getNotification();
                    }
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                } else {
                    clearNotification();
                }
            }
        } else {
            clearNotification();
        }
    }

    /**
     * Uses the local contact's display name, falling back to rcsName, followed by a suffix chosen
     * by type 1, type 2 or any other value.
     */
    private String getTickerText() {
        StringBuilder str = new StringBuilder();
        ArrayList<TContact> user = RCSContactDataDAO.getDataByUserId(CoreContext.getInstance()
                .getContext().getContentResolver(), mSocialContactNotify.fromId);

        if (user != null && user.size() > 0) {
            str.append(user.get(0).getDisplayName());
        } else {
            str.append(mSocialContactNotify.rcsName);
        }
        if (mSocialContactNotify.type == 1) {
            str.append(CoreContext
                    .getInstance()
                    .getContext()
                    .getResources()
                    .getString(
                            CoreContext.getInstance().mResouceSocial.mBuilder.mResSocialRequestAddFrientText));
        } else if (mSocialContactNotify.type == 2) {
            str.append(CoreContext
                    .getInstance()
                    .getContext()
                    .getResources()
                    .getString(
                            CoreContext.getInstance().mResouceSocial.mBuilder.mResSocialAcceptRequestText));
        } else {
            str.append("开通了teatalk");
        }
        // A trailing space keeps the ticker text different from the previous one when the same
        // event repeats.
        if (mNotification.tickerText != null
                && str.toString().equals(mNotification.tickerText.toString())) {
            str.append(" ");
        }
        return str.toString();
    }

    /**
     * With a launch class configured, the intent targets it directly while the app process is
     * alive. Otherwise it is a launcher-style main intent. Without a class name, the configured
     * action is used instead. The "type" extra lets the target tell this notification apart.
     */
    private Intent getIntent() {
        String packageName;
        Intent intent;
        if (CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName != null
                && CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName.length() > 0) {
            packageName = CoreContext.getInstance().getContext().getPackageName();
            intent = new Intent();
            if (SystemUtils.isAppAlive(CoreContext.getInstance().getContext(), packageName)) {
                try {
                    intent.setClass(
                            CoreContext.getInstance().getContext(),
                            Class.forName(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(packageName,
                        CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName));
            }
        } else {
            intent = new Intent();
            intent.setAction(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchIntentFilter);
        }
        intent.putExtra("type", "NOTIFICATION_TYPE_SOCIAL_FRIENDS");
        // NEW_TASK is required because the activity is started from outside an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     * Exceptions are swallowed so that cancelling never fails the caller.
     */
    @Override
    public void clearNotification() {
        try {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
