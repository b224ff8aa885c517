package com.dalnetix.cinclient;

import java.util.HashMap;
import java.util.List;

/**
 * Pushes of the real-time media (audio/video session) service.
 */
public interface CinClientRtmEvent
{
    void onInvitedUsers(String key, long userId, List<Long> invitedIds);

    void onUserEnter(String key, long userId, long call_av_type);

    void onKickMenber(String key, long userId, long kickType);

    void onInvited(String key, long userId, String userName, String phoneNumber, long iconId, long call_av_type,
                   boolean authed, long version, String address, int peer_user_status);

    void onWaitedSession(String key, long account_type, String name, String head_url, long agent_id,
                         String rich_media, long unread_msg_count, long is_diff_token, long is_EMM_back);

    void onSpeakPermissionChanged(String key, HashMap<Long, Boolean> idList);

    void onDeleteSession(String key, long reason);

    void onSwitchDevice(String key, long userId, boolean isLand);

    void onSwitchNegotiationResp(String key, long userId, boolean isSwitch, boolean isAgree);

    void onSwitchNegotiation(String key, long userId, boolean isSwitch);

    void onPeerBusy(String key, long userId, int reason);

    void onUserOnShow(String key, long userId, boolean show);

    void onKeepOrReturnSession(String key, long userId, boolean isKeep);

    void onSentPackageCount(String sessionKey, long userId, long sendPackageCount);
}
