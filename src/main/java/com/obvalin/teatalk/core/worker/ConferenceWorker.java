/*
 * Receives the results of conference and VoIP requests sent through ConferenceBroker and forwards
 * them to the main side with CoreService.sendToMain, keyed by a NOTIFY_ name and a code. Every
 * success callback that notifies uses 1048579, and every failure uses 1048580. Details travel in a
 * Bundle under keys such as "from", "to", "content" and "conf_info". The kick, mute and lock
 * callbacks only log. The constructor registers this object as its own listener on CoreContext's
 * client, so results of requests sent through sendMessage come back here.
 */
package com.obvalin.teatalk.core.worker;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.ConferenceBroker;
import com.dalnetix.cinclient.entity.ConfInfoEntity;
import com.dalnetix.cinclient.entity.ConfUserInfoEntity;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;

public class ConferenceWorker extends ConferenceBroker implements ConferenceBroker.ConferenceBrokerListener {

    private static final String TAG = "ConferenceWorker";

    /**
     * Reads CoreContext's mCinClient once, so it must be set before a worker is created.
     */
    public ConferenceWorker() {
        init(CoreContext.getInstance().mCinClient, this);
    }



    @Override
    public void onAttendeeAppendFailed(CinTransaction transaction, String reason) {
        AppLogger.log(TAG, TAG + "--onAttendeeAppendFailed");
        Bundle bundle = new Bundle();
        // The failure reason travels under "content"; on success no bundle is sent.
        bundle.putString("content", reason);
        CoreService.sendToMain("NOTIFY_ATTENDEE_APPEND",
                1048580, bundle);
    }

    @Override
    public void onAttendeeAppendOk(CinTransaction transaction) {
        AppLogger.log(TAG, TAG + "--onAttendeeAppendOk");
        CoreService.sendToMain("NOTIFY_ATTENDEE_APPEND",
                1048579, null);
    }

    @Override
    public void onAttendeeKickFailed(CinTransaction transaction, String reason) {
        // Kick results are only logged; the main side gets no notification.
        AppLogger.log(TAG, TAG + "--onAttendeeKickFailed");
    }

    @Override
    public void onAttendeeKickOk(CinTransaction transaction) {
        AppLogger.log(TAG, TAG + "--onAttendeeKickOk");
    }

    @Override
    public void onAttendeeMuteFailed(CinTransaction transaction, String reason) {
        // Mute results are only logged.
        AppLogger.log(TAG, TAG + "--onAttendeeMuteFailed");
    }

    @Override
    public void onAttendeeMuteOk(CinTransaction transaction) {
        AppLogger.log(TAG, TAG + "--onAttendeeMuteOk");
    }

    @Override
    public void onConfCloseAndDeleteFailed(CinTransaction transaction, String reason) {
        AppLogger.log(TAG, TAG + "--onConfCloseAndDeleteFailed");
        Bundle bundle = new Bundle();
        bundle.putString("content", reason);
        CoreService.sendToMain("NOTIFY_CONF_CLOSE_AND_DELETE",
                1048580, bundle);
    }

    @Override
    public void onConfCloseAndDeleteOk(CinTransaction transaction) {
        AppLogger.log(TAG, TAG + "--onConfCloseAndDeleteOk");
        CoreService.sendToMain("NOTIFY_CONF_CLOSE_AND_DELETE",
                1048579, null);
    }

    @Override
    public void onConfCloseAndNotDeleteFailed(CinTransaction transaction, long confId, long convId) {
        AppLogger.log(TAG, TAG + "--onConfCloseAndNotDeleteFailed");
        Bundle bundle = new Bundle();
        // In the close and enter notifications, "from" holds the conference id and "to" holds the
        // conversation id. The VoIP notifications use "to" for the call id instead.
        bundle.putLong("from", confId);
        bundle.putLong("to", convId);
        CoreService.sendToMain("NOTIFY_CONF_CLOSE_AND_NOT_DELETE",
                1048580, bundle);
    }

    @Override
    public void onConfCloseAndNotDeleteOk(CinTransaction transaction, long confId, long convId) {
        AppLogger.log(TAG, TAG + "--onConfCloseAndNotDeleteOk");
        Bundle bundle = new Bundle();
        bundle.putLong("from", confId);
        bundle.putLong("to", convId);
        CoreService.sendToMain("NOTIFY_CONF_CLOSE_AND_NOT_DELETE",
                1048579, bundle);
    }

    @Override
    public void onConfLockFailed(CinTransaction transaction, String reason) {
        // Lock results are only logged.
        AppLogger.log(TAG, TAG + "--onConfLockFailed");
    }

