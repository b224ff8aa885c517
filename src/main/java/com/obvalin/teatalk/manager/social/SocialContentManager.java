package com.obvalin.teatalk.manager.social;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.MessageHistoryBroker;
import com.dalnetix.cinclient.brokers.social.SocialContentBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.TaskResult;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialCommentNotificationsDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.RCSLocation;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialAt;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.social.SocialTopicInfoFactory;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.SocialCircles;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import app.common.broadcast.local.LocalBroadcast;
import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for social send, delete, contact and notification broadcasts and turns them into
 * topic-change and list-change notifications. It also holds static thumbnail-download bookkeeping
 * shared by all instances.
 */
public class SocialContentManager implements LocalBroadcast.Receiver {

    private BroadcastReceiver mReceiver;
    private ContentResolver mCr;

    /**
     * Raised when topic content changes, for example after a send, a local delete or a contact
     * change.
     */
    private SocialContactManager.NotifyHelper mNotifications =
            new SocialContactManager.NotifyHelper("NOTIFY_SDK_SOCIAL_CONTENT_CHANGED");
    /**
     * Raised when the comment-notification list or its unread state changes.
     */
    private SocialContactManager.NotifyHelper mNNotifys =
            new SocialContactManager.NotifyHelper("NOTIFY_SDK_SOCIAL_MSG_NOTIFY");

    public static final int TOPIC_PAGE_COUNT = 20;
    public static final int TOPIC_NOTIFY_PAGE_COUNT = 20;

    /**
     * The receiver is registered here, so broadcasts can reach onReceive as soon as the
     * constructor returns.
     */
    public SocialContentManager(ContentResolver cr) {
        Trace.F();
        mCr = cr;
        registerReceiver();
    }

    public SocialTopicInfo createTopic(String messageContent, RCSLocation location, List<Long> atUsers,
            List<PictureInfo> images) {
        return SocialTopicInfoFactory.createTopic(RCSAppContext.getInstance().getContext(), messageContent, location,
                atUsers, images);
    }

    public SocialTopicInfo createTopic(String messageContent, RCSLocation location, List<Long> atUsers, PictureInfo video) {
        return SocialTopicInfoFactory
                .createTopic(RCSAppContext.getInstance().getContext(), messageContent, location, atUsers, video);
    }

    public SocialTopicInfo createTopic(String messageContent, RCSLocation location, List<Long> atUsers,
            MessageForward messageForward) {
        return SocialTopicInfoFactory.createTopic(RCSAppContext.getInstance().getContext(), messageContent, location,
                atUsers, messageForward);
    }

    public SocialTopicInfo createTopic(String messageContent, RCSLocation location, List<Long> atUsers,
            String link, int linkType) {
        return SocialTopicInfoFactory.createTopic(RCSAppContext.getInstance().getContext(),
                messageContent, location, atUsers, link, linkType);
    }

    /**
     * Stores the topic locally with status 1 before asking the service to send it. socialSendTopic
     * gets only the messageId, so the row has to exist first. The returned messageId is the local
     * key for the topic.
     */
    public String sendTopic(String messageContent, RCSLocation location, List<Long> atUsers, List<PictureInfo> images,
            int visibleType, List<Long> visibleContact) {
        SocialTopicInfo topic = createTopic(messageContent, location, atUsers, images);
        topic.userId = RCSAppContext.getInstance().getSelfContact().getUserId();
        topic.status = 1;
        topic.visibleType = visibleType;
        topic.visibleUserIds = visibleContact;
        SocialTopicInfoDAO.insert(mCr, topic);
        RCSAppContext.getInstance().getAidlManager().socialSendTopic(topic.messageId);
        return topic.messageId;
    }

    public String sendTopic(String messageContent, RCSLocation location, List<Long> atUsers,
            int visibleType, List<Long> visibleContact, String link, int linkType) {
        SocialTopicInfo topic = createTopic(messageContent, location, atUsers, link, linkType);
        topic.userId = RCSAppContext.getInstance().getSelfContact().getUserId();
        topic.status = 1;
        topic.visibleType = visibleType;
        topic.visibleUserIds = visibleContact;
        SocialTopicInfoDAO.insert(mCr, topic);
        RCSAppContext.getInstance().getAidlManager().socialSendTopic(topic.messageId);
        return topic.messageId;
    }

    public String sendTopic(String messageContent, RCSLocation location, List<Long> atUsers, PictureInfo file,
            int visibleType, List<Long> visibleContact) {
        SocialTopicInfo topic = createTopic(messageContent, location, atUsers, file);
        topic.userId = RCSAppContext.getInstance().getSelfContact().getUserId();
        topic.status = 1;
        topic.visibleType = visibleType;
        topic.visibleUserIds = visibleContact;
        SocialTopicInfoDAO.insert(mCr, topic);
        RCSAppContext.getInstance().getAidlManager().socialSendTopic(topic.messageId);
        return topic.messageId;
    }

