/*
 * Handles social-feed callbacks from the CinClient library: friend requests, approvals and
 * deletions, new and deleted topics, and at-mentions, comments and praises on topics. Each handler
 * first writes the result to local content-provider tables through the DAO classes. It then
 * updates the unread social flags in user settings and the notification managers, and announces
 * the change with CoreService.sendToMain, or with the app broadcast when a topic is deleted.
 * Within this class, topic and comment writes run inside blocks synchronized on
 * SocialCommentDAO.TAG. This keeps topic parsing, version updates, comment inserts and topic
 * deletion from interleaving across threads.
 */
package com.obvalin.teatalk.core.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import com.dalnetix.cinclient.CinClientSocialEvent;
import com.dalnetix.cinclient.brokers.social.SocialBodyUtil;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.core.worker.social.SocialContentGetInfoParser;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialCommentNotificationsDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactNotifyDAO;
import com.obvalin.teatalk.database.dao.social.SocialInviteDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicDAO;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialAt;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class CinClientSocialEventImpl implements CinClientSocialEvent {

    @Override
    public void onAddFriendReceived(long requesterUserId, String requesterRcsName
            , String requestMessage, long requestTime
            , String requesterMobileNo, String requesterRcsAvatarId) {

        Trace.T();

        // friend request info
        SocialContactNotify contactNotify = new SocialContactNotify();
        // A fresh hex UUID gives each notification row its own message id, and the broadcast below
        // sends that same id so the UI can locate the row.
        contactNotify.messageId = CinHelper.getHexUUID();
        contactNotify.dateTime = requestTime;
        contactNotify.fromId = requesterUserId;
        contactNotify.rcsName = requesterRcsName;
        contactNotify.isRead = false;
        contactNotify.MobileNo = requesterMobileNo;
        contactNotify.rcsAvatarId = requesterRcsAvatarId;
        // The status/type pair 0/1 marks a received request; approval rows in
        // onApproveAddFriendReceived use 1/2.
        contactNotify.status = 0;
        contactNotify.type = 1;
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        SocialContactNotifyDAO.insertOrUpdate(resolver, contactNotify);
        // The unread count is read after the insert, so it includes the request just stored.
        int unReadCount = SocialContactNotifyDAO.getUnreadNotifyCount(resolver);
        CoreContext.getInstance().mSocialContactNotificationManager.notify(contactNotify, unReadCount);

        // check and add contact
        if (!RCSContactDataDAO.hasContactByUserId(resolver, requesterUserId)) {
            ContentValues values = new ContentValues();
            values.put("user_id", requesterUserId);
            values.put("rcs_name", requesterRcsName);
            RCSContactDataDAO.insertOrUpdate(resolver, values, requesterUserId);
            Bundle data = new Bundle();
            data.putLong("user_id", requesterUserId);
            CoreService.sendToMain("NOTIFY_ADD_USER_TO_DB"
                    , 1048576, data);
        }

        // broadcast
        Bundle data = new Bundle();
        data.putLong("user_id", requesterUserId);
        data.putString("message_id", contactNotify.messageId);
        data.putParcelable(SocialContactNotify.class.getSimpleName(), contactNotify);
        // The new-notify flag is set before the messages are sent, so any receiver that reads the
        // setting already sees it as true.
        CoreContext.getInstance().getSettingManager().getUserSetting().setNewSocialNotify(true);
        // A general new-notify message is sent first, with no payload, and then the specific
        // message that carries the request data.
        CoreService.sendToMain("NOTIFY_SOCIAL_NEW_NOTIFY", 1048579);
        CoreService.sendToMain("NOTIFY_SOCIAL_APPLY_FRIEND_RECEIVED", 1048579, data);
    }

    @Override
    public void onApproveAddFriendReceived(long requesterUserId, String requesterRcsName, long approveTime) {

        Trace.T();

        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        SocialContact socialContact = new SocialContact();
        socialContact.userId = requesterUserId;
        // The requester is recorded as a friend, and their pending invite is removed because it
        // has now been answered.
        SocialContactDAO.insertOrUpdate(resolver, socialContact);
        SocialInviteDAO.deleteInvite(requesterUserId);

        // friend request info
        SocialContactNotify contactNotify = new SocialContactNotify();
        contactNotify.messageId = CinHelper.getHexUUID();
        contactNotify.dateTime = approveTime;
        contactNotify.fromId = requesterUserId;
        contactNotify.rcsName = requesterRcsName;
        contactNotify.isRead = false;
        contactNotify.status = 1;
        contactNotify.type = 2;
        // A plain insert is used here, unlike the insertOrUpdate for requests; the fresh UUID
        // still gives the row a distinct id.
        SocialContactNotifyDAO.insert(resolver, contactNotify);
        int unReadCount = SocialContactNotifyDAO.getUnreadNotifyCount(resolver);
        CoreContext.getInstance().mSocialContactNotificationManager.notify(contactNotify, unReadCount);

        // broadcast
        Bundle data = new Bundle();
        data.putLong("user_id", requesterUserId);
        data.putString("message_id", contactNotify.messageId);
        CoreContext.getInstance().getSettingManager().getUserSetting().setNewSocialNotify(true);
        CoreService.sendToMain("NOTIFY_SOCIAL_NEW_NOTIFY", 1048579);
        CoreService.sendToMain("NOTIFY_SOCIAL_APPLY_FRIEND_AGREED", 1048579, data);
    }

    /**
     * bodies[0] always carries the topic message. For praise (ownerType 3) and comment (ownerType
     * 2), bodies[1] carries a second message, so bodies must have at least two entries in those
     * cases. An at-mention (ownerType 1) reads all its fields from the topic message itself.
     */
    @Override
    public void onAttentiveReceived(int ownerType, long topicId
            , long commentId, ArrayList<CinBody> bodies) {

        // part 1 header
        CinMessage messageTopic = CinHelper.parseMsgFromBody(bodies.get(0));
        // Header 18 supplies the topic id used for every record below, and header 21 supplies the
        // version written to the topic table.
        long id = messageTopic.getHeader((byte) 18).getInt64();
        long version = messageTopic.getHeader((byte) 21).getInt64();

        Trace.T(id);

        // The topic is parsed under the shared lock so it cannot overlap with the comment inserts
        // or topic deletes that run under the same lock.
        synchronized (SocialCommentDAO.TAG) {
            SocialBodyUtil.topicParser(new SocialContentGetInfoParser(id), messageTopic);
        }

        BaseComment comment = null;
        long fromUserId = 0;

        switch (ownerType) {
            // at
            case 1: {

                comment = new SocialAt();
                // part 2 message header
                CinMessage message = messageTopic;
                // The headers of the topic message are walked: type 1 gives the mentioning user,
                // type 6 gives the time and type 18 gives the topic.
                for (CinHeader header : message.getHeaders()) {
                    switch (header.getType()) {
                        case 1:
                            ((SocialAt) comment).userId = header.getInt64();
                            break;
                        case 6:
                            comment.dateTime = header.getInt64();
                            break;
                        case 18:
                            comment.topicId = header.getInt64();
                            break;
                    }
                }
                // This assigns the same value again, because id was also read from header 18 of
                // this message.
                comment.topicId = id;
                // An at-mention has no comment id from the server, so a local one is made from the
                // current time in milliseconds, negated; for example, 1234 ms becomes -1234.
                comment.commentId = System.currentTimeMillis() * -1;
                fromUserId = ((SocialAt) comment).userId;
            }
            break;

            // comment
            case 2: {

                comment = new SocialComment();
                // part 2 message header
                CinMessage message = CinHelper.parseMsgFromBody(bodies.get(1));
                comment.topicId = id;
                comment.commentId = message.getHeader((byte) 22).getInt64();
                fromUserId = message.getHeader((byte) 1).getInt64();
                ((SocialComment) comment).from = fromUserId;
                // Header 2, the reply target, is optional. When it is absent, to becomes -1, a
                // value the contact check below explicitly accepts.
                if (message.getHeader((byte) 2) != null)
                    ((SocialComment) comment).to = message.getHeader((byte) 2).getInt64();
                else
                    ((SocialComment) comment).to = -1L;
                comment.dateTime = message.getHeader((byte) 6).getInt64();
                CinBody body = message.getBody();
                ((SocialComment) comment).content = body.getString();
            }
            break;

            // praise
            case 3: {

                // part 2 message header
                CinMessage message = CinHelper.parseMsgFromBody(bodies.get(1));
                SocialPraise makePraise = new SocialPraise();
                comment = makePraise;
                makePraise.topicId = id;
                makePraise.commentId = message.getHeader((byte) 22).getInt64();
                makePraise.userId = message.getHeader((byte) 1).getInt64();
                makePraise.dateTime = message.getHeader((byte) 6).getInt64();
                fromUserId = makePraise.userId;
            }
            break;
        }

        synchronized (SocialCommentDAO.TAG) {
            SocialTopicDAO.update(CoreContext.getInstance().getContext().getContentResolver(), id, version);
            if (comment instanceof SocialComment) {
                // A comment is kept only if both its sender and its target are friends, the active
                // user, or -1. Because -1 is in this list, a comment without a reply target passes
                // on its sender alone.
                List<Long> contacts = SocialContactDAO.getAllIds(CoreContext.getInstance().getContext().getContentResolver());
                contacts.add(UserAccountDAO.getActiveUser(CoreContext.getInstance().getContext().getContentResolver()).userId);
                contacts.add(-1L);
                if (!contacts.contains(((SocialComment) comment).from)
                        || !contacts.contains(((SocialComment) comment).to)) {
                    Trace.T("error drop comment:" + comment.commentId + " " + ((SocialComment) comment).from);
                    // This early return skips the insert, the notification and the broadcast, but
                    // the topic version update above has already run.
                    return;
                }
            }
            comment.isFromServer = true;
            SocialCommentDAO.insert(CoreContext.getInstance().getContext().getContentResolver(), comment);
            SocialCommentNotificationsDAO.insert(CoreContext.getInstance().getContext().getContentResolver(), comment);
        }
        // The notification is raised outside the lock, after the rows are stored.
        CoreContext.getInstance().mSocialContentNotificationManager.notify(comment);

        // broadcast
        Bundle data = new Bundle();
        data.putLong("TOPIC_ID", id);
        // The comment id travels under "KEY". For an at-mention it is the negative local id.
        data.putLong("KEY", comment.commentId);
        data.putLong("user_id", fromUserId);
        CoreContext.getInstance().getSettingManager().getUserSetting().setNewSocialNotify(true);
        CoreService.sendToMain("NOTIFY_SOCIAL_NEW_NOTIFY"
                , 1048579);
        // At-mentions, comments and praises are all announced under this same notification name.
        CoreService.sendToMain("NOTIFY_SOCIAL_AT_RECEIVED"
                , 1048579, data);
    }

    @Override
    public void onNewTopicReceived(long authorUserId, long topicId, String thumbnailId) {

        // Only the new-topic setting, together with the author, is recorded; no table is written
        // before the message is sent.
        CoreContext.getInstance().getSettingManager().getUserSetting().setNewTopic(true, authorUserId);
        CoreService.sendToMain("NOTIFY_SOCIAL_NEW_TOPIC"
                , 1048579);
    }

    @Override
    public void onDeleteFriendReceived(long userId) {

        SocialContactDAO.delete(CoreContext.getInstance().getContext().getContentResolver(), userId);
        // The friend row, the "added" notifications for this user and any pending invite are all
        // removed before the UI is told.
        SocialContactNotifyDAO.delectAdded(CoreContext.getInstance().getContext().getContentResolver(), userId);
        SocialInviteDAO.deleteInvite(userId);

        // broadcast
        Bundle data = new Bundle();
        data.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_FRIEND_DELETED", 1048579, data);
    }

    @Override
    public void onDeleteTopicReceived(long topicId) {

        // The topic, its comments and its comment notifications are deleted together under the
        // shared lock, so an incoming comment cannot be inserted halfway through.
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
            SocialTopicDAO.delete(resolver, topicId);
            SocialCommentDAO.deleteTopic(resolver, topicId);
            SocialCommentNotificationsDAO.deleteTopic(resolver, topicId);
        }
        // Topic deletion is announced through RCSAppContext's broadcast rather than through
        // CoreService.sendToMain.
        RCSAppContext.getInstance().getBroadcast().send("NOTIFY_SOCIAL_UI_REFRESH_COMMENT_NOTIFY_LIST", 1048581);
    }
}
