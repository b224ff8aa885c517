/*
 * Turns call-session callbacks from the CinClient library into messages for the main side. Each
 * callback packs its arguments into a Bundle under string keys and passes it to
 * CoreService.sendToMain, together with a notification name and an integer code. onSwitchDevice
 * and onUserOnShow forward nothing. onInvited is the only handler that branches: if the client UI
 * process is running it sends a message, and otherwise it starts an activity from getVOIPIntent
 * with the same Bundle as extras. The class keeps no state apart from the TAG constant.
 */
package com.obvalin.teatalk.core.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.CinClientRtmEvent;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CinClientRtmEventImpl implements CinClientRtmEvent {

    public final static String TAG = CinClientRtmEventImpl.class.getSimpleName();

    @Override
    public void onInvitedUsers(String key, long userId, List<Long> invitedIds) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("user_id", userId);
        // putSerializable needs a Serializable value, and the List interface does not guarantee
        // one, so the ids are copied into an ArrayList first; a null invitedIds would throw a
        // NullPointerException inside the ArrayList constructor.
        bundle.putSerializable("INVITED_IDS", new ArrayList<Long>(invitedIds));
        CoreService.sendToMain("NOTIFY_AV_All_INVITE_USER", 1048576, bundle);
    }

    @Override
    public void onUserEnter(String key, long userId, long call_av_type) {
        AppLogger.debug(TAG, "RTM -> " + TAG + " >> onUserEnter > key = " + key + " userId = " + userId);
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        // The call type is stored under the "VERSION" key, so receivers of NOTIFY_AV_USER_ENTER
        // must read it from there.
        bundle.putLong("VERSION", call_av_type);
        bundle.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_AV_USER_ENTER", 1048579, bundle);
    }


    @Override
    public void onKickMenber(String key, long userId, long kickType) {
        AppLogger.info("CinClientRtmEventImpl","onKickMenber");
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("user_id", userId);
        // The kick type goes under "content", and the notification name is the same one used for a
        // user leaving.
        bundle.putLong("content", kickType);
        CoreService.sendToMain("NOTIFY_AV_USER_QUIT", 1048578, bundle);
    }

    @Override
    public void onInvited(String key, long userId, String userName, String phoneNumber, long iconId, long call_av_type,
                          boolean authed, long version, String address, int peer_user_status) {

        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putString("address", address);
        bundle.putString("KEY", key);
        bundle.putBoolean("IS_MULTIPLAYER", authed);
        bundle.putLong("IS_AUDIO", call_av_type);
        bundle.putLong("VERSION", version);
        bundle.putString("MOBILE_PHONE", userName);
        bundle.putString("USER_NAME",phoneNumber);
        bundle.putInt("call_av_type", peer_user_status);

        // The process check chooses how the invite is delivered. While the client UI process named
        // by the dispatcher is alive, the invite goes out as an in-process message. When that
        // process is not running, the UI has to be launched, so the same Bundle travels as Intent
        // extras for the started activity to read.
        if (ProcessUtils.isProcessRunning(
                CoreContext.getInstance().getContext(),
                CoreContext.getInstance().mCoreDispatcher.getClientProcessName())) {
            Trace.T("ui process exist");
            CoreService.sendToMain("NOTIFY_AV_SESSION_INVITED", 1048576, bundle);
        } else {
            Trace.T("invoke ui process");
            Intent intent = getVOIPIntent();
            intent.putExtras(bundle);
            // This call depends on the FLAG_ACTIVITY_NEW_TASK flag that getVOIPIntent sets,
            // because the context used here is not known to be an Activity.
            CoreContext.getInstance().getContext().startActivity(intent);
        }
    }

    /**
     * Builds the intent that launches the call UI. If the configured launch intent filter is
     * non-empty it is used as the action; otherwise the configured class name is resolved with
     * Class.forName. If that lookup throws, the stack trace is printed and the intent is still
     * returned, carrying only the extra and the flags set below.
     */
    public Intent getVOIPIntent() {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchIntentFilter )) {
            intent.setAction(CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchIntentFilter);
        } else {
            String classname = CoreContext.getInstance().mResouceMessage.mBuilder.mLaunchClassName;
            Trace.T(classname);
            try {
                intent.setClass(CoreContext.getInstance().getContext(), Class.forName(classname));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The extra type=NOTIFICATION_TYPE_VOIP marks this launch so the receiving activity can
        // recognise it from its extras.
        intent.putExtra("type",
                "NOTIFICATION_TYPE_VOIP");
        // Android requires NEW_TASK when startActivity is called from a context that is not an
        // Activity. RESET_TASK_IF_NEEDED resets an existing task when it is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    /**
     * Maps all nine arguments onto general-purpose keys, for example account_type becomes "from",
     * agent_id becomes "to", unread_msg_count becomes "index" and is_EMM_back becomes "status".
     * The receiver must use this exact mapping.
     */
    @Override
    public void onWaitedSession(String key, long account_type, String name, String head_url, long agent_id,
                                String rich_media, long unread_msg_count, long is_diff_token, long is_EMM_back) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("from", account_type);
        bundle.putString("name", name);
        bundle.putString("MOBILE_PHONE", head_url);
        bundle.putLong("to", agent_id);
        bundle.putString("token", rich_media);
        bundle.putLong("index", unread_msg_count);
        bundle.putLong("type", is_diff_token);
        bundle.putLong("status", is_EMM_back);

        CoreService.sendToMain("NOTIFY_WAITED_SESSION", 1048579, bundle);
    }

    @Override
    public void onSpeakPermissionChanged(String key, HashMap<Long, Boolean> idList) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        // HashMap is Serializable, so the map is put in directly without a copy step like the one
        // in onInvitedUsers.
        bundle.putSerializable("id_list", idList);
        CoreService.sendToMain("NOTIFY_SPEAK_PERMISSION_CHANGED", 1048579, bundle);
    }

    @Override
    public void onDeleteSession(String key, long reason) {
    	AppLogger.info("CinClientRtmEventImpl","onDeleteSession--"+key);
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        // The reason code travels under the "user_id" key.
        bundle.putLong("user_id", reason);
        CoreService.sendToMain("NOTIFY_AV_DELETE_SESSION", 1048579, bundle);
    }

    /**
     * The callback is accepted, but it sends no message.
     */
    @Override
    public void onSwitchDevice(String key, long userId, boolean isLand) {
    }

    @Override
    public void onSwitchNegotiationResp(String key, long userId, boolean isSwitch, boolean isAgree) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("user_id", userId);
        bundle.putBoolean("IS_AGREE", isAgree);
        // isSwitch is stored as IS_SWITCH_TO_AUDIO. This reply uses a different integer code from
        // the request notification in onSwitchNegotiation.
        bundle.putBoolean("IS_SWITCH_TO_AUDIO", isSwitch);
        CoreService.sendToMain("NOTIFY_AV_AUDIO_VIDEO_SWITCH_RESULT", 1048583, bundle);
    }

    @Override
    public void onSwitchNegotiation(String key, long userId, boolean isSwitch) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("user_id", userId);
        bundle.putBoolean("IS_SWITCH_TO_AUDIO", isSwitch);
        CoreService.sendToMain("NOTIFY_AV_AUDIO_VIDEO_SWITCH", 1048579, bundle);
    }

    @Override
    public void onPeerBusy(String key, long userId, int reason) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("user_id", userId);
        // The reason is an int, so it is stored with putInt and must be read back with getInt
        // rather than getLong.
        bundle.putInt("status", reason);
        CoreService.sendToMain("NOTIFY_AV_INVITEE_BUSY", 1048579, bundle);
    }

    @Override
    public void onUserOnShow(String key, long userId, boolean show) {
    }

    @Override
    public void onKeepOrReturnSession(String key, long userId, boolean isKeep) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", key);
        bundle.putLong("user_id", userId);
        bundle.putBoolean("IS_KEEP_SESSION", isKeep);
        CoreService.sendToMain("NOTIFY_AV_KEEP_RESTORE_SESSION", 1048579, bundle);
    }

    @Override
    public void onSentPackageCount(String sessionKey, long userId, long sendPackageCount) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY", sessionKey);
        bundle.putLong("user_id", userId);
        // The sent-package count is carried under the "index" key.
        bundle.putLong("index", sendPackageCount);
        CoreService.sendToMain("NOTIFY_AV_SENT_PACKAGE_COUNT", 1048579, bundle);
    }

}