    public String sendTopic(String messageContent, RCSLocation location, List<Long> atUsers,
            MessageForward messageForward,
            int visibleType, List<Long> visibleContact) {
        SocialTopicInfo topic = createTopic(messageContent, location, atUsers, messageForward);
        topic.userId = RCSAppContext.getInstance().getSelfContact().getUserId();
        topic.status = 1;
        topic.visibleType = visibleType;
        topic.visibleUserIds = visibleContact;
        SocialTopicInfoDAO.insert(mCr, topic);
        RCSAppContext.getInstance().getAidlManager().socialSendTopic(topic.messageId);
        return topic.messageId;
    }

    /**
     * A null topic is ignored. The stored row is reset for retry before the send is requested
     * again by messageId.
     */
    public void resendTopic(SocialTopicInfo topic) {
        if (topic == null) {
            return;
        }
        Trace.F(topic.content);
        topic.status = 1;
        SocialTopicInfoDAO.updateStatusForSendRetry(mCr, topic.messageId);
        RCSAppContext.getInstance().getAidlManager().socialSendTopic(topic.messageId);
    }

    /**
     * A positive topicId means the server knows the topic, so only a delete request goes out.
     * Otherwise the topic exists only locally, so its row is removed and listeners are told
     * straight away.
     */
    public void deleteTopic(SocialTopicInfo topic) {
        if (topic.topicId > 0) {
            Trace.F("- " + topic.topicId);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(SocialContentBroker.deleteTopic(topic.topicId));
        } else {
            Trace.F("m " + topic.messageId);
            SocialTopicInfoDAO.delete(mCr, topic.messageId);
            mNotifications.restrictNotifyContactsChange();
        }
    }

    /**
     * 删除评论
     */
    public void deleteComment(SocialComment comment) {
        Trace.F(comment.topicId);
        RCSAppContext.getInstance().getAidlManager()
                .sendCinMessage(SocialContentBroker.deleteComment(comment.topicId, comment.commentId));
    }

    /**
     * 删除点赞
     */
    public void deletePraise(SocialPraise pariese) {
        if (null != pariese) {
            Trace.F(pariese.topicId + " " + pariese.commentId);
            RCSAppContext.getInstance().getAidlManager()
                    .sendCinMessage(SocialContentBroker.deletePraise(pariese.topicId, pariese.commentId));
        }
    }

    /**
     * floorUserId and floorCommentId name the user and comment being replied to. They are passed
     * through to the broker unchanged.
     */
    public void sendComment(long topicId, long floorUserId, long floorCommentId, String description) {
        Trace.F(topicId + " " + floorUserId + " " + description);
        RCSAppContext.getInstance().getAidlManager()
                .sendCinMessage(SocialContentBroker.publishComment(topicId, floorUserId, floorCommentId, description));
    }

    public void sendPraise(long topicId) {
        Trace.F(topicId);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(SocialContentBroker.publishPraise(topicId));
    }

    /**
     * Get the commentlists of a single topic
     */
    public static List<SocialComment> getSocialComment(List<Long> userIds, long topicID) {
        // A null userIds returns every stored comment. Otherwise a comment is kept only if its
        // author is in the list and its target is either absent (to <= 0) or also in the list. For
        // example, with ids [1, 2], a comment from 1 to 3 is dropped and one from 2 with to = 0 is
        // kept.
        List<SocialComment> all;
        synchronized (SocialCommentDAO.TAG) {
            all = SocialCommentDAO.getSocialComments(null, topicID);
        }
        if (userIds == null) {
            Trace.F(topicID + " " + all.size());
            return all;
        }
        List<SocialComment> right = new ArrayList<SocialComment>();
        for (int i = 0; i < all.size(); ++i) {
            SocialComment comment = all.get(i);
            if (userIds.contains(comment.from) && (comment.to <= 0 || userIds.contains(comment.to))) {
                right.add(comment);
            }
        }
        Trace.F(topicID + " - " + all.size());
        return right;
    }

    /**
     * Same filter as getSocialComment, applied to the map keys. A null userIds returns the whole
     * map. Reads hold the comment DAO lock.
     */
    private static HashMap<Long, SocialPraise> getSocialPraise(List<Long> userIds, long topicID) {
        HashMap<Long, SocialPraise> all;
        synchronized (SocialCommentDAO.TAG) {
            all = SocialCommentDAO.getSocialPraiseMap(null, topicID);
        }
        if (userIds == null) {
            Trace.F(topicID + "  " + all.size());
            return all;
        }
        HashMap<Long, SocialPraise> right = new HashMap<Long, SocialPraise>();
        for (Map.Entry<Long, SocialPraise> entry : all.entrySet()) {
            if (userIds.contains(entry.getKey())) {
                right.put(entry.getKey(), entry.getValue());
            }
        }
        Trace.F(topicID + " - " + all.size());
        return right;
    }

