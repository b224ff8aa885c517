/*
 * Builds the request messages for a chunked file download session and routes the server's answers
 * back to a listener. Each static factory returns a CinRequest made by getRequest with method byte
 * 21 and one of the event codes below, with the session id in header 18 where one is given. When a
 * transaction ends, onResponseOk or onRespNotOk reads the event back from it. For start and
 * confirm it casts the shared _listener to DataDownloadListener, and for file URL lookups to
 * GetFileURLListener, so the listener set on the broker must implement whichever interface matches
 * the requests it sends.
 */
package com.dalnetix.cinclient.brokers;

import android.text.TextUtils;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;

public class DataDownloadBroker extends BaseBroker {
	public static final int EVENT_START = 0x21; // 开始下载

	public static final int EVENT_TRANSPORT = 0x22; // 接收数据
	public static final int EVENT_PAUSE = 0x25; // 暂停下载
	public static final int EVENT_CONFIRM = 0x23; // 通知服务器文件传输完毕

	/**
	 * Answers to this event go to GetFileURLListener, not to DataDownloadListener like the other
	 * events.
	 */
	public static final int EVENT_GET_FILE_URL = 0x30;

	/**
	 * Header 10 carries startPos and header 19 the chunk size, so the request names where in the
	 * file to begin and how much to send at a time.
	 */
	public static CinRequest start(String sessionId, int fileSize,
			int startPos, int chunkSize, int timeout) {
		CinRequest req = getRequest((byte) 21, EVENT_START);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 7, fileSize);
		addHeader(req, (byte) 10, startPos);
		addHeader(req, (byte) 19, chunkSize);
		addHeader(req, (byte) 12, timeout);
	
		return req;
	}

	public static CinRequest pause(String sessionId) {
		CinRequest req = getRequest((byte) 21, EVENT_PAUSE);
		addHeader(req, (byte) 18, sessionId);
	
		return req;
	}

	/**
	 * Header 7 carries the checksum here, the same header number that start uses for the file
	 * size; the two never share a request.
	 */
	public static CinRequest confirm(String sessionId, int fileCheckSum) {
		CinRequest req = getRequest((byte) 21, EVENT_CONFIRM);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 7, fileCheckSum);

		return req;
	}

	/**
	 * Session id and msgKey go in headers 18 and 19 so that onResponseOk can hand them back to the
	 * listener. The file id and length go into a nested CinMessage that is serialised into the
	 * request body, and onResponseOk later parses that body to recover the id from header 1.
	 */
	public static CinRequest getFileUrl(String sessionId, String msgKey,
			String localfileId, int localfileLen) {
		CinRequest req = getRequest((byte) 21, EVENT_GET_FILE_URL);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 19, msgKey);
		CinMessage msg = new CinMessage((byte) 21);
		addHeader(msg, (byte) 1, localfileId);
		addHeader(msg, (byte) 2, localfileLen);
		addHeader(msg, (byte) 3, localfileId);
		addHeader(msg, (byte) 4, localfileLen);
		req.addBody(new CinBody(msg.toBytes()));
		Trace.T("yuan getfileurl req:" + req.toString());
		return req;
	}

	/**
	 * Builds the same body as the four-argument overload but sets no header 18 or 19, so the
	 * listener receives null for both the session id and msgKey.
	 */
	public static CinRequest getFileUrl(String localfileId, int localfileLen) {
		CinRequest req = getRequest((byte) 21, EVENT_GET_FILE_URL);
		CinMessage msg = new CinMessage((byte) 21);
		addHeader(msg, (byte) 1, localfileId);
		addHeader(msg, (byte) 2, localfileLen);
		addHeader(msg, (byte) 3, localfileId);
		addHeader(msg, (byte) 4, localfileLen);
		req.addBody(new CinBody(msg.toBytes()));
		Trace.T("yuan getfileurl req:" + req.toString());
		return req;
	}

	/**
	 * Only confirm, start and file URL events reach a listener; for any other event this method
	 * does nothing.
	 */
	public void onRespNotOk(byte method, final CinTransaction trans) {
		int evt = getEvent(trans);
		if (evt == EVENT_CONFIRM) {
			String sessionId = trans.request().getHeader((byte) 18)
					.getString();
			DataDownloadListener listener = (DataDownloadListener) _listener;
			listener.onConfirmResult(false, sessionId);
		} else if (evt == EVENT_START) {
			String sessionId = trans.request().getHeader((byte) 18)
					.getString();
			// Response codes -124 and -123 are reported as onServerNotExist; any other code, or no
			// response at all, is reported as a failed confirm for that session.
			if (trans.response() != null
					&& (trans.response().isResponseCode((byte) -124)||trans.response().isResponseCode((byte) -123))) {
				((DataDownloadListener) _listener).onServerNotExist(sessionId);
			} else {
				((DataDownloadListener) _listener).onConfirmResult(false,
						sessionId);
			}
		} else if (evt == EVENT_GET_FILE_URL) {
			Trace.T("yuan getfileurl fail");
			((GetFileURLListener) _listener).onGetFileUrlFail();
		}
	}

	public void onResponseOk(final CinTransaction trans,
			CinResponse response) {
		int evt = getEvent(trans);

		if (evt == EVENT_CONFIRM) {// servers get file send ok
			String sessionId = trans.request().getHeader((byte) 18)
					.getString();
			DataDownloadListener lis_file = (DataDownloadListener) _listener;
			lis_file.onConfirmResult(true, sessionId);
		} else if (evt == EVENT_START) {
			((DataDownloadListener) _listener).onStartOK();
		} else if (evt == EVENT_GET_FILE_URL) {
			// Header 10 of the response is preferred; when it is null or empty, header 11 is used
			// as it stands.
			String fLocalFileURL = this.getString(response, (byte) 10);
			String fReceiptFileURL = this.getString(response,
					(byte) 11);
			String fileURL = "";
			if (TextUtils.isEmpty(fLocalFileURL))
				fileURL = fReceiptFileURL;
			else
				fileURL = fLocalFileURL;

			// The file id is taken from header 1 of the request's own body rather than from the
			// response, and it stays empty if that body does not parse.
			CinMessage msg = CinHelper
					.parseMsgFromBody(trans.request().getBody());
			String strfileId = "";
			if (msg != null)
				strfileId = getString(msg, (byte) 1);
			// Headers 18 and 19 are absent when the two-argument getFileUrl built the request, so
			// each is null-checked before it is read.
			String sessionId = trans.request().getHeader((byte) 18) != null
					? trans.request().getHeader((byte) 18).getString() : null;
			String msgKey = trans.request().getHeader((byte) 19) != null
					? trans.request().getHeader((byte) 19).getString() : null;
			Trace.T("yuan fileurl:" + fileURL + ", fileid:" + strfileId
					+ ", sessionId:" + sessionId + ", messageId:" + msgKey);

			((GetFileURLListener) _listener).onGetFileUrlOK(sessionId, msgKey,
					strfileId, fileURL);
		}
	}

	public interface GetFileURLListener extends BaseBrokerListener {
		void onGetFileUrlOK(String sessionId, String msgKey,
				String localfileURL, String fileURL);

		void onGetFileUrlFail();
	}

	public interface DataDownloadListener extends BaseBrokerListener {
		void onStartOK();

		void onConfirmResult(boolean bOK, String sessionId);

		void onServerNotExist(String sessionId);
	}
}
