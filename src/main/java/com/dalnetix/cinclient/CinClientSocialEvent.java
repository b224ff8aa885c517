package com.dalnetix.cinclient;

import com.dalnetix.cintransaction.cinmessage.CinBody;

import java.util.ArrayList;

/**
 * Pushes of the social (friends and topics) service.
 */
public interface CinClientSocialEvent
{
    void onAddFriendReceived(long requesterUserId, String requesterRcsName, String requestMessage, long requestTime,
                             String requesterMobileNo, String requesterRcsAvatarId);

    void onApproveAddFriendReceived(long requesterUserId, String requesterRcsName, long approveTime);

    void onAttentiveReceived(int ownerType, long topicId, long commentId, ArrayList<CinBody> bodies);

    void onNewTopicReceived(long authorUserId, long topicId, String thumbnailId);

    void onDeleteFriendReceived(long userId);

    void onDeleteTopicReceived(long topicId);
}