    /**
     * Puts the current user first in the list. A null list is left alone. No duplicate check is
     * made. The id is read from CoreContext or from the self contact, depending on
     * InnerProvider.local_query().
     */
    private static void addSelfToIDList(List<Long> ids) {
        if (ids == null) {
            return;
        }
        long self = InnerProvider.local_query() ? CoreContext.getInstance().mActiveUser.userId
                : RCSAppContext.getInstance().getSelfContact().getUserId();
        ids.add(0, self);
    }

    /**
     * Most branches act only when tag is 1048579; other tags are ignored. Each action handled here
     * must also be added to the filter in registerReceiver, or it is never delivered.
     */
    @Override
    public void onReceive(String action, int tag, Bundle data) {
        Trace.F(action + " " + (data == null ? "" : data.toString()));
        if ("NOTIFY_SOCIAL_SEND_TOPIC".equals(action)) {
            AppLogger.e(this, "messageId=" + data.getString("message_id") + " / type=" + tag);
            if (tag == 1048579) {
                mNotifications.restrictNotifyContactsChange();
            }
        } else if ("NOTIFY_SOCIAL_SEND_COMMENT".equals(action)) {
            if (tag == 1048579) {
                insertBaseCommentToCache(data.getLong("TOPIC_ID"), data.getLong("KEY"));
            }
        } else if ("NOTIFY_SOCIAL_SEND_PRAISE".equals(action)) {
            if (tag == 1048579) {
                insertBaseCommentToCache(data.getLong("TOPIC_ID"), data.getLong("KEY"));
            }
        } else if ("NOTIFY_SOCIAL_AT_RECEIVED".equals(action)) {
            if (tag == 1048579) {
                insertBaseCommentToCache(data.getLong("TOPIC_ID"), data.getLong("KEY"));
            }
        } else if ("NOTIFY_SOCIAL_DELETE_COMMENT".equals(action)) {
            if (tag == 1048579) {
                deleteCommentToCache(data.getLong("TOPIC_ID"), data.getLong("KEY"), 2);
            }

        } else if ("NOTIFY_SOCIAL_DELETE_PRAISE".equals(action)) {
            if (tag == 1048579) {
                deleteCommentToCache(data.getLong("TOPIC_ID"), data.getLong("KEY"), 3);
            }
        } else if ("NOTIFY_SOCIAL_DELETE_TOPIC".equals(action)) {
            if (tag == 1048579) {
                // Whole-topic deletion is reported as operation 3. Comment and praise changes go
                // out as operation 2.
                notifyTopicChanged(data.getLong("TOPIC_ID"), 3);
            }
        } else if ("NOTIFY_SYS_CONTACT_CHANGE".equals(action)) {
            mNotifications.restrictNotifyContactsChange();
        } else if ("NOTIFY_SOCIAL_FRIEND_LIST_NOCHANGE".equals(action)) {
            onSocialListInited();
        } else if ("NOTIFY_SOCIAL_NEW_NOTIFY".equals(action) || action.equals("NOTIFY_SOCIAL_NEW_TOPIC")
                || action.equals("NOTIFY_SOCIAL_DELETE_NOTIFY")) {
            mNNotifys.restrictNotifyContactsChange();
        } else if ("NOTIFY_SOCIAL_FRIEND_DELETED".equals(action) || ("NOTIFY_SOCIAL_DELETE_FRIEND".equals(action)
                && tag == 1048579)) {
            Trace.F("deleted " + action);
            // 有好友删除了
            mNNotifys.restrictNotifyContactsChange();
            mNotifications.restrictNotifyContactsChange();
        }
    }

