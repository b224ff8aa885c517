/*
 * Builds the requests and nested message bodies for a chat client's messaging traffic, sends them,
 * and turns the server's replies into listener callbacks. The static builders assemble CinRequest
 * and CinBody objects from numbered headers. A caller passes a built request to sendRequest, which
 * opens a transaction on the inherited client, registers this broker as its handler and stores the
 * caller's xid on the transaction. When a reply arrives, onResponseOk or onRespNotOk filters first
 * by the request's method and then by its event, and reports through the MessageBrokerListener
 * held in the inherited _listener, handing back the xid and header values the builder wrote.
 * Text-like bodies may be encrypted at build time, depending on a global token and the SDK
 * profile.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.MessageStatus;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalkavsdk.SDKProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The inherited _listener is cast to MessageBrokerListener on every callback path, so a listener
 * of any other type fails with ClassCastException on the first reply that reaches a callback.
 */
public class MessageBroker extends BaseBroker {

	/**
	 * Content type codes. Builders write them into request header 0x0A and leave that header out
	 * for TYPE_TEXT; onResponseOk reads 0x0A back from the request to detect TYPE_FREE_SMS. The
	 * byte-typed codes are compared against the byte msgType parameters of the builders.
	 */
	public final static byte TYPE_TEXT = (byte) 0x7F;
	public final static byte TYPE_IMAGE = (byte) 0X00;
	public final static byte TYPE_VOICE = (byte) 0x01;
	public final static byte TYPE_FILE = (byte) 0x02;
	public final static byte TYPE_VEDIO = (byte) 0x03;
	public final static byte TYPE_EMOTICON = (byte) 0x04;
	public final static byte TYPE_GRAFFI = (byte) 0x05;
	public final static byte TYPE_CARD = (byte) 0x06;
	public final static byte TYPE_LOCATION = (byte) 0x07;
	public final static byte TYPE_FREE_SMS = (byte) 0x08;
	public final static byte TYPE_TEXT_MESSAGE = (byte) 0x7E;
	public final static byte TYPE_PUBLIC_IMAGETEXT = (byte) 0x0C;
	public final static byte TYPE_CLIENT_FORWARD_IMAGETEXT = (byte) 0x0D;
	public final static byte TYPE_USER_DEFINED_FILE = (byte) 0x1F;
	public final static byte TYPE_USER_DEFINED_TEXT = (byte) 0x1E;
	public final static byte TYPE_TEXT_AT = (byte) 0x37;
	public final static byte TYPE_TEXT_AT_ALL = (byte) 0x41;
	public final static int TYPE_OUTLINK = 0x38;
	public final static int TYPE_BILL_NOTIFY = 0x39;
	public static final int TYPE_EUT_NOTIFICATION_SYSTEM = 50;
	public static final int TYPE_EUT_NOTIFICATION_MEETING = 51;
	public static final int TYPE_RICHTEXT = 58;// 富文本

	public static final int TYPE_EUT_NOTIFY = 0xFE;
	public static final byte HEAD_ID = 5;
	public static final byte URI = 6;
	/**
	 * These image keys share one nested message with the FILEBODY keys 0x01 to 0x03 in
	 * getImageBody, so the two groups must not reuse a key.
	 */
	public static final byte IMAGEBODY_THUMB_ID = (byte) 0x04;// 缩略图id
	public static final byte IMAGEBODY_THUMB_SIZE = (byte) 0x05;// 缩略图大小
	public static final byte IMAGEBODY_ORIGIN_ID = (byte) 0x06;// 原图id
	public static final byte IMAGEBODY_ORIGIN_SIZE = (byte) 0x07;// 原图大小

	public static final byte FILEBODY_FILE_ID = (byte) 0x01;
	public static final byte FILEBODY_FILE_SIZE = (byte) 0x02;
	public static final byte FILEBODY_FILE_NAME = (byte) 0x03;

	public static final byte VOICEBODY_TYPE = (byte) 0x03;
	public static final byte VOICEBODY_BITRATE = (byte) 0x04;
	public static final byte VOICEBODY_TOTAL_TIME = (byte) 0x05;
	public static final byte VOICE_TYPE_AMR = (byte) 0x01;

	public static final byte EMOTICON_PACKAGE_ID = (byte) 0x01;
	public static final byte EMOTICON_FILE_ID = (byte) 0x02;
	public static final byte EMOTICON_FILE_SIZE = (byte) 0x03;
	public static final byte EMOTICON_WIDTH = (byte) 0x04;
	public static final byte EMOTICON_HEIGHT = (byte) 0x05;
	public static final byte EMOTICON_THUMB_ID = (byte) 0x06;
	public static final byte EMOTICON_THUMB_SIZE = (byte) 0x07;

	public static final byte CARDBODY_USERID = (byte) 0x01;
	public static final byte CARDBODY_MOBILENUM = (byte) 0x02;
	public static final byte CARDBODY_NAME = (byte) 0x03;
	public static final byte CARDBODY_DEPARTMENT = (byte) 0x04;

	/**
	 * Longitude takes key 0x02 and latitude 0x01, the reverse of their declaration order;
	 * getLocationBody writes both by these names.
	 */
	public static final byte LOCATIONBODY_LONGITUDE = (byte) 0x02;
	public static final byte LOCATIONBODY_LATITUDE = (byte) 0x01;
	public static final byte LOCATIONBODY_THUMB_ID = (byte) 0x03;
	public static final byte LOCATIONBODY_THUMB_SIZE = (byte) 0x04;
	public static final byte LOCATIONBODY_DESC = (byte) 0x05;

	public static final byte PUBLICTELETEXTBODY_TITLE = (byte) 0x01;
	public static final byte PUBLICTELETEXTBODY_IMAGEID = (byte) 0x02;
	public static final byte PUBLICTELETEXTBODY_IMAGESIZE = (byte) 0x03;
	public static final byte PUBLICTELETEXTBODY_DESCRIPTION = (byte) 0x04;
	public static final byte PUBLICTELETEXTBODY_PLATFORMID = (byte) 0x05;
	public static final byte PUBLICTELETEXTBODY_PLATFORMNAME = (byte) 0x06;
	public static final byte PUBLICTELETEXTBODY_TYPE = (byte) 0x07;
	public static final byte PUBLICTELETEXTBODY_PUBLICMESSAGEID = (byte) 0x10;

	public static final byte BILLBODY_CONTENT = (byte) 0x07;

	public static final long SYSTEM_NOTIFY_PEER_ID = 10002;

	/**
	 * PublicMessage的BODY里标记使用
	 */
	public static final long STATUS_SINGLE = 0;
	public static final long STATUS_MULTI = 4;

	/**
	 * Event codes are written into outgoing requests, and the response handlers match them with
	 * isEvent to pick a callback. Changing a value changes both what is sent and how its reply is
	 * routed.
	 */
	public static final byte EVENT_SEND_MSG = (byte) 0x01;
	public static final byte EVENT_UNDO_MESSAGE = (byte) 0x6a;
	public static final byte EVENT_GET_OFFLINE_UNDO_MESSAGE = (byte) 0x6b;
	public static final byte EVENT_CLEAR_OFFLINE_UNDO_MESSAGE = (byte) 0x6c;

