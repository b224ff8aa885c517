package com.obvalin.teatalk.manager.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.manager.NewsAlertManager;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialAt;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.ISDKNotificationContext;
import com.obvalin.teatalkavsdk.ISDKSocialContentNotificationCenter;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.SocialNotificationBuilder;

import java.util.ArrayList;

/**
 * Keeps a single social-content notification, always under one fixed ID, that counts unread
 * comments, likes and mentions while the main process is in the background. Bursts of notify calls
 * are merged on a private handler thread.
 */
public class SocialContentNotificationManager implements ISDKSocialContentNotificationCenter {

    private int mUnreadCount;

    private static final int NOTIFICATION_ID = 11255811;

    private NotificationManager mNotificationManager;

    private NewsAlertManager.InformManager mInformManager;

    private boolean isMainProcessInFront;

    private Notification mNotification;

    private boolean isNotifyAlert;

    private BaseComment mComment;

    /**
     * The thread is started in the constructor and runs mNewsAlertRunnable, so notification
     * building and contact lookups happen off the thread that calls notify.
     */
    private HandlerThread mHandelrtTread = new HandlerThread("SocialContentNotify");

    private Handler mHandelr;

    public SocialContentNotificationManager()
    {
        Context context = CoreContext.getInstance().getContext();
        UserSetting userSetting = CoreContext.getInstance().getSettingManager().getUserSetting();

        mHandelrtTread.start();
        mHandelr = new Handler(mHandelrtTread.getLooper());

        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        isMainProcessInFront = NewsAlertManager.isMainProcessInFront();

        mInformManager = NewsAlertManager.getInformManager(context, userSetting);

        mNotification = new Notification();

        // In the background, the unread count resumes from user settings. In front, any leftover
        // notification is removed. isNotifyAlert starts false, so nothing is shown until
        // setMainProcessInFront(false) reads the alert setting.
        if (!isMainProcessInFront) {
            mUnreadCount = userSetting.getSocialContentNotifyUnreadCount();
        }
        else {
            clearNotification();
        }
    }

    /**
     * Returns the first contact stored for the user id, or null when there is none.
     */
    private TContact findContactByUserId(ContentResolver resolver, long userId)
    {
        ArrayList<TContact> contacts = RCSContactDataDAO.getDataByUserId(resolver,
                userId);
        if ((contacts != null) && (contacts.size() > 0))
        {
            return contacts.get(0);
        }

        return null;
    }

    /**
     * Uses an explicit launcher component when a launch class name is configured; otherwise uses
     * an implicit intent with the builder's mLaunchIntentFilter action. The "type" extra marks the
     * launch as coming from this notification.
     */
    private Intent getIntent()
    {
        Intent intent = null;

        if ((CoreContext.getInstance().mResouceMessage != null)) {

            String className = CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName;
            if ((className != null) && (className.length() > 0))
            {
                String pkgName = CoreContext.getInstance().getContext().getPackageName();
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(pkgName, className));
            }
        }

        if (null == intent)
        {
            intent = new Intent();
            intent.setAction(getBuilder().mLaunchIntentFilter);
        }

        intent.putExtra("type", "NOTIFICATION_TYPE_SOCIAL_CONTENTS");

        // NEW_TASK is needed because the activity is started from a notification rather than from
        // an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    private String getNotificationFrom()
    {
        if (CoreContext.getInstance().mResouceMessage != null) {
            return CoreContext.getInstance().mResouceMessage.getNotificationFrom();
        }

        // An empty title when no resource message is set.
        return "";
    }

    private int getNotificationIcon()
    {
        if (CoreContext.getInstance().mResouceMessage != null) {
            return CoreContext.getInstance().mResouceMessage.getNotificationIcon();
        }

        // Icon 0 when no resource message is set.
        return 0;
    }

