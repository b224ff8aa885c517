/*
 * Assembles a list of topic details from the local database, downloading missing ones one at a
 * time. start reads the topic list and loads each topic locally. Missing topics go into
 * mNoDetails, and downloadNextDetail starts a TakeTopicDetail task for the head of that queue.
 * Each callback removes the topic, then either reloads it and inserts it into mDetails or moves it
 * to mFailed. Progress goes out through onWatcherProc until the queue is empty, then one final
 * result follows. Static per-topic maps, each locked on itself, keep a topic's thumbnail download
 * from being queued again while one is in progress.
 */
package com.obvalin.simpl.core.tasks.social;

import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.Task;
import com.obvalin.simpl.core.tasks.Tasks;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.database.dao.social.SocialUserTopicDAO;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalkavsdk.SDKProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TakeTopicDetails extends Task {
	private static enum FILE_DOWNLOAD_STATE {
		EMPTY, DOWNLOADING
	}

	/**
	 * Static and shared by every instance, keyed by topic id. Only DOWNLOADING is stored, and an
	 * absent key means EMPTY. Entries go away only through setFileState with EMPTY or through
	 * clearFileStates.
	 */
	private static HashMap<Long, FILE_DOWNLOAD_STATE> mImgThumbStates = new HashMap<Long, FILE_DOWNLOAD_STATE>();
	private static HashMap<Long, FILE_DOWNLOAD_STATE> mVideoThumbStates = new HashMap<Long, FILE_DOWNLOAD_STATE>();
	private static HashMap<Long, FILE_DOWNLOAD_STATE> mImgTxtThumbStates = new HashMap<Long, FILE_DOWNLOAD_STATE>();

	long mUserID;
	long mTopicID;
	List<Long> mFriends;

	/**
	 * Topics still to download. The head is always the next one requested, and callbacks remove
	 * entries, so the download chain ends when this is empty.
	 */
	ArrayList<SocialTopic> mNoDetails = new ArrayList<SocialTopic>();
	ArrayList<SocialTopic> mFailed = new ArrayList<SocialTopic>();
	ArrayList<SocialTopicInfo> mDetails = new ArrayList<SocialTopicInfo>();

	public TakeTopicDetails(long topicID, long userID) {
		mUserID = userID;
		mTopicID = topicID;
	}

	public TakeTopicDetails() {
		mUserID = 0;
		mTopicID = 0;
	}

	private void appendDrafts(List<SocialTopicInfo> details) {
		// Drafts are fetched using the last detail's dateTime, or 0 when the list is empty. Each
		// draft goes before the first detail with a smaller dateTime. For example, details
		// [50,30,10] and draft 40 give [50,40,30,10]. The scan resumes where it stopped, so order
		// holds only if drafts arrive newest first.
		List<SocialTopicInfo> drafts = SocialTopicInfoDAO.getDraftTopics(null,true, (details.isEmpty() ? 0 : details.get(details.size() - 1).dateTime));
		int idetail = 0;
		int dsize = drafts.size();
		for (int j = 0; j < dsize; j++) {
			SocialTopicInfo d = drafts.get(j);
			while (idetail < details.size()
					&& details.get(idetail).dateTime >= d.dateTime) {
				idetail++;
			}
			details.add(idetail, d);
		}
		// Caps the merged list at 20 by dropping entries from the end.
		while (details.size() > 20) {
			details.remove(details.size() - 1);
		}
	}

	public static void checkTopicFiles(SocialTopicInfo t) {

		Trace.T(t.topicId);
		// recover from database
		byte[] blob = t.mBlob;
		if (blob != null && blob.length > 0) {
			// Restores fields from the stored blob before the checks below read imageInfos,
			// videoInfo and messageForward.
			t.parseBlob(blob);
		}
		// download images
		List<ImageInfo> imgs = t.imageInfos;
		if (imgs != null && !imgs.isEmpty()) {
			downloadImgThumb(t);
		}

		// download videos
		ImageInfo vInfo = t.videoInfo;
		if (vInfo != null && !TextUtils.isEmpty(vInfo.thumbPath)) {
			downloadVideoThumb(t);
		}

		// download image-text link
		MessageForward linkInfo = t.messageForward;
		if (linkInfo != null && !TextUtils.isEmpty(linkInfo.getImagePath())) {
			downloadImgTxtThumb(t);
		}
	}

	public static void clearFileState(HashMap<Long, FILE_DOWNLOAD_STATE> target) {
		synchronized (target) {
			target.clear();
		}
	}

	public static void clearFileStates() {
		clearFileState(mImgThumbStates);
		clearFileState(mVideoThumbStates);
		clearFileState(mImgTxtThumbStates);
	}

	public static void downloadImgThumb(SocialTopicInfo t) {
		List<ImageInfo> imgs = t.imageInfos;
		int s = imgs.size();
		for (int i = 0; i < s; i++) {
			if (!imgs.get(i).isThumbExist()) {
				// Only the first image lacking a thumbnail is considered. If that topic is already
				// downloading, later images are not checked either, so at most one image thumbnail
				// per topic is queued.
				if (getFileState(t.topicId, mImgThumbStates) == FILE_DOWNLOAD_STATE.DOWNLOADING)
					return;
				Trace.T(t.topicId + " " + i + " "+ imgs.get(i).thumbPath);
				setFileState(t.topicId, FILE_DOWNLOAD_STATE.DOWNLOADING,mImgThumbStates);
				// Passes the image index, so the worker knows which image of the topic to fetch.
				CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendSocialThumbToDownload(t,i);
				return;
			}
		}
	}

	public static FILE_DOWNLOAD_STATE getFileState(long id,
			HashMap<Long, FILE_DOWNLOAD_STATE> target) {
		synchronized (target) {
			FILE_DOWNLOAD_STATE s = target.get(id);
			if (s == null)
				return FILE_DOWNLOAD_STATE.EMPTY;
			return s;
		}
	}

	private ArrayList<SocialTopicInfo> getResult() {
		// Without drafts, the live mDetails list is returned. With drafts, a copy is merged so
		// drafts never enter mDetails.
		if (!needDraft()) {
			return mDetails;
		}
		ArrayList<SocialTopicInfo> rets = new ArrayList<SocialTopicInfo>(
				mDetails);
		appendDrafts(rets);
		return rets;
	}

	public static List<SocialComment> getSocialComment(List<Long> friends,
			long topicID) {
		List<SocialComment> comments = null;
		synchronized (SocialCommentDAO.TAG) {
			comments = SocialCommentDAO.getSocialComments(null, topicID);
		}
		// A null friend list returns every comment unfiltered.
		if (friends == null) {
			Trace.F(topicID + " " + comments.size());
			return comments;
		}

		List<SocialComment> friendComments = new ArrayList<SocialComment>();
		for (int i = 0; i < comments.size(); i++) {
			SocialComment comment = comments.get(i);
			if (friends.contains(comment.from)) {
				// Keeps a comment when its author is a friend and it either has no recipient (to
				// <= 0) or a friend recipient. For example, with friends {5}, from 5 to 0 is kept
				// and from 5 to 9 is dropped.
				if (comment.to <= 0 || friends.contains(comment.to)) {
					friendComments.add(comment);
				}
			}
		}
		Trace.F(topicID + " - " + comments.size());
		return friendComments;
	}
	 // 获取消息点赞
    protected static HashMap<Long, SocialPraise> getSocialPraise(List<Long> friends, long topicId)
    {
        HashMap<Long, SocialPraise> map;
        synchronized (SocialCommentDAO.TAG)
        {
            map = SocialCommentDAO.getSocialPraiseMap(null, topicId);
        }
        if (friends == null)
        {
            Trace.F(topicId + "  " + map.size());
            return map;
        }

        HashMap<Long, SocialPraise> result = new HashMap<Long, SocialPraise>();
        for(Map.Entry<Long, SocialPraise> entry : map.entrySet())
        {
            // Praise map keys are matched against friend ids, and entries with other keys are
            // dropped.
            if(friends.contains(entry.getKey()))
            {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        Trace.F(topicId + " - " + map.size());
        return result;
    }
	private void onFailed() {
		Trace.T(mFailed.size());
		// Hands over the list of failed topics, not the details, as the result.
		onWatcherResult(this, false, mFailed);
		Tasks.INSTANCE.onTaskFinished(this);
	}

	private void onNoDetailsFinish() {
		if (mFailed.isEmpty()) {
			onSuc();
		} else {
			onFailed();
		}
	}

	private void onTopicDetailFailed(SocialTopic t) {
		Trace.T(t.topicId);
		// Removes the same SocialTopic instance the callback captured, so the matching queue entry
		// goes away.
		mNoDetails.remove(t);
		mFailed.add(t);
		if (mNoDetails.isEmpty()) {
			onNoDetailsFinish();
			return;
		}
		downloadNextDetail();
	}

	private void onTopicDetailSuc(SocialTopic t) {
		Trace.T(t.topicId);
		mNoDetails.remove(t);
		// Reloads from the local store after the download. A null here is ignored by
		// sequenceInsertTopic, leaving the topic in neither mDetails nor mFailed.
		SocialTopicInfo info = loadTopicDetailFromLocal(t.topicId, t.version);
		sequenceInsertTopic(info);
		if (mNoDetails.isEmpty()) {
			onNoDetailsFinish();
			return;
		}
		// Progress is reported only while topics remain; the last one goes straight to
		// onNoDetailsFinish.
		onWatcherProc(this, getResult());
		downloadNextDetail();
	}

	private void sequenceInsertTopic(SocialTopicInfo info) {
		if (info == null)
			return;
		int i = 0;
		int s = mDetails.size();
		// Keeps mDetails in descending topicId order, with equal ids placed after existing ones.
		// For example, ids [9,7,3] plus 5 give [9,7,5,3].
		while (i < s && mDetails.get(i).topicId >= info.topicId) {
			i++;
		}
		mDetails.add(i, info);
	}

	public static void setFileState(long id, FILE_DOWNLOAD_STATE state,
			HashMap<Long, FILE_DOWNLOAD_STATE> target) {
		synchronized (target) {
			if (state == FILE_DOWNLOAD_STATE.EMPTY) {
				target.remove(id);
			} else {
				target.put(id, state);
			}
		}
	}

	@Override
	protected void cancelForNewTask() {

		this.onCancel();
	}

	protected void downloadNextDetail() {
		// Reads the head without removing it; removal happens in the callbacks. Calling this with
		// an empty queue throws.
		final SocialTopic t = mNoDetails.get(0);
		Trace.T(t.topicId);
		Tasks.INSTANCE.addTask(new TakeTopicDetail(this.mUserID, t.topicId,
				t.version), null, new TaskWatcher() {

			@Override
			public void onSuc(Object param) {

				TakeTopicDetails.this.onTopicDetailSuc(t);

			}

			@Override
			public void onProc(Object param) {

			}

			@Override
			public void onFailed(Object param) {

				TakeTopicDetails.this.onTopicDetailFailed(t);
			}
		});
	}

	@Override
	protected String getToken() {
		
		// Built from the runtime class name only, so all instances of the same class share one
		// token whatever their ids.
		return getClass().getSimpleName();
	}

	protected void initFriends() {
		mFriends = SocialContactDAO.getAllIds(null);
		if (CoreContext.getInstance().mActiveUser != null) {
			// Adds the active user so their own comments and praises pass the friend filters; this
			// needs getAllIds to return a list that accepts add.
			mFriends
					.add(CoreContext.getInstance().mActiveUser.userId);
		}
		Trace.T(mFriends.size());
	}

	protected boolean isCompreVersion() {
		// The stored version is checked against the listed one only when there is no user id.
		return mUserID == 0;
	}

	SocialTopicInfo loadTopicDetailFromLocal(long id, long version) {
		Trace.T(id + ":" + version);
		SocialTopicInfo info = SocialTopicInfoDAO.getSocialTopicInfo(null, id,false);
		// Returns null both when the topic is absent and when the version check fails, so start
		// treats both as needing a download.
		if ((info == null)
				|| (isCompreVersion() && info.version != version))
		{
			return null;
		}
        else
        {
			info.commentIds = getSocialComment(mFriends, info.topicId);
			info.praiseMap = getSocialPraise(mFriends, info.topicId);
			if (SDKProfile.inst().isPrimaryDownloadThumb())
				checkTopicFiles(info);
		}

		return info;
	}

	protected boolean needDraft() {
		return mUserID == 0 && mTopicID == 0;
	}

	protected void onSuc() {
		Trace.T(mDetails.size());
		
		onWatcherResult(this, true, getResult());
		Tasks.INSTANCE.onTaskFinished(this);
	}

	protected ArrayList<SocialTopic> readTopicIDs() {
		
		// A user id of 0 reads the general topic list; otherwise it reads that user's topic list.
		// Both use mTopicID.
		return (ArrayList<SocialTopic>) (mUserID == 0 ? (SocialTopicDAO
				.getTopics(null, this.mTopicID)) : SocialUserTopicDAO
				.getTopics(this.mTopicID, this.mUserID));
	}

	@Override
	protected void initStates() {}

	// try to display all the results and to download details one by one
	@Override
	public void start(Object param) {
		Trace.T("user-id: " + mUserID + " topic:"+mTopicID);
		ArrayList<SocialTopic> tasks = readTopicIDs();
		// Must come before loadTopicDetailFromLocal in the loop, because the friend filters read
		// mFriends.
		initFriends();
		int s = tasks.size();
		for (int i = 0; i < s; i++) {
			SocialTopic t = tasks.get(i);
			SocialTopicInfo info = loadTopicDetailFromLocal(t.topicId,t.version);
			if (info == null) {
				mNoDetails.add(t);
			} else {
				mDetails.add(info);
			}
		}
		// When every topic is local, success is reported at once and no download starts.
		if (mNoDetails.isEmpty()) {
			onSuc();
			return;
		}
		if (!mDetails.isEmpty()) {
			// Sends what was already loaded before the downloads begin.
			onWatcherProc(this, mDetails);
		}
		downloadNextDetail();
	}

	public static void downloadVideoThumb(SocialTopicInfo t) {
		ImageInfo i = t.videoInfo;
		if (!i.isThumbExist()) {
			// Tracked in the video map, separate from image thumbnails, so one topic can have an
			// image and a video download in flight at once.
			if (getFileState(t.topicId, mVideoThumbStates) == FILE_DOWNLOAD_STATE.DOWNLOADING)
				return;
			Trace.T(t.topicId + " " + i.thumbPath);
			setFileState(t.topicId, FILE_DOWNLOAD_STATE.DOWNLOADING,mVideoThumbStates);
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendSocialImageToDownload(t.messageId, 0,i.thumbId, i.thumbSize, i.thumbPath);
		}
	}

	public static void downloadImgTxtThumb(SocialTopicInfo t) {
		MessageForward l = t.messageForward;
		if (!l.isThumbReady()) {
			if (getFileState(t.topicId, mImgTxtThumbStates) == FILE_DOWNLOAD_STATE.DOWNLOADING)
				return;
			Trace.T(t.topicId + " " +l.getImagePath());
			setFileState(t.topicId, FILE_DOWNLOAD_STATE.DOWNLOADING,mImgTxtThumbStates);
			// The image size is narrowed to int for the download call.
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendSocialImageToDownload(t.messageId, 0,l.getImageId(),(int) l.getImageSize(),l.getImagePath());
		}
	}
}