	public static final byte EVENT_UPLOAD_OFFLINE_STATUS = (byte) 0x71;
	public static final byte EVENT_GET_OFFLINE_STATUS = (byte) 0x7e;

	public static final byte EVENT_GET_READ_MESSAGE_STATUS_SESSION = (byte) 0x85;
	public static final byte EVENT_CLEAR_READ_MESSAGE_STATUS = (byte) 0x87;
	public static final byte EVENT_GET_READ_MESSAGE_STATUS = (byte) 0x86;
	public static final byte EVENT_SEND_READ_MESSAGE_STATUS = (byte) 0x84;

	/**
	 * The handlers check this event without requiring method 0x02, unlike the EVENT_ codes that
	 * follow the first check.
	 */
	public final static byte CLEAR_RECORDS = (byte) 0x0b;

	/**
	 * addMsgEncType writes AES as 1 and SMS4 as 2 into header 0x12 and writes nothing for NONE.
	 */
	public static enum MESSAGE_ENC_TYPE {
		NONE, // 消息不加密
		AES, // 消息使用AES加密
		SMS4, // 消息使用SMS4加密
	}

	/**
	 * Callbacks fired from onResponseOk and onRespNotOk. The xid arguments are the strings given
	 * to sendRequest, and the sequence and peer values are read back from headers the builders set
	 * on the request.
	 */
	public interface MessageBrokerListener extends BaseBrokerListener {
		/*
		 * The message is sent to the server.
		 * @param xid the xid of the transaction
		 */
        public abstract void onSendOk(String xid, String msgid, long msgType, long msgSeq);

		/*
		 * The message sending is failed.
		 * @param xid the xid of the transaction
		 * @param msgId the message id of the request
		 * @param errMsg the error message if the sending is failed
		 */
		public abstract void onSendFailed(String xid, String msgId, String errMsg, CinTransaction tran);

		/**
		 * Called when available quota of free message is changed.
		 * 
		 * @param oldQuota the old available quota before this free message is sent
		 * @param newQuota the new available quota
		 */
		public abstract void onFreeSmsQuotaChanged(long oldQuota, long newQuota);

		/**
		 * Called when undoing message success.
		 * 
		 * @param msgSeq the seq of message
		 */
		public abstract void onUndoMessageOK(long msgSeq, String xid);

		/**
		 * Called when getting unread undo messages success.
		 * 
		 * @param msgsList is a list of unread messages.
		 */
		public abstract void onGetUndoMessageListOK(ArrayList<CinMessage> msgsList);

		/**
		 * Called when undoing message failed.
		 * 
		 * @param msgSeq the seq of message
		 */
		public abstract void onUndoMessageFailed(long msgSeq, String xid);

		public abstract void onGetUndoMessageListFailed();

		/**
		 * Called when uploading channel ids response received.
		 */
		public abstract void onUploadOfflineStatusOk();

		public abstract void onUploadOfflineStatusFail();

		/**
		 * Called when getting channel ids response received.
		 */
		public abstract void onGetOfflineStatusOk(long status);

		public abstract void onGetOfflineStatusFail();

		/**
		 * Called when get unread user's remote infos success.
		 * 
		 * @param peerID user peerID
		 * @param serverSeq server seq.
		 */
		public abstract void onGetReadMsgStatusOK(long peerID, long serverSeq);

		/**
		 * Called when get unread session's remote infos success.
		 * 
		 * @param peerIDs all peer.
		 */
		public abstract void onGetReadMsgStatusSessionOK(ArrayList<Long> peerIDs);

		public abstract void onClearRecordOk();

		public abstract void onClearRecordFailed();

		/**
		 * Called when send read message status success.
		 * 
		 * @param sessionID
		 */
		public abstract void onReadReplyOk(long sessionID);

		public abstract void onReadReplyFailed(long sessionID);

	}

	/**
	 * 添加消息加密类型的头
	 */
	public static void addMsgEncType(CinMessage msg, MESSAGE_ENC_TYPE type) {
		// Called by the message builders after encryption. NONE adds no header, so a message
		// tagged NONE is read back by checkMsgEncType as AES.
		switch (type) {
		case AES:
			addHeader(msg, (byte) 0x12, 1L);
			break;
		case SMS4:
			addHeader(msg, (byte) 0x12, 2L);
			break;
		default:
			break;
		}
	}

	/**
	 * 读取消息加密类型，没有或无法识别时按AES处理
	 */
	public static MESSAGE_ENC_TYPE checkMsgEncType(CinMessage msg) {
		// A missing header means AES, which keeps messages without the header readable.
		if (!msg.containsHeader((byte) 0x12)) {
			return MESSAGE_ENC_TYPE.AES;
		}
		// The 64-bit value is cut to int before the test. For example, 2 gives SMS4, while 7 falls
		// through to the trace below and is treated as AES.
		int encType = (int) msg.getHeader((byte) 0x12).getInt64();
		if (encType == 1) {
			return MESSAGE_ENC_TYPE.AES;
		}
		if (encType == 2) {
			return MESSAGE_ENC_TYPE.SMS4;
		}
		Trace.T("lino error " + msg.getHeader((byte) 0x12).getInt64());
		return MESSAGE_ENC_TYPE.AES;
	}

