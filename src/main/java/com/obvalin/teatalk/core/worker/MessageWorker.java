/*
 * Connects the app's core to the message broker in both directions. Outgoing work requests enter
 * through requestReceived and are dispatched on their Event header. A request with no Event header
 * is an outgoing chat message. normalMsg reloads it from MessageDAO and either sends it as a CIN
 * request or hands it to the data-transfer worker for upload first. Broker callbacks such as send
 * results, undo, read status, quotas and offline settings update the database and the user
 * settings, then notify the main side through CoreService.sendToMain. Static state is limited to
 * sLastArrived, which lets onSendOk replay an arrival report that was handled before the send
 * confirmation.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.MessageUtil;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.MessageText;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;
import shared.common.app.util.sms.SmsHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The worker registers itself as its own broker listener, so the callbacks below arrive on the
 * object that sent the request.
 */
public class MessageWorker extends MessageBroker implements MessageBroker.MessageBrokerListener
{
	/**
	 * 0x066
	 */
	public static final int WORK_EVENT_STOP_UPLOAD = 0x66;

	/**
	 * 0x067
	 */
	public static final int WORK_EVENT_STOP_DOWNLOAD = 0x67;
	
	/**
	 * 0x068
	 */
	public static final int WORK_EVENT_DOWNLOAD_EMOTICON_INFOS = 0x68;
	
	/**
	 * 0x070
	 */
	public static final int WORK_EVENT_DOWNLOAD_EMOTICON_PACKAGE = 0x70;
	
	/**
	 * 0x07A
	 */
	public static final int WORK_EVENT_DOWNLOAD_FAVORITE_MSG = 0x7A;
	
	/**
	 * 0x07C
	 */
	public static final int WORK_EVENT_DOWNLOAD_FAVORITE_MSG_FILE = 0x7C;
	
	/**
	 * 0x07D
	 */
	public static final int WORK_EVENT_DOWNLOAD_MSG_FILE = 0x7D;
	
	/**
	 * 0x08a
	 */
	public static final int WORK_EVENT_DOWNLOAD_MSG_FILE_FOR_CUSTOM = 0x8a;

	/**
	 * These read-status events are decimal 132 to 134. They sit apart from the decimal literal
	 * cases 107, 113 and 126 in the same switch.
	 */
	public static final int EVENT_SEND_READ_MESSAGE_STATUS = 0x84;
	
	public static final int EVENT_GET_READ_MESSAGE_STATUS_SESSION = 0x85;
	
	public static final int EVENT_GET_READ_MESSAGE_STATUS = 0x86;
	

	public MessageWorker()
	{
		// The broker is bound to the client held by CoreContext. requestReceived creates fresh
		// instances for some sends, and each one repeats this init with itself as listener.
		init(CoreContext.getInstance().mCinClient, this);
	}

	/**
	 * Asks the server to drop its stored offline undo records for the active user. It is called
	 * after onGetUndoMessageListOK has applied a batch and does nothing when no user is logged in.
	 */
	private void clearOfflineUndoMessages()
	{
		Trace.T();
		if (CoreContext.getInstance().mActiveUser == null)
		{
			return;
		}
		sendRequest(MessageBroker.clearOfflineUndoMessage(CoreContext.getInstance().mActiveUser.userId));
	}
	/**
	 * Tells the server that the read status of sessionId has been consumed. Without an active user
	 * it only logs, so the server keeps the status and the next fetch repeats it.
	 */
	private void clearServerReadMsgStatus(long sessionId)
	{
		if (CoreContext.getInstance().mActiveUser == null)
		{
			Trace.T("error logoff when send clear history msgs. next time will have repeat msg");
			return;
		}
		Trace.T("alex send clear history msg " + sessionId);
		CinRequest request = MessageBroker.clearServerReadMessageStatus(
				CoreContext.getInstance().mActiveUser.userId,sessionId);
		// The request goes out through the dispatcher's worker with a null session tag.
		CoreContext.getInstance().mCoreDispatcher.getMessageWorker().sendRequest(request,null);
		
	}

