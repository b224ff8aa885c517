/*
 * Builds requests for blacklist and contact operations and reports their results to a
 * ContactBrokerListener. Each builder tags its request with an EVENT_ constant under type byte 1,
 * and both handlers switch on that event. They mostly rebuild their results from the original
 * request: blacklist user ids from its bodies and removed contact ids from its header 11 entries.
 * Only the blacklist fetch reads data from the response itself.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.BlackContactEntity;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageParser;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取黑名单列表，增加/ 移除联系人等。
 */
public class ContactBroker extends BaseBroker {
	/**
	 * 处理单个黑名单联系人（移除、增加、清空）
	 * 
	 * @param optType
	 * 
	 * */
	public static CinRequest handleBlackList(int optType, long userId, String userName, String tel) {
		// Header 10 holds the operation and header 18 the user id. The handlers later re-parse the
		// body built from id, phone and name, looking for its header 1.
		CinRequest cinRequest = getRequest((byte) 1, EVENT_HANDLE_BLACK_LIST);
		addHeader(cinRequest, (byte) 10, optType);
		addHeader(cinRequest, (byte) 18, userId);
		cinRequest.addBody(BlackContactEntity.buildBlackListBody(userId, tel, userName));
		return cinRequest;
	}

	/**
	 * Operation codes sent in header 10; onResponseOk reads the value back and hands it to the
	 * listener as optType.
	 */
	public static final int HANDLE_REMOVE = 0;
	public static final int HANDLE_ADD = 1;
	public static final int HANDLE_CLEAR = 2;

	/**
	 * 获取黑名单列表。
	 * 
	 * */
	public static CinRequest getBlackList() {
		CinRequest cinRequest = getRequest((byte) 1, EVENT_GET_BLACK_LIST);
		return cinRequest;
	}

	/**
	 * 移除联系人
	 * 
	 * @param contactIds
	 * */
	public static CinRequest removeContact(ArrayList<String> contactIds) {
		CinRequest cinRequest = getRequest((byte) 1, EVENT_DELETE_CONTACT_LIST);
		for (String conUid : contactIds) {
			// One header 11 per id, in list order; both handlers collect these same headers to
			// tell the listener which contacts the request covered.
			addHeader(cinRequest, (byte) 11, conUid);
		}
		return cinRequest;
	}

	/**
	 * 处理黑名单列表
	 * 
	 * @param optType
	 * @param handleContacts
	 * */
	public static CinRequest handleBlackList(int optType, List<BlackContactEntity> handleContacts) {
		// Unlike the single-user overload, no header 18 is added; each entity becomes one body,
		// and an empty list sends only the operation code.
		CinRequest cinRequest = getRequest((byte) 1, EVENT_HANDLE_BLACK_LIST);
		addHeader(cinRequest, (byte) 10, optType);
		for (BlackContactEntity model : handleContacts) {
			cinRequest.addBody(model.toBody());
		}
		return cinRequest;
	}

	/************************************************ 事件类型 ***********************************************/
	public static final int EVENT_HANDLE_BLACK_LIST = 0x05; // 处理黑名单列表
	public static final int EVENT_GET_BLACK_LIST = 0x06; // 获取黑名单列表
	public static final int EVENT_DELETE_CONTACT_LIST = 0x12; // 删除联系人