	/**
	 * Failure routing: method 0x04 is reported at once. Methods 0x02, 0x11 and 0x1F go on to the
	 * event checks, and every other method is dropped with no callback, so the caller hears
	 * nothing.
	 */
	@Override
	public void onRespNotOk(byte event, CinTransaction tran) {
		Trace.T("onRespNotOk");
		byte cinmethod = tran.request().getMethod();
		// readReply and clearHistoryMessage both build method 0x04 with a session ID in header
		// 0x16, so a failure of either reaches onReadReplyFailed with that value.
		if (cinmethod == (byte) 0x04) {
			long sessionID = tran.request().getHeader((byte) 0x16).getInt64();
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onReadReplyFailed(sessionID);
			return;
		} else if (cinmethod == (byte) 0x02 || cinmethod == (byte) 0x11 || cinmethod == (byte) 0x1F) {
			// do nothing, handle it later
		} else {
			return;
		}
		// A request from clearRecordRequest matches here whatever its method, provided it passed
		// the method filter above.
		if (tran.request().isEvent(CLEAR_RECORDS)) {
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onClearRecordFailed();
			return;
		}
		if (tran.request().isEvent(EVENT_UNDO_MESSAGE) && tran.request().getMethod() == (byte) 0x02) {
			String xid = (String) tran.getStateObject();
			// Header 0x12 is where both undoMessage overloads put orignMsgSeq, so the callback
			// gets back the sequence the caller asked to revoke.
			long msgSeq = tran.request().getHeader((byte) 0x12).getInt64();
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onUndoMessageFailed(msgSeq, xid);
			return;
		}
		if (tran.request().isEvent(EVENT_GET_OFFLINE_UNDO_MESSAGE) && tran.request().getMethod() == (byte) 0x02) {
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onGetUndoMessageListFailed();
			return;
		}
		// A failed clear of offline undo messages ends here with no callback and no trace.
		if (tran.request().isEvent(EVENT_CLEAR_OFFLINE_UNDO_MESSAGE) && tran.request().getMethod() == (byte) 0x02) {
			return;
		}

		if (tran.request().isEvent(EVENT_UPLOAD_OFFLINE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino onUploadClientManagerStatusfail");
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onUploadOfflineStatusFail();
			return;
		}

		if (tran.request().isEvent(EVENT_GET_OFFLINE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino onGetClientManagerStatusFail");
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onGetOfflineStatusFail();
			return;
		}
		// The next two failures are only traced; the listener is not told.
		if (tran.request().isEvent(EVENT_GET_READ_MESSAGE_STATUS_SESSION) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino onGetreadMessageStatussesion fail");
			return;
		}
		if (tran.request().isEvent(EVENT_CLEAR_READ_MESSAGE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino onclearreadmsgstaus fail");
			return;
		}
		// Anything unmatched falls through to a send failure. That includes 0x11 and 0x1F
		// requests, and the read-status get and send events, which have no failure branch here.
		// The msgid is empty when the request has no header 0x05.
		CinHeader msgIdHeader = tran.request().getHeader((byte) 0x05);
		String msgid = null == msgIdHeader ? "" : msgIdHeader.getHexString();

		String xid = (String) tran.getStateObject();
		String errTip = BaseBroker.getErrMsg(tran);

		MessageBrokerListener l = (MessageBrokerListener) _listener;
		l.onSendFailed(xid, msgid, errTip, tran);

	}

	/**
	 * Success routing mirrors onRespNotOk: the method filter comes first, then the event checks,
	 * and the fall-through is treated as a sent message. Branch order matters, because the first
	 * matching event returns.
	 */
	@Override
	public void onResponseOk(final CinTransaction tran, final CinResponse resp) {

		byte cinmethod = tran.request().getMethod();
		if (cinmethod == (byte) 0x04) {
			// The 0x16 value is the sessionID that readReply and clearHistoryMessage wrote, passed
			// on under the name peerID.
			long peerID = tran.request().getHeader((byte) 0x16).getInt64();
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onReadReplyOk(peerID);
			return;
		} else if (cinmethod == (byte) 0x02 || cinmethod == (byte) 0x11 || cinmethod == (byte) 0x1F) {
			// do nothing, handle it later
		} else {
			return;
		}
		Trace.T("lino onResponseOk");
		if (tran.request().isEvent(CLEAR_RECORDS)) {
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onClearRecordOk();
			return;
		}
		if (tran.request().isEvent(EVENT_UNDO_MESSAGE) && tran.request().getMethod() == (byte) 0x02) {
			String xid = (String) tran.getStateObject();
			long msgSeq = tran.request().getHeader((byte) 0x12).getInt64();

			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onUndoMessageOK(msgSeq, xid);
			return;
		}
		if (tran.request().isEvent(EVENT_GET_OFFLINE_UNDO_MESSAGE) && tran.request().getMethod() == (byte) 0x02) {
			// The response bodies are unpacked into messages by onGetOfflineUndoMessageOK.
			onGetOfflineUndoMessageOK(resp);
			return;
		}

		if (tran.request().isEvent(EVENT_CLEAR_OFFLINE_UNDO_MESSAGE) && tran.request().getMethod() == (byte) 0x02) {
			return;
		}
		if (tran.request().isEvent(EVENT_GET_READ_MESSAGE_STATUS_SESSION) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino getreadmsgstatussesion ok");
			onGetReadMsgStatusSessionOK(resp);
			return;
		}

		if (tran.request().isEvent(EVENT_GET_READ_MESSAGE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino getreadmsg ok");
			// getReadMsgStatus stored its userID in request header 0x12; that value is handed back
			// to the listener as the peer ID.
			long peerID = tran.request().getHeader((byte) 0x12).getInt64();
			onGetReadMsgStatusOK(peerID, resp);
			return;
		}
		if (tran.request().isEvent(EVENT_CLEAR_READ_MESSAGE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino clearreadmsgstatus ok");
			return;
		}
		if (tran.request().isEvent(EVENT_UPLOAD_OFFLINE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino onUploadClientManagerStatusOk");
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onUploadOfflineStatusOk();
			return;
		}

		if (tran.request().isEvent(EVENT_GET_OFFLINE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino onGetClientManagerStatusOk channelids:");
			// The channel bitmask is read from response header 0x21 and reported as the offline
			// status.
			long channelIds = getLong(resp, (byte) 0x21);
			MessageBrokerListener l = (MessageBrokerListener) _listener;
			l.onGetOfflineStatusOk(channelIds);
			return;
		}

		// A successful send of read status ends here and is only traced, so it does not fall into
		// the send-success path below.
		if (tran.request().isEvent(EVENT_SEND_READ_MESSAGE_STATUS) && tran.request().getMethod() == (byte) 0x02) {
			Trace.T("lino event send readmsg ok ");
			return;
		}

		// Send path. The content type comes from the request's header 0x0A, which text messages do
		// not carry, while the server's message type and sequence come from response headers 0x06
		// and 0x15.
		long type = getLong(tran.request(), (byte) 0x0A);
		String xid = (String) tran.getStateObject();
		CinHeader msgIdHeader = tran.request().getHeader((byte) 0x05);
		String msgid = msgIdHeader != null ? msgIdHeader.getHexString() : "";
		long msgType = getLong(resp, (byte) 0x06);
		long seq = getLong(resp, (byte) 0x15);

		MessageBrokerListener l = (MessageBrokerListener) _listener;
		// onSendOk is called before any quota callback, so a listener sees the send confirmed
		// before the quota change.
		l.onSendOk(xid, msgid, msgType, seq);
		Trace.T("lino seq:" + seq);
		// Only for free SMS: the response carries the previous quota in header 0x12 and the new
		// one in 0x16, and both go to onFreeSmsQuotaChanged.
		if (type == TYPE_FREE_SMS) {
			long oldQuota = getLong(resp, (byte) 0x12);
			long quota = getLong(resp, (byte) 0x16);
			l.onFreeSmsQuotaChanged(oldQuota, quota);
		}
	}

	/**
	 * Each response body is parsed into a CinMessage in order. A response with no bodies still
	 * calls onGetUndoMessageListOK, with an empty list.
	 */
	private void onGetOfflineUndoMessageOK(final CinResponse resp) {
		ArrayList<CinBody> bodys = resp.getBodys();
		ArrayList<CinMessage> msgsList = new ArrayList<CinMessage>();
		for (CinBody body : bodys) {
			CinMessage msg = CinHelper.parseMsgFromBody(body);
			msgsList.add(msg);
		}
		MessageBrokerListener l = (MessageBrokerListener) _listener;
		l.onGetUndoMessageListOK(msgsList);
	}

	private void onGetReadMsgStatusOK(long id, final CinResponse resp) {
		Trace.T("lino resp:" + resp.toString());
		ArrayList<CinHeader> heads = resp.getHeaders();
		ArrayList<Long> rseql = new ArrayList<Long>();
		// Every header 0x12 of the response holds a sequence as decimal text. Long.valueOf throws
		// NumberFormatException on any other text, and that exception escapes the callback.
		for (CinHeader head : heads) {
			if (head != null && head.isTypeOf((byte) 0x12)) {
				long rseq = Long.valueOf(head.getString());
				rseql.add(rseq);
			}
		}
		// The reported serverSeq is the largest value found. For example, headers "5", "12" and
		// "9" give 12; with no 0x12 headers the result stays 0.
		long serverSeq = 0;
		for (Long rseq : rseql) {
			if (rseq > serverSeq) {
				serverSeq = rseq;
			}
		}
		Trace.T("lino getreadmsgstatus peerID:" + id + ",serverSeq:" + serverSeq);
		MessageBrokerListener l = (MessageBrokerListener) _listener;
		l.onGetReadMsgStatusOK(id, serverSeq);
	}

	private void onGetReadMsgStatusSessionOK(final CinResponse resp) {
		Trace.T("lino resp:" + resp.toString());
		ArrayList<CinBody> bodys = resp.getBodys();
		ArrayList<Long> peerIDs = new ArrayList<Long>();
		// Each body is a serialized message whose header 0x01 holds a peer ID; the IDs are
		// collected in body order.
		for (CinBody body : bodys) {
			CinMessage msg = CinHelper.parseMsgFromBody(body);
			CinHeader head = msg.getHeader((byte) 0x01);
			long id = head.getInt64();
			peerIDs.add(id);
			Trace.T("lino peerID:" + id);
		}
		MessageBrokerListener l = (MessageBrokerListener) _listener;
		l.onGetReadMsgStatusSessionOK(peerIDs);
	}

	/**
	 * 发送消息请求
	 * 
	 * @param xid xid，用于在回调中对消息进行跟踪
	 * @param req，CinMessage
	 */
	public void sendRequest(final CinRequest req, String xid) {
		CinTransaction tran;

		// Method 0x0C is what typing builds. Its transaction has no handler, so neither response
		// method runs for it and the xid is never read back.
		if (req.isMethod((byte) 0x0C)) {
			tran = _client.createTransaction(req, null);
		} else {
			tran = _client.createTransaction(req, this);
		}

		// The xid must be stored before sending, because both response handlers read it back from
		// the transaction's state object.
		tran.setStateObject(xid);
		tran.sendRequest();

	}

	/**
	 * 获取文本消息体
	 */
	public static CinBody getTextBody(String content) {
		return new CinBody(content);
	}

	public static CinBody getImageBody(String fileId, int fileSize, String fileName, String thumbId, int thumbSize,
			String originId, int originSize) {
		// The file name, and the origin ID together with its size, are written only when
		// CinHelper.isEmpty does not report them empty. Thumbnail ID and size are always written.
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, FILEBODY_FILE_ID, fileId);
		addHeader(msg, FILEBODY_FILE_SIZE, fileSize);
		if (!CinHelper.isEmpty(fileName)) {
			addHeader(msg, FILEBODY_FILE_NAME, fileName);
		}
		// 缩略图的id
		addHeader(msg, IMAGEBODY_THUMB_ID, thumbId);
		// 缩略图的大小
		addHeader(msg, IMAGEBODY_THUMB_SIZE, thumbSize);
		if (!CinHelper.isEmpty(originId)) {
			// 原图的id
			addHeader(msg, IMAGEBODY_ORIGIN_ID, originId);
			// 原图的大小
			addHeader(msg, IMAGEBODY_ORIGIN_SIZE, originSize);
		}

		return new CinBody(msg.toBytes());
	}

	/**
	 * 富文本中的图片消息体，method为内层消息的方法
	 */
	public static CinBody getRichTextImageBody(String fileId, int fileSize, String fileName, String thumbId, int thumbSize,
			String originId, int originSize, byte method) {
		// Same layout as getImageBody, except the nested message uses the caller's method instead
		// of 0x02.
		CinMessage msg = new CinMessage(method);
		addHeader(msg, FILEBODY_FILE_ID, fileId);
		addHeader(msg, FILEBODY_FILE_SIZE, fileSize);
		if (!CinHelper.isEmpty(fileName)) {
			addHeader(msg, FILEBODY_FILE_NAME, fileName);
		}
		// 缩略图的id
		addHeader(msg, IMAGEBODY_THUMB_ID, thumbId);
		// 缩略图的大小
		addHeader(msg, IMAGEBODY_THUMB_SIZE, thumbSize);
		if (!CinHelper.isEmpty(originId)) {
			// 原图的id
			addHeader(msg, IMAGEBODY_ORIGIN_ID, originId);
			// 原图的大小
			addHeader(msg, IMAGEBODY_ORIGIN_SIZE, originSize);
		}

		return new CinBody(msg.toBytes());
	}

	/**
	 * 准备图文消息体
	 */
	public static CinBody getImageTextBody(String publicMessageId, String creatorId, String creatorName, long msgType,
			String title, long iamgeSize, String imageID, long messageSize, String content) {
		// The title is written twice: here as header 0x04 and again as the body of the nested
		// title message below.
		CinMessage msg = new CinMessage((byte) 0x02);
		// 平台ID
		addHeader(msg, (byte) 0x01, creatorId);
		// 平台名称
		addHeader(msg, (byte) 0x02, creatorName);
		// 消息类型
		addHeader(msg, (byte) 0x03, msgType);
		// 消息标题
		addHeader(msg, (byte) 0x04, title);
		// 图片id大小
		addHeader(msg, (byte) 0x05, iamgeSize);
		// 图片id
		addHeader(msg, (byte) 0x06, imageID);
		// 消息长度
		addHeader(msg, (byte) 0x07, messageSize);
		// 服务端消息id
		addHeader(msg, PUBLICTELETEXTBODY_PUBLICMESSAGEID, publicMessageId);

		addHeader(msg, (byte) 0x0A, (long) 0x09);

		/**
		 * 标题内容
		 */
		CinMessage titleMsg = new CinMessage((byte) 0x02);
		// Two nested messages follow, told apart by their header key (0x01 for the title, 0x02 for
		// the content), each with value 1; they are added to the outer message in that order.
		addHeader(titleMsg, (byte) 0x01, (long) 1);
		titleMsg.addBody(new CinBody(title));
		/**
		 * 文字详细内容
		 */
		CinMessage messageMsg = new CinMessage((byte) 0x02);
		addHeader(messageMsg, (byte) 0x02, (long) 1);
		messageMsg.addBody(new CinBody(content));

		msg.addBody(new CinBody(titleMsg.toBytes()));
		msg.addBody(new CinBody(messageMsg.toBytes()));

		return new CinBody(msg.toBytes());
	}

	public static CinBody getOutLinkBody(byte type, String ID, long ver, String uri, String title, String des, String publisher, String posterID) {
		// Headers are built with CinHeader directly rather than addHeader, and the URI travels as
		// the body, not as a header.
		CinMessage msg = new CinMessage((byte) 0x02);
		// 消息类型
		msg.addHeader(new CinHeader((byte) 0x18, type));
		msg.addHeader(new CinHeader((byte) 0x19, ID));
		msg.addHeader(new CinHeader((byte) 0x1A, title));
		msg.addHeader(new CinHeader((byte) 0x1B, ver));
		// 描述最多保留200个字符
		String content = des;
		// A 250-character description is cut to its first 200 characters. A null description
		// passes through unchanged.
		if (null != des && des.length() > 200) {
			content = des.substring(0, 200);
		}
		msg.addHeader(new CinHeader((byte) 0x1D, content));
		msg.addHeader(new CinHeader((byte) 0x1E, publisher));
		msg.addHeader(new CinHeader((byte) 0x1F, posterID));
		msg.addBody(new CinBody(uri));
		return new CinBody(msg.toBytes());
	}

	/**
	 * 转发公众号的消息
	 */
	public static CinRequest getPublicPlatFormRequest(long peerID, byte msgType, String xid, ArrayList<CinBody> bodys) {

		// Uses method 0x1F, so the reply takes the send path of the response handlers. The
		// caller's bodies are attached unchanged, with no encryption.
		CinRequest req = new CinRequest((byte) 0x1F);

		addHeader(req, (byte) 0x0D, (long) 0x01);
		// 接收者的id
		addHeader(req, (byte) 0x02, peerID);
		// index id

		addHeader(req, (byte) 0x05, CinHelper.toByteArray(xid));

		// 消息的状态
		long status = MessageStatus.getValue(false, false, false, false);
		if (status != 0) {
			addHeader(req, (byte) 0x13, status);
		}

		// 消息的正文类型
		if (msgType != TYPE_TEXT) {
			addHeader(req, (byte) 0x0A, msgType);
		}

		req.addBodys(bodys);
		return req;
	}

	public static CinRequest getPublicPlatFormRequest(int setCinMethod, String xid, long peerID, long userID, byte msgType,
			String content, ArrayList<CinBody> bodys) {
		CinRequest req;
		Trace.T("from is:" + peerID);
		// setCinMethod 2 or 8 selects method 0x11. Only 0 adds header 0x0D with value 1, and any
		// other value gives a plain 0x02 request.
		if (setCinMethod == 2 || setCinMethod == 8) {
			req = new CinRequest((byte) 0x11);
		} else if (setCinMethod == 0) {
			req = new CinRequest((byte) 0x02);
			addHeader(req, (byte) 0x0D, (long) 0x01);
		} else {
			req = new CinRequest((byte) 0x02);
		}
		addHeader(req, (byte) 0x01, peerID);
		// 目标用户的id
		addHeader(req, (byte) 0x02, userID);
		// This overload puts the content bytes in header 0x05 and the xid in 0x12, whereas the
		// other request builders put the xid in 0x05 or 0x0B.
		addHeader(req, (byte) 0x05, CinHelper.toByteArray(content));
		addHeader(req, (byte) 0x12, xid);
		// 消息的状态
		long status = MessageStatus.getValue(false, false, false, false);
		// Header 0x13 is always written here, with 0 when the status is zero, unlike the builders
		// that omit it.
		if (status != 0) {
			addHeader(req, (byte) 0x13, status);
		} else {
			addHeader(req, (byte) 0x13, 0L);
		}
		// 消息的正文类型
		if (msgType != TYPE_TEXT) {
			// Every non-text message is tagged TYPE_CLIENT_FORWARD_IMAGETEXT, whatever msgType was
			// passed.
			addHeader(req, (byte) 0x0A, TYPE_CLIENT_FORWARD_IMAGETEXT);
		}
		req.addBodys(bodys);
		return req;
	}

	/**
	 * Unlike the overload above, only setCinMethod 2 selects 0x11; 8 falls to 0x02. The 0x0A
	 * header carries msgType.
	 */
	public static CinRequest getOutLinkRequest(int setCinMethod, String xid, long peerID, long userID, byte msgType,
			String content, CinBody body) {
		CinRequest req;
		Trace.T("from is:" + peerID);
		if (setCinMethod == 2) {
			req = new CinRequest((byte) 0x11);
		} else if (setCinMethod == 0) {
			req = new CinRequest((byte) 0x02);
		} else {
			req = new CinRequest((byte) 0x02);
		}
		addHeader(req, (byte) 0x01, peerID);
		// 目标用户的id
		addHeader(req, (byte) 0x02, userID);
		// The content is written as a string here, while getPublicPlatFormRequest writes its
		// content as bytes, and a single body is attached.
		addHeader(req, (byte) 0x05, content);
		addHeader(req, (byte) 0x12, xid);
		// 消息的状态
		long status = MessageStatus.getValue(false, false, false, false);
		if (status != 0) {
			addHeader(req, (byte) 0x13, status);
		} else {
			addHeader(req, (byte) 0x13, 0L);
		}
		// 消息的正文类型

		addHeader(req, (byte) 0x0A, msgType);

		req.addBody(body);
		return req;
	}

	/**
	 * 公众号转发的消息体
	 */
	public static CinBody getPublicForwardBody(String publicMessageId, String title, long creatorId, String
			creatorName,
			long icoCid, String content, long iamgeSize, String messageCid) {

		// The outer message uses method 0x1F, and the creator name and message cid are plain
		// bodies, not nested messages.
		CinMessage msg = new CinMessage((byte) 0x1F);
		addHeader(msg, (byte) 0x01, publicMessageId);
		addHeader(msg, (byte) 0x02, title);
		addHeader(msg, (byte) 0x03, creatorId);
		addHeader(msg, (byte) 0x05, icoCid);
		addHeader(msg, (byte) 0x06, content);
		addHeader(msg, (byte) 0x07, iamgeSize);

		msg.addBody(new CinBody(creatorName));
		msg.addBody(new CinBody(messageCid));

		return new CinBody(msg.toBytes());
	}

	/**
	 * 公众号转发的消息体，setCinMethod为2时使用群消息方法
	 */
	public static CinBody getPublicForwardBody(int setCinMethod, String publicMessageId, String title, long creatorId,
			String creatorName, long icoCid, String content, long iamgeSize, String messageCid, String serverMessageId) {

		CinMessage msg = new CinMessage((byte) 0x02);
		int innerMethod;
		// Method 2 makes both the outer and the nested messages 0x11; every other value uses 0x02.
		if (setCinMethod == 2) {
			innerMethod = 0x11;
			msg = new CinMessage((byte) 0x11);
		} else {
			if (setCinMethod == 0) {
				msg = new CinMessage((byte) 0x02);
			}
			innerMethod = 0x02;
		}
		addHeader(msg, (byte) 0x01, publicMessageId);
		addHeader(msg, (byte) 0x02, title);
		addHeader(msg, (byte) 0x03, creatorId);
		addHeader(msg, (byte) 0x05, icoCid);
		addHeader(msg, (byte) 0x06, content);
		addHeader(msg, (byte) 0x07, iamgeSize);
		// 服务端消息id
		addHeader(msg, PUBLICTELETEXTBODY_PUBLICMESSAGEID, serverMessageId);

		// Each nested message is keyed by header 0x01 or 0x02 with value 0. The creator name comes
		// first and the message cid second, matching the order in the first overload.
		CinMessage message = new CinMessage((byte) innerMethod);
		addHeader(message, (byte) 0x01, (long) 0);
		message.addBody(new CinBody(creatorName));
		msg.addBody(message.toBytes());

		CinMessage messageMsg = new CinMessage((byte) innerMethod);
		addHeader(messageMsg, (byte) 0x02, (long) 0);
		messageMsg.addBody(new CinBody(messageCid));
		msg.addBody(messageMsg.toBytes());

		return new CinBody(msg.toBytes());
	}

	/**
	 * 获取文件消息体
	 */
	public static CinBody getFileBody(String fId, int fSize, String fName) {
		// File ID, size and name under the FILEBODY keys; the name is written even when empty,
		// unlike in getImageBody.
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, FILEBODY_FILE_ID, fId);
		addHeader(msg, FILEBODY_FILE_SIZE, fSize);
		addHeader(msg, FILEBODY_FILE_NAME, fName);
		return new CinBody(msg.toBytes());
	}

	/**
	 * 获取语音消息体
	 */
	public static CinBody getVoiceBody(String fId, int fSize, int bitrate, int totalTime) {
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, FILEBODY_FILE_ID, fId);
		addHeader(msg, FILEBODY_FILE_SIZE, fSize);
		// The voice type is fixed to AMR, and bitrate and duration follow as plain integers.
		addHeader(msg, VOICEBODY_TYPE, VOICE_TYPE_AMR);
		addHeader(msg, VOICEBODY_BITRATE, bitrate);
		addHeader(msg, VOICEBODY_TOTAL_TIME, totalTime);
		return new CinBody(msg.toBytes());
	}

	/**
	 * 获取语音消息体
	 */
	public static CinBody getVoiceBody(String fId, int fSize) {
		// This overload writes only ID and size, with no voice type, bitrate or duration headers.
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, FILEBODY_FILE_ID, fId);
		addHeader(msg, FILEBODY_FILE_SIZE, fSize);
		return new CinBody(msg.toBytes());
	}

	/**
	 * 获取视频消息体
	 */
	public static CinBody getVideoBody(String fId, int fSize, String fName, String thumbId, int thumbSize) {
		// The video body is the file keys plus the image thumbnail keys.
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, FILEBODY_FILE_ID, fId);
		addHeader(msg, FILEBODY_FILE_SIZE, fSize);
		addHeader(msg, FILEBODY_FILE_NAME, fName);
		addHeader(msg, IMAGEBODY_THUMB_ID, thumbId);
		addHeader(msg, IMAGEBODY_THUMB_SIZE, thumbSize);
		return new CinBody(msg.toBytes());
	}

	/**
	 * 获取朋友圈视频消息体
	 */
	public static CinBody getSocialVideoBody(String fId, int fSize, String thumbId, int thumbSize) {
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, FILEBODY_FILE_ID, fId);
		addHeader(msg, FILEBODY_FILE_SIZE, fSize);
		// The thumbnail ID goes under 0x03, the key getVideoBody uses for the file name, and its
		// size under 0x04. The body is also tagged TYPE_VEDIO in 0x0A, and no file name is
		// written.
		addHeader(msg, (byte) 0x03, thumbId);
		addHeader(msg, (byte) 0x04, thumbSize);
		addHeader(msg, (byte) 0x0A, (long) TYPE_VEDIO);
		return new CinBody(msg.toBytes());
	}

	/**
	 * 获取消息的request
	 */
	public static CinRequest getMessageRequest(long peerID, String xid, byte msgType, String content, ArrayList<CinBody> bodys) {
		// Encryption is requested by default; the other conditions in the full overload still
		// apply.
		return getMessageRequest(peerID, xid, msgType, content, bodys, true);
	}

	public static CinRequest getMessageRequest(long peerID, String xid, byte msgType, String content, ArrayList<CinBody> bodys, boolean
			isEncript) {
		// The xid goes in header 0x0B only when it is non-null, and the content bytes go in header
		// 0x05.
		CinRequest req = getRequest((byte) 0x02, EVENT_SEND_MSG);

		// 发送者的id
		if (xid != null) {
			addHeader(req, (byte) 0x0B, xid);
		}

		// 接收者的id
		addHeader(req, (byte) 0x02, peerID);

		// index id
		addHeader(req, (byte) 0x05, CinHelper.toByteArray(content));
		// 21客户端平台类型
		addHeader(req, (byte) 0x21, "30001");

		// 消息的状态
		long status = MessageStatus.getValue(false, false, false, false);
		if (status != 0) {
			addHeader(req, (byte) 0x13, status);
		}

		// 消息的正文类型
		if (msgType != TYPE_TEXT) {
			addHeader(req, (byte) 0x0A, msgType);
		}

		// Encryption runs only when all four conditions hold: a global token is set, the SDK
		// profile enables it, the caller allows it, and the type is text, card or free SMS. Only
		// the first body is encrypted, so bodys must then hold at least one element.
		if (CinHelper.token != null && SDKProfile.inst().isEncriptEnabled() && isEncript && (msgType == MessageBroker.TYPE_TEXT ||
				msgType == MessageBroker.TYPE_CARD || msgType == MessageBroker.TYPE_FREE_SMS)) {
			byte[] IV = CinHelper.getUUID();
			byte[] encriptBody = CinHelper.getEncodeToken(bodys.get(0).getValue(), CinHelper.token, IV, SDKProfile.inst()
					.getEncodeType());
			// A fresh IV from CinHelper.getUUID is stored in header 0x1C, and the encryption type
			// goes in 0x12. The result replaces the caller's whole body list with the single
			// encrypted body, so any further bodies are not sent.
			ArrayList<CinBody> newBodys = new ArrayList<CinBody>();
			CinBody body = new CinBody(encriptBody);
			newBodys.add(body);
			addHeader(req, (byte) 0x1C, IV);
			addMsgEncType(req, SDKProfile.inst().getEncodeType());
			req.addBodys(newBodys);
		} else {
			req.addBodys(bodys);
		}

		Trace.T("lino req:" + req.toString());
		return req;
	}

	public static CinRequest getMessageRequest(long peerID, List<Long> contidnuousMsgSeq, List<String> sessID, byte msgType, String
			latestMsgID, ArrayList<CinBody> bodys) {
		// Encryption is requested by default, as in the single-session overload.
		return getMessageRequest(peerID, contidnuousMsgSeq, sessID, msgType, latestMsgID, bodys, true);
	}

	public static CinRequest getMessageRequest(long peerID, List<Long> contidnuousMsgSeq, List<String> sessID, byte msgType, String
			latestMsgID, ArrayList<CinBody> bodys, boolean isEncript) {
		// Multi-session form: each session ID becomes its own 0x0B header and each sequence its
		// own 0x16 header. Null lists add nothing, and duplicates are written as given.
		CinRequest req = getRequest((byte) 0x02, EVENT_SEND_MSG);

		// 接收者的id
		addHeader(req, (byte) 0x02, peerID);

		// 发送者的id
		if (sessID != null) {
			for (String id : sessID) {
				addHeader(req, (byte) 0x0B, id);
			}
		}

		// 需要清除的消息
		if (contidnuousMsgSeq != null) {
			for (Long seq : contidnuousMsgSeq) {
				addHeader(req, (byte) 0x16, seq.longValue());
			}
		}

		// 平台
		addHeader(req, (byte) 0x21, "30001");

		// index id
		addHeader(req, (byte) 0x05, CinHelper.toByteArray(latestMsgID));

		// 消息的状态
		long status = MessageStatus.getValue(false, false, true, false);
		// The status here is built with the third flag set, unlike the other builders, which pass
		// all false.
		if (status != 0) {
			addHeader(req, (byte) 0x13, status);
		}

		// 消息的正文类型
		if (msgType != TYPE_TEXT) {
			addHeader(req, (byte) 0x0A, msgType);
		}

		if (CinHelper.token != null && SDKProfile.inst().isEncriptEnabled() && isEncript && (msgType == MessageBroker.TYPE_TEXT ||
				msgType == MessageBroker.TYPE_CARD || msgType == MessageBroker.TYPE_FREE_SMS)) {
			byte[] IV = CinHelper.getUUID();
			byte[] encriptBody = CinHelper.getEncodeToken(bodys.get(0).getValue(), CinHelper.token, IV, SDKProfile.inst()
					.getEncodeType());
			ArrayList<CinBody> newBodys = new ArrayList<CinBody>();
			CinBody body = new CinBody(encriptBody);
			newBodys.add(body);
			addHeader(req, (byte) 0x1C, IV);
			addMsgEncType(req, SDKProfile.inst().getEncodeType());
			req.addBodys(newBodys);
		} else {
			req.addBodys(bodys);
		}

		return req;
	}

	public static CinRequest getGroupMessageRequest(long peerID, byte msgType, String xid, ArrayList<CinBody> bodys) {
		return getGroupMessageRequest(peerID, msgType, xid, bodys, true);
	}

	public static CinRequest getGroupMessageRequest(long peerID, byte msgType, String xid, ArrayList<CinBody> bodys, boolean isEncript) {

		// Group messages use method 0x11, so their replies skip the event checks and go straight
		// to onSendOk or onSendFailed.
		CinRequest req = new CinRequest((byte) 0x11);

		// 接收者的id
		addHeader(req, (byte) 0x02, peerID);

		// index id
		addHeader(req, (byte) 0x05, CinHelper.toByteArray(xid));

		addHeader(req, (byte) 0x21, "30001");
		// 消息的状态
		long status = MessageStatus.getValue(false, false, false, false);
		if (status != 0) {
			addHeader(req, (byte) 0x13, status);
		}
		// 消息的正文类型
		if (msgType != TYPE_TEXT) {
			addHeader(req, (byte) 0x0A, msgType);
		}
		// Groups also encrypt TYPE_TEXT_AT and TYPE_TEXT_AT_ALL. The other conditions and the body
		// replacement are the same as in getMessageRequest.
		if (CinHelper.token != null && SDKProfile.inst().isEncriptEnabled() && isEncript && (msgType == MessageBroker.TYPE_TEXT ||
				msgType == MessageBroker.TYPE_CARD || msgType == MessageBroker.TYPE_FREE_SMS || msgType == MessageBroker.TYPE_TEXT_AT
				|| msgType == MessageBroker.TYPE_TEXT_AT_ALL)) {
			byte[] IV = CinHelper.getUUID();
			byte[] encriptBody = CinHelper.getEncodeToken(bodys.get(0).getValue(), CinHelper.token, IV, SDKProfile.inst()
					.getEncodeType());
			ArrayList<CinBody> newBodys = new ArrayList<CinBody>();
			CinBody body = new CinBody(encriptBody);
			newBodys.add(body);
			addHeader(req, (byte) 0x1C, IV);
			addMsgEncType(req, SDKProfile.inst().getEncodeType());
			// For TYPE_TEXT_AT the second body is encrypted with the same IV, so bodys needs two
			// elements. TYPE_TEXT_AT_ALL keeps only its first body, now encrypted.
			if (msgType == MessageBroker.TYPE_TEXT_AT) {
				// @消息的第二个消息体同样加密
				byte[] encriptBodyAt = CinHelper.getEncodeToken(bodys.get(1).getValue(), CinHelper.token, IV, SDKProfile.inst()
						.getEncodeType());
				newBodys.add(new CinBody(encriptBodyAt));
			}
			req.addBodys(newBodys);
		} else {
			req.addBodys(bodys);
		}

		return req;
	}

	/**
	 * 获取地理位置消息体
	 */
	public static CinBody getLocationBody(long longitude, long latitude, String thumbFid, int thumbSize, String desc) {
		// Coordinates are taken as longs and written as given; no scaling is applied here.
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, LOCATIONBODY_LONGITUDE, longitude);
		addHeader(msg, LOCATIONBODY_LATITUDE, latitude);
		addHeader(msg, LOCATIONBODY_THUMB_ID, thumbFid);
		addHeader(msg, LOCATIONBODY_THUMB_SIZE, thumbSize);
		addHeader(msg, LOCATIONBODY_DESC, desc);
		return new CinBody(msg.toBytes());

	}