    /**
     * Asks for a card for each contact missing locally. unMatchedCopy tracks the ids still
     * outstanding. When the last successful answer empties it, the comments are checked again. Any
     * contact still missing yields an empty result rather than a partly filled one.
     */
    private void matchUnreadComment(final ArrayList<Long> friendIds
            , final List<BaseComment> comments, final SocialCircles.GetUnreadSocialResult result) {

        final ArrayList<Long> unMatchedCopy = new ArrayList<Long>();
        unMatchedCopy.addAll(friendIds);
        for (final Long contactID : friendIds) {
            new Contacts.TakeCardRequest(contactID, 0L) {

                @Override
                public void onCardResult(boolean suc, long userid, boolean latestContact) {
                    if (!suc) {
                        Trace.F("error social friend id not found " + userid);
                        unMatchedCopy.remove(contactID);
                        if (unMatchedCopy.isEmpty()) {
                            getUnreadCommentContactResp(result, null);
                        }
                    } else {
                        // Long.valueOf forces remove(Object); remove(int) would treat the id as a
                        // list index.
                        unMatchedCopy.remove(Long.valueOf(userid));
                        Trace.F(unMatchedCopy.size() + " " + userid);
                        if (unMatchedCopy.isEmpty()) {
                            ArrayList<Long> nocached = new ArrayList<Long>();
                            getUnreadCommentContact(nocached, comments);
                            if (!nocached.isEmpty()) {
                                Trace.F("error rematch contact not found " + nocached.get(0) + " " + nocached.size());
                                getUnreadCommentContactResp(result, null);
                            } else {
                                getUnreadCommentContactResp(result, comments);
                            }
                        }
                    }
                }
            }.request();
        }
    }

    /**
     * The callback always runs on the main handler. A null list is delivered as an empty list,
     * never as null.
     */
    private void getUnreadCommentContactResp(final SocialCircles.GetUnreadSocialResult result,
            final List<BaseComment> comments) {
        Trace.F(comments == null ? "null" : Long.toString(comments.size()));
        RCSAppContext.getInstance().mHandler.post(new Runnable() {

            @Override
            public void run() {
                result.onGetUnreadSocialResult(comments == null ? new ArrayList<BaseComment>() : comments);
            }
        });
    }

    /**
     * Fills in missing contacts on each comment by type: 1 is an @-mention, 2 a comment with
     * sender and receiver, 3 a praise. Ids that cannot be resolved are added to friendIds once
     * each. Ids <= 0 and contacts already set are skipped. Other types are left untouched.
     */
    private void getUnreadCommentContact(ArrayList<Long> friendIds, List<BaseComment> comments) {
        for (BaseComment baseComment : comments) {
            switch (baseComment.type) {
                case 1:
                    SocialAt at = (SocialAt) baseComment;
                    if (at.userId > 0 && at.userContact == null) {
                        at.userContact = findContactByID(at.userId);
                        if (at.userContact == null && !friendIds.contains(at.userId)) {
                            friendIds.add(at.userId);
                        }
                    }
                    break;
                case 2:
                    SocialComment comment = (SocialComment) baseComment;
                    if (comment.from > 0 && comment.fromContact == null) {
                        comment.fromContact = findContactByID(comment.from);
                        if (comment.fromContact == null && !friendIds.contains(comment.from)) {
                            friendIds.add(comment.from);
                        }
                    }
                    if (comment.to > 0 && comment.toContact == null) {
                        comment.toContact = findContactByID(comment.to);
                        if (comment.toContact == null && !friendIds.contains(comment.to)) {
                            friendIds.add(comment.to);
                        }
                    }
                    break;
                case 3:
                    SocialPraise praise = (SocialPraise) baseComment;
                    if (praise.userId > 0 && praise.userContact == null) {
                        praise.userContact = findContactByID(praise.userId);
                        if (praise.userContact == null && !friendIds.contains(praise.userId)) {
                            friendIds.add(praise.userId);
                        }
                    }
                    break;
            }
        }
        Trace.F(friendIds.size() + " " + comments.size());
    }

    /**
     * If every contact resolves locally, the result is delivered at once; otherwise the missing
     * cards are requested first.
     */
    private void patchUnreadCommentContacts(final List<BaseComment> comments,
            final SocialCircles.GetUnreadSocialResult result) {
        Trace.T();
        ArrayList<Long> friendIds = new ArrayList<Long>();
        getUnreadCommentContact(friendIds, comments);
        if (friendIds.isEmpty()) {
            getUnreadCommentContactResp(result, comments);
        } else {
            matchUnreadComment(friendIds, comments, result);
        }
    }

