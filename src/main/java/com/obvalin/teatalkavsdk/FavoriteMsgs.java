/*
 * Adds, lists and removes favorite (collected) messages for the signed-in account through one
 * instance that initialize creates and inst returns, so inst gives null until initialize has run.
 * The add methods pass their input to the message manager synchronously and give the handler a
 * success flag plus the raw return code. Listing reads pages from the local FavoriteMsgDAO on a
 * worker thread and posts the result to the app handler. When the AIDL manager reports a sync in
 * progress, it asks the server for the page after the last known key, waits for a broadcast
 * carrying that key as token, then reads the local page again. Removal either deletes locally and
 * broadcasts the deletion, or marks the row and asks for a sync.
 */
package com.obvalin.teatalkavsdk;

import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.FavoriteMsgBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.social.SocialTopicInfo;

import client.core.base.util.format.SizeFormat;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMsgs
{
	public final static int ERR_SPACE = 1;
	public final static int ERR_RETRY = 3;
	public final static int ERR_OPERATE_FAILED = 4;

	/**
	 * Set only by initialize; stays null until then.
	 */
	private static FavoriteMsgs favoriteMsgs;

	/**
	 * The results of the two getter calls are discarded, so they are made only for whatever effect
	 * obtaining those objects has.
	 */
	protected static void initialize()
	{
		favoriteMsgs = new FavoriteMsgs();
		RCSAppContext.getInstance().getPublicAccountsManager();
		RCSAppContext.getInstance().getSettingManager().getCommonSetting();
	}

	public static FavoriteMsgs inst()
	{
		return favoriteMsgs;
	}

	private FavoriteMsgs()
	{
	}

	/**
	 * The handler is optional and is called on the caller's thread before this returns. Bad input
	 * or a missing message manager gives (false, 0). Otherwise a collect result of 0 or 2 counts
	 * as success: ret 2 gives onResult(true, 2), and ret 4 gives onResult(false, 4).
	 */
	public void addToFavorite(RCSSession session, MessageBase message, final onAddToFavorite handler)
	{
		if (session == null || message == null || message.getMessageId() == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}

		if (RCSAppContext.getInstance().getMessageManager() == null)
		{
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}

		int ret = RCSAppContext.getInstance().getMessageManager()
		        .collect(session.getSessionType(), null, session.getSessionId(), message.getMessageId());
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	/**
	 * Only socialTopicInfo is checked. The image goes to the message manager as it is, and there
	 * is no message-manager null check here, unlike addToFavorite. The same 0-or-2 success rule
	 * applies to all the topic variants below.
	 */
	public void addToFavoriteAudio(SocialTopicInfo socialTopicInfo, ImageInfo image, final onAddToFavorite handler)
	{
		if (socialTopicInfo == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}

		int ret = RCSAppContext.getInstance().getMessageManager().collectTopicAudio(socialTopicInfo, image);
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	public void addToFavoriteContent(SocialTopicInfo socialTopicInfo, String content, final onAddToFavorite handler)
	{
		if (socialTopicInfo == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}
		int ret = RCSAppContext.getInstance().getMessageManager().collectTopicContent(socialTopicInfo, content);
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	public void addToFavoriteForward(SocialTopicInfo socialTopicInfo, MessageForward message, final onAddToFavorite handler)
	{
		if (socialTopicInfo == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}
		int ret = RCSAppContext.getInstance().getMessageManager().collectTopicMessageForward(socialTopicInfo, message);
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	public void addToFavoriteImage(SocialTopicInfo socialTopicInfo, List<ImageInfo> infoList, final onAddToFavorite handler)
	{
		if (socialTopicInfo == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}

		int ret = RCSAppContext.getInstance().getMessageManager().collectTopicImages(socialTopicInfo, infoList);
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	public void addToFavoriteVideo(SocialTopicInfo socialTopicInfo, ImageInfo image, final onAddToFavorite handler)
	{
		if (socialTopicInfo == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}

		int ret = RCSAppContext.getInstance().getMessageManager().collectTopicVideo(socialTopicInfo, image);
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	/**
	 * The session type is fixed at 6, and no session id is passed, so only the forwarded message
	 * identifies what is collected.
	 */
	public void collectPublic(MessageForward message,onAddToFavorite handler)
	{
		if (message == null || message.getMessageId() == null)
		{
			Trace.T("参数错误");
			if (handler != null)
			{
				handler.onResult(false, 0);
			}
			return;
		}

		int ret = RCSAppContext.getInstance().getMessageManager()
		        .collectTwo(6, null, message);
		Trace.T(ret);
		if (handler != null)
		{
			handler.onResult(ret == 2 || ret == 0, ret);
		}
	}

	public interface onAddToFavorite
	{
		void onResult(boolean ret, int errorCode);
	}

	public void downloadFavorMessageFile(String messageId, int fileType, int thumbnail)
	{
		RCSAppContext.getInstance().getAidlManager().downloadFavoriteMsgFile(messageId, fileType, thumbnail);
	}

	/**
	 * Returns null when messageId is null or no account is signed in. Otherwise it looks the row
	 * up by message id, scoped to the current user id.
	 */
	public FavoriteMsgInfo findFavorMsg(String messageId)
	{
		if (messageId == null || RCSAppContext.getInstance().mAccount == null)
		{
			Trace.T(messageId + " null");
			return null;
		}

		FavoriteMsgInfo ret = FavoriteMsgDAO.get(null, messageId, RCSAppContext.getInstance().mAccount.userId);
		// Reads ret.message only when ret is non-null, so a missing row logs " r null" instead.
		Trace.T(messageId + (ret == null ? " r null" : ret.message.getContent()));
		return ret;
	}

	/**
	 * Answers synchronously from the local database and never calls onFailed. A null handler skips
	 * the query entirely.
	 */
	public void getFavoriteList(onGetFavoriteList handler)
	{
		if (handler == null)
		{
			return;
		}

		Trace.T();
		handler.onOK(getLocalFavorList());
	}

	public interface onGetFavoriteList
	{
		void onOK(List<FavoriteMsgInfo> list);

		void onFailed(int code);
	}

	/**
	 * A negative remaining size gives an empty string. Zero or more is formatted by SizeFormat.
	 */
	public String getFavoriteRemain()
	{
		long remain = RCSAppContext.getInstance().getSettingManager().getUserSetting().getFavoriteRemain();
		if (remain >= 0)
		{
			return SizeFormat.format(remain);
		}
		return "";
	}

	public List<FavoriteMsgInfo> getInfos(int first)
	{
		return RCSAppContext.getInstance().getFavoriteMsgMgr().getInfos(first);
	}

	/**
	 * Needs a signed-in account, because mAccount is read without a null check.
	 */
	public List<FavoriteMsgInfo> getLocalFavorList()
	{
		return FavoriteMsgDAO.getList(null, RCSAppContext.getInstance().mAccount.userId);
	}

	public void getMessage(List<Long> ltListId)
	{
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(FavoriteMsgBroker.getMessage(ltListId));
	}

	public void getRemainSpace()
	{
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(FavoriteMsgBroker.getRemainSpace());
	}

	/**
	 * list holds the items the caller already has, and the next page starts at list.size(). result
	 * must be non-null, since the no-account branch calls it directly.
	 */
	public void getServerFavorList(final List<FavoriteMsgInfo> list, final int pageSize, final onNextPageFovorList result)
	{
		if (RCSAppContext.getInstance().mAccount == null)
		{
			Trace.T("error init");
			result.onFailed();
			return;
		}
		// New list that accumulates pages, so the caller's list is not changed.
		final List<FavoriteMsgInfo> all = new ArrayList<FavoriteMsgInfo>();
		all.addAll(list);
		getLocalFavorListByPage(list, pageSize, new getLocalFavorListByPageResult()
		{
			@Override
			public void onResult(List<FavoriteMsgInfo> list, boolean sync)
			{
				// The callback's list parameter shadows the outer one. When sync is true the local
				// page is ignored and the server is asked for more, starting after the last key in
				// all.
				if (sync)
				{
					Trace.T("getLocalFavorListByPage null");
					GetServerFavorListImpl imp = new GetServerFavorListImpl(result);
					imp.request(all, pageSize);
				}
				else
				{
					if (list.isEmpty())
					{
						Trace.T("getLocalFavorListByPage empty");
						result.onFinished();
					}
					else
					{
						Trace.T("getLocalFavorListByPage " + list.size());
						all.addAll(list);
						result.onNextPageList(all);
					}
				}
			}
		});
	}

	/**
	 * Holds one server request's state between request and the matching broadcast. Each call of
	 * getServerFavorList makes a new instance.
	 */
	class GetServerFavorListImpl
	{
		private long mKey;
		private int mPageSize;
		private List<FavoriteMsgInfo> mAll;
		private onNextPageFovorList mResult;

		public GetServerFavorListImpl(onNextPageFovorList h)
		{
			mResult = h;
		}

		public void request(List<FavoriteMsgInfo> all, int pageSize)
		{
			Trace.T(all.size());
			// The token is the key of the last held item, or 0 when none is held. If the last key
			// is 57, downloadFavoriteMsg(57, pageSize) is sent, and only a broadcast whose token
			// is 57 is accepted.
			long k = !all.isEmpty() ? all.get(all.size() - 1).key : 0;
			mKey = k;
			mAll = all;
			mPageSize = pageSize;
			// Registered before the request is sent, so a quick reply cannot arrive before the
			// receiver is listening.
			mRecv.regReceiver();

			RCSAppContext.getInstance().getAidlManager().downloadFavoriteMsg(k, pageSize);
		}

		private SDKReceiver mRecv = new SDKReceiver()
		{
			@Override
			public void onAddAction(IntentFilter filter)
			{
				filter.addAction("NOTIFY_FAVORITE_MSG_DETAIL_UPDATE");
			}

			@Override
			public void onReceive(String action, int ret, Bundle data)
			{
				// Broadcasts for another token are dropped, and the receiver stays registered for
				// the matching one.
				Long key = data.getLong("token");
				if (key == null || key != mKey)
				{
					Trace.T("drop " + key);
					return;
				}

				// Unregistered on the first match, so later broadcasts for this key do not run
				// onResult again.
				mRecv.unregReceiver();

				// Only a ret of 1048579 counts as success.
				onResult(ret == 1048579);
			}
		};

		/**
		 * On success it reads the local page again from mAll.size(). A sync flag that is still
		 * true now counts as failure, unlike in the first read, so the server is asked at most
		 * once per call.
		 */
		private void onResult(boolean result)
		{
			Trace.T(Boolean.toString(result));
			if (!result)
			{
				mResult.onFailed();
				return;
			}
			getLocalFavorListByPage(mAll, mPageSize, new getLocalFavorListByPageResult()
			{
				@Override
				public void onResult(List<FavoriteMsgInfo> list, boolean sync)
				{
					if (sync)
					{
						Trace.T("getLocalFavorListByPage2 error");
						mResult.onFailed();
					}
					else
					{
						if (list.isEmpty())
						{
							Trace.T("getLocalFavorListByPage2 empty");
							mResult.onFinished();
						}
						else
						{
							Trace.T("getLocalFavorListByPage2 " + list.size());
							mAll.addAll(list);
							mResult.onNextPageList(mAll);
						}
					}
				}
			});
		}
	};

	/**
	 * all must not be null. The DAO query and the sync flag are read on a new thread, and the
	 * callback is posted to mHandler, so it runs on that handler's thread and not on the worker.
	 */
	private void getLocalFavorListByPage(List<FavoriteMsgInfo> all, final int pageSize, final getLocalFavorListByPageResult result)
	{
		Trace.T(all.size());
		final int start = all == null ? 0 : all.size();
		new Thread()
		{
			public void run()
			{
				final List<FavoriteMsgInfo> list = FavoriteMsgDAO.getListPagedServer(null, RCSAppContext.getInstance().mAccount.userId, start, pageSize);
				final boolean sync = RCSAppContext.getInstance().getAidlManager().getFavoriteSync();

				Trace.T("getLocalFavorListByPage " + (list == null ? "null" : Long.toString(list.size())));

				RCSAppContext.getInstance().mHandler.post(new Runnable()
				{
					public void run()
					{
						result.onResult(list, sync);
					}
				});
			}
		}.start();
	}

	private interface getLocalFavorListByPageResult
	{
		void onResult(List<FavoriteMsgInfo> list, boolean sync);
	}

	public interface onNextPageFovorList
	{
		void onFailed();

		void onNextPageList(List<FavoriteMsgInfo> list);

		void onFinished();
	}

	public void refreshServerFavorList()
	{
		Trace.T();
		RCSAppContext.getInstance().getAidlManager().refreshServerFavorList();
	}

	/**
	 * Removes only the local copy and then reports true. No server request is made.
	 */
	public void removeFavorite(FavoriteMsgInfo e, onRemoveFavorite result)
	{
		if (e == null)
		{
			Trace.T("param err");
			if (result != null)
			{
				result.onResult(false);
			}
			return;
		}

		Trace.T(e.key);

		removeFavoriteFromLocal(e);

		if (result != null)
		{
			result.onResult(true);
		}
	}

	/**
	 * Deletes the row by message id, then broadcasts NOTIFY_FAVORITE_MSG_DELETE with both key and
	 * message id so listeners can drop the item.
	 */
	public void removeFavoriteFromLocal(FavoriteMsgInfo e)
	{
		FavoriteMsgDAO.delete(null, e.messageId);

		Bundle data = new Bundle();
		data.putLong("KEY", e.key);
		data.putString("message_id", e.messageId);
		RCSAppContext.getInstance().getBroadcast().notify("NOTIFY_FAVORITE_MSG_DELETE", 1048581, data);
	}

	/**
	 * Instead of deleting the row, it sets its status to 3 and asks the AIDL manager to sync. e
	 * must not be null.
	 */
	public void removeServerFavor(FavoriteMsgInfo e)
	{
		Trace.T(e.messageId + " " + e.key);
		FavoriteMsgDAO.updateStatus(null, e.messageId, 3);
		RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
	}

	public interface onRemoveFavorite
	{
		void onResult(boolean success);
	}

	/**
	 * A synchronous paged read that returns the whole accumulated list, not just the new page.
	 * With 20 items in all and pageSize 10, rows from offset 20 are read and all 20 earlier items
	 * are put in front. With no account it returns an empty list.
	 */
	public List<FavoriteMsgInfo> getLocalFavorList(List<FavoriteMsgInfo> all, int pageSize)
	{
		if (RCSAppContext.getInstance().mAccount == null)
		{
			return new ArrayList<FavoriteMsgInfo>();
		}

		final int start = all == null ? 0 : all.size();

		final List<FavoriteMsgInfo> list = FavoriteMsgDAO.getListPaged(null, RCSAppContext.getInstance().mAccount.userId, start, pageSize);

		if (all != null)
		{
			list.addAll(0, all);
		}
		return list;
	}

}
