/*
 * Callback contract a CinClient user implements to receive client-level notifications. CinClient
 * passes the implementation set through setClientEvent into the CinRequestReceiveHandler of each
 * socket it creates. Every method returns void, so an implementation sends nothing back through
 * these calls. All methods are abstract, so each implementation must provide every one of them,
 * and adding a method here breaks existing implementers.
 */
package com.dalnetix.cinclient;

import com.dalnetix.cinclient.entity.ConfUserInfoEntity;
import com.dalnetix.cinclient.entity.PublicPPMessageEntity;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CinClient客户端事件处理器。
 */
public abstract interface CinClientEvent
{
    void blacklistChanged(boolean ckick, long srcUserid, boolean hasmore, long timestamp, String extra, String num);

    void forceUpdate(String path, String desc);

    void getInfoFromServer(long maxTransId, int maxType, int maxConfId, long maxContactId, long timestamp, long count);

    void getSettingFromServer(long version, long platform, long timestamp, long count);

    void logoff(String reason);

    void needToRegister(String verifyTime);

    void onAnnounceChanged(long groupId, long announceId, String content, long createid, int type, String createByName,
                           String modifyByName);

    void onClientStatusChanged(long userid, boolean visiable, long destClientId);

    void onConf200Notify(long userid, long confid, String roomId, String roomUrl);

    /**
     * The parameter is declared as ArrayList, so a caller holding a plain List must convert it
     * before calling.
     */
    void onConfAttendeeAddOrDeleteNotify(long type, long confid, long srcUserid, ArrayList<ConfUserInfoEntity> users);

    void onConfBye(long confid, long srcClientId, String reason);

    void onConfDeleteNotify(long confid, long srcUserid, String reason);

    /**
     * The collections here are typed as List, while other callbacks in this interface demand
     * ArrayList or HashMap. An override must match each declared type exactly.
     */
    void onContactListChanged(long type, List<Long> originalContactIds, List<CinMessage> cinMessages,
                              List<Long> changedContactIds);

    void onContactListNotify(ArrayList<Long> cids, ArrayList<String> names, ArrayList<String> numbers);

    void onDNDSettingChanged(boolean donotdisturb, long timeout, long minsleft);

    void onDismissNotify(long groupId, long createId);

    void onEntryNotify(long groupId, String encryptflag, long userid);

    /**
     * CinBody elements arrive as one ArrayList of raw message bodies; decoding them is left to the
     * implementation.
     */
    void onFavoriteContactChanged(long max, ArrayList<CinBody> cinBodies);

    /**
     * The content array is passed by reference, so the caller and the implementation share the
     * same bytes.
     */
    void onFavoriteMsgChanged(boolean iscollect, long collectid, long collecttime, byte[] content);

    void onFreeSmsQuotaChange(long newQuota, long currentUsed);

    void onGetUserIdNotify();

    /**
     * HashMap<Long, String> is the declared type, so keys are boxed Long values; a lookup with an
     * int key such as get(5) finds nothing, while get(5L) matches.
     */
    void onGroupBuddyLeave(long crt_timestamp, long groupId, long userId, String mobilephone,
                           HashMap<Long, String> leavemembers);

    void onGroupBuddyUpdate(long crt_timestamp, long groupId, long userId, String reason,
                            HashMap<Long, String> muserInfo, boolean isInvite);

    void onGroupCreaterChangedNotify(long groupId, long srcUserId, long newcreator, long ownerType);

    void onGroupInfoChanged(long groupId, long ownerId, String ownerName, long subscribeFee, int changeItemFlag,
                            String newGroupName, String newGroupDes);

    void onGroupJoined(long ownerid, long targetid, String bname, int buddycounts, String buddyinfo);

    void onGroupJoinedSyncNotify(long orgId);

    void onGroupSetChanged(long X, int Y);

    void onLogonFailed();

    /**
     * pubkey is an array reference, so changes an implementation makes to it are visible to any
     * other holder of the same array.
     */
    void onLogonOK(int status, byte[] pubkey, long groupId, long authToken, long timeStamp, String configInfo);

    void onMessagePreviewChanged(boolean preview);

    void onNoJoinedNotify(long groupId, long createId, String number);

    void onOrganizeBuddyLeave(int type, long crt_timestamp, long organizeId, long srcUserId, String number,
                              HashMap<Long, String> muserInfo);

    void onOrganizeBuddyUpdate(long rand, long targetid, long srcUserid, String muserInfoStr,
                               HashMap<Long, String> muserInfo, int type);

    void onOrganizeCreaterChangedNotify(long type, long originalUserid, long userId, long targetid);

    void onOrganizeInfoChanged(long organizeId, long userId, String organizename, long buddycounts, int type,
                               String extra);

    void onOrganizeJoined(long organizeId, long buddycounts, String organizename, int type, String extra);

    void onOrganizeJoinedSyncNotify(long organizeId, long type);

    void onOrganizeSetChanged(long settings, int type);

    void onPCCancelUploadContactNotify();

    void onPCOfflineUploadContactNotify();

    void onPCUploadContactNotify();

    void onPhoneBookChanged(long isEmpty, long memberCount);

    /**
     * money arrives as raw bytes, and redirectList must be an ArrayList of PublicPPMessageEntity.
     */
    void onPublicReceiveMsgNotify(long typ, long fromMblNum, byte[] money, long resttime, ArrayList<PublicPPMessageEntity> redirectList);

    void onPublicSetFocus(long org, boolean follow);

    void onRejectNotify(long createId, long groupId, long number, long max);

    void onSetLastSeenChanged(boolean receiveOffline);

    void onSetReceiveContentChanged(boolean receiveContent);

    void onSetReceiveFriendChanged(boolean receiveFriend);

    void onUndoMessage(long transId, long clientId, long destClient);

    void onUserDefinedNotify(long transId, long clientId, String jsonData);

    /**
     * Java's byte is signed, so a status sent as 200 arrives as -56; use pcStatus & 0xFF to read
     * it in the 0 to 255 range.
     */
    void onUserStatusChanged(long userId, byte pcStatus);

    void onVOIP200Notify(String callId, String roomId, String roomUrl);

    void onVoipBye(String callId, String reason);

    void reverseContactChanged(long destClientId, long cid, String pimId, String changeAction);

    void selfAvatarChanged(String serverAvatar, byte[] localAvatar);

    /**
     * Overloaded with the next method, differing only in the last parameter, byte versus int. A
     * call passing an int literal or int variable resolves to the int version; this one needs a
     * byte-typed argument such as (byte) 1.
     */
    void upDataAdminNotify(long groupId, long userId, long userID, byte toAdmin);

    void upDataAdminNotify(long groupId, long userId, long srcUser, int type);
}
