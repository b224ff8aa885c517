/*
 * Handles the results of topic, comment and praise requests sent through SocialContentBroker.
 * Success callbacks update the local topic, topic info and comment tables inside a block locked on
 * SocialCommentDAO.TAG, then post a notification to the main side. Delete and praise failures only
 * post. A failed comment also shows the server's error, and a failed topic shows it and marks the
 * stored topic as failed. Most notifications carry the topic id under "TOPIC_ID", and for comments
 * and praises also the item id under "KEY"; 1048579 marks success and 1048580 failure. Publishing
 * links back to a locally stored topic through the local id that SocialAidlHandler attaches as the
 * request's state object.
 */
package com.obvalin.teatalk.core.worker.social;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cinclient.brokers.social.SocialContentBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.WorkerUtil;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalkavsdk.service.CoreService;

public class SocialContentWorker extends SocialContentBroker implements SocialContentBroker.SocialContentListener {
    /**
     * Registers this instance as the listener for requests it sends through the shared client.
     */
    public SocialContentWorker() {
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onCommentOk(long topicId, long commentId, long dateTime,
            long version, CinTransaction transaction) {
        SocialComment comment = new SocialComment();
        comment.commentId = commentId;
        comment.dateTime = dateTime;
        comment.topicId = topicId;
        // The callback carries no comment text or recipient, so both are read back from the
        // original request: the text from its parsed body and the recipient from header 18.
        comment.content = CinHelper.parseMsgFromBody(transaction.request().getBody()).getBody().getString();
        comment.from = CoreContext.getInstance().mActiveUser.userId;
        comment.to = transaction.request().getHeader((byte) 18).getInt64();
        comment.isRead = true;
        // Each write group in this class locks the same SocialCommentDAO.TAG object, so the
        // comment insert and the two version updates do not interleave with other blocks that lock
        // it.
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext()
                    .getContentResolver();
            SocialCommentDAO.insert(resolver, comment);
            // Adding a comment changes the topic's version, which is written to both the topic row
            // and the topic info row.
            SocialTopicDAO.update(resolver, topicId, version);
            SocialTopicInfoDAO.updateStatus(resolver, topicId, version);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", comment.topicId);
        bundle.putLong("KEY", comment.commentId);
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_COMMENT", 1048579, bundle);
    }

    @Override
    public void onDeleteCommentFailed(long topicId, long commentId,
            CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        bundle.putLong("KEY", commentId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_COMMENT", 1048580, bundle);
    }

    @Override
    public void onDeleteCommentOk(long topicId, long commentId, long version) {
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
            // Deletion applies the server's new version the same way adding does, keeping both
            // topic tables on one version.
            SocialCommentDAO.delete(resolver, topicId, commentId);
            SocialTopicDAO.update(resolver, topicId, version);
            SocialTopicInfoDAO.updateStatus(resolver, topicId, version);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        bundle.putLong("KEY", commentId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_COMMENT", 1048579, bundle);
    }

    @Override
    public void onDeletePraiseFailed(long topicId, long userId, CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        bundle.putLong("KEY", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_PRAISE", 1048580, bundle);
    }

    @Override
    public void onDeletePraiseOk(long topicId, long praiseId, long version) {
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext()
                    .getContentResolver();
            // Praises are stored through SocialCommentDAO, so removal uses the same delete as
            // comments, keyed by the praise id.
            SocialCommentDAO.delete(resolver, topicId, praiseId);
            SocialTopicDAO.update(resolver, topicId, version);
            SocialTopicInfoDAO.updateStatus(resolver, topicId, version);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        bundle.putLong("KEY", praiseId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_PRAISE", 1048579, bundle);
    }

    @Override
    public void onDeleteTopicFailed(long topicId, CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_TOPIC", 1048580, bundle);
    }

    @Override
    public void onDeleteTopicOk(long topicId) {
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext()
                    .getContentResolver();
            // Removes the topic row, its info row and all its comments together; no version is
            // saved because the topic is gone.
            SocialTopicDAO.delete(resolver, topicId);
            SocialTopicInfoDAO.delete(resolver, topicId);
            SocialCommentDAO.deleteTopic(resolver, topicId);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        CoreService.sendToMain("NOTIFY_SOCIAL_DELETE_TOPIC", 1048579, bundle);
    }

    @Override
    public void onPraiseOk(long praiseId, long topicId, long dateTime,
            long version, CinTransaction transaction) {
        // The praise is recorded as coming from the active user.
        long friendId = CoreContext.getInstance().mActiveUser.userId;
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext()
                    .getContentResolver();
            SocialCommentDAO.insertPraise(resolver, praiseId, topicId, friendId,
                    dateTime);
            SocialTopicDAO.update(resolver, topicId, version);
            SocialTopicInfoDAO.updateStatus(resolver, topicId, version);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        bundle.putLong("KEY", praiseId);
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_PRAISE", 1048579, bundle);
    }

    @Override
    public void onPublicPraiseFailed(long topicId, CinTransaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        // Unlike the success case, no KEY is sent, because this callback has no praise id to send.
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_PRAISE", 1048580, bundle);
    }

    @Override
    public void onPublishCommentFailed(long topicId, CinTransaction transaction) {
        // The server's error message is shown as a toast before the notification goes out.
        WorkerUtil.showToast(BaseBroker.getErrMsg(transaction), transaction);
        Bundle bundle = new Bundle();
        bundle.putLong("TOPIC_ID", topicId);
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_COMMENT", 1048580, bundle);
    }

    @Override
    public void onPublishOk(long topicId, long dateTime, long version,
            Object obj) {
        ContentResolver resolver = CoreContext.getInstance().getContext()
                .getContentResolver();
        // obj is the localId that SocialAidlHandler passed to sendRequestWithObj, and the cast
        // fails if a caller passes anything else.
        String localId = (String) obj;
        SocialTopic topic = new SocialTopic();
        topic.topicId = topicId;
        topic.version = version;
        synchronized (SocialCommentDAO.TAG) {
            // A new topic row is created from the server id and version. The local topic info
            // found by localId then takes status 2, the server topic id, the date and the version,
            // which ties the local draft to its published copy.
            SocialTopicDAO.insert(resolver, topic);
            SocialTopicInfoDAO.updateStatus(resolver, localId,
                    2, topicId, dateTime, version);
        }
        Bundle bundle = new Bundle();
        bundle.putString("message_id", localId);
        bundle.putLong("TOPIC_ID", topic.topicId);
        // The server's publish time is sent under "index".
        bundle.putLong("index", dateTime);
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_TOPIC", 1048579, bundle);
    }

    @Override
    public void onPublishTopicFailed(CinTransaction transaction) {
        WorkerUtil.showToast(BaseBroker.getErrMsg(transaction), transaction);
        // The local id comes from the transaction's state object, the same value onPublishOk
        // receives as obj, and the stored topic with that id is marked as failed to send.
        String localId = (String) transaction.getStateObject();
        synchronized (SocialCommentDAO.TAG) {
            ContentResolver resolver = CoreContext.getInstance().getContext()
                    .getContentResolver();
            SocialTopicInfoDAO.updateStatusForSendFailed(resolver, localId);
        }

        Bundle bundle = new Bundle();
        bundle.putString("message_id", localId);
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_TOPIC", 1048580,
                bundle);
    }

}
