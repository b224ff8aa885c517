/*
 * Builds the detail for a single topic by reusing TakeTopicDetails. When the topic is stored
 * locally, it attaches friend-filtered comments and praises, optionally checks thumbnails, and
 * reports success at once. Otherwise the topic is queued and the inherited one-at-a-time download
 * runs. Drafts are never merged and no version is compared.
 */
package com.obvalin.simpl.core.tasks.social;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalkavsdk.SDKProfile;

/**
 * 获取一个详细
 * */
public class TakeOneTopicDetail extends TakeTopicDetails {

	/**
	 * The only topic id this task handles; the inherited mTopicID stays 0.
	 */
	private long mTopic;
	public TakeOneTopicDetail(long topicID) {
		super();
		mTopic = topicID;
	}

	@Override
	protected String getToken() {

		return new StringBuffer(TakeOneTopicDetail.class.getSimpleName())
				.append(":").append(mTopic).toString();
	}

	@Override
	protected boolean replaceRepeatTask() {

		return false;
	}

	@Override
	protected boolean isCompreVersion() {
		// The topic's version is not known here, so the downloaded copy is taken as it is.
		return false;
	}

	@Override
	public void start(Object param) {
		Trace.T(mTopic);
		// Must run before getSocialComment and getSocialPraise, which filter by mFriends.
		initFriends();
		SocialTopicInfo si = null;
		si = SocialTopicInfoDAO.getSocialTopicInfo(null, mTopic, false);
		if (si == null) {
			// A placeholder topic with only the id set. Its version is never compared, because
			// isCompreVersion returns false.
			SocialTopic t = new SocialTopic();
			t.topicId = mTopic;
			mNoDetails.add(t);
		} else {
			si.commentIds = getSocialComment(mFriends, si.topicId);
			si.praiseMap = getSocialPraise(mFriends, si.topicId);
			if (SDKProfile.inst().isPrimaryDownloadThumb())
				checkTopicFiles(si);
			mDetails.add(si);
			onSuc();
			return;
		}
		// Runs only when nothing is stored locally; mNoDetails then holds exactly the one
		// placeholder topic.
		downloadNextDetail();
	}

	@Override
	protected boolean needDraft() {

		return false;
	}

}
