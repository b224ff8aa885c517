/*
 * Fetches one page of social topics from the server and reconciles it with the local database.
 * sendRequest chooses a newer-list or older-list request from the constructor arguments.
 * onResponseRecv turns each response body into a SocialTopic holding only an id and a version,
 * then passes the list and its smallest id to a sync step. A user id of 0 syncs the shared topic
 * table and purges the data of topics the sync returns; any other id syncs that user's topic
 * table. Both paths then broadcast a refresh to the main side.
 */
package com.obvalin.simpl.core.tasks.social;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.social.SocialListBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.RepeatTask;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialCommentNotificationsDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.database.dao.social.SocialUserTopicDAO;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;

public class TakeTopicList extends RepeatTask
{
    private long mUserID;
    private long mTopID;
    private long mSize;

    public TakeTopicList(long userID, long topID, long size)
    {
        super();
        mTopID = topID;
        mSize = size;
        mUserID = userID;
    }

    @Override
    protected String getToken()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(this.getClass().getName()).append(":").append(mUserID).append(":").append(mTopID)
                .append(":").append(mSize);
        return sb.toString();
    }

    @Override
    protected void onResponseRecv(CinTransaction t)
    {
        ArrayList<SocialTopic> list = new ArrayList<SocialTopic>();
        ArrayList<CinBody> bs = t.response().getBodys();

        StringBuffer sb = new StringBuffer();
        int size = bs.size();
        // 0 means no id has been seen yet; for ids 50, 42 and 47 the loop leaves minId at 42, and
        // an empty response leaves it at 0.
        long minId = 0;
        for (int i = 0; i < size; i++)
        {
            CinMessage m = CinHelper.parseMsgFromBody(bs.get(i));
            SocialTopic ti = new SocialTopic();
            ti.topicId = SocialListBroker.getTopicId(m);
            ti.version = SocialListBroker.getTopicVersion(m);

            list.add(ti);
            if (minId == 0 || minId > ti.topicId)
                minId = ti.topicId;
            sb.append(ti.topicId);
            sb.append(":");
            sb.append(ti.version);
            sb.append(" ");
        }

        // A user id of 0 selects the shared topic list; any other value selects that user's list.
        if (mUserID == 0)
            syncToLocalAll(minId, list);
        else
            syncUser(minId, list);
        Trace.T("user:" + mUserID + "->" + sb.toString());
    }

    protected void syncToLocalAll(long minId, ArrayList<SocialTopic> list)
    {
        // Holding the DAO tag lock keeps the sync, and the deletions that depend on its result,
        // from interleaving with other code that locks the same tag.
        synchronized (SocialTopicDAO.Tag)
        {
            // 本地同步并返回不存在的列表
            ArrayList<SocialTopic> ltopics = SocialTopicDAO.fastSync(mTopID, minId, list);
            if (!ltopics.isEmpty())
            {
                SocialTopicInfoDAO.fastDelete(ltopics);
                SocialCommentDAO.fastDeleteTopics(ltopics);
                // The delete notice goes out only when the notification delete returns true; the
                // refresh below is sent in every case, after the lock is released.
                if (SocialCommentNotificationsDAO.fastDeleteTopics(ltopics))
                    CoreService.sendToMain(
                            "NOTIFY_SOCIAL_DELETE_NOTIFY",
                            0);
            }
        }

        // 通知上层刷新
        CoreService.sendToMain(
                "NOTIFY_SOCIAL_CONTENT_LIST_REFRESH", 1048579);
    }

    private void syncUser(long minId, ArrayList<SocialTopic> list)
    {
        // Unlike the shared path, nothing is deleted here; the returned list is only traced by its
        // size.
        synchronized (SocialUserTopicDAO.Tag)
        {
            // 本地同步并返回不存在的列表
            ArrayList<SocialTopic> ltopics = SocialUserTopicDAO.fastSync(mTopID, minId, mUserID,
                    list);
            Trace.T(ltopics.size());
        }

        // 通知上层刷新
        Bundle bundle = new Bundle();
        // The user id travels in the bundle so receivers can tell which user's list changed.
        bundle.putLong("user_id", mUserID);
        CoreService.sendToMain("NOTIFY_SOCIAL_CONTENT_SINGLE_LIST_REFRESH",
                1048579, bundle);
    }

    /**
     * mSize is narrowed to int for both requests, and a top id of exactly 0 takes the older-list
     * branch.
     */
    @Override
    protected void sendRequest(Object param)
    {
        // 负数表示拉取最新列表，否则从mTopID开始拉取更早的列表
        if (mTopID < 0)
            Request(SocialListBroker.getNewerList(mUserID, (int) mSize));
        else
            Request(SocialListBroker.getOldList(mUserID, (int) mSize, mTopID));
    }
}
