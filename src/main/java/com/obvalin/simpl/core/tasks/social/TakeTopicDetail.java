/*
 * Requests one topic's detail, meaning its comments and praises, for a user, topic and version. It
 * then writes what the response contains into the local comment store. The response bodies go
 * through a SocialContentGetInfoParser callback that collects comments and praise entries into two
 * lists. Both lists are then synced to SocialCommentDAO inside one lock.
 */
package com.obvalin.simpl.core.tasks.social;

import com.dalnetix.cinclient.brokers.social.SocialBodyUtil;
import com.dalnetix.cinclient.brokers.social.SocialListBroker;
import com.dalnetix.cinclient.brokers.social.SocialPraiseEntity;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.RepeatTask;
import com.obvalin.teatalk.core.worker.social.SocialContentGetInfoParser;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialTopicInfo;

import java.util.ArrayList;
import java.util.List;

public class TakeTopicDetail extends RepeatTask {

	private long mUserID;
	private long mTopicID;
	private long mVersion;

	public TakeTopicDetail(long userid, long topicid, long topicversion) {

		mUserID = userid;
		mTopicID = topicid;
		mVersion = topicversion;
	}

	@Override
	protected String getToken() {

		// For example, user 7, topic 100 and version 3 give "TakeTopicDetail:7:100:3"; each
		// distinct version gets its own token.
		return new StringBuffer().append(TakeTopicDetail.class.getSimpleName())
				.append(":").append(mUserID).append(":").append(mTopicID)
				.append(":").append(mVersion).toString();

	}

	@Override
	protected void onResponseRecv(CinTransaction tran) {
		// Declared final because the anonymous parser adds to them; they are filled during
		// parseSocialBody and read right after it.
		final ArrayList<SocialComment> comments = new ArrayList<SocialComment>();
		final ArrayList<SocialPraiseEntity> praise = new ArrayList<SocialPraiseEntity>();

		CinMessage cin = tran.response();
		SocialBodyUtil.parseSocialBody(cin.getBodys(),
				new SocialContentGetInfoParser(mTopicID) {

					@Override
					public void commentParsed(long commentId, long from,
							long to, long dateTime, String content) {
						SocialComment c = new SocialComment();
						c.commentId = commentId;
						c.from = from;
						c.to = to;
						c.dateTime = dateTime;
						c.content = content;
						// The topic id comes from this task, not from the parsed data.
						c.topicId = mTopicID;
						comments.add(c);

					}

					@Override
					protected void onTopicParsed(SocialTopicInfo t) {
						// Logs the requested user, topic and version next to the topic id and
						// version that were actually parsed.
						Trace.T(mUserID+ "("+mTopicID + ":"+ mVersion + "-->"+ t.topicId + ":" + t.version);
					}

					@Override
					public void praiseParsed(int praiseCount,
							List<SocialPraiseEntity> praises) {
						praise.addAll(praises);
					}

				});
		// The reads in TakeTopicDetails lock the same SocialCommentDAO.TAG, so a read cannot fall
		// between the comment sync and the praise sync.
		synchronized (SocialCommentDAO.TAG) {
			SocialCommentDAO.fastSyncComments(mTopicID, comments);
			SocialCommentDAO.fastSyncPraises(mTopicID, praise);
		}

	}

	@Override
	protected void sendRequest(Object param) {

		Request(SocialListBroker.getInfo(mUserID, mTopicID, mVersion));

	}

}
