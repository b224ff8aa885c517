/*
 * Builds history-message requests (offline messages, history counts, email-notice counts, session
 * clearing, undelivered sequences, single-message deletion and public-account history) and turns
 * their replies into MessageHistoryListener callbacks. Each static factory tags its request with a
 * method byte and an event id. When a reply or failure arrives, onResponseOk or onRespNotOk
 * switches on that event id and reads the callback arguments back from the headers of the original
 * request, so builders and handlers must keep using the same header keys. For offline messages the
 * layout depends on SDKProfile's new-version flag, which must read the same when the request is
 * built and when its reply is handled.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.ConversionInfo;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalkavsdk.SDKProfile;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 历史消息管理 broker.
 */
public class MessageHistoryBroker extends BaseBroker
{
	/**
	 * Callbacks fired from onResponseOk and onRespNotOk; the broker casts its _listener to this
	 * type, so the registered listener must implement it.
	 */
	public static interface MessageHistoryListener extends BaseBrokerListener
	{
		public void onGetHistoryCountOk(byte[]data);
		public void onGetHistoryCountFailed();

		/**
		 * 获取离线消息
		 * @param emailNotification	是否为EmailNotification消息
		 * @param receiverId		receiverId
		 * @param publicId			publicId
		 * @param messageVersion	messageversion
		 * @param state				请求时附带的状态对象
		 */
		public void onGetHistoryMsgOk(boolean emailNotification, long receiverId, long publicId, int messageVersion,List<CinMessage> messages, Integer state);
		public void onGetHistoryMsgFailed(boolean emailNotification, long receiverId, long publicId, int messageVersion);
		
		public void onGetHistoryCountEMailOfflineNotificationsOk(byte[] data);
		/**
		 * 清除历史会话 
		 * @param userId - 用户id
		 */
		void onClearSessionOk(long userId);
		void onClearSessionFailed(CinTransaction tran, long userId);
		
		void onGetUnArrivedSequenceOk(long userId, ArrayList<Long> unArrivedSequence);
		void onGetUnArrivedSequenceFailed(long userId);
		
		/**
		 * 删除单条历史消息
		 * @param userId - 用户id
		 * @param messageType - 消息类型
		 * @param publicId - 公众号id
		 * @param sequence - 消息sequence
		 * @param tran - 事务
		 */
		void onDeleteSingleMessageOk(long userId, int messageType, long publicId, String sequence, CinTransaction tran);
		void onDeleteSingleMessageFailed(long userId, int messageType, long publicId, String sequence, CinTransaction tran);
	}

	/**
	 * Shares the value 2 with EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE; getOfflineMsg uses it as the
	 * body header key for publicId, and the handlers read that header back through the other
	 * constant.
	 */
	public static final byte EVENT_PUBLIC_OFFLINE_MESSAGE = 2;

	/**
	 * Serves both as the event id of the method-86 email-notice count and, through its value 2, as
	 * the publicId header key in reply parsing.
	 */
	public static final byte EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE = 2;
	
	/**
	 * In the old offline layout, body header 1 carries the user id.
	 */
	public static final byte EVENT_ROBOTORPUBLIC_ID = 0x01;
	public static final byte EVENT_MESSAGE_VERSION = 0x02;

	/**
	 * Event ids the reply handlers switch on.
	 */
	public static final int EVENT_CLEAR_SESSION = 5;
	public static final int EVENT_GET_UN_ARRIVED_SEQUENCE = 6;
	public static final int EVENT_DELETE_SINGLE_MESSAGE = 8;

	public static final int EVENT_GET_OFFLINE_MSG = 4;
	public static final int EVENT_GET_HISTORY_COUNT = 3;
	
	/**
	 * 获取离线社交圈消息.
	 */
	public static final byte GET_OFFLINE_SOCIAL_MESSAGE = 0x07;
	
	/**
	 * Method 2 with event 7 and the sender id in header 1; neither handler has a case for event 7,
	 * so replies raise no callback in this class.
	 */
	public static CinRequest getOfflineSocialMessage( long senderId )
	{
		CinRequest req = getRequest((byte) 2, GET_OFFLINE_SOCIAL_MESSAGE);
		addHeader(req, (byte) 1, senderId);
		
		return req;
	}