    /**
     * An empty list skips the server check. Otherwise the smallest and largest topic ids among the
     * comments set the range to refresh. A zero id counts as "not yet set".
     */
    private void checkCommentNotifications(final List<BaseComment> comments,
            final SocialCircles.GetUnreadSocialResult result) {
        if (comments.isEmpty()) {
            patchUnreadCommentContacts(comments, result);
            return;
        }
        Trace.T();
        int size = comments.size();
        long topicIdFrom = 0;
        long topicIdTo = 0;
        for (int ix = 0; ix < size; ++ix) {
            BaseComment comment = comments.get(ix);
            if (topicIdFrom == 0 || topicIdFrom > comment.topicId) {
                topicIdFrom = comment.topicId;
            }
            if (topicIdTo == 0 || topicIdTo < comment.topicId) {
                topicIdTo = comment.topicId;
            }
        }
        // The upper bound is made one past the largest id. For example, topic ids 100, 103 and 105
        // give from = 100, to = 106 and a count of 6. The count is cast to int.
        topicIdTo += 1;
        RCSAppContext.getInstance().getAidlManager().RefreshSocialListDir(0, topicIdTo, (int) (topicIdTo - topicIdFrom),
                new TaskResult.Stub() {

                    @Override
                    public void onSuc(String taskID, Bundle data) throws RemoteException {
                        long[] deletedIds = data.getLongArray("IDS");
                        Trace.T(deletedIds.length);
                        // The comments are narrowed by the returned ids before contacts are
                        // patched, so dropped comments are never looked up.
                        filterByTopicIDs(comments, deletedIds);
                        patchUnreadCommentContacts(comments, result);
                    }

                    @Override
                    public void onProc(Bundle data) throws RemoteException {

                    }

                    // On failure the comments are delivered unfiltered rather than withheld.
                    @Override
                    public void onFailed(String error) throws RemoteException {
                        Trace.T();
                        patchUnreadCommentContacts(comments, result);
                    }
                });
    }

    /**
     * Keeps only comments whose topicId appears in deletedIds. Every other comment is removed from
     * the list in place, and its topic id is collected. The collected ids are removed from the
     * notification store, and the notification list is then refreshed.
     */
    private void filterByTopicIDs(List<BaseComment> comments, long[] deletedIds) {
        List<Long> delIds = new ArrayList<Long>();
        int size = comments.size();
        for (int ix = 0; ix < size; ++ix) {
            long topicId = comments.get(ix).topicId;
            int ix2 = 0;
            for (; ix2 < deletedIds.length; ++ix2) {
                if (topicId == deletedIds[ix2]) {
                    break;
                }
            }
            if (ix2 == deletedIds.length) {
                Trace.T("drop deleted topic " + topicId + ":" + comments.get(ix).commentId);
                delIds.add(topicId);
                comments.remove(ix);
                // Stepping ix and size back after remove() makes the element that shifted into
                // this slot the next one checked.
                ix -= 1;
                size -= 1;
            }
        }
        if (!delIds.isEmpty()) {
            long[] tmp = new long[delIds.size()];
            for (int ix = 0; ix < tmp.length; ++ix) {
                tmp[ix] = delIds.get(ix);
            }
            RCSAppContext.getInstance().getAidlManager().fastDeleteTopicsSocialNotificationsDAO(tmp);
            mNNotifys.restrictNotifyContactsChange();
        }
    }

    /**
     * Our own id resolves to the self contact; any other id goes to the contact manager. The
     * result can be null when nothing is found.
     */
    private TContact findContactByID(long id) {
        TContact contact = null;
        if (id == RCSAppContext.getInstance().getSelfContact().getUserId()) {
            contact = RCSAppContext.getInstance().getSelfContact();
        } else {
            contact = RCSAppContext.getInstance().getContactManager().getContactByUserId(id);
        }
        return contact;
    }

    /**
     * Sends NOTIFY_SDK_SOCIAL_SINGLE_TOPIC_CHANGED with the topic id and operation type under tag
     * 1048581.
     */
    private void notifyTopicChanged(long topicId, int type) {
        Bundle data = new Bundle();
        data.putLong("TOPIC_ID", topicId);
        data.putInt("TOPIC_OPER", type);
        RCSAppContext.getInstance().getBroadcast().send("NOTIFY_SDK_SOCIAL_SINGLE_TOPIC_CHANGED",
                1048581, data);
    }

    /**
     * Asks for offline social messages only when an account is present.
     */
    private void onSocialListInited() {
        Trace.F();
        if (RCSAppContext.getInstance().mAccount != null) {
            RCSAppContext.getInstance().getAidlManager()
                    .sendCinMessage(
                            MessageHistoryBroker.getOfflineSocialMessage(RCSAppContext.getInstance().mAccount.userId));
        }
    }

    /**
     * No cache is written here. The only effect is a type 2 change broadcast for the topic.
     */
    private void insertBaseCommentToCache(long topicId, long commentId) {
        notifyTopicChanged(topicId, 2);
    }

    /**
     * Like insertBaseCommentToCache, this only broadcasts a type 2 change for the topic.
     */
    private void deleteCommentToCache(long topicId, long commentId, int type) {
        Trace.F(topicId + " " + commentId);
        notifyTopicChanged(topicId, 2);
    }