	/*
	 * revoke the previous message in the specified session(peerID)
	 * @param userID the user id
	 * @param peerID the peer user id
	 * @param orignMsgSeq the sequence of the message to revoke
	 */
	public static CinRequest undoMessage(long userID, long peerID, long orignMsgSeq, String preMsgLocalId) {
		// Single-session revoke: user and peer IDs in 0x01 and 0x02, status 0, and the target
		// sequence in 0x12, which the response handlers read back for the undo callbacks.
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_UNDO_MESSAGE);
		addHeader(req, (byte) 0x01, userID);
		// 接收者的id
		addHeader(req, (byte) 0x02, peerID);

		// 消息的状态
		addHeader(req, (byte) 0x13, 0L);

		// 消息的seq
		addHeader(req, (byte) 0x12, orignMsgSeq);
		addHeader(req, (byte) 0x19, preMsgLocalId);

		return req;
	}

	public static CinRequest undoMessage(long peerID, List<Long> msgSeqList, long orignMsgSeq, String preMsgLocalId) {
		// The session form writes peerID into both 0x01 and 0x02, uses status 1, and adds each
		// listed sequence as its own 0x16 header. A null msgSeqList throws NullPointerException.
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_UNDO_MESSAGE);
		// 接收者的id
		addHeader(req, (byte) 0x01, peerID);
		addHeader(req, (byte) 0x02, peerID);

		// 消息的状态
		addHeader(req, (byte) 0x13, 1L);

		// 消息的seq
		addHeader(req, (byte) 0x12, orignMsgSeq);
		for (Long msgSeq : msgSeqList) {
			addHeader(req, (byte) 0x16, msgSeq.longValue());
		}
		addHeader(req, (byte) 0x19, preMsgLocalId);
		return req;
	}

	/**
	 * 删除掉记录
	 */
	public static CinRequest clearRecordRequest(long peerId, long rseq) {
		// rseq goes under 0x02 and peerId under 0x01; the reply goes to onClearRecordOk or
		// onClearRecordFailed.
		CinRequest req = getRequest((byte) 0x02, CLEAR_RECORDS);
		addHeader(req, (byte) 0x02, rseq);
		addHeader(req, (byte) 0x01, peerId);
		return req;
	}

	/**
	 * 删除掉记录
	 */
	public static CinRequest clearHistoryMessage(long sessionID, long peerid, List<Long> msgseq) {
		Trace.T("lino clearhistroyMessage");
		// This is a method 0x04 request with the session in 0x16, so its outcome is reported
		// through onReadReplyOk or onReadReplyFailed. Each sequence adds a 0x15 header; an empty
		// list adds none.
		CinRequest req = getRequest((byte) 0x04, 1L);
		addHeader(req, (byte) 0x02, peerid);
		addHeader(req, (byte) 0x16, sessionID);
		int size = msgseq.size();
		for (int i = 0; i < size; ++i) {
			addHeader(req, (byte) 0x15, msgseq.get(i).longValue());
		}
		return req;
	}

	/**
	 * 删除掉记录
	 */
	public static CinRequest clearServerReadMessageStatus(long userID, long peerID) {
		Trace.T("lino clearhistroyMessage");
		// 135 is 0x87, the same value as EVENT_CLEAR_READ_MESSAGE_STATUS, passed where other
		// builders pass an event constant to getRequest. Its replies are only traced.
		CinRequest req = getRequest((byte) 0x02, 135L);
		// 发送者的id
		addHeader(req, (byte) 0x01, userID);
		addHeader(req, (byte) 0x02, peerID);
		Trace.T("lino req:" + req.toString());
		return req;
	}

	public static CinRequest readReply(long peerID, long sessionID, boolean sendMsgStatus) {
		// sendMsgStatus adds header 0x12 with value 0. Either way the reply is routed by method
		// 0x04 to the read-reply callbacks with the sessionID.
		CinRequest req = new CinRequest((byte) 0x04);
		addHeader(req, (byte) 0x02, peerID);
		addHeader(req, (byte) 0x16, sessionID);
		if (sendMsgStatus) {
			addHeader(req, (byte) 0x12, 0l);
		}
		return req;
	}

	public static CinRequest getReadMsgStatus(long userID) {
		// userID is placed in 0x12 so that onResponseOk can return it to onGetReadMsgStatusOK.
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_GET_READ_MESSAGE_STATUS);
		addHeader(req, (byte) 0x12, userID);
		Trace.T("lino req:" + req.toString());
		return req;
	}

	public static CinRequest getReadMsgStatusSession(long userID) {
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_GET_READ_MESSAGE_STATUS_SESSION);
		Trace.T("lino req:" + req.toString());
		return req;
	}

	public static CinRequest sendReadMsgStatus(long userID, long peerID, long rseq) {
		// Success is only traced, and failure falls through to onSendFailed because onRespNotOk
		// has no branch for this event.
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_SEND_READ_MESSAGE_STATUS);
		addHeader(req, (byte) 0x01, userID);
		addHeader(req, (byte) 0x02, peerID);
		addHeader(req, (byte) 0x12, rseq);
		Trace.T("lino sendreadmsgstatus:" + req.toString());
		return req;
	}

	public static CinRequest getOfflineUndoMessage(long userID) {
		// The reply's bodies are parsed into the list given to onGetUndoMessageListOK.
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_GET_OFFLINE_UNDO_MESSAGE);
		addHeader(req, (byte) 0x01, userID);
		return req;
	}

	public static CinRequest clearOfflineUndoMessage(long userID) {
		// Both success and failure of this request end without a callback.
		CinRequest req = new CinRequest((byte) 0x02);
		addHeader(req, (byte) 0x0D, EVENT_CLEAR_OFFLINE_UNDO_MESSAGE);
		addHeader(req, (byte) 0x01, userID);
		return req;
	}

	public static CinRequest uploadOfflineStatus(long userId, long targetPeerId, long channelIds) {
		// userId fills both 0x01 and 0x02, the target peer goes in 0x21 and the channel mask in
		// 0x13.
		CinRequest req = getRequest((byte) 0x02, EVENT_UPLOAD_OFFLINE_STATUS);
		addHeader(req, (byte) 0x01, userId);
		addHeader(req, (byte) 0x02, userId);
		addHeader(req, (byte) 0x21, targetPeerId);
		addHeader(req, (byte) 0x13, channelIds);
		Trace.T("lino uploadOfflineStatus status:" + channelIds);
		return req;
	}

	public static CinRequest getOfflineStatus(long userId, long targetPeerId) {
		// The reply's header 0x21 is reported to onGetOfflineStatusOk.
		CinRequest req = getRequest((byte) 0x02, EVENT_GET_OFFLINE_STATUS);
		addHeader(req, (byte) 0x01, userId);
		addHeader(req, (byte) 0x02, userId);
		addHeader(req, (byte) 0x21, targetPeerId);
		Trace.T("lino getOfflineStatus");
		return req;
	}

	public static CinRequest typing(long sessionID) {
		// Method 0x0C makes sendRequest create the transaction without a handler, so no reply is
		// ever routed for typing.
		final CinRequest req = new CinRequest((byte) 0x0C);
		addHeader(req, (byte) 0x02, sessionID);
		return req;
	}

	// emotion
	public static CinBody getEmoticonBody(String packageId, String fileId, int fileSize, int width, int height, String thumbId, int
			thumbSize) {
		// Package, file, dimensions and thumbnail are written under the EMOTICON keys 0x01 to
		// 0x07.
		CinMessage msg = new CinMessage((byte) 0x02);
		addHeader(msg, EMOTICON_PACKAGE_ID, packageId);
		addHeader(msg, EMOTICON_FILE_ID, fileId);
		addHeader(msg, EMOTICON_FILE_SIZE, fileSize);
		addHeader(msg, EMOTICON_WIDTH, width);
		addHeader(msg, EMOTICON_HEIGHT, height);
		addHeader(msg, EMOTICON_THUMB_ID, thumbId);
		addHeader(msg, EMOTICON_THUMB_SIZE, thumbSize);
		return new CinBody(msg.toBytes());
	}

	// card
	public static CinBody getCardBody(long userId, String name, String mobileNum, String department, String content, String reserver) {
		// Headers are added as constructed CinHeader objects, in key order 0x01 to 0x06.
		CinMessage msg = new CinMessage((byte) 0x02);
		msg.addHeader(new CinHeader(CARDBODY_USERID, userId));
		msg.addHeader(new CinHeader(CARDBODY_MOBILENUM, mobileNum));
		msg.addHeader(new CinHeader(CARDBODY_NAME, name));
		msg.addHeader(new CinHeader(CARDBODY_DEPARTMENT, department));
		msg.addHeader(new CinHeader((byte) 0x05, content));
		msg.addHeader(new CinHeader((byte) 0x06, reserver));
		return new CinBody(msg.toBytes());
	}

	// 账单通知请求
	public static CinRequest getBillBody(long peerID, long userID, long receiver, long sendTime, int isBalance, String balance, String notes) {
		// Method 0x56 is not among the methods the response handlers accept, so replies to this
		// request produce no callback. The receiver goes under the URI key, and the notes travel
		// as the body.
		CinRequest req = new CinRequest((byte) 0x56);
		req.addHeader(new CinHeader((byte) 0x01, peerID));
		req.addHeader(new CinHeader((byte) 0x02, userID));
		req.addHeader(new CinHeader(URI, receiver));
		req.addHeader(new CinHeader((byte) 0x15, sendTime));
		req.addHeader(new CinHeader((byte) 0x13, isBalance));
		req.addHeader(new CinHeader((byte) 0x05, balance));
		req.addHeader(new CinHeader((byte) 0x0A, (long) TYPE_BILL_NOTIFY));
		req.addBody(new CinBody(notes));
		return req;
	}

}