	/**
	 * 支持新版离线消息获取
	 * @param emailNotification 是否为EmailNotification消息
	 * @param userId 用户id, 新版时写入请求头
	 * @param publicId 小于0时不写入
	 * @param messageVersion
	 */
	public static CinRequest getOfflineMsg(boolean emailNotification, long userId, long publicId, int messageVersion)
	{
		CinRequest req = getRequest((byte) 2, EVENT_GET_OFFLINE_MSG);

		// Header 19 marks an email-notification fetch; the handlers only test whether it is
		// present, so its value 1 is never read.
		if (emailNotification)
			addHeader(req, (byte) 19, 1L);
		
		// New layout: the user id goes in request header 18 and no body is sent, so the handlers
		// report publicId and messageVersion as 0.
		if (SDKProfile.inst().isNewVersionHistoryMsg())
		{
			addHeader(req, (byte) 18, userId);
		}
		else
		{
			// Old layout: the parameters go into a nested message serialized as the body, which
			// the handlers re-parse with CinHelper.parseMsgFromBody.
			CinMessage body = new CinMessage(EVENT_PUBLIC_OFFLINE_MESSAGE);
			addHeader(body, EVENT_ROBOTORPUBLIC_ID, userId);
			// A negative publicId, e.g. -1, leaves header 2 out, so only the user id and version
			// are sent.
			if (publicId >= 0)
			{
				addHeader(body, EVENT_PUBLIC_OFFLINE_MESSAGE, publicId);
			}
			addHeader(body, (byte) 3, messageVersion);
			req.addBody(body.toBytes());
		}
		Trace.T("alex req:" + req);
		return req;
	}

	/**
	 * 获取历史消息计数
	 */
	public static CinRequest getHistoryCount()
	{
		CinRequest req = getRequest((byte) 2, EVENT_GET_HISTORY_COUNT);
		// In the new layout header 18 with value 1 is added; otherwise the request carries only
		// its method and event.
		if (SDKProfile.inst().isNewVersionHistoryMsg())
		{
			addHeader(req, (byte) 18, 1L);
		}
		Trace.T("alex req:" + req);
		return req;
	}
	
	/**
	 * 获取EMAIL应用提醒数
	 */
	public static CinRequest getEmailNoticeHistoryCount()
	{
		AppLogger.log("login", "login EMailPublicNotification start:" + System.currentTimeMillis());
		// Method 86 with event 2; the handlers check for method 86 because event 2 is also used
		// under other methods.
		CinRequest req = getRequest((byte) 86, EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE);
		if (SDKProfile.inst().isNewVersionHistoryMsg())
		{
			addHeader(req, (byte) 18, 1L);
		}

		return req;
		
	}

