/*
 * Builds requests for a server-side store of favorite messages (add, delete, list keys, fetch by
 * key, remaining space) and maps the replies to FavoriteMsgListener callbacks. All requests use
 * type 1 and differ only by the event codes 97–101, which both dispatch switches read back with
 * getEvent. The transaction's state object must be a String local key for add and delete, and a
 * Long for message fetch, because the callbacks cast it to those types. Several payloads are
 * CinMessages serialized into a body, which the handlers parse again with
 * CinHelper.parseMsgFromBody.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.ClientFavoriteMsgInfo;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteMsgBroker extends BaseBroker {
	public static final int EVENT_GET_MESSAGE = 97;

	public static final int EVENT_ADD = 98;
	public static final int EVENT_DELETE = 99;
	public static final int EVENT_GET_LIST = 100;
	public static final int EVENT_GET_REMAIN = 101;

	public static CinRequest add(int type, CinMessage msg) {
		// The type goes in header 22 and the whole message is serialized as the body; on success
		// those same body bytes are handed back to onAddOk.
		CinRequest req = getRequest((byte) 1, EVENT_ADD);
		BaseBroker.addHeader(req, (byte) 22, type);
		req.addBody(msg.toBytes());
		return req;
	}

	public static CinRequest getList() {
		CinRequest req = getRequest((byte) 1, EVENT_GET_LIST);
		return req;
	}

	public static CinRequest getList(long version, int count) {
		CinRequest req = getRequest((byte) 1, EVENT_GET_LIST);
		// Header 22 carries the version the list request starts from.
		BaseBroker.addHeader(req, (byte) 22, version);
		return req;
	}

	public static CinRequest getMessage(List<Long> ids) {
		CinRequest req = getRequest((byte) 1,
				EVENT_GET_MESSAGE);
		CinMessage msg = new CinMessage((byte) 1);
		// Each id becomes another header 1 in one body message; a null element throws
		// NullPointerException on longValue, and an empty list sends a message with no headers.
		for (Long id : ids) {
			BaseBroker.addHeader(msg, (byte) 1, id.longValue());
		}
		req.addBody(msg.toBytes());
		return req;
	}

	public static CinRequest getRemainSpace() {
		CinRequest req = getRequest((byte) 1, EVENT_GET_REMAIN);
		return req;
	}

	public static CinRequest remove(long id) {
		CinRequest req = getRequest((byte) 1, EVENT_DELETE);
		// The id sits in request header 18 so both outcomes can read it back from the request.
		BaseBroker.addHeader(req, (byte) 18, id);
		return req;
	}

	@Override
	public void onRespNotOk(byte status, CinTransaction trans) {
		int event = getEvent(trans);
		switch (event) {
		case EVENT_ADD:
			String localKey = (String) trans.getStateObject();
			// A reply whose code is (byte) -127 goes to onAlreadyHave with the local key; any
			// other failure, including no response at all, goes to onAddFailed.
			if (trans.response() != null
					&& trans.response().isResponseCode((byte) -127)) {
				((FavoriteMsgListener) _listener).onAlreadyHave(localKey,
						getErrMsg(trans));
			} else {
				((FavoriteMsgListener) _listener).onAddFailed(getErrMsg(trans), trans);
			}
			break;
		case EVENT_GET_LIST:
			((FavoriteMsgListener) _listener).onGetListFailed();
			break;
		case EVENT_GET_MESSAGE:
			CinMessage msg = CinHelper.parseMsgFromBody(trans.request()
					.getBody());
			// The ids are rebuilt from the request body, and every header in it is treated as an
			// id, so the array length equals the number of ids sent.
			long[] arrayOfIds = new long[msg.getHeaders().size()];
			int i = 0;
			for (CinHeader header : msg.getHeaders()) {
				arrayOfIds[i++] = header.getInt64();
			}
			((FavoriteMsgListener) _listener).onGetMsgFailed(arrayOfIds,
					(Long) trans.getStateObject());
			break;
		case EVENT_GET_REMAIN:
			((FavoriteMsgListener) _listener).onGetRemainSpaceFailed(trans,
					getErrMsg(trans));
			break;
		case EVENT_DELETE:
			long id = getLong(trans.request(), (byte) 18);
			((FavoriteMsgListener) _listener).onDeleteFailed(id, getErrMsg(trans), trans);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction trans, CinResponse res) {
		int event = getEvent(trans);
		switch (event) {
		case EVENT_ADD:
			String key = (String) trans.getStateObject();
			// Header 6 is the server time, 18 the assigned id and 21 the store version.
			long time = getLong(res, (byte) 6);
			long id = getLong(res, (byte) 18);
			long version = getLong(res, (byte) 21);
			byte[] body = trans.request().getBody().getValue();
			((FavoriteMsgListener) _listener).onAddOk(key, version, id, time,
					body);
			break;
		case EVENT_GET_LIST:
			List<Long> list = new ArrayList<Long>();
			// A reply without a body yields an empty list rather than null.
			if (res.getBody() != null) {
				for (CinHeader header : CinHelper
						.parseMsgFromBody(res.getBody()).getHeaders()) {
					list.add(header.getInt64());
				}
			}
			((FavoriteMsgListener) _listener).onGetListOk(list);
			break;
		case EVENT_GET_MESSAGE:
			long version2 = getLong(res, (byte) 21);
			List<ClientFavoriteMsgInfo> infos = new ArrayList<ClientFavoriteMsgInfo>();
			for (CinBody b : res.getBodys()) {
				CinMessage msg = CinHelper.parseMsgFromBody(b);
				// Each body is a nested message with the key in header 1, the time in header 2 and
				// the saved bytes in its body; a missing header or body throws
				// NullPointerException.
				long key2 = msg.getHeader((byte) 1).getInt64();
				long time2 = msg.getHeader((byte) 2)
						.getInt64();
				byte[] msgBody = msg.getBody().getValue();
				ClientFavoriteMsgInfo info = new ClientFavoriteMsgInfo();
				info.key = key2;
				info.dateTime = time2;
				info.messageBytes = msgBody;
				infos.add(info);
			}
			((FavoriteMsgListener) _listener).onGetMsgOk(infos, version2,
					(Long) trans.getStateObject());
			break;
		case EVENT_GET_REMAIN:
			// Header 22 is the total size and header 19 the remaining space.
			long size = getLong(res, (byte) 22);
			long remain = getLong(res, (byte) 19);
			((FavoriteMsgListener) _listener).onGetRemainSpaceOk(size, remain);
			break;
		case EVENT_DELETE:
			// The deleted id is read from request header 18, since the reply only carries the new
			// version.
			long xid = getLong(trans.request(), (byte) 18);
			long xversion = getLong(res, (byte) 21);
			((FavoriteMsgListener) _listener).onDeleteOk(xid, xversion,
					(String) trans.getStateObject());
			break;
		default:
			break;
		}
	}

	public interface FavoriteMsgListener extends BaseBrokerListener {
		void onAddOk(String localKey, long version, long key, long dateTime,
				byte[] msg);

		void onAddFailed(String errText, CinTransaction trans);

		void onAlreadyHave(String localKey, String errText);

		void onDeleteOk(long key, long version, String localKey);

		void onDeleteFailed(long key, String errText, CinTransaction trans);

		void onGetListOk(List<Long> keys);

		void onGetListFailed();

		void onGetMsgOk(List<ClientFavoriteMsgInfo> msgs, long version, Long id);

		void onGetMsgFailed(long[] key, Long id);

		void onGetRemainSpaceOk(long size, long remain);

		void onGetRemainSpaceFailed(CinTransaction trans, String errText);
	}
}
