/*
 * Receives the server's replies for the social topic list and topic details, and reconciles them
 * with the local database. onGetListOk parses each returned body into a topic id and version, then
 * reads the local topics in the matching id range. It inserts new topics, refreshes those whose
 * version changed, and deletes any local topic in range that the server did not return, along with
 * its comments. A userId above zero selects the per-user topic table and a per-user notification;
 * otherwise the shared topic table is used. onGetInfoOk replaces a topic's comments with the
 * returned ones while keeping earlier unread comments marked unread, and both handlers serialize
 * their database work on SocialCommentDAO.TAG.
 */
package com.obvalin.teatalk.core.worker.social;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.social.SocialBodyUtil;
import com.dalnetix.cinclient.brokers.social.SocialListBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialListWorker extends SocialListBroker implements SocialListBroker.SocialListListener {

    public SocialListWorker() {
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onGetListFailed(long userId, long topicId, CinTransaction cinTransaction) {
        // A positive userId marks a single user's list, so the id goes in the bundle; both cases
        // use the general refresh name, and only the bundle tells them apart.
        if (userId > 0) {
            Bundle data = new Bundle();
            data.putLong("user_id", userId);
            CoreService.sendToMain("NOTIFY_SOCIAL_CONTENT_LIST_REFRESH", 1048580, data);
        } else {
            CoreService.sendToMain("NOTIFY_SOCIAL_CONTENT_LIST_REFRESH", 1048580);
        }

    }

    @Override
    public void onGetListOk(long userId, long topicId, ArrayList<CinBody> socailBodys) {

        boolean isSingle = (userId > 0);

        ContentResolver cr = CoreContext.getInstance().getContext().getContentResolver();
        ArrayList<SocialTopic> topics = new ArrayList<SocialTopic>();
        // minId 0 means unset, so the first parsed id always replaces it; maxId starts at 0 and
        // grows to the largest returned id.
        long maxId = 0;
        long minId = 0;
        for (CinBody body : socailBodys) {
            // 解析CinMessage
            CinMessage msg = CinHelper.parseMsgFromBody(body);

            SocialTopic topic = new SocialTopic();
            topic.topicId = getTopicId(msg);
            topic.version = getTopicVersion(msg);
            topics.add(topic);
            long id = topic.topicId;
            if (maxId < id) {
                maxId = id;
            }

            if (minId == 0 || minId > topic.topicId) {
                minId = topic.topicId;
            }
        }

        // Sets the compared range. With no topicId the upper bound opens to Integer.MAX_VALUE;
        // with a topicId only ids above it count. For example, topicId 0 with returned ids 5 and 9
        // compares local ids 5 to MAX_VALUE, while topicId 3 with the same ids compares 4 to 9.
        if (topicId <= 0) {
            maxId = Integer.MAX_VALUE;
        } else {
            minId = topicId + 1;
        }

        // Same lock as onGetInfoOk, so topic and comment rewrites from the two handlers never
        // interleave.
        synchronized (SocialCommentDAO.TAG) {
            HashMap<Long, Long> localTopic;
            if (userId > 0) {
                localTopic = SocialTopicInfoDAO.getTopics(cr, minId, maxId, userId);
            } else {
                localTopic = SocialTopicDAO.getTopics(cr, minId, maxId);
            }
            //遍历服务器返回的话题，与本地数据比对
            for (SocialTopic topic : topics) {
                // remove both fetches the local version and takes the id out of the map, so
                // whatever is left after the loop exists only locally and is deleted below.
                Long oldVersion = localTopic.remove(topic.topicId);

                if (oldVersion == null) {
                    //本地不存在状态，则新增
                    Trace.F("insert " + topic);
                    if (userId > 0) {
                        SocialTopicInfoDAO.insert(cr, topic, userId);
                    } else {
                        SocialTopicDAO.insert(cr, topic);
                    }
                } else {
                    // Equal versions leave the row untouched.
                    if (topic.version != oldVersion) {
                        //版本不同则更新
                        Trace.F("update " + topic);
                        if (userId > 0) {
                            // Per-user rows are replaced by a delete and an insert; shared rows
                            // are updated in place.
                            SocialTopicInfoDAO.delete(null, topic.topicId);
                            SocialTopicInfoDAO.insert(cr, topic, userId);
                        } else {
                            SocialTopicDAO.update(cr, topic.topicId, topic.version);
                        }
                    }
                }
            }

            for (Map.Entry<Long, Long> entry : localTopic.entrySet()) {
                Long id = entry.getKey();
                //本地多余的内容删除
                Trace.F("delete " + id);
                // Each leftover id is removed from both topic tables and its comments dropped,
                // whichever table the range was read from.
                SocialTopicDAO.delete(cr, id);
                SocialTopicInfoDAO.delete(cr, id);
                SocialCommentDAO.deleteTopic(cr, id);
            }
        }

        // Success uses a separate single-list notification name for per-user lists, unlike the
        // failure path.
        if (isSingle) {
            Bundle data = new Bundle();
            data.putLong("user_id", userId);
            CoreService.sendToMain("NOTIFY_SOCIAL_CONTENT_SINGLE_LIST_REFRESH", 1048579, data);
        } else {
            CoreService.sendToMain("NOTIFY_SOCIAL_CONTENT_LIST_REFRESH", 1048579);
        }

    }

    @Override
    public void onGetInfoFailed(long userId, long topicId, CinTransaction cinTransaction) {
        Trace.T(topicId);
        Bundle data = new Bundle();
        data.putLong("TOPIC_ID", topicId);
        data.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_GET_INFO", 1048580, data);
    }

    @Override
    public void onGetInfoOk(long userId, long topicId, ArrayList<CinBody> socailBodys) {
        Trace.T(topicId);
        synchronized (SocialCommentDAO.TAG) {
            // Unread comments are captured before the topic's comments are wiped, because
            // deleteTopic would otherwise lose their unread state.
            List<BaseComment> cache = SocialCommentDAO.getUnreadComments(
                    CoreContext.getInstance().getContext().getContentResolver(), true);

            //import to db
            SocialCommentDAO.deleteTopic(
                    CoreContext.getInstance().getContext().getContentResolver(), topicId);
            // Parses the returned bodies with a parser bound to this topicId; the lookup below
            // then reads back whatever comment rows now exist.
            SocialBodyUtil.parseSocialBody(socailBodys, new SocialContentGetInfoParser(topicId));

            for (BaseComment comment : cache) {
                BaseComment temp = SocialCommentDAO.getCommentByTopicIdAndCommentId(
                        CoreContext.getInstance().getContext().getContentResolver(),
                        comment.topicId, comment.commentId);
                // Only cached comments of this topic that still exist after the reload are flagged
                // unread again, and each one sends its own new-notify message.
                if (topicId == comment.topicId && temp != null) {
                    ((SocialComment) temp).isRead = false;
                    SocialCommentDAO.insertOrUpdateComment(
                            CoreContext.getInstance().getContext().getContentResolver(), (SocialComment) temp);
                    CoreService.sendToMain("NOTIFY_SOCIAL_NEW_NOTIFY", 1048579);
                }
            }
        }

        Bundle data = new Bundle();
        data.putLong("TOPIC_ID", topicId);
        data.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SOCIAL_GET_INFO", 1048579, data);
    }

    /**
     * Last-topic-list replies get no handling here; both callbacks are empty.
     */
    @Override
    public void onGetLastTopicListFailed(CinTransaction cinTransaction) {

    }

    @Override
    public void onGetLastTopicListOk(int result, long minLocalId, long maxId) {
    }

}