    /**
     * Get the first page of comments of msg_notify
     */
    public List<BaseComment> getCommentNotifys() {
        // The read and the log both happen while holding the comment DAO lock.
        synchronized (SocialCommentDAO.TAG) {
            List<BaseComment> allNotifications = SocialCommentDAO.getComments(mCr, -1, TOPIC_NOTIFY_PAGE_COUNT);
            Trace.F(allNotifications.size());
            return allNotifications;
        }
    }

    /**
     * 拉取未读的
     */
    public void getUnreadCommentNotifys(final boolean unRead, final SocialCircles.GetUnreadSocialResult result) {
        new Thread() {
            @Override
            public void run() {
                List<BaseComment> unReadCommentsNotify = null;
                synchronized (SocialCommentNotificationsDAO.TAG) {
                    unReadCommentsNotify = SocialCommentNotificationsDAO
                            .getUnreadCommentsNotify(mCr, unRead);
                }
                Trace.F("getUnreadCommentNotifys" + unReadCommentsNotify.size());
                checkCommentNotifications(unReadCommentsNotify, result);
            }
        }.start();
    }

    /**
     * Get the unread comment count
     */
    public int getUnreadCommentNotifyCount() {
        int unReadCommentsCount = 0;
        synchronized (SocialCommentNotificationsDAO.TAG) {
            unReadCommentsCount = SocialCommentNotificationsDAO.getUnreadCommentCount(mCr);
            Trace.F(unReadCommentsCount);
        }
        return unReadCommentsCount;
    }

    public long getLastUnreadCommentUserId() {
        long userId;
        synchronized (SocialCommentNotificationsDAO.TAG) {
            userId = SocialCommentNotificationsDAO.getLastUnreadCommentUserId(mCr);
            Trace.F(userId);
        }
        return userId;
    }

    /**
     *  标记为已读消息消息
     */
    public void readCommentNotify() {
        synchronized (SocialCommentNotificationsDAO.TAG) {
            Trace.F();
            SocialCommentNotificationsDAO.readAll(mCr);
        }
        mNNotifys.restrictNotifyContactsChange();
    }

    public void clearCommentNotify(long contactId) {
        synchronized (SocialCommentNotificationsDAO.TAG) {
            Trace.F(contactId);
            SocialCommentNotificationsDAO.deleteNotify(mCr, contactId);
        }
    }

    public void clearFailedTopic() {
        Trace.F();
        SocialTopicInfoDAO.clearFailedTopics(mCr);
    }

    /**
     * Listeners are notified only when a user setting exists to be reset.
     */
    public void clearNewTopicArriveFlag() {
        UserSetting setting = RCSAppContext.getInstance().getSettingManager().getUserSetting();
        if (setting != null) {
            setting.setNewTopic(false, 0);
            mNNotifys.restrictNotifyContactsChange();
        }
    }

    public int getFailedTopicCount() {
        int ret = SocialTopicInfoDAO.getFailedTopicCount(mCr);
        Trace.F(ret);
        return ret;
    }

    public List<SocialTopicInfo> getFailedTopics() {
        Trace.F();
        return SocialTopicInfoDAO.getFailedTopics(mCr, true);
    }