    @Override
    public void onConfLockOk(CinTransaction transaction) {
        AppLogger.log(TAG, TAG + "--onConfLockOk");
    }

    @Override
    public void onConfShowFailed(CinTransaction transaction, String reason) {
        AppLogger.log(TAG, TAG + "--onConfShowFailed");
        // header 18 of the request carries the conference id
        long confId = transaction.request().getHeader((byte) 18).getInt64();
        // Only mConfId is filled, so the receiver gets an entity whose other fields keep their
        // defaults, and the reason goes under "content".
        ConfInfoEntity info = new ConfInfoEntity();
        info.mConfId = confId;
        Bundle bundle = new Bundle();
        bundle.putString("content", reason);
        bundle.putSerializable("conf_info", info);
        CoreService.sendToMain("NOTIFY_CONF_SHOW",
                1048580, bundle);
    }

    @Override
    public void onConfShowOk(CinTransaction transaction, ConfInfoEntity info, ArrayList<ConfUserInfoEntity> userInfoList) {
        AppLogger.log(TAG, TAG + "--onConfShowOk");
        Bundle bundle = new Bundle();
        bundle.putSerializable("conf_info", info);
        // The user list is stored as an ArrayList, which is Serializable, so it fits in the
        // bundle.
        bundle.putSerializable("conf_user_list", userInfoList);
        CoreService.sendToMain("NOTIFY_CONF_SHOW",
                1048579, bundle);
    }

    @Override
    public void onCreateConfFailed(CinTransaction transaction) {
        AppLogger.log(TAG, TAG + "--onCreateConfFailed");
        // A failed create sends no bundle, so the receiver gets neither a reason nor an id.
        CoreService.sendToMain("NOTIFY_CREATE_CONF",
                1048580, null);
    }

    @Override
    public void onCreateConfOk(CinTransaction transaction, long confId, String confMessage) {
        AppLogger.log(TAG, TAG + "--onCreateConfOk" + "--confId is " + confId);
        Bundle bundle = new Bundle();
        // Here "KEY" carries the new conference id and "MOBILE_PHONE" carries confMessage.
        bundle.putLong("KEY", confId);
        bundle.putString("MOBILE_PHONE", confMessage);
        CoreService.sendToMain("NOTIFY_CREATE_CONF",
                1048579, bundle);
    }

    @Override
    public void onEnterConfFailed(CinTransaction transaction, long confId, long convId) {
        AppLogger.log(TAG, TAG + "--onEnterConfFailed");
        Bundle bundle = new Bundle();
        bundle.putLong("from", confId);
        bundle.putLong("to", convId);
        CoreService.sendToMain("NOTIFY_ENTER_CONF",
                1048580, bundle);
    }

    @Override
    public void onEnterConfOk(CinTransaction transaction, long confId, long convId, String confInfo) {
        AppLogger.log(TAG, TAG + "--onEnterConfOk");
        Bundle bundle = new Bundle();
        bundle.putLong("from", confId);
        bundle.putLong("to", convId);
        // confInfo is passed on as a plain string under "content".
        bundle.putString("content", confInfo);
        CoreService.sendToMain("NOTIFY_ENTER_CONF",
                1048579, bundle);

    }

    @Override
    public void onVoipByeFailed(CinTransaction transaction, String callId) {
        // Neither VoIP bye callback logs; both send the call id under "to".
        Bundle bundle = new Bundle();
        bundle.putString("to", callId);
        CoreService.sendToMain("NOTIFY_VOIP_SELF_BYE",
                1048580, bundle);
    }

    @Override
    public void onVoipByeOk(CinTransaction transaction, String callId) {
        Bundle bundle = new Bundle();
        bundle.putString("to", callId);
        CoreService.sendToMain("NOTIFY_VOIP_SELF_BYE",
                1048579, bundle);
    }

    @Override
    public void onVoipCallOk(CinTransaction transaction, long confId, String callId, String uri) {
        Bundle bundle = new Bundle();
        bundle.putLong("from", confId);
        bundle.putString("to", callId);
        // The call uri travels under "content", next to the conference and call ids.
        bundle.putString("content", uri);
        CoreService.sendToMain("NOTIFY_VOIP_REQUEST",
                1048579, bundle);
    }

    @Override
    public void onVoipCallOkFailed(CinTransaction transaction, long confId, String callId) {
        Bundle bundle = new Bundle();
        bundle.putLong("from", confId);
        bundle.putString("to", callId);
        CoreService.sendToMain("NOTIFY_VOIP_REQUEST",
                1048580, bundle);
    }

    public void sendMessage(CinMessage message) {
        // A message that is not a CinRequest fails this cast with a ClassCastException. Replies
        // come back through the callbacks above.
        sendRequest((CinRequest) message);
    }
}