    private PendingIntent getPendingIntent()
    {

        Intent intent = getIntent();

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(CoreContext.getInstance()
                .getContext(), 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }

    /**
     * Builds the ticker from the latest mComment. Type 2 is a comment, and a reply when to is
     * above zero. Type 3 is a like; anything else is a mention. Returns null when the sender has
     * no contact, and the notification is then posted without a ticker.
     */
    private String getTickerText() {
        StringBuilder len = new StringBuilder();

        int type = mComment.type;
        long fromId = 0L;
        long toId = 0L;
        // 2: comment, 3: praise, otherwise: mention
        if (type == 2)
        {
            fromId = ((SocialComment) mComment).from;
            toId = ((SocialComment) mComment).to;
        }
        else if (type == 3)
        {
            fromId = ((SocialPraise) mComment).userId;
        }
        else
        {
            fromId = ((SocialAt) mComment).userId;
        }

        Resources resources = CoreContext.getInstance().getContext().getResources();

        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();

        TContact contactA = findContactByUserId(resolver, fromId);
        TContact contactB = null;
        // A reply addressed to the active user leaves contactB null, so it uses the "replied to
        // you" text. The same happens when the target has no stored contact.
        if ((toId > 0L)
                && (toId != CoreContext.getInstance().mActiveUser.userId)) {
            contactB = findContactByUserId(resolver, toId);
        }

        if (contactA == null)
        {
            return null;
        }
        int commentType = mComment.type;

        if (commentType == 2)
        {
            if (toId > 0L)
            {
                if (contactB != null)
                {
                    len.append(resources.getString(
                            this.getBuilder().mResARepliedToB,
                            contactA.getDisplayName(),
                            contactB.getDisplayName()));
                }
                else
                {
                    len.append(resources
                            .getString(
                                    getBuilder().mResARepliedToYou,
                                    contactA.getDisplayName()));
                }
            }
            else
            {
                // For a top-level comment, the wording depends on whether the topic owner is the
                // active user.
                long ownerId = SocialTopicInfoDAO.getSocialTopicInfo(resolver,
                        mComment.topicId, true).userId;
                if (ownerId != CoreContext.getInstance().mActiveUser.userId)
                {
                    TContact contactOwner = findContactByUserId(resolver,
                            ownerId);
                    len.append(resources.getString(getBuilder().mResACommentedToB,
                            contactA.getDisplayName(),
                            contactOwner.getDisplayName()));
                }
                else
                {
                    len.append(resources.getString(getBuilder().mResACommentedToYou,
                            contactA.getDisplayName()));
                }
            }
        }
        else if (commentType == 3)
        {
            // Likes use the same owner check as top-level comments.
            long ownerId = SocialTopicInfoDAO.getSocialTopicInfo(resolver,
                    mComment.topicId, true).userId;
            if (ownerId != CoreContext.getInstance().mActiveUser.userId)
            {
                TContact contactOwner = findContactByUserId(resolver,
                        ownerId);
                len.append(resources.getString(getBuilder().mResALikedToB,
                        contactA.getDisplayName(),
                        contactOwner.getDisplayName()));
            }
            else
            {
                len.append(resources.getString(getBuilder().mResALikedToYou,
                        contactA.getDisplayName()));
            }

        }
        else
        {
            len.append(resources.getString(getBuilder().mResMentionedYou));
        }

        // A trailing space keeps the new ticker text from ever equalling the one already on the
        // current notification.
        if ((mNotification.tickerText != null)
                && (len.toString().equals(mNotification.tickerText.toString())))
        {
            len.append(" ");

        }
        return len.toString();
    }

    /**
     * Posts the full notification, with the unread count and the ticker, under the fixed ID. This
     * replaces the earlier one.
     */
    private void updateNotification()
    {
        String res = CoreContext.getInstance().getContext().getResources()
                .getString(getBuilder().mResSocialText, String.valueOf(mUnreadCount));

        String ticker = getTickerText();

        // Notification.Builder.build() exists from API 16; older levels use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = new Notification.Builder(
                    CoreContext.getInstance().getContext())
                    .setAutoCancel(true)
                    .setContentTitle(getNotificationFrom())
                    .setContentText(res)
                    .setContentIntent(getPendingIntent())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(getNotificationIcon())
                    .setTicker(TextUtils.isEmpty(ticker) ? null : ticker)
                    .build();
        }
        else {
            mNotification = new Notification.Builder(
                    CoreContext.getInstance().getContext())
                    .setAutoCancel(true)
                    .setContentTitle(getNotificationFrom())
                    .setContentText(res)
                    .setContentIntent(getPendingIntent())
                    .setSmallIcon(getNotificationIcon())
                    .setTicker(TextUtils.isEmpty(ticker) ? null : ticker)
                    .setWhen(System.currentTimeMillis()).getNotification();
        }

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Count-only refresh without a ticker, used when the app goes to the background. It does
     * nothing while alerts are off and cancels the notification when the count is zero or less.
     */
    private void updateNotificationContentText()
    {
        if (!this.isNotifyAlert) {
            return;
        }

        if (mUnreadCount > 0) {

            if (!isMainProcessInFront) {

                if (mUnreadCount > 0) {
                    String res = CoreContext.getInstance().getContext()
                            .getResources()
                            .getString(getBuilder().mResSocialText, String.valueOf(mUnreadCount));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mNotification = new Notification.Builder(
                                CoreContext.getInstance().getContext())
                                .setAutoCancel(true)
                                .setContentTitle(getNotificationFrom())
                                .setContentText(res)
                                .setContentIntent(getPendingIntent())
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(getNotificationIcon()).build();
                    }
                    else {
                        mNotification = new Notification.Builder(
                                CoreContext.getInstance().getContext())
                                .setAutoCancel(true)
                                .setContentTitle(getNotificationFrom())
                                .setContentText(res)
                                .setContentIntent(getPendingIntent())
                                .setSmallIcon(getNotificationIcon())
                                .setWhen(System.currentTimeMillis())
                                .getNotification();
                    }

                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                }
                else {
                    clearNotification();
                }
            }
        }
        else {
            clearNotification();
        }
    }

    @Override
    public void clearNotification()
    {
        // A failure to cancel is printed and not passed to the caller.
        try {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setContext(ISDKNotificationContext context)
    {
    }

    public SocialNotificationBuilder getBuilder()
    {
        return CoreContext.getInstance().mResouceSocial.getBuilder();
    }

    /**
     * Synchronized so the count and the last comment change together. Calls are ignored while the
     * main process is in front or when comment is null. Each call pushes the runnable back to 600
     * ms after itself. Example: three comments 200 ms apart give one notification with count 3 and
     * the last comment's ticker.
     */
    @Override
    public synchronized void notify(BaseComment comment) {
        if ((!isMainProcessInFront) && (comment != null))
        {
            this.mUnreadCount++;
            this.mComment = comment;

            mHandelr.removeCallbacks(mNewsAlertRunnable);
            mHandelr.postDelayed(mNewsAlertRunnable, 600);
        }
    }

    private Runnable mNewsAlertRunnable = new Runnable() {
        @Override
        public void run() {
            // isNotifyAlert is read when the runnable runs, so the count still grows while alerts
            // are off but nothing is shown.
            if (isNotifyAlert) {
                updateNotification();
                mInformManager.inform();
            }
        }
    };

    @Override
    public void setTokenParam(Bundle args)
    {
    }

    /**
     * Reloads the alert settings, then forces shake and sound on.
     */
    @Override
    public void reloadMsgSetting()
    {
        mInformManager.reloadSetting();
        mInformManager.setShakeOpened(true);
        mInformManager.setSoundOpened(true);
    }

    @Override
    public void setMainProcessInFront(boolean value)
    {
        // Clears only on a background-to-front change.
        if ((!isMainProcessInFront) && (value)) {
            clearNotification();
        }
        isMainProcessInFront = value;
        if (!isMainProcessInFront) {
            // Alerts are off whenever social is disabled, whatever the user setting says.
            if (SDKProfile.inst().isSocialEnabled()) {
                isNotifyAlert = CoreContext.getInstance().getSettingManager()
                        .getUserSetting().isSocialContentNotifyAlert();
            }
            else {
                isNotifyAlert = false;
            }
            // Resumes the stored unread count before refreshing the text.
            mUnreadCount = CoreContext.getInstance().getSettingManager()
                    .getUserSetting().getSocialContentNotifyUnreadCount();
            mInformManager.reloadSetting();
            mInformManager.setShakeOpened(true);
            mInformManager.setSoundOpened(true);

            updateNotificationContentText();
        }
    }

    @Override
    public String getToken()
    {
        return "SocialContentNotificationManager";
    }

}