    /**
     * The action list here must match the branches in onReceive.
     */
    private void registerReceiver() {
        mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_SOCIAL_SEND_TOPIC");
        filter.addAction("NOTIFY_SOCIAL_SEND_COMMENT");
        filter.addAction("NOTIFY_SOCIAL_SEND_PRAISE");
        filter.addAction("NOTIFY_SOCIAL_AT_RECEIVED");
        filter.addAction("NOTIFY_SOCIAL_DELETE_COMMENT");
        filter.addAction("NOTIFY_SOCIAL_DELETE_PRAISE");
        filter.addAction("NOTIFY_SOCIAL_DELETE_TOPIC");
        filter.addAction("NOTIFY_SYS_CONTACT_CHANGE");
        filter.addAction("NOTIFY_SOCIAL_FRIEND_LIST_NOCHANGE");
        filter.addAction("NOTIFY_SOCIAL_NEW_NOTIFY");
        filter.addAction("NOTIFY_SOCIAL_NEW_TOPIC");
        filter.addAction("NOTIFY_SOCIAL_DELETE_NOTIFY");
        filter.addAction("NOTIFY_SOCIAL_FRIEND_DELETED");
        filter.addAction("NOTIFY_SOCIAL_DELETE_FRIEND");
        RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, filter);
    }

    /**
     *  下载图片列表的缩略图
     * 
     *  topic 微博对象
     *  result 结果回调
     */
    public static void downloadImgThumb(final SocialTopicInfo topic,
            final SocialCircles.DownloadTopicThumbsResult result) {
        List<ImageInfo> imageList = topic.imageInfos;
        if (getFileState(topic.topicId, mImgThumbStates) == FILE_DOWNLOAD_STATE.DOWNLOADING) {
            return;
        }
        final ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> thumbIds = new ArrayList<String>();
        ArrayList<Long> thumbSizes = new ArrayList<Long>();
        int size = imageList.size();
        for (int ix = 0; ix < size; ++ix) {
            ImageInfo it = imageList.get(ix);
            if (!it.isThumbExist()) {
                ImageInfo path = imageList.get(ix);
                paths.add(path.thumbPath);
                thumbIds.add(path.thumbId);
                thumbSizes.add((long) path.thumbSize);
            }

        }
        if (paths.isEmpty()) {
            return;
        }
        final long[] sizes = new long[thumbSizes.size()];
        for (int ix = 0; ix < sizes.length; ++ix) {
            sizes[ix] = thumbSizes.get(ix);
        }
        // The topic is marked before the request, so a repeat call made before the callback
        // arrives returns early. Success and failure both clear the mark, so a later call can try
        // again.
        setFileState(topic.topicId, FILE_DOWNLOAD_STATE.DOWNLOADING, mImgThumbStates);
        RCSAppContext.getInstance().getAidlManager().TakeFiles(paths.toArray(new String[paths.size()]),
                sizes, thumbIds.toArray(new String[thumbIds.size()]), topic.messageId, new TaskResult.Stub() {

                    @Override
                    public void onSuc(String taskID, Bundle data) throws RemoteException {
                        Trace.T(topic.topicId);
                        SocialContentManager.removeFileState(topic.topicId, mImgThumbStates);
                        SocialContentManager.asyncResult(true, paths, result);
                    }

                    @Override
                    public void onProc(Bundle data) throws RemoteException {
                        // INDEX and RECVED arrive as longs and are narrowed to int for the
                        // progress callback.
                        SocialContentManager.asyncProc(
                                (int) data.getLong("INDEX"),
                                (int) data.getLong("RECVED"),
                                data.getString("PATH"),
                                result);
                    }

                    @Override
                    public void onFailed(String error) throws RemoteException {
                        Trace.T(topic.topicId);
                        SocialContentManager.removeFileState(topic.topicId, mImgThumbStates);
                        SocialContentManager.asyncResult(false, null, result);
                    }
                });
    }

    /**
     *  下载视频列表的缩略图
     * 
     *  topic 微博对象
     *  result 结果回调
     */
    public static void downloadVideoThumb(final SocialTopicInfo topic,
            final SocialCircles.DownloadTopicThumbsResult result) {
        final ImageInfo img = topic.videoInfo;
        if (getFileState(topic.topicId, mVideoThumbStates) == FILE_DOWNLOAD_STATE.DOWNLOADING) {
            return;
        }
        if (img.isThumbExist()) {
            return;
        }
        Trace.T(topic.topicId + " " + img.thumbPath);
        setFileState(topic.topicId, FILE_DOWNLOAD_STATE.DOWNLOADING, mVideoThumbStates);
        RCSAppContext.getInstance().getAidlManager().TakeFile(img.thumbPath, img.thumbSize,
                img.thumbId, new TaskResult.Stub() {

                    @Override
                    public void onSuc(String taskID, Bundle data) throws RemoteException {
                        Trace.T(topic.topicId);
                        SocialContentManager.removeFileState(topic.topicId, mVideoThumbStates);
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(img.thumbPath);
                        SocialContentManager.asyncResult(true, paths, result);
                    }

                    @Override
                    public void onProc(Bundle data) throws RemoteException {
                        SocialContentManager.asyncProc(
                                0,
                                (int) data.getLong("RECVED"),
                                img.thumbPath,
                                result);
                    }

                    @Override
                    public void onFailed(String error) throws RemoteException {
                        Trace.T(topic.topicId);
                        SocialContentManager.removeFileState(topic.topicId, mVideoThumbStates);
                        SocialContentManager.asyncResult(false, null, result);
                    }
                });
    }

    /**
     *  下载转发列表的缩略图
     * 
     *  topic 微博对象
     *  result 结果回调
     */
    public static void downloadImgTxtThumb(final SocialTopicInfo topic,
            final SocialCircles.DownloadTopicThumbsResult result) {
        final MessageForward msg = topic.messageForward;
        if (getFileState(topic.topicId, mImgTxtThumbStates) == FILE_DOWNLOAD_STATE.DOWNLOADING) {
            return;
        }
        if (msg.isThumbReady()) {
            return;
        }
        Trace.T(topic.topicId + " " + msg.getImagePath());
        setFileState(topic.topicId, FILE_DOWNLOAD_STATE.DOWNLOADING, mImgTxtThumbStates);
        RCSAppContext.getInstance().getAidlManager().TakeFile(msg.getImagePath(), msg.getImageSize(), msg.getImageId(),
                new TaskResult.Stub() {

                    @Override
                    public void onSuc(String taskID, Bundle data) throws RemoteException {
                        Trace.T(topic.topicId);
                        SocialContentManager.removeFileState(topic.topicId, mImgTxtThumbStates);
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(msg.getImagePath());
                        SocialContentManager.asyncResult(true, paths, result);
                    }

                    @Override
                    public void onProc(Bundle data) throws RemoteException {
                        SocialContentManager.asyncProc(
                                0,
                                (int) data.getLong("RECVED"),
                                msg.getImagePath(),
                                result);
                    }

                    @Override
                    public void onFailed(String error) throws RemoteException {
                        Trace.T(topic.topicId);
                        SocialContentManager.removeFileState(topic.topicId, mImgTxtThumbStates);
                        SocialContentManager.asyncResult(false, null, result);
                    }
                });
    }

    /**
     *  下载多媒体的缩略图
     *  图片 视频 信息混排
     * 
     *  topic 微博对象
     *  result 结果回调
     */
    public static void checkTopicFiles(SocialTopicInfo topic, SocialCircles.DownloadTopicThumbsResult result) {
        Trace.T(topic.topicId);
        if (topic.imageInfos != null && !topic.imageInfos.isEmpty()) {
            downloadImgThumb(topic, result);
        }
        if (topic.videoInfo != null && !TextUtils.isEmpty(topic.videoInfo.thumbPath)) {
            downloadVideoThumb(topic, result);
        }
        if (topic.messageForward != null && !TextUtils.isEmpty(topic.messageForward.getImagePath())) {
            downloadImgTxtThumb(topic, result);
        }
    }

    /**
     * EMPTY is never stored. setFileState removes the entry instead, and getFileState reports
     * EMPTY for a missing key.
     */
    private static enum FILE_DOWNLOAD_STATE {
        EMPTY, DOWNLOADING
    }

    /**
     * One map per media kind, keyed by topicId. Each map is its own lock in the helpers below.
     */
    private static HashMap<Long, FILE_DOWNLOAD_STATE> mImgThumbStates = new HashMap<Long, FILE_DOWNLOAD_STATE>();
    private static HashMap<Long, FILE_DOWNLOAD_STATE> mVideoThumbStates = new HashMap<Long, FILE_DOWNLOAD_STATE>();
    private static HashMap<Long, FILE_DOWNLOAD_STATE> mImgTxtThumbStates = new HashMap<Long, FILE_DOWNLOAD_STATE>();

    public static FILE_DOWNLOAD_STATE getFileState(long topicId, HashMap<Long, FILE_DOWNLOAD_STATE> map) {
        synchronized (map) {
            FILE_DOWNLOAD_STATE ret = map.get(topicId);
            if (ret == null) {
                return FILE_DOWNLOAD_STATE.EMPTY;
            } else {
                return ret;
            }
        }
    }

    /**
     * Completion is posted to the main handler. On failure the path list is null.
     */
    private static void asyncResult(final boolean suc, final List<String> list,
            final SocialCircles.DownloadTopicThumbsResult result) {
        RCSAppContext.getInstance().mHandler.post(new Runnable() {

            @Override
            public void run() {
                result.onResult(suc, list);
            }
        });
    }

    /**
     * Progress is posted to the main handler. Single-file downloads always report index 0.
     */
    private static void asyncProc(final int index, final int count, final String path,
            final SocialCircles.DownloadTopicThumbsResult result) {
        RCSAppContext.getInstance().mHandler.post(new Runnable() {

            @Override
            public void run() {
                result.onProcess(index, count, path);
            }
        });
    }

    public static void setFileState(long topicId, FILE_DOWNLOAD_STATE state, HashMap<Long, FILE_DOWNLOAD_STATE> map) {
        synchronized (map) {
            if (state == FILE_DOWNLOAD_STATE.EMPTY) {
                map.remove(topicId);
            } else {
                map.put(topicId, state);
            }
        }
    }

    public static void removeFileState(final long topicId, HashMap<Long, FILE_DOWNLOAD_STATE> map) {
        synchronized (map) {
            map.remove(topicId);
        }
    }

    public static void clearFileState(HashMap<Long, FILE_DOWNLOAD_STATE> map) {
        synchronized (map) {
            map.clear();
        }
    }

    /**
     * After this, a download still running no longer blocks a new request for the same topic.
     */
    public static void clearFileStates() {
        clearFileState(mImgThumbStates);
        clearFileState(mVideoThumbStates);
        clearFileState(mImgTxtThumbStates);
    }
}