	@Override
	public void onRespNotOk(byte trueMethod, CinTransaction tran)
	{
		int eventId = this.getEvent(tran);
		switch (eventId)
		{
		case EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE:
			// A failed email-notice count is reported through onGetHistoryCountFailed, the same
			// callback as a failed history count.
			if (getMethod(tran) == 86)
			{
				AppLogger.log("login", "login getEMailPublicNotification failed:" + System.currentTimeMillis());
				((MessageHistoryListener) this._listener).onGetHistoryCountFailed();
			}
			break;

		case EVENT_GET_HISTORY_COUNT:
			Trace.T("alex on notok");
			((MessageHistoryListener) this._listener).onGetHistoryCountFailed();
			break;
		case EVENT_GET_OFFLINE_MSG:
			// The arguments come from the original request, so the failure callback echoes what
			// was asked for.
			boolean emailNotification = tran.request().containsHeader((byte) 19);
			if (SDKProfile.inst().isNewVersionHistoryMsg())
			{
				long userId = this.getLong(tran.request(), (byte) 18);
				((MessageHistoryListener) this._listener)
				.onGetHistoryMsgFailed(emailNotification, userId, 0, 0);				
			}
			else
			{
				CinMessage body = CinHelper.parseMsgFromBody(tran.request().getBody());
				long userId = this.getLong(body, EVENT_ROBOTORPUBLIC_ID);
				long publicId = this.getLong(body, EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE);
				int messageVersion = (int) this.getLong(body, (byte) 3);
				((MessageHistoryListener) this._listener)
						.onGetHistoryMsgFailed(emailNotification, userId, publicId, messageVersion);
			}
			break;
		case EVENT_CLEAR_SESSION:
		{
			// Header 2 holds the user id written by clearSession or getUnArrivedSequence.
			long userId = getLong(tran.request(), (byte) 2);
            ((MessageHistoryListener) this._listener).onClearSessionFailed(tran, userId);
		}
			break;
		case EVENT_GET_UN_ARRIVED_SEQUENCE:
		{
			long userId = getLong(tran.request(), (byte) 2);
			((MessageHistoryListener) this._listener).onGetUnArrivedSequenceFailed(userId);
		}
			break;
		case EVENT_DELETE_SINGLE_MESSAGE:
		{
			// Read back from the headers deleteSingleMessage set: 2 user id, 22 message type, 21
			// publicId, 7 sequence.
			long userId = getLong(tran.request(), (byte) 2);
			int messageType = (int) getLong(tran.request(), (byte) 22);
			long publicId = getLong(tran.request(), (byte) 21);
			String sequence = getString(tran.request(), (byte) 7);
			((MessageHistoryListener) this._listener).onDeleteSingleMessageFailed(userId, messageType, publicId, sequence, tran);
		}
		break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse rsp)
	{
		int eventId = this.getEvent(tran);
		switch (eventId)
		{
		case EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE:
			// Only method-86 replies are reported; another request with event 2, such as
			// getPublicHistoryMessage's method 31, passes without a callback.
			if (getMethod(tran) == 86)
			{
				AppLogger.log("login", "login getEMailPublicNotificationCount ok:" + System.currentTimeMillis());
				((MessageHistoryListener) this._listener).onGetHistoryCountEMailOfflineNotificationsOk(rsp.toBytes());
			}
			break;
		case EVENT_GET_HISTORY_COUNT:
			Trace.T("alex on ok");
			((MessageHistoryListener) this._listener).onGetHistoryCountOk(rsp.toBytes());
			break;
		case EVENT_GET_OFFLINE_MSG:
		{
			boolean emailNotification = tran.request().containsHeader((byte) 19);
			long userId = 0, publicId = 0;
			int messageVersion = 0;
			if (SDKProfile.inst().isNewVersionHistoryMsg())
			{
				userId = this.getLong(tran.request(), (byte) 18);
			}
			else
			{
				CinMessage body = CinHelper.parseMsgFromBody(tran.request().getBody());
				userId = this.getLong(body, EVENT_ROBOTORPUBLIC_ID);
				publicId = this.getLong(body, EVENT_ENAIL_NOTICE_OFFLINE_MESSAGE);
				messageVersion = (int) this.getLong(body, (byte) 3);
			}
			// One CinMessage per reply body, in body order; a reply with no body yields an empty
			// list, not null.
			List<CinMessage> historicalMessages = new ArrayList<CinMessage>();
			if (rsp.getBody() != null)
			{
				for (CinBody it : rsp.getBodys())
					historicalMessages.add(CinHelper.parseMsgFromBody(it));
			}
			// The transaction's state object is passed through unchanged and must be an Integer or
			// null, or this cast throws ClassCastException.
			Integer state = (Integer) tran.getStateObject();
			((MessageHistoryListener) this._listener)
					.onGetHistoryMsgOk(emailNotification, userId, publicId, messageVersion, historicalMessages, state);
			break;
		}
		case EVENT_CLEAR_SESSION:
		{
			long userId = getLong(tran.request(), (byte) 2);
            ((MessageHistoryListener) this._listener).onClearSessionOk(userId);
		}
			break;
		case EVENT_GET_UN_ARRIVED_SEQUENCE:
		{
			long userId = getLong(tran.request(), (byte) 2);
			ArrayList<Long> sequences = new ArrayList<Long>();
			// Each header 21 in the reply carries one undelivered sequence as a 64-bit value, kept
			// in header order.
			for (CinHeader hdr : rsp.getHeaders((byte) 21))
			{
				sequences.add(hdr.getInt64());
			}

			((MessageHistoryListener) this._listener).onGetUnArrivedSequenceOk(userId, sequences);
		}
			break;
		case EVENT_DELETE_SINGLE_MESSAGE:
		{
			long userId = getLong(tran.request(), (byte) 2);
			int messageType = (int) getLong(tran.request(), (byte) 22);
			long publicId = getLong(tran.request(), (byte) 21);
			String sequence = getString(tran.request(), (byte) 7);
			((MessageHistoryListener) this._listener).onDeleteSingleMessageOk(userId, messageType, publicId, sequence, tran);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the serialized message and turns each body into a ConversionInfo through
	 * parseFromMsg; with no body it returns an empty list.
	 */
	public static List<ConversionInfo> getInfos(byte[] data)
	{
		CinMessage msg = CinMessageReader.parse(data);
		List<ConversionInfo> infos = new ArrayList<ConversionInfo>();
		if (msg.getBody() != null)
		{
			Iterator<CinBody> iterator = msg.getBodys().iterator();
			while (iterator.hasNext())
			{
				CinBody body = iterator.next();
				ConversionInfo info = new ConversionInfo();
				info.parseFromMsg(CinHelper.parseMsgFromBody(body));
				infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * 清除历史会话 
	 * @param userId - 用户id
	 */
	public static CinRequest clearSession(long userId)
	{
		CinRequest req = getRequest((byte) 2, EVENT_CLEAR_SESSION);
		addHeader(req, (byte) 2, userId);
		
		return req;
	}
	
	/**
	 * Method 31, event 2: the user id goes in headers 1 and 2, and each map entry becomes one body
	 * with publicId in header 1 and its message version in header 2. Body order follows HashMap
	 * iteration, and every version must be non-null since it is unboxed.
	 */
	public static CinRequest getPublicHistoryMessage(Long userId, HashMap<Long, Long> publicVersions)
	{
		CinRequest req = getRequest((byte) 31, 2L);
		addHeader(req, (byte) 1, userId.longValue());
		addHeader(req, (byte) 2, userId.longValue());
		ArrayList<CinBody> bodies = new ArrayList<CinBody>();
		for (Long publicId : publicVersions.keySet())
		{
			CinMessage b = new CinMessage((byte) 31);
			addHeader(b, (byte) 1, publicId.longValue());
			addHeader(b, (byte) 2, publicVersions.get(publicId).longValue());
			Trace.T("alex publicId:" + publicId + ", messageversion:" + String.valueOf(publicVersions.get(publicId)));
			bodies.add(new CinBody(b.toBytes()));
		}		
		req.addBodys(bodies);
		return req;
	}
	
	public static CinRequest getUnArrivedSequence(long userId)
	{
		// Method 2, event 6, with the user id in header 2, which the handlers read back.
		CinRequest req = getRequest((byte) 2, EVENT_GET_UN_ARRIVED_SEQUENCE);
		addHeader(req, (byte) 2, userId);
		
		return req;
	}

	/**
	 * 删除单条历史消息 
	 * @param userId - 用户id（包括公共和单聊）
	 * @param messageType - 消息类型
	 * @param publicId - 公共消息id
	 * @param sequence - 消息sequence
	 * @return 请求
	 */
	public static CinRequest deleteSingleMessage(long userId, long publicId, int messageType, String sequence)
	{
		// Parameter order here is (userId, publicId, messageType, sequence), while the listener
		// callbacks take (userId, messageType, publicId, sequence).
		CinRequest req = getRequest((byte) 2, EVENT_DELETE_SINGLE_MESSAGE);
		addHeader(req, (byte) 2, userId);
		addHeader(req, (byte) 21, publicId);
		addHeader(req, (byte) 22, messageType);
		addHeader(req, (byte) 7, sequence);
		return req;
	}
}