	@Override
	public void onRespNotOk(byte err, CinTransaction transaction) {
		int event = (int) getEvent(transaction);
		switch (event) {
		case EVENT_HANDLE_BLACK_LIST: {
			// The reported ids are the ones sent, not a server list. Each request body is parsed,
			// the first message's header 1 is taken as the user id, and only positive ids are
			// kept, once each. For example, bodies with ids 5, 5 and 0 give [5]. A body that fails
			// to parse is skipped instead of aborting the callback.
			ArrayList<Long> failedList = new ArrayList<Long>();
			if (transaction.request().getBodys() != null) {
				CinMessageParser parser = new CinMessageParser();
				for (CinBody body : transaction.request().getBodys()) {
					try {
						List<CinMessage> cinMessage = parser.parse(body.getValue(), body.getValue().length);
						if (cinMessage != null && !cinMessage.isEmpty()) {
							CinMessage msg = cinMessage.get(0);
							CinHeader header = msg.getHeader((byte) 1);
							if (header != null) {
								long userId = header.getInt64();
								if (userId > 0 && !failedList.contains(userId)) {
									failedList.add(userId);
								}
							}
						}
					} catch (Exception e) {
						// 无法解析的消息体直接跳过
					}

				}
			}
			((ContactBrokerListener) _listener).onHandleBlackListFailed(transaction, failedList);
		}
			break;
		case EVENT_GET_BLACK_LIST:
			((ContactBrokerListener) _listener).onGetBlackListFailed();
			break;

		case EVENT_DELETE_CONTACT_LIST: {
			ArrayList<String> contacts = new ArrayList<String>();
			if (transaction.request().getHeaders() != null) {
				for (CinHeader header : transaction.request().getHeaders()) {
					if (header != null && header.isTypeOf((byte) 11)) {
						contacts.add(header.getString());
					}
				}
			}
			((ContactBrokerListener) _listener).onRemoveContactFailed(transaction, contacts);
		}
			break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse cinResponse) {
		int event = (int) getEvent(transaction);
		switch (event) {
		case EVENT_HANDLE_BLACK_LIST: {
			ArrayList<Long> successList = new ArrayList<Long>();
			if (transaction.request().getBodys() != null) {
				CinMessageParser parser = new CinMessageParser();
				for (CinBody body : transaction.request().getBodys()) {
					try {
						List<CinMessage> cinMessage = parser.parse(body.getValue(), body.getValue().length);
						if (cinMessage != null && !cinMessage.isEmpty()) {
							CinMessage msg = cinMessage.get(0);
							CinHeader header = msg.getHeader((byte) 1);
							if (header != null) {
								long userId = header.getInt64();
								if (userId > 0 && !successList.contains(userId)) {
									successList.add(userId);
								}
							}
						}
					} catch (Exception e) {
						// 无法解析的消息体直接跳过
					}
				}
			}

			// optType is read back from request header 10 and narrowed to int.
			int optType = (int) getLong(transaction.request(), (byte) 10);
			((ContactBrokerListener) _listener).onHandleBlackListOk(transaction, optType, successList);
		}
			break;
		case EVENT_GET_BLACK_LIST:
			// Any exception here, including one from a missing header 21 version, is printed and
			// the listener is not called.
			try {
				long version = cinResponse.getHeader((byte) 21).getInt64();
				List<BlackContactEntity> blacklists = new ArrayList<BlackContactEntity>();
				if (cinResponse.getBody() != null) {
					for (CinBody entity : cinResponse.getBodys()) {
						BlackContactEntity blacklist = new BlackContactEntity();
						blacklist.parseFromMsg(CinHelper.parseMsgFromBody(entity));
						blacklists.add(blacklist);
					}
				}
				((ContactBrokerListener) _listener).onGetBlackListOk(transaction, version, blacklists);// 回调
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case EVENT_DELETE_CONTACT_LIST: {
			// Same collection as the failure case, so both callbacks receive the ids in the order
			// they were sent.
			ArrayList<String> contacts = new ArrayList<String>();
			if (transaction.request().getHeaders() != null) {
				for (CinHeader header : transaction.request().getHeaders()) {
					if (header != null && header.isTypeOf((byte) 11)) {
						contacts.add(header.getString());
					}
				}
			}
			((ContactBrokerListener) _listener).onRemoveContactOk(transaction, contacts);
		}
			break;
		}
	}

	/**
	 * Every method is called with _listener cast to this type, so the registered listener must
	 * implement it; onGetBlackListFailed receives no arguments.
	 */
	public interface ContactBrokerListener extends BaseBrokerListener {
		public void onHandleBlackListFailed(CinTransaction transaction, ArrayList<Long> results);

		public void onHandleBlackListOk(CinTransaction transaction, int optType, ArrayList<Long> results);

		public void onGetBlackListFailed();

		public void onGetBlackListOk(CinTransaction transaction, long version,
				List<BlackContactEntity> blackContactEntities);

		public void onRemoveContactFailed(CinTransaction transaction, ArrayList<String> contacts);

		public void onRemoveContactOk(CinTransaction transaction, ArrayList<String> contacts);
	}
}
