/*
 * Connects a FavoriteMsgBroker to local storage and to the main side. The worker registers itself
 * as the broker's listener, and the broker's callbacks update FavoriteMsgDAO, queue attachment
 * downloads, request sender cards and post notifications through CoreService. Server id lists and
 * fetched messages are written while holding the FavoriteMsgDAO.Tag lock. Outgoing requests go
 * through sendMessage or sendMessageWithObj, and reInit or setCinClient rebind the broker to a
 * client.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.FavoriteMsgBroker;
import com.dalnetix.cinclient.brokers.PublicBroker;
import com.dalnetix.cinclient.entity.ClientFavoriteMsgInfo;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.EmoticonDAO;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.FavoriteMsgFactory;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMsgWorker implements FavoriteMsgBroker.FavoriteMsgListener

{

	/**
	 * Replaced by reInit, so only the broker created last is used by the send methods.
	 */
	private FavoriteMsgBroker mBroker;

	public FavoriteMsgWorker()

	{
		mBroker = new FavoriteMsgBroker();
		// Registers this object as listener, so the broker's results arrive in the callbacks
		// below.
		mBroker.init(CoreContext.getInstance().mCinClient, this);
	}

	@Override
	public void onGetListOk(List<Long> msgIdList)
	{
		Trace.T(msgIdList);

		// Same lock as onGetMsgOk and onAddOk, so the id-list sync does not interleave with their
		// writes.
		synchronized (FavoriteMsgDAO.Tag)
		{
			// The change hook runs only when syncFromServer returns true, and it still runs inside
			// the lock.
			if (FavoriteMsgDAO.syncFromServer(msgIdList))
			{
				onLocalFavoriteDAOChanged();
			}
		}
	}

	@Override
	public void onGetListFailed()
	{

		// onGetMsgFailed posts the same code, but under a different action and with a bundle of
		// ids.
		CoreService.sendToMain("NOTIFY_FAVORITE_MSG_GET_LIST",
				1048580);
	}

	@Override
	public void onGetMsgOk(List<ClientFavoriteMsgInfo> list, long maxId, Long lo)
	{
		Trace.T("" + (list == null ? " null " : list.size()));
		long myUserId = CoreContext.getInstance().mActiveUser.userId;
		ArrayList<FavoriteMsgInfo> infoList = new ArrayList<FavoriteMsgInfo>();

		// Each entry is converted for the current user, its files are queued and its sender's name
		// is requested before anything is written to the database.
		for (int i = 0, len = list.size(); i < len; i++)
		{
			ClientFavoriteMsgInfo bks = list.get(i);
			FavoriteMsgInfo info = FavoriteMsgFactory.getInfo(bks, myUserId,
					1);
			infoList.add(info);
			// 开启去下载附件
			// 下载缩略图，图片和表情信息
			downloadMsgFiles(null, info);
			// 显示名字
			if (info.getSessionType() == 6)
			{
				CoreContext.getInstance().mCoreDispatcher.getPublicWorker();
				// Session type 6 takes the sender's card through PublicBroker; other types request
				// a card only when no local contact data exists for the sender.
				PublicBroker.requestPublicCardInfo(myUserId,
						info.message.getFrom());
			} else
			{
				if (RCSContactDataDAO.getDataByUserId(null,
						info.message.getFrom()).size() == 0)
				{
					CoreContext.getInstance().mCoreDispatcher.getCardWorker();
					CardBroker.takeCard(info.message.getFrom(), 0L);
				}

			}
		}
		synchronized (FavoriteMsgDAO.Tag)
		{
			// Both the raw server list and the converted list are written in one batch, then
			// fastRemoveRep runs over the converted list, all under one lock.
			FavoriteMsgDAO.fastUpdate(list, infoList,
					1);
			FavoriteMsgDAO.fastRemoveRep(infoList);
		}
	}

	/**
	 * Static, so it can be called without a worker; onGetMsgOk passes a null resolver. The message
	 * is cast to MessageMultiple for each branch, and both the thumbnail and the type-3 file can
	 * be queued for the same message.
	 */
	public static void downloadMsgFiles(ContentResolver cr, FavoriteMsgInfo info)
	{
		// 下载 缩略图
		if (info.message.hasThumb())
		{
			CoreContext
					.getInstance()
					.mCoreDispatcher
					.getDataTransWorker()
					.appendFavoriteMsgToDownload((MessageMultiple) info.message,
							1);
		}
		// 下载 图片 和 表情
		if (info.message.getType() == 3)
		{
			CoreContext
					.getInstance()
					.mCoreDispatcher
					.getDataTransWorker()
					.appendFavoriteMsgToDownload((MessageMultiple) info.message,
							2);
		}
		if (info.message.getType() == 6)
		{
			String emoticonNo = ((MessageMultiple) info.message).getFileId();
			int size = ((MessageMultiple) info.message).getFileSize();
			EmoticonBean eBean = EmoticonDAO.getEmoticon(cr, emoticonNo);
			// An emoticon already in EmoticonDAO is neither inserted nor downloaded again.
			if (eBean == null)
			{

				eBean = new EmoticonBean();
				eBean.setFileId(emoticonNo);
				eBean.setPackageId(-1L);
				eBean.setFileSize(size);
				// The path is the single-emoticon directory plus the file id, so file id "abc"
				// goes to DIR_EMOTICON_SINGLE + "abc".
				eBean.setPath(DirectoryBuilder.DIR_EMOTICON_SINGLE + emoticonNo);
				eBean.setStatus(1);
				eBean.setPackageToken(info.message.getContent());

				// The record is inserted before the download is queued, so a later call with the
				// same file id finds it and skips both steps.
				EmoticonDAO.insert(cr, eBean);
				CoreContext
						.getInstance()
						.mCoreDispatcher
						.getDataTransWorker()
						.appendEmoticonToDownload(
								5, -1L,
								emoticonNo, size, eBean.getPath());
			}
		}
	}

	public void onLocalFavoriteDAOChanged()
	{
		// 本地一致,此处空实现
	}

	@Override
	public void onAddOk(String msgId, long nMsgId, long sessionId, long user_id,
			byte[] userName)
	{
		Trace.T(msgId + " " + nMsgId + " " + sessionId);

		synchronized (FavoriteMsgDAO.Tag)
		{
			// A false result means no local row matched msgId; it is only logged.
			boolean result = FavoriteMsgDAO.updateByMsgId(msgId, sessionId,
					1);
			if (!result)
			{
				Trace.T("error " + msgId + " not exist");
			}
		}
	}

	@Override
	public void onAddFailed(String msgId, CinTransaction trans)
	{
		Trace.T("error " + msgId);
	}

	@Override
	public void onAlreadyHave(String msgId, String existsId)
	{
		Trace.T("error " + msgId);
		// When the server reports the message is already a favorite, deleteRep is called with the
		// local msgId.
		FavoriteMsgDAO.deleteRep(msgId);
	}

	@Override
	public void onDeleteOk(long nMsgId, long user_id, String userName)
	{
		Trace.T(nMsgId + " " + user_id);
		FavoriteMsgDAO.delete(CoreContext.getInstance().getContext()
				.getContentResolver(), nMsgId);
	}

	@Override
	public void onDeleteFailed(long nMsgId, String faildsgid, CinTransaction trans)
	{
		Trace.T(nMsgId + " " + faildsgid);
	}

	@Override
	public void onGetMsgFailed(long[] ids, Long lo)
	{
		Trace.T();
		Bundle bundle = new Bundle();
		bundle.putLongArray("KEY", ids);
		// The ids that failed travel to the main side under "KEY".
		CoreService.sendToMain("NOTIFY_FAVORITE_MSG_GET",
				1048580, bundle);
	}
	
    @Override
    public void onGetRemainSpaceFailed(CinTransaction trans, String failedMsg) {
        // Do nothing.
    }


    @Override
    public void onGetRemainSpaceOk(long index, long mNew) {
        Trace.T("" + index + " " + mNew);
        // The remaining value is saved in the user settings before being broadcast with mNew as
        // "file_size".
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setFavoriteRemain(index);
        Bundle bundle = new Bundle();
        bundle.putLong("index", index);
        bundle.putLong("file_size", mNew);
        CoreService.sendToMain("NOTIFY_FAVORITE_MSG_REMAIN",
                1048579, bundle);
    }

	public void reInit()
	{

		// Unlike setCinClient, this builds a new broker and binds it to the context's current
		// client.
		mBroker = new FavoriteMsgBroker();
		mBroker.init(CoreContext.getInstance().mCinClient, this);
	}

	public void sendMessage(CinMessage message)
	{

		// A message that is not a CinRequest throws ClassCastException here.
		mBroker.sendRequest((CinRequest) message);
	}

	public void setCinClient(CinClient client)
	{

		mBroker.init(client, this);
	}

	public void sendMessageWithObj(CinMessage message, Object obj)
	{

		mBroker.sendRequestWithObj((CinRequest) message, obj);
	}

}
