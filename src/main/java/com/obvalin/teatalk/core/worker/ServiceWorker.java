/*
 * Acts as both the service broker and its own listener, relaying each result to the main side
 * through CoreService.sendToMain. Callbacks tied to a user setting write to the settings held by
 * CoreContext before notifying. Message preview, last-seen and social alerts are written only on
 * success, the free SMS quota in both cases, and DND only from onSetDndOk. Invite and sign-key
 * callbacks only notify.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.ServiceBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalkavsdk.service.CoreService;

public class ServiceWorker extends ServiceBroker implements ServiceBroker.ServiceBrokerListener {

    public ServiceWorker() {
        // Binds this broker to the shared CinClient with itself as listener.
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onGetFreeSmsQuotaResult(boolean success, long dayQuota, long monthQuota, CinTransaction tran) {
        Bundle kInfo = new Bundle();

        if (success) {
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setFreeSMSDayQuota(dayQuota);
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setFreeSMSMonthQuota(monthQuota);
            // The day quota goes under "KEY" and the month quota under "index". For example, 5 and
            // 100 give KEY=5 and index=100.
            kInfo.putLong("KEY", dayQuota);
            kInfo.putLong("index", monthQuota);
        } else {
            // On failure both quotas are stored as -1 and the Bundle stays empty, so only the
            // result type tells the receiver that the request failed.
            CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSDayQuota(-1);
            CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSMonthQuota(-1);
        }

        CoreService.sendToMain("NOTIFY_FREE_SMS_QUOTA",
                Const.NOTIFY_TYPE.getResultType(success), kInfo);
    }

    @Override
    public void onGetSignKeyResult(boolean success, String signkey, CinTransaction tran) {

        Bundle kInfo = new Bundle();
        // The sign key is sent whether or not success is true.
        kInfo.putString("SIGNKEY", signkey);
        CoreService.sendToMain("NOTIFY_INVITE_BY_SIGNKEY",
                Const.NOTIFY_TYPE.getResultType(success), kInfo);
    }

    @Override
    public void onInviteByEmailResult(boolean success, String key, CinTransaction tran) {

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        CoreService.sendToMain("NOTIFY_INVITE_BY_EMAIL",
                Const.NOTIFY_TYPE.getResultType(success), kInfo);
    }

    @Override
    public void onInviteBySMSResult(boolean success, String key, CinTransaction tran) {

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        CoreService.sendToMain("NOTIFY_INVITE_BY_SMS",
                Const.NOTIFY_TYPE.getResultType(success), kInfo);
    }

    @Override
    public void onMessagePreviewResult(boolean success, boolean preview, CinTransaction tran) {
        // The stored preference changes only on success; the notification carries the success flag
        // either way.
        if (success) {
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setMessagePreview(preview);
        }
        CoreService.sendToMain("NOTIFY_SET_MESSAGE_PREVIEW", success);
    }

    @Override
    public void onSetDndFailed(String key, CinTransaction tran) {
        CoreService.sendToMain("NOTIFY_SET_DND_RESULT", false);
    }

    @Override
    public void onSetDndOk(long start, long interval) {
        // Start and interval are saved before reporting true. onSetDndFailed leaves the stored
        // values untouched.
        CoreContext.getInstance().getSettingManager().getUserSetting().setDNDStart(start);
        CoreContext.getInstance().getSettingManager().getUserSetting().setDNDInterval(interval);
        CoreService.sendToMain("NOTIFY_SET_DND_RESULT", true);
    }

    @Override
    public void onSetLastSeenResult(boolean success, boolean visible, CinTransaction tran) {
        if (success) {
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setLastSeenVisiable(visible);
        }
        CoreService.sendToMain("NOTIFY_SET_LAST_SEEN_VISIABLE", success);
    }

    @Override
    public void onSetReceiveContentResult(boolean success, boolean yes, CinTransaction tran) {
        if (success) {
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setSocialContentNotifyAlert(yes);
        }
        CoreService.sendToMain("NOTIFY_SET_SOCIAL_CONTENT_NOTIFY", success);
    }

    @Override
    public void onSetReceiveFriendResult(boolean success, boolean yes, CinTransaction tran) {
        if (success) {
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setSocialContactNotifyAlert(yes);
        }
        CoreService.sendToMain("NOTIFY_SET_SOCIAL_CONTACT_NOTIFY", success);
    }

}