	/**
	 * Queues the download of a favorite message's file. Header 5 is the key for FavoriteMsgDAO,
	 * header 19 the task id, and the stored message's type picks the transfer path.
	 */
	private void downloadFavoriteFile(CinMessage message)
	{
		Trace.T();

		String sessionId = message.getHeader((byte) 5).getString();
		// A user must be logged in, since mActiveUser is dereferenced here.
		long activeUserId = CoreContext.getInstance().mActiveUser.userId;
		FavoriteMsgInfo info = FavoriteMsgDAO.get(CoreContext.getInstance().getContext().getContentResolver(), sessionId, activeUserId);

		long it = message.getHeader((byte) 19).getInt64();
		// Narrowing to int keeps only the low 32 bits, so 2^31 becomes -2147483648.
		int taskId = (int) it;

		// Types 10 and 58 are cast to MessageImages and also need header 22 as the image index.
		// Type 14 goes as MessageImageText with index 0 and no session. Any other type is cast to
		// MessageMultiple.
		if (info.message.getType() == 10 || info.message.getType() == 58)
		{
			it = message.getHeader((byte) 22).getInt64();
			int index = (int) it;

			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendFavoriteImagesToDownload(taskId, (MessageImages) info.message, index);
		}
		else if (info.message.getType() == 14)
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendMessageImageTextToDownload(null, (MessageImageText) info.message, taskId, 0);
		}
		else 
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendFavoriteMsgToDownload((MessageMultiple) info.message, taskId);
		}
	}

	/**
	 * Queues the download of a file attached to a stored chat message. Header 18 gives the
	 * session, 5 the message id and 19 the task id. The optional header 22 gives the image index,
	 * which stays 0 when absent.
	 */
	private void downloadMsgFile(CinMessage message)
	{
		Trace.T();
		
		String sessionId = message.getHeader((byte) 18).getString();
		String messageId = message.getHeader((byte) 5).getString();
		long it = message.getHeader((byte) 19).getInt64();
		int taskId = (int) it;
		int index = 0;
		if (message.containsHeader((byte) 22))
		{
			it = message.getHeader((byte) 22).getInt64();
			index = (int) it;
		}
		// 如果消息为空，直接返回
		MessageBase base = MessageDAO.findMessage(CoreContext.getInstance().getContext().getContentResolver(), sessionId, messageId);
		if (base == null)
		{
			return;
		}
		
		// Only the multi-image branch and the final fallback pass the header task id. The forward,
		// image-text, type 56 and type 16 branches pass the constant 1 instead.
		if (base.getType() == 10 || base.getType() == 58)
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendMessageMultiImageToDownload(sessionId, (MessageImages) base, taskId, index);
		}
		else if (base.getType() == 15)
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
			.appendMessageForwardToDownLoad(sessionId, (MessageForward) base, 1);
		}
		else if (base.getType() == 14)
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendMessageImageTextToDownload(sessionId, (MessageImageText) base, 1, index);
		}
		else if(base.getType() == 56){
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
	        .appendMessageOutLinkToDownload(sessionId, (MessageMultiple)base, 1);
		}
		else if(base.getType() == 16){
			try {
				// Type 16 keeps its image data as JSON in the content, and the thumbnail path is
				// derived from imageId. A missing key or bad JSON throws, is printed, and leaves
				// nothing queued.
				JSONObject json = new JSONObject(base.getContent());
				int imgSize = json.getInt("imageSize");
				String fileId = json.getString("imageId");
				String thumbPath = MessageImageText.getDefaultThumbPath(fileId);
				CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendMessageUserDefinedTextToDownload(sessionId, base, 1, fileId, imgSize, thumbPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendMessageToDownload(sessionId, (MessageMultiple) base, taskId);
		}
	}

	/**
	 * Builds a MessageMultiple purely from request headers, without any database lookup, and
	 * queues it for download. Header 10 gives the type passed to MessageFactory.
	 */
	private void downloadMsgFileForCustom(CinMessage message)
	{
		Trace.T();
		
		//文件相关
		String sessionId = message.getHeader((byte) 18).getString();
		String messageId = message.getHeader((byte) 5).getString();
		long it = message.getHeader((byte) 19).getInt64();
		int taskId = (int) it;
		it = message.getHeader((byte) 10).getInt64();
		int type = (int) it;
		it = message.getHeader((byte) 81).getInt64();
		int fileSize = (int) it;
		String filePath = message.getHeader((byte) 82).getString();
		String fileId = message.getHeader((byte) 83).getString();
		String thumbFileId = message.getHeader((byte) 85).getString();
		String thumbPath = message.getHeader((byte) 84).getString();
		it = message.getHeader((byte) 86).getInt64();
		int thumbSize = (int) it;
		String filename = message.getHeader((byte) 23).getString();
		
		// A type of 0 stops the request before any message object is created.
		if(type == 0){
			return;
		}
		MessageMultiple message2;
		// The cast requires the factory to return a MessageMultiple subtype for this type.
		message2 = (MessageMultiple) MessageFactory.createMessage(type);
		message2.setMessageId(messageId);
		// Optional fields are copied only when present, so empty strings and sizes of 0 or less
		// keep the factory defaults. File status 2 is set in every case.
		if(!TextUtils.isEmpty(filename)){
			message2.setFileName(filename);
		}
		message2.setFileStatus(2);
		if(!TextUtils.isEmpty(thumbFileId)){
			message2.setThumbId(thumbFileId);
		}
		if(!TextUtils.isEmpty(thumbPath)){
			message2.setThumbPath(thumbPath);
		}
		if(thumbSize>0){
			message2.setThumbFileSize(thumbSize);
		}
		if(!TextUtils.isEmpty(fileId)){
			message2.setFileId(fileId);
		}
		if(!TextUtils.isEmpty(filePath)){
			message2.setFilePath(filePath);
		}
		if(fileSize > 0){
			message2.setFileSize(fileSize);
		}
		CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
		.appendMessageToDownload(sessionId, message2, taskId);
	}

	/**
	 * Posts transfer progress for one file of a message. A negative position is sent as -1, so -5
	 * arrives as -1, while 0 and above pass through unchanged.
	 */
	public static void fileProcessChanged(String sessionId, String messageId, int index, int pos, boolean direction)
	{
		Trace.T("");
		Bundle bundle = getMsgBundle(messageId, sessionId);
		bundle.putInt("index", index);
		if (pos >= 0)
		{
			bundle.putInt("POSITION", pos);
		}
		else
		{
			bundle.putInt("POSITION", -1);
		}
		bundle.putBoolean("DIRECTION", direction);
		CoreService.sendToMain("message_trans_process", 1048577, bundle);

	}

	/**
	 * Builds the bundle that every notification in this class starts from. Callers add their own
	 * fields to it.
	 */
	public static Bundle getMsgBundle(String messageId, String sessionId)
	{
		Bundle bundle = new Bundle();
		bundle.putString("message_id", messageId);
		bundle.putString("session_id", sessionId);
		return bundle;
	}

	/** The time of the latest arrival report of each session. */
	private static final Map<String, Long> sLastArrived = new ConcurrentHashMap<String, Long>();

	/**
	 * Records the arrival time before touching the database, so onSendOk can replay it if the
	 * confirmation comes later. The notification has an empty message id and therefore covers the
	 * session as a whole.
	 */
	public static void messageArrived(String sessionId, long time)
	{
		sLastArrived.put(sessionId, time);
		MessageDAO.updateMessageArrivedStatus(CoreContext.getInstance().getContext().getContentResolver(), sessionId, time);

		Bundle bundle = getMsgBundle("", sessionId);
		bundle.putInt("status", 2);
		bundle.putBoolean("DIRECTION", true);
		bundle.putLong("datetime", time);
		CoreService.sendToMain("message_status_changed", 1048577, bundle);

	}

	/**
	 * Convenience form with datetime 0, which leaves datetime out of the bundle.
	 */
	public static void messageStatusChanged(String sessionId, String messageId, int status, long newId, boolean direction)
	{
		Trace.T("");
		// The 0L literal selects the overload that takes a long datetime, not the one that takes
		// an int errorCode.
		messageStatusChanged(sessionId, messageId, status, newId, direction, 0L);
	}

	/**
	 * Decides how a stored outgoing message leaves the device. Plain messages go straight to the
	 * broker tagged with sessionId, and file messages go to the data-transfer worker. Without a
	 * logged-in user the message is marked with status 3 and nothing is sent.
	 */
	private void normalMsg(int sendtype, CinMessage message, String sessionId, String messageId, String destination)
	{
		Trace.T("");
		MessageBase base = MessageDAO.findMessage(CoreContext.getInstance().getContext().getContentResolver(), sessionId, messageId);
		if (CoreContext.getInstance().mActiveUser == null)
		{
			Trace.T("unlogon. failed to send message");
			messageStatusChanged(sessionId, messageId, 3, 0L, true, 0L);
			return;
		}
		// Types 58 and 6 are sent directly, and type 10 goes to the multi-image upload path.
		if (base.getType() == 58)
		{
			sendRequest(
					MessageUtil.entityToCinMsg(false, sendtype, CoreContext.getInstance().mActiveUser.userId, destination, base),
					sessionId);
		}
		else if (base.getType() == 10)
		{
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageMultiImageToSend(1, 0, sendtype, sessionId, (MessageImages) base,destination);
		}
		else if (base.getType() == 6)
		{
			sendRequest(
					MessageUtil.entityToCinMsg(false, sendtype, CoreContext.getInstance().mActiveUser.userId, destination, base),
					sessionId);
		}
		else if(base.getType() == 56){
			// Type 56 skips the upload when its share type is 1 or its image id is empty.
			// Otherwise its image is uploaded through the out-link path.
			MessageMultiple messageMultiple = (MessageMultiple)base;
			if(messageMultiple.getShareType() == 1 || messageMultiple.getImageId().equals("")){
				CoreContext.getInstance()
                .mCoreDispatcher.getMessageWorker().sendMessageEntity(sendtype,base, sessionId, destination);
			}
			else {
				CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
		        .appendMessageOutLinkToSend(1, 0, sendtype, sessionId, (MessageMultiple)base,destination);
			}	
		}
		else if (base.needHandleFile())
		{
			int resolution;
			// Type 9 without a thumb id is sent directly with no upload.
			if (base.getType() == 9 && TextUtils.isEmpty(((MessageMultiple)base).getThumbId()))
			{
				sendRequest(
						MessageUtil.entityToCinMsg(false, sendtype, CoreContext.getInstance().mActiveUser.userId, destination, base),
						sessionId);
			}
			else if (base.getType() == 15)
			{
				// A header 19 value of 32 on the work request marks the stored message as a resend
				// before it is queued.
				if (message.containsHeader((byte) 19) && message.getHeader((byte) 19).getInt64() == 32)
				{
					base.setResend(true);
				}
				CoreContext
                    .getInstance()
                    .mCoreDispatcher
                    .getDataTransWorker()
                    .appendMessageForwardToSend(1, sendtype, sessionId, (MessageForward) base,
                            destination);
			}
			else
			{
				if (message.containsHeader((byte) 19) && message.getHeader((byte) 19).getInt64() == 32)
				{
					base.setResend(true);
				}
				// The upload resolution is 1 when the message has a thumb and 2 otherwise.
				resolution = base.hasThumb() ? 1 : 2;
				CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                        .appendMessageToSend(resolution, sendtype, sessionId, (MessageMultiple) base,destination);
			}
		}
		else
		{
			CinRequest request = MessageUtil.entityToCinMsg(false, sendtype, CoreContext.getInstance().mActiveUser.userId, destination,
					base);
			// For messages without files, header 19 from the work request is copied onto the
			// outgoing request when present.
			if (message.containsHeader((byte) 19))
			{
				request.addHeader(message.getHeader((byte) 19));
			}
			sendRequest(request, sessionId);
		}
	}

	/**
	 * Same shape as fileProcessChanged but sent under NOTIFY_ORIGIN_FILE_PROCESS with no DIRECTION
	 * flag. Negative positions again become -1.
	 */
	public static void originDownloadProcessChanged(String sessionId, String messageId, int index, int pos)
	{
		Trace.T("");
		Bundle bundle = getMsgBundle(messageId, sessionId);
		bundle.putInt("index", index);
		if (pos >= 0)
		{
			bundle.putInt("POSITION", pos);
		}
		else
		{
			bundle.putInt("POSITION", -1);
		}
		CoreService.sendToMain("NOTIFY_ORIGIN_FILE_PROCESS", 1048577, bundle);
	}

	/**
	 * Unpacks a work request that has no Event header. Header 18 is the session, 5 the message id
	 * and 10 the send type, and the optional header 11 is the destination.
	 */
	private void sendMessageToServer(CinMessage message)
	{
		Trace.T("");
		String sessionId = message.getHeader((byte) 18).getString();
		String messageId = message.getHeader((byte) 5).getString();
		long it = message.getHeader((byte) 10).getInt64();

		int sendtype = (int) it;
		// The destination stays null when header 11 is absent, and normalMsg passes it on as is.
		String destination = null;
		if (message.getHeader((byte) 11) != null)
		{
			destination = message.getHeader((byte) 11).getString();
		}

		this.normalMsg(sendtype, message, sessionId, messageId, destination);
	}

	/**
	 * Inserts a local, already-read text notice carrying desc into the session and announces it as
	 * received. It returns without inserting when the session is not found.
	 */
	private void unDoNotifyMessage(String sessionId, String desc)
	{
		MessageBase base = (MessageText) MessageFactory.createMessage(1, CinHelper.getHexUUID());
		base.setContent(desc);
		base.setRead(true);
		base.setSequence(0L);
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
		RCSSession session;
		long it;

		// Locking on a string literal shares the lock with any other code in the process that
		// locks the same interned literal. The session lookup and the sequence read happen
		// together under it.
		synchronized ("SessionDAO")
		{
			session = SessionDAO.getSessionBySessionId(contentResolver, sessionId);
			if (session == null)
			{
				return;
			}

			it = MessageDAO.getMaxLocalSequence(contentResolver, session.getSessionId());
		}

		// The value read under the lock becomes the notice's local sequence.
		base.setLocalSequence(it);

		base.setLocalDatetime(System.currentTimeMillis());
		base.setDatetime(System.currentTimeMillis());
		// Both the local and server times are set to the current clock before the insert.
		base.setDirection(1);
		MessageDAO.insert(contentResolver, base, session.getSessionId());

		Bundle bundle = MessageWorker.getMsgBundle(base.getMessageId(), session.getSessionId());
		bundle.putString("content", desc);
		CoreService.sendToMain("message_received", 1048576, bundle);
	}

	/**
	 * Clear-record results share one notification name and differ only in the second argument:
	 * 1048580 on failure and 1048579 on success.
	 */
	@Override
	public void onClearRecordFailed()
	{
		Trace.T("");
		CoreService.sendToMain("NOTIFY_MESSAGE_CLEARRECORD", 1048580, null);
	}

	@Override
	public void onClearRecordOk()
	{
		Trace.T("");
		CoreService.sendToMain("NOTIFY_MESSAGE_CLEARRECORD", 1048579, null);
	}

	/**
	 * Both quotas are stored in user settings before the notification goes out. The bundle uses
	 * the key KEY for the day total and index for the month total.
	 */
	@Override
	public void onFreeSmsQuotaChanged(long dayTotal, long monthTotal)
	{
		Trace.T("");
		CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSDayQuota(dayTotal);
		CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSMonthQuota(monthTotal);
		Bundle bundle = new Bundle();
		bundle.putLong("KEY", dayTotal);
		bundle.putLong("index", monthTotal);
		CoreService.sendToMain("NOTIFY_FREE_SMS_QUOTA", 1048579, bundle);
	}

	@Override
	public void onGetOfflineStatusFail()
	{
		CoreService.sendToMain("NOTIFY_GET_OFFLINE_ENABLE", 1048580, new Bundle());

	}

	/**
	 * Offline-status results use the same fail/ok code pair, and only success carries CHANNEL_ID.
	 */
	@Override
	public void onGetOfflineStatusOk(long channelId)
	{
		Bundle bundle = new Bundle();
		bundle.putLong("CHANNEL_ID", channelId);
		CoreService.sendToMain("NOTIFY_GET_OFFLINE_ENABLE", 1048579, bundle);
	}

	/**
	 * Applies a fetched read position. A known local session gets its stored read status updated
	 * with sequence. Clearing the server copy and notifying happen even when the session is not
	 * found locally.
	 */
	@Override
	public void onGetReadMsgStatusOK(long sessionId,long sequence)
	{
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
		RCSSession session = SessionUtil.findSession(contentResolver, sessionId);
        if (session != null)
        {
        	Trace.T("alex ongetread");
    		MessageDAO.updateReadMessageStatus(contentResolver, session.getSessionId(), sequence);
    
    	}
        clearServerReadMsgStatus(sessionId);
		Bundle bundle = new Bundle();
		bundle.putLong("KEY", sessionId);
		Trace.T("alex send readmsg status change");
		CoreService.sendToMain("NOTIFY_READ_MESSAGE_STATUS_CHANGE", 1048581, bundle);
	}

	@Override
	public void onGetReadMsgStatusSessionOK(ArrayList<Long> sessionIds)
	{
		// Each session id gets its own read-status request, routed through requestReceived, where
		// the request's own Event header selects the branch. An empty list sends nothing.
		Trace.T("alex onGetReadMsgStatusSessionOK");
		for (Long id : sessionIds)
	     {
			CoreContext.
			getInstance().
			mCoreDispatcher.getMessageWorker().
			requestReceived(-122, 
					getReadMsgStatus(id));
	     } 

	}

	@Override
	public void onGetUndoMessageListFailed()
	{
		Trace.T();
	}

	/**
	 * Applies undo records fetched from the server. Header 1 is the session, 2 the op type and 18
	 * the server sequence.
	 */
	@Override
	public void onGetUndoMessageListOK(ArrayList<CinMessage> listMsgs)
	{
		Trace.T(listMsgs.size());
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();

		for (CinMessage message : listMsgs)
		{
			long sesissonId = message.getHeader((byte) 1).getInt64();
			long opType = message.getHeader((byte) 2).getInt64();
			long serverSequence = message.getHeader((byte) 18).getInt64();
			Trace.T(sesissonId + " " + opType + " " + serverSequence);

			// Records for sessions not found locally are skipped and the loop moves on to the next
			// one.
			RCSSession session = SessionUtil.findSession(contentResolver, sesissonId);
			if (session == null)
			{
				Trace.T("error session not exist " + sesissonId);
				continue;
			}
			// 修改消息为撤回状态
			MessageDAO.updateStatusByServerSequence(contentResolver, 6, session.getSessionId(),
					serverSequence);
			// 更新UI
			String messageId = MessageDAO.messageIDFromServerSequence(contentResolver, session.getSessionId(), serverSequence);

			Trace.T("undo msgID is: " + messageId);

			// Applied undos are reported with status 6 and DIRECTION false, unlike the true used
			// in onUndoMessageOK.
			Bundle bundle = getMsgBundle(messageId, session.getSessionId());
			bundle.putInt("status", 6);
			bundle.putBoolean("DIRECTION", false);
			CoreService.sendToMain("message_status_changed", 1048577, bundle);
		}

		// 清理消息
		clearOfflineUndoMessages();
	}

	@Override
	public void onReadReplyFailed(long opId)
	{
		Trace.T("");
		// A failed read reply is only logged, and no local state changes.
		AppLogger.log("MessageWorker", "readreply failed:"+opId);
	}

	@Override
	public void onReadReplyOk(long opId)
	{
		Trace.T("");
	}

	/**
	 * The message is marked failed with status 3 before the response is inspected. Later steps
	 * only add notices and never undo that status.
	 */
	@Override
	public void onSendFailed(String sessionId, String messageId, String groupId, CinTransaction trans)
	{
		Trace.T("alex messageId is:" + messageId);
		// 发送失败
		MessageWorker.messageStatusChanged(sessionId, messageId, 3, 0L, true, 0L);

		// 先判断版本
		if (trans.response() != null && trans.response().isResponseCode((byte) -126))
		{
			CinMessage failResponse = CinHelper.parseMsgFromBody(trans.response().getBody());
			if (failResponse != null)
			{
				long user = failResponse.getHeader((byte) 1).getInt64();
				String cmVersion = failResponse.getHeader((byte) 2).getString();

				Bundle bundle = MessageWorker.getMsgBundle(messageId, sessionId);
				bundle.putLong("user_id", user);
				bundle.putString("cmversion", cmVersion);
				CoreService.sendToMain("NOTIFY_LOW_CMVERSION", 1048579, bundle);
			}
		}

		// All three conditions must hold: the request's header 10 equals 8 and the response exists
		// with code -127. Only then are the remaining free SMS counts read from response headers
		// 18 and 22.
		if (trans.request().containsHeader((byte) 10)
				&& trans.request().getHeader((byte) 10).getInt64() == 8L
				&& trans.response() != null && trans.response().isResponseCode((byte) -127))
		{
			// 今日免费剩余条数
			long day = trans.response().getHeader((byte) 18).getInt64();
			// 本月免费剩余条数
			long month = trans.response().getHeader((byte) 22).getInt64();
			CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSDayQuota(day);
			CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSMonthQuota(month);

			Bundle bundle = new Bundle();

			bundle.putLong("KEY", day);
			bundle.putLong("index", month);
			CoreService.sendToMain("NOTIFY_FREE_SMS_QUOTA", 1048579, bundle);

			// The SmsHelper notice needs a non-empty groupId.
			if (!TextUtils.isEmpty(groupId))
			{
				SmsHelper.notifyQuotaExhausted(CoreContext.getInstance().getContext(), groupId);
			}

		}

	}

	@Override
	public void onSendOk(String sessionId, String messageId, long event, long newId)
	{
		Trace.T("messageId is:" + messageId);
		// Status 1 is written with newId, and event is passed through as the datetime.
		messageStatusChanged(sessionId, messageId, 1, newId, true, event);
		// The peer's arrival report can be handled before this confirmation (responses go through a thread
		// pool): a report newer than the message marks it arrived now.
		Long arrived = sLastArrived.get(sessionId);
		// For example, a report at 1000 followed by a confirmation with event 900 reapplies
		// arrival at 1000. An event of 1000 or more leaves the status at 1.
		if (arrived != null && arrived > event)
		{
			messageArrived(sessionId, arrived);
		}
	}

	/**
	 * 消息撤回失败
	 */
	@Override
	public void onUndoMessageFailed(long id, String sessionId)
	{
		// The message id is looked up from the server sequence only to report it, and no stored
		// status changes on failure.
		Trace.T("");
		String messageId = MessageDAO.messageIDFromServerSequence(CoreContext.getInstance().getContext().getContentResolver(),
				sessionId, id);
		Bundle bundle = new Bundle();
		bundle.putString("KEY", messageId);
		bundle.putLong("token", id);
		bundle.putString("session_id", sessionId);
		CoreService.sendToMain("NOTIFY_MESSAGE_UNDO_MESSAGE", 1048580, bundle);
	}

	/**
	 * 消息撤回成功
	 */
	@Override
	public void onUndoMessageOK(long id, String sessionId)
	{
		Trace.T("");
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
		// Status 6 is written before the message id is read back. Two notifications follow: a
		// status change with DIRECTION true, then the undo result with the server sequence as
		// token.
		MessageDAO.updateStatusByServerSequence(contentResolver, 6, sessionId, id);

		// 1. 更新UI
		String messageId = MessageDAO.messageIDFromServerSequence(contentResolver, sessionId, id);

		Trace.T("undo msgID is: " + messageId);

		Bundle bundle = getMsgBundle(messageId, sessionId);
		bundle.putInt("status", 6);
		bundle.putBoolean("DIRECTION", true);
		CoreService.sendToMain("message_status_changed", 1048577, bundle);

		// 2. 通知UI撤回结果
		bundle = new Bundle();
		bundle.putString("KEY", messageId);
		bundle.putLong("token", id);
		bundle.putString("session_id", sessionId);
		CoreService.sendToMain("NOTIFY_MESSAGE_UNDO_MESSAGE", 1048579, bundle);
	}

	/**
	 * Upload results reuse the fail/ok code pair of the offline-status fetch, and both carry an
	 * empty bundle.
	 */
	@Override
	public void onUploadOfflineStatusFail()
	{
		CoreService.sendToMain("NOTIFY_UPLOAD_OFFLINE_ENABLE", 1048580, new Bundle());

	}

	@Override
	public void onUploadOfflineStatusOk()
	{
		CoreService.sendToMain("NOTIFY_UPLOAD_OFFLINE_ENABLE", 1048579, new Bundle());
	}

	/**
	 * Entry point for work requests. A message without an Event header is an outgoing chat
	 * message: send type 13 goes out as is through a new worker, and anything else is rebuilt by
	 * sendMessageToServer. Event values with no case fall to default and are ignored.
	 */
	public void requestReceived(int event, CinMessage message)
	{
		CinHeader header = message.Event;

		if (header == null)
		{
			if (13L == message.getHeader((byte) 10).getInt64())
			{
				String sessionId = message.getHeader((byte) 18).getString();
				MessageWorker processWorker = new MessageWorker();
				processWorker.sendRequest((CinRequest) message, sessionId);
				Trace.T("发送图片2");
			}
			else
			{
				sendMessageToServer(message);
			}
			return;
		}

		long ev = header.getInt64();
		// The int cast compares only the low 32 bits of the event.
		switch ((int) ev)
		{
		case 1:
		{
			Trace.T("发送图片1");
			String sessionId = message.getHeader((byte) 18).getString();
			Trace.T("sessionIdTwo:" + sessionId);
			MessageWorker processWorker = new MessageWorker();
			processWorker.sendRequest((CinRequest) message, sessionId);
			break;
		}
		
		// 历史消息查询
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Events 2 through 8 are all forwarded unchanged to the history worker.
			Trace.T("MessageHistory:" + message.Event.getInt64());
			CoreContext.getInstance().mCoreDispatcher.getMessageHistoryWorker().sendRequest((CinRequest) message);
			break;
		case WORK_EVENT_STOP_UPLOAD:
			Trace.T("WORK_EVENT_STOP_UPLOAD");
			// Stop events take the content id from different headers: 5 for uploads and 7 for
			// downloads.
			String contentId = message.getHeader((byte) 5).getString();
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().stopUpload(contentId);
			break;
		case WORK_EVENT_STOP_DOWNLOAD:
			Trace.T("WORK_EVENT_STOP_DOWNLOAD");
			// contentId is the variable declared in the upload case, because case labels share the
			// switch block's scope.
			contentId = message.getHeader((byte) 7).getString();
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().stopDownload(contentId);
			break;
		case WORK_EVENT_DOWNLOAD_EMOTICON_INFOS:
		{
			Trace.T("WORK_EVENT_DOWNLOAD_EMOTICON_INFOS");
			// Emoticon info downloads read the file id from header 7, size from 22, package id
			// from 18 and entity type from 10. Header 24 is optional and leaves publicFlag null
			// when absent.
			String fileId = message.getHeader((byte) 7).getString();
			int packageSize = (int) message.getHeader((byte) 22).getInt64();
			long packageId = message.getHeader((byte) 18).getInt64();
			int taskEntityType = (int) message.getHeader((byte) 10).getInt64();
			String publicFlag = null;
			if (message.getHeader((byte) 24) != null)
				publicFlag = message.getHeader((byte) 24).getString();
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendEmoticonToDownload(taskEntityType, packageId, fileId, packageSize, publicFlag);
			break;
		}
		case WORK_EVENT_DOWNLOAD_EMOTICON_PACKAGE:
		{
			Trace.T("WORK_EVENT_DOWNLOAD_EMOTICON_PACKAGE");
			String fileId = message.getHeader((byte) 7).getString();
			// Here header 22 holds the entity type, unlike the info case, and header 24 matters
			// only by its presence.
			int taskEntityType = (int) message.getHeader((byte) 22).getInt64();

			long packageId = message.getHeader((byte) 18).getInt64();
			boolean isPublicEmotion = message.containsHeader((byte) 24);
			CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
					.appendEmoticonPackageToDownload(packageId, fileId, taskEntityType, isPublicEmotion);
			break;
		}

		case 107:
		case 113:
			sendRequest((CinRequest) message);
			break;
		case WORK_EVENT_DOWNLOAD_MSG_FILE:
			Trace.T("WORK_EVENT_DOWNLOAD_MSG_FILE");
			downloadMsgFile(message);
			break;
		case 126:
			sendRequest((CinRequest) message);
			break;
		case 106:
			// Undo requests carry the local message id in header 25. It is removed before sending
			// and passed as the attached object instead.
			String messageId = message.getHeader((byte) 25).getString();
			message.removeHeaders((byte) 25);
			Trace.T("EVENT_UNDO_MESSAGE "+messageId);
			sendRequestWithObj((CinRequest) message, messageId);
			break;

		case WORK_EVENT_DOWNLOAD_MSG_FILE_FOR_CUSTOM:
			Trace.T("WORK_EVENT_DOWNLOAD_MSG_FILE_FOR_CUSTOM");
			downloadMsgFileForCustom(message);
			break;
			//收藏相关
		case WORK_EVENT_DOWNLOAD_FAVORITE_MSG_FILE:
			Trace.T("WORK_EVENT_DOWNLOAD_FAVORITE_MSG_FILE");
			downloadFavoriteFile(message);
			break;
			
		case 11:
			Trace.T("CLEAR_RECORDS");
			sendRequest((CinRequest) message);
			break;
			//已读消息
		case EVENT_SEND_READ_MESSAGE_STATUS:
			Trace.T("alex sendrequest");
			sendRequest((CinRequest)message);
			break;
		case EVENT_GET_READ_MESSAGE_STATUS_SESSION:
			Trace.T("alex sendreadrequest");
			sendRequest((CinRequest)message);
			break;
		case EVENT_GET_READ_MESSAGE_STATUS:
			sendRequest((CinRequest)message);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends an entity directly with no file handling. It needs a logged-in user, since mActiveUser
	 * is read without a check.
	 */
	public void sendMessageEntity(int sendtype, MessageBase base, String sessionId, String destination)
	{
		Trace.T("");
		sendRequest(MessageUtil.entityToCinMsg(false, sendtype, CoreContext.getInstance().mActiveUser.userId, destination, base),
				sessionId);
	}

	/**
	 * This overload casts to CinRequest, which throws ClassCastException for any other CinMessage.
	 */
	public void sendRequest(CinMessage message, String sessionId)
	{
		Trace.T("");
		sendRequest((CinRequest) message, sessionId);
	}

	/**
	 * Outgoing messages (direction true) get status, newId, 100 times newId and datetime written,
	 * while incoming ones get only the file status. For example, newId 42 writes 42 and 4200.
	 * Datetime goes into the bundle only when positive.
	 */
	public static void messageStatusChanged(String sesisonId, String messageId, int status, long newId, 
			boolean direction,long datetime)
	{
		Trace.T("sessid: " + sesisonId +" msgid: "+ messageId+" status: "+status);
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
		if (direction)
		{
			MessageDAO.updateStatus(contentResolver, status, sesisonId, messageId, newId, 100 * newId, datetime);
		}
		else
		{
			MessageDAO.updateFileStatus(contentResolver, status, sesisonId, messageId);
		}

		Bundle bundle = getMsgBundle(messageId, sesisonId);
		bundle.putInt("status", status);
		bundle.putBoolean("DIRECTION", direction);
		
		if(datetime > 0)
		{
			bundle.putLong("datetime", datetime);
		}
		CoreService.sendToMain("message_status_changed", 1048577, bundle);
	}

	/**
	 * Progress with no position passes -1, the value the five-argument form also sends for
	 * negatives.
	 */
	public static void fileProcessChanged(String sessionId, String messageId, int index, boolean direction)
	{
		Trace.T("");
		fileProcessChanged(sessionId, messageId, index, -1, direction);
	}

	/**
	 * This variant carries an error code and supplies datetime 0, so no datetime is put in the
	 * bundle.
	 */
	public static void messageStatusChanged(String sesisonId, String messageId, int status, 
			long newId, boolean direction, int errorCode)
	{
		Trace.T("");
		messageStatusChanged(sesisonId, messageId, status, newId, direction, 0L, errorCode);
	}

	/**
	 * Same update as the six-argument form. error_code is written in every case, including 0.
	 */
	public static void messageStatusChanged(String sesisonId, String messageId, int status, long newId,
			boolean direction, long datetime, int errorCode)
	{
		Trace.T("sessid: " + sesisonId +" msgid: "+ messageId+" status: "+status);
		ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
		if (direction)
		{
			MessageDAO.updateStatus(contentResolver, status, sesisonId, messageId, newId, 100 * newId, datetime);
		}
		else
		{
			MessageDAO.updateFileStatus(contentResolver, status, sesisonId, messageId);
		}

		Bundle bundle = getMsgBundle(messageId, sesisonId);
		bundle.putInt("status", status);
		bundle.putBoolean("DIRECTION", direction);
		
		if(datetime > 0)
		{
			bundle.putLong("datetime", datetime);
		}
		
		bundle.putInt("error_code", errorCode);
		
		CoreService.sendToMain("message_status_changed",
				1048577, bundle);
	}
}
