/*
 * Builds contact-upload, contact-download and PC-upload requests and routes server replies to
 * listener callbacks chosen by event code. The static builders create a category-26 request, add
 * headers such as version (21), type (18), md5 or the start flag (10), and add contact bodies. The
 * instance helpers wrap an md5 and a payload in a nested CinMessage, serialised into one CinBody.
 * onResponseOk and onRespNotOk read the event back from the transaction and cast the shared
 * _listener to that event's interface, so the registered listener must implement the interface for
 * every event it sends. Download replies go through onDownloadResponse.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;

public class PhoneBookBroker extends BaseBroker {
	/**
	 * Builds a nested entry with no payload, marked with LOG_TYPE_REMOVE under the type header and
	 * carrying the md5 under header 2.
	 */
	public static CinBody getUploadRemoveBody(byte[] md5) {
		CinMessage cm_body = new CinMessage((byte) 26);
		addHeader(cm_body, LOG_HEADER_TYPE, LOG_TYPE_REMOVE);
		addHeader(cm_body, LOG_UPLOAD_HEADER_MD5, md5);
		return new CinBody(cm_body.toBytes());
	}

	/**
	 * Event codes that getRequest writes into each request; the response handlers compare
	 * getEvent's result against them.
	 */
	public static final byte EVENT_UPLOAD = 1;
	public static final byte EVENT_DOWNLOAD = 2;
	public static final byte EVENT_REPLY_PC_UPLOAD_CONTACT = 9;
	public static final byte EVENT_PC_UPLOAD_CONTACT = 10;
	public static final byte EVENT_PC_CANCERL_UPLOAD_CONTACT = 29;

	/**
	 * Header ids are only meaningful within one message: LOG_UPLOAD_HEADER_MD5 and
	 * LOG_DOWNLOAD_HEADER_VERSION share the value 2.
	 */
	public static final byte LOG_UPLOAD_HEADER_MD5 = 2;
	public static final byte LOG_DOWNLOAD_HEADER_MD5 = 3;
	public static final byte LOG_PC_UPLOAD_HEADER_MD5 = 1;
	public static final byte LOG_DOWNLOAD_HEADER_VERSION = 2;
	public static final byte LOG_HEADER_TYPE = 1;
	public static final byte LOG_TYPE_REMOVE = 0;
	public static final byte LOG_TYPE_ADD = 1;

	/**
	 * 下载联系人
	 * 
	 * @param type
	 *            0：日志 1：联系人数据
	 * @param version
	 *            当type为0时，本地当前版本号，为1时忽略这个参数
	 * @return
	 */
	public static CinRequest downloadContact(int type, long version) {
		CinRequest req = getRequest((byte) 26, EVENT_DOWNLOAD);
		// With type 1 no version header is sent, so the version argument has no effect.
		if (type == 0)// 下载日志时携带本地版本号
			addHeader(req, (byte) 21, version);
		// onDownloadResponse reads this header back from the request to report the requested type.
		addHeader(req, (byte) 18, type);
		return req;
	}

	public interface PhoneBookDownloadListener extends BaseBrokerListener {
		void onDownloadContactLogOk(boolean fromRspNotOk, int type,
				long version, ArrayList<CinBody> list);

		void onDownloadContactDataOk(boolean fromRspNotOk, int type,
				long version, ArrayList<CinBody> list);

		void onDownloadFailed();

	}

	/**
	 * The log-or-data choice comes from the response's header 18, but the type passed on comes
	 * from the request. A request for type 1 answered with type 0 therefore reaches
	 * onDownloadContactLogOk with type 1. The version comes from the response's header 21.
	 */
	private void onDownloadResponse(CinRequest req, CinResponse rsp,
			boolean fromRespNotOk) {
		// 响应中类型头为0时，返回的是日志
		boolean isLog = getLong(rsp, (byte) 18) == 0L;

		int type = (int) getLong(req, (byte) 18);
		long version = getLong(rsp, (byte) 21);
		if (isLog) {
			((PhoneBookDownloadListener) _listener)
					.onDownloadContactLogOk(fromRespNotOk, type, version,
							rsp.getBodys());
		} else {
			((PhoneBookDownloadListener) _listener)
					.onDownloadContactDataOk(fromRespNotOk, type, version,
							rsp.getBodys());
		}
	}

	/**
	 * PC先通知服务器，再上传联系人
	 * 
	 * @param bodys
	 *            上传的联系人列表信息
	 * @param isStart
	 *            a:如果为true，则表明这次上传是第一包数据；b:如果为false，则不是第一包数据。这个跟过程控制有关，这里现在只是透传。
	 *            第二包数据开始就设置为false；压到同一条消息中的也为false。
	 */
	public static CinRequest pcUploadContact(ArrayList<CinBody> bodys,
			boolean isStart) {
		CinRequest req = getRequest((byte) 26, EVENT_PC_UPLOAD_CONTACT);
		// Only the first packet carries header 10, with value 1; later packets omit it rather than
		// sending 0.
		if (isStart) {
			addHeader(req, (byte) 10, 1L);
		}
		req.addBodys(bodys);
		return req;
	}

	/**
	 * 上传联系人
	 * 
	 * @param version
	 *            本地新的版本号
	 * @param bodys
	 *            上传的联系人列表信息
	 */
	public static CinRequest uploadContact(long version, ArrayList<CinBody> bodys) {
		CinRequest req = getRequest((byte) 26, EVENT_UPLOAD);
		// On success, onResponseOk reads the server's version from the response's header 21.
		addHeader(req, (byte) 21, version);
		req.addBodys(bodys);
		return req;
	}

	/**
	 * Same as getPcUploadAddBody except that the md5 goes under header 1 instead of 2.
	 */
	public CinBody getUploadAddBody(byte[] md5, byte[] body) {
		CinMessage cm_body = new CinMessage((byte) 26);
		addHeader(cm_body, (byte) 1, md5);
		cm_body.addBody(body);
		return new CinBody(cm_body.toBytes());
	}

	public CinBody getPcUploadAddBody(byte[] md5, byte[] body) {
		CinMessage cm_body = new CinMessage((byte) 26);
		addHeader(cm_body, (byte) 2, md5);
		cm_body.addBody(body);
		return new CinBody(cm_body.toBytes());
	}

	public interface PCPhoneBookUploadListener extends BaseBrokerListener {
		void onPCUploadOk();

		void onPCUploadFailed();
	}

	/**
	 * PC上传联系人，手机端 处理结果类型的回复
	 * 
	 * @param md5
	 *            当前这次PC上传数据的整体数据的md5值
	 * @param reply
	 *            回复的结果
	 */
	public static CinRequest replyPCUploadContact(long md5,
			long reply) {
		CinRequest req = getRequest((byte) 26, EVENT_REPLY_PC_UPLOAD_CONTACT);
		// Here the md5 is a long, unlike the byte arrays used in the body builders.
		addHeader(req, LOG_PC_UPLOAD_HEADER_MD5, md5);
		addHeader(req, (byte) 18, reply);
		return req;
	}

	/**
	 * 服务器响应PC上传时，手机端的处理结果
	 */
	public interface ReplyPCPhoneBookUploadListener extends BaseBrokerListener {
		void onReplyPCUploadOk();

		void onReplyPCUploadFailed();
	}

	public interface PhoneBookUploadListener extends BaseBrokerListener {
		/**
		 * 联系人上传成功
		 * 
		 * @param newVersion
		 *            服务器最新版本号
		 * @param body
		 *            上传请求中的消息体
		 */
		void onUploadOk(long newVersion, ArrayList<CinBody> body);

		/**
		 * 联系人上传失败
		 */
		void onUploadFailed();

		/**
		 * 上传时，版本号与服务器不符
		 */
		void onServerVersionChangedWhenUpload();

		/**
		 * 上传时，其他设备正在处理
		 */
		void onOtherDeviceHandling(CinTransaction transaction, String msg);
	}

	@Override
	public void onRespNotOk(byte category, CinTransaction transaction) {
		int event = getEvent(transaction);
		if (event == EVENT_REPLY_PC_UPLOAD_CONTACT) {
			((ReplyPCPhoneBookUploadListener) _listener).onReplyPCUploadFailed();
		} else if (EVENT_PC_UPLOAD_CONTACT == event) {
			((PCPhoneBookUploadListener) _listener).onPCUploadFailed();
		}

		else if (event == EVENT_UPLOAD) {
			// With no response object there is no code to inspect, so only the generic failure is
			// reported.
			if (transaction.response() == null) {
				((PhoneBookUploadListener) _listener).onUploadFailed();
			} else {
				if (transaction.response().isResponseCode(
						(byte) 0x83)) {
					((PhoneBookUploadListener) _listener)
							.onOtherDeviceHandling(transaction,
									getErrMsg(transaction));
					// Without this return, the following if/else would also call onUploadFailed,
					// because 0x83 is not 0x81.
					return;
				}
				if (transaction
						.response()
						.isResponseCode(
								(byte) 0x81)) {
					((PhoneBookUploadListener) _listener)
							.onServerVersionChangedWhenUpload();
				}
				else {
					((PhoneBookUploadListener) _listener).onUploadFailed();
				}
			}
		} else {
			// Any event not matched above lands here and is treated as a download.
			if (transaction.response() == null) {
				((PhoneBookDownloadListener) _listener).onDownloadFailed();
			} else {
				// A response with any other code produces no callback at all. A 0xB1 response is
				// handled like a success, with fromRespNotOk set to true.
				if (transaction
						.response()
						.isResponseCode(
								(byte) 0xB1))
					onDownloadResponse(transaction.request(),
							transaction.response(), true); // responseNotOK
			}
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse rsp) {
		int event = getEvent(transaction);
		// The bodies handed to onUploadOk are the ones sent in the request, not anything from the
		// response.
		if (event == EVENT_UPLOAD) {
			((PhoneBookUploadListener) _listener).onUploadOk(
					getLong(rsp, (byte) 21),
					transaction.request().getBodys());
		} else if (event == EVENT_DOWNLOAD)
			onDownloadResponse(transaction.request(), rsp, false);
		else if (event == EVENT_REPLY_PC_UPLOAD_CONTACT) {
			((ReplyPCPhoneBookUploadListener) _listener).onReplyPCUploadOk();
		} else if (EVENT_PC_UPLOAD_CONTACT == event) {
			((PCPhoneBookUploadListener) _listener).onPCUploadOk();

		}
	}
}
