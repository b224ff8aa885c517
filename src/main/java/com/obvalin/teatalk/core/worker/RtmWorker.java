/*
 * Acts as both the RTM broker and its own listener. The constructor binds it to the shared
 * CinClient, and sendMessage pushes requests through the broker. Most session callbacks pack their
 * data into a Bundle, with the session key under "KEY", and post it to the main side with
 * CoreService.sendToMain and a numeric code. The six callbacks for video quality, on-show, device
 * switch, the two negotiation switches and quit do nothing.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.RtmBroker;
import com.dalnetix.cinclient.entity.RtmUserInfo;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RtmWorker extends RtmBroker implements RtmBroker.RtmListener {

    public static final String TAG = "RtmWorker";

    public RtmWorker() {
        // init registers this object as its own listener, so results of requests sent through
        // sendMessage come back to the methods below.
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onCreateSessionFailed() {
        int wparam = 1048580;
        // Failure posts no Bundle, so the receiver gets no session key.
        CoreService.sendToMain("NOTIFY_AV_CREATE_SESSION", wparam, null);
    }

    @Override
    public void onCreateSessionOK(String key, String address) {

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        kInfo.putString("address", address);
        CoreService.sendToMain("NOTIFY_AV_CREATE_SESSION", 1048579, kInfo);
    }

    @Override
    public void onEnterSessionResult(boolean result, String key) {
        AppLogger.log(TAG, "RTM -> " + TAG + " >> onEnterSessionResult > key = " + key + " result = " + result);
        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        // The flag picks between the same two codes the create-session callbacks use: 1048579 when
        // true, 1048580 when false.
        CoreService.sendToMain("NOTIFY_SDK_ENTER_SESSION_RESULT", result ? 1048579
                : 1048580, kInfo);

    }

    @Override
    public void onGetSessionInfoFailed(String key) {
        int wparam = 1048580;

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        CoreService.sendToMain("NOTIFY_AV_GET_SESSION_INFO", wparam, kInfo);
    }

    @Override
    public void onGetStatusOk(String key, List<RtmUserInfo> contacts, String address, long groupId) {
        int wparam = 1048577;

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        kInfo.putString("address", address);
        // Copied into an ArrayList because putSerializable needs a Serializable value and a List
        // is not guaranteed to be one. A null contacts list throws here.
        kInfo.putSerializable("INVITED_IDS", new ArrayList<RtmUserInfo>(contacts));
        kInfo.putLong("group_id", groupId);
        CoreService.sendToMain("NOTIFY_AV_GET_SESSION_INFO", wparam, kInfo);
    }

    @Override
    public void onInviteFailed(String key, boolean isBlackContact, ArrayList<Long> fnos) {
        int wparam = 1048580;

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        kInfo.putBoolean("is_blackcontact", isBlackContact);
        kInfo.putSerializable("INVITED_IDS", fnos);
        CoreService.sendToMain("NOTIFY_AV_INVITE_USER", wparam, kInfo);
    }

    @Override
    public void onInviteOk(String key, ArrayList<Long> fnos) {
        int wparam = 1048579;

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        kInfo.putSerializable("INVITED_IDS", fnos);
        CoreService.sendToMain("NOTIFY_AV_INVITE_USER", wparam, kInfo);
    }

    @Override
    public void onKeepOrReturnResult(boolean result, String key, boolean keepOrReturn) {
        // The code is 1048577 whatever result is. Only the key and IS_KEEP_SESSION reach the
        // receiver.
        int wparam = 1048577;

        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        kInfo.putBoolean("IS_KEEP_SESSION", keepOrReturn);
        CoreService.sendToMain("NOTIFY_AV_KEEP_RESTORE_SESSION", wparam, kInfo);
    }

    @Override
    public void onSentPackagecountResult(boolean success, final String key) {
        Bundle kInfo = new Bundle();
        kInfo.putString("KEY", key);
        if (success) {
            CoreService.sendToMain("NOTIFY_AV_SEND_PACKAGE_COUNT_RESULT", 1048579,
                    kInfo);
        } else {
            CoreService.sendToMain("NOTIFY_AV_SEND_PACKAGE_COUNT_RESULT", 1048580,
                    kInfo);
        }

    }

    @Override
    public void onSettingVideoQualityResult(final boolean result) {

    }

    @Override
    public void onOnShowApplyResult(boolean result, String sessionKey, boolean onShow) {

    }

    @Override
    public void onSwitchDeviceResult(boolean result, String sessionKey, boolean enable) {

    }

    @Override
    public void onSwitchNeogtiationRespResult(boolean result, String sessionKey, boolean enable) {
    }

    @Override
    public void onSwitchNeogotiationResult(boolean result, String sessionKey, boolean enable) {
    }

    @Override
    public void onQuitSessionResult(boolean result, String key) {
    }

    public void sendMessage(CinMessage msg) {
        // msg must actually be a CinRequest, otherwise the cast throws ClassCastException.
        sendRequest((CinRequest) msg);
    }
}
