/*
 * Builds conference control requests and turns their outcomes into callbacks on a
 * ConferenceBrokerListener. Each static builder creates a request through getRequest with type
 * byte 80 for owner-side actions or 81 for call-leg actions. It tags the request with an EVENT_
 * constant and adds numbered headers. onResponseOk and onRespNotOk later read that event back from
 * the transaction and switch on it. Ordinary users and VOIP legs share events and are told apart
 * by header 10 (0 for a user, 1 for VOIP), so the builders and both handlers must agree on that
 * flag and on each header's value type.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.ConfInfoEntity;
import com.dalnetix.cinclient.entity.ConfUserInfoEntity;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;

/**
 * 会议相关业务类
 */
public class ConferenceBroker extends BaseBroker {
	/**
	 * 邀请锁定状态
	 * */
	public static final byte LOCK_STATUS_LOCK = 0x01;
	public static final byte LOCK_STATUS_UNLOCK = 0x02;
	/**
	 * 邀请开闭音频状态
	 * */
	public static final byte MUTE_STATUS_MUTE = 0x01;
	public static final byte MUTE_STATUS_NOT_MUTE = 0x02;
	/**
	 * 邀请中约定的类型
	 * */
	public static final byte TYPE_CONVOKING = 0x01;

	/**
	 * 创建会议
	 * 
	 * @param attendees
	 *            与会者id
	 */
	public static CinRequest createConf(long confOwnerId, ArrayList<Long> attendees) {
		// Header 1 carries the owner id, and each attendee adds its own header 22 in list order.
		// An empty list yields a request with the owner alone, while a null list or a null element
		// throws NullPointerException in the loop or on unboxing.
		CinRequest cinRequest = getRequest((byte) 80, EVENT_CREATE_CONF);
		addHeader(cinRequest, (byte) 1, confOwnerId);
		for (Long attendee : attendees) {
			addHeader(cinRequest, (byte) 22, attendee.longValue());
		}
		return cinRequest;
	}

	/**
	 * 关闭会话并删除会议
	 * 
	 * @param confId
	 *            被关闭的会议Id
	 * @param userId
	 *            邀请人
	 */
	public static CinRequest confCloseAndDelete(long confId, long userId) {
		// Header 18 holds the requesting user here, as in attendeeAppend, confShow and confLock,
		// whereas mute, kick and the type-81 requests put the user in header 2.
		CinRequest cinRequest = getRequest((byte) 80, EVENT_CONF_CLOSE_AND_DELETE);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 18, userId);
		return cinRequest;
	}

	/**
	 * 增加与会者
	 * 
	 * @param confId
	 *            会议Id
	 * @param ownerId
	 *            邀请人
	 * @param newAttendees
	 *            需要添加的与会者
	 */
	public static CinRequest attendeeAppend(long confId, long ownerId, ArrayList<Long> newAttendees) {
		CinRequest cinRequest = getRequest((byte) 80, EVENT_ATTENDEE_APPEND);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 18, ownerId);
		for (Long newId : newAttendees) {
			addHeader(cinRequest, (byte) 22, newId.longValue());
		}
		return cinRequest;
	}

	/**
	 * 显示会议信息
	 * */
	public static CinRequest confShow(long confId, long ownerId, int throwFlag) {
		// throwFlag is sent unchanged in header 10; the success handler for this event does not
		// read it and parses the response bodies instead.
		CinRequest cinRequest = getRequest((byte) 80, EVENT_CONF_SHOW);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 18, ownerId);
		addHeader(cinRequest, (byte) 10, throwFlag);
		return cinRequest;
	}

	/**
	 * 会议锁定状态
	 * */
	public static CinRequest confLock(long confId, long ownerId, int lockStatus) {
		CinRequest cinRequest = getRequest((byte) 80, EVENT_CONF_LOCK);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 18, ownerId);
		addHeader(cinRequest, (byte) 19, lockStatus);
		return cinRequest;
	}

	/**
	 * 与会人员静音和解除静音
	 * */
	public static CinRequest attendeeMute(long confId, long ownerId, long attendeeId, int muteStatus) {
		CinRequest cinRequest = getRequest((byte) 80, EVENT_ATTENDEE_MUTE);
		addHeader(cinRequest, (byte) 1, confId);
		// The owner moves to header 2 and header 18 names the target attendee; muteStatus goes in
		// header 19, the same header number confLock uses for its status.
		addHeader(cinRequest, (byte) 2, ownerId);
		addHeader(cinRequest, (byte) 18, attendeeId);
		addHeader(cinRequest, (byte) 19, muteStatus);
		return cinRequest;
	}

	/**
	 * 踢出与会人员
	 * */
	public static CinRequest attendeeKick(long confId, long ownerId, long attendeeId) {
		CinRequest cinRequest = getRequest((byte) 80, EVENT_ATTENDEE_KICK);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, ownerId);
		addHeader(cinRequest, (byte) 18, attendeeId);
		return cinRequest;
	}

	/**
	 * 主动加入会议
	 * */
	public static CinRequest enterConf(long confId, long userId, String confPhone, String vertifyCode) {
		// Header 10 is set to 0 so both handlers take the user branch and read header 2 back as a
		// long; header 18 carries the conference phone and header 7 the verification code.
		CinRequest cinRequest = getRequest((byte) 81, EVENT_ENTER_CONF);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, userId);
		addHeader(cinRequest, (byte) 18, confPhone);
		addHeader(cinRequest, (byte) 7, vertifyCode);
		addHeader(cinRequest, (byte) 10, 0L);
		return cinRequest;
	}

	/**
	 * 关闭会话不删除会议
	 * 正常挂机,主动退出会议
	 * */
	public static CinRequest confCloseAndNotDelete(long confId, long userId, String callId) {
		CinRequest cinRequest = getRequest((byte) 81, EVENT_CONF_CLOSE_AND_NOT_DELETE);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, userId);
		addHeader(cinRequest, (byte) 18, callId);
		addHeader(cinRequest, (byte) 10, 0L);
		return cinRequest;
	}

	/**
	 * 正确应答
	 * */
	public static CinRequest ACKOk(long confId, long userId, String callId) {
		CinRequest cinRequest = getRequest((byte) 81, EVENT_ACK_OK);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, userId);
		addHeader(cinRequest, (byte) 18, callId);
		addHeader(cinRequest, (byte) 10, 0L);
		return cinRequest;
	}

	/**
	 * VOIP会议模块创建呼叫
	 * */
	public static CinRequest voipCall(long confId, String callerId, String callId, String password) {
		// Reuses EVENT_ENTER_CONF, with header 10 set to 1 to route outcomes to the VOIP
		// callbacks. Header 2 is a string here, so the failure handler reads it with getString
		// rather than getLong.
		CinRequest cinRequest = getRequest((byte) 81, EVENT_ENTER_CONF);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, callerId);
		addHeader(cinRequest, (byte) 18, callId);
		addHeader(cinRequest, (byte) 7, password);
		addHeader(cinRequest, (byte) 10, 1L);
		return cinRequest;
	}

	/**
	 * VOIP会议模块挂机
	 * */
	public static CinRequest voipClose(long confId, String callerId, String callId) {
		// Shares EVENT_CONF_CLOSE_AND_NOT_DELETE with confCloseAndNotDelete and differs only by
		// the string caller id and flag value 1 in header 10.
		CinRequest cinRequest = getRequest((byte) 81, EVENT_CONF_CLOSE_AND_NOT_DELETE);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, callerId);
		addHeader(cinRequest, (byte) 18, callId);
		addHeader(cinRequest, (byte) 10, 1L);
		return cinRequest;
	}

	/**
	 * VOIP会议模块主动应答
	 * */
	public static CinRequest VoipACKOk(long confId, String callerId, String callId) {
		// Carries the same headers as ACKOk but with a string caller id and flag 1; neither
		// handler has a callback for EVENT_ACK_OK, so no outcome is reported.
		CinRequest cinRequest = getRequest((byte) 81, EVENT_ACK_OK);
		addHeader(cinRequest, (byte) 1, confId);
		addHeader(cinRequest, (byte) 2, callerId);
		addHeader(cinRequest, (byte) 10, 1L);
		addHeader(cinRequest, (byte) 18, callId);
		return cinRequest;
	}

	/**************************************************** 部分返回事件 ****************************************************/
	public static final byte EVENT_CREATE_CONF = 0x01; // 创建会话
	public static final byte EVENT_CONF_CLOSE_AND_DELETE = 0x02; // 会议删除
	public static final byte EVENT_ATTENDEE_APPEND = 0x03; // 增加与会者
	public static final byte EVENT_CONF_SHOW = 0x04; // 显示会议信息
	public static final byte EVENT_CONF_LOCK = 0x05; // 会议锁定状态
	public static final byte EVENT_ATTENDEE_MUTE = 0x06; // 与会人员静音和解除静音
	public static final byte EVENT_ATTENDEE_KICK = 0x07; // 踢出与会人员
	public static final byte EVENT_ENTER_CONF = 0x10; // 主动加入会议
	public static final byte EVENT_CONF_CLOSE_AND_NOT_DELETE = 0x14; // 关闭会话不删除会议
	public static final byte EVENT_ACK_OK = 0x13; // 正确应答

	@Override
	public void onRespNotOk(byte err, CinTransaction transaction) {
		// Every failure branch recovers its ids from the original request, not the response. Most
		// also pass the text from getErrMsg, but the create, enter and close-without-delete
		// failures do not.
		CinRequest cinRequest = transaction.request();
		int event = (int) getEvent(transaction);
		switch (event) {
		case EVENT_CREATE_CONF:
			((ConferenceBrokerListener) _listener).onCreateConfFailed(transaction);
			break;
		case EVENT_CONF_CLOSE_AND_DELETE:
			((ConferenceBrokerListener) _listener).onConfCloseAndDeleteFailed(transaction,
					getErrMsg(transaction));
			break;
		case EVENT_ATTENDEE_APPEND:
			((ConferenceBrokerListener) _listener).onAttendeeAppendFailed(transaction, getErrMsg(transaction));
			break;
		case EVENT_CONF_SHOW:
			((ConferenceBrokerListener) _listener).onConfShowFailed(transaction, getErrMsg(transaction));
			break;
		case EVENT_CONF_LOCK:
			((ConferenceBrokerListener) _listener).onConfLockFailed(transaction, getErrMsg(transaction));
			break;
		case EVENT_ATTENDEE_MUTE:
			((ConferenceBrokerListener) _listener).onAttendeeMuteFailed(transaction, getErrMsg(transaction));
			break;
		case EVENT_ATTENDEE_KICK:
			((ConferenceBrokerListener) _listener).onAttendeeKickFailed(transaction, getErrMsg(transaction));
			break;
		case EVENT_ENTER_CONF: {
			// 类型头为1时表示VOIP呼叫
			CinHeader cinHeader = cinRequest.getHeader((byte) 10);
			// A missing header 10 counts as the user branch, so a request built without the flag
			// is reported through onEnterConfFailed.
			if (cinHeader != null && cinHeader.getInt64() == 1L) {
				long confId = getLong(cinRequest, (byte) 1);
				String callerId = getString(cinRequest, (byte) 2);
				((ConferenceBrokerListener) _listener).onVoipCallOkFailed(transaction, confId, callerId);
			} else {
				long confId = getLong(cinRequest, (byte) 1);
				long userId = getLong(cinRequest, (byte) 2);
				((ConferenceBrokerListener) _listener).onEnterConfFailed(transaction, confId, userId);
			}
		}
			break;
		case EVENT_CONF_CLOSE_AND_NOT_DELETE: {
			CinHeader cinHeader = cinRequest.getHeader((byte) 10);
			if (cinHeader != null && cinHeader.getInt64() == 1L) {
			    getLong(cinRequest, (byte) 1);
				String callerId = getString(cinRequest, (byte) 2);
				((ConferenceBrokerListener) _listener).onVoipByeFailed(transaction, callerId);
			} else {
				long confId = getLong(cinRequest, (byte) 1);
				long userId = getLong(cinRequest, (byte) 2);
				((ConferenceBrokerListener) _listener).onConfCloseAndNotDeleteFailed(transaction, confId,
						userId);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse cinResponse) {
		CinRequest cinRequest = transaction.request();
		int event = (int) getEvent(transaction);
		switch (event) {
		case ConferenceBroker.EVENT_CREATE_CONF: {
			// Header 18 of the response carries the new conference id; header 11 is optional, and
			// its absence is passed on as an empty string.
			long confId = cinResponse.getHeader((byte) 18).getInt64();
			String list = cinResponse.getHeader((byte) 11) == null ? "" : cinResponse.getHeader(
					(byte) 11).getString();
			((ConferenceBrokerListener) _listener).onCreateConfOk(transaction, confId, list);
		}
			break;

		case ConferenceBroker.EVENT_CONF_CLOSE_AND_DELETE: {
			((ConferenceBrokerListener) _listener).onConfCloseAndDeleteOk(transaction);
		}
			break;

		case ConferenceBroker.EVENT_ATTENDEE_APPEND: {
			((ConferenceBrokerListener) _listener).onAttendeeAppendOk(transaction);
		}
			break;

		case ConferenceBroker.EVENT_CONF_SHOW: {
			// The first body is parsed as the conference record, and every later body is itself a
			// message whose own bodies each hold one attendee. For example, bodies [info, A, B],
			// where A holds two attendee bodies and B holds one, give one ConfInfoEntity and three
			// attendees. With no body at all, the listener still gets a blank ConfInfoEntity and
			// an empty list.
			ConfInfoEntity confInfo = new ConfInfoEntity();
			ArrayList<ConfUserInfoEntity> attendee = new ArrayList<ConfUserInfoEntity>();
			int i = 0;
			if (cinResponse.getBody() != null) {
				// 第一个消息体为会议信息，其余为与会者列表
				for (CinBody cinBody : cinResponse.getBodys()) {
					if (i == 0) {
						confInfo.parseFromMsg(CinHelper.parseMsgFromBody(cinBody));
						// i only moves from 0 to 1, marking that the conference record has been
						// consumed.
						i++;
					} else {
						for (CinBody attendeeBody : CinHelper.parseMsgFromBody(cinBody).getBodys()) {
							ConfUserInfoEntity confAttendeeInfo = new ConfUserInfoEntity();
							confAttendeeInfo.parseFromMsg(CinHelper.parseMsgFromBody(attendeeBody));
							attendee.add(confAttendeeInfo);
						}
					}

				}
			}
			((ConferenceBrokerListener) _listener).onConfShowOk(transaction, confInfo, attendee);
		}
			break;

		case ConferenceBroker.EVENT_CONF_LOCK: {
			((ConferenceBrokerListener) _listener).onConfLockOk(transaction);
		}
			break;

		case ConferenceBroker.EVENT_ATTENDEE_MUTE: {
			((ConferenceBrokerListener) _listener).onAttendeeMuteOk(transaction);
		}
			break;

		case ConferenceBroker.EVENT_ATTENDEE_KICK: {
			((ConferenceBrokerListener) _listener).onAttendeeKickOk(transaction);
		}
			break;

		case ConferenceBroker.EVENT_ENTER_CONF: {
			// Unlike the close branch below, the VOIP flag is read from the response, so the VOIP
			// callback fires only when the response itself carries header 10 equal to 1.
			CinHeader cinHeader = cinResponse.getHeader((byte) 10);
			if (cinHeader != null && cinHeader.getInt64() == 1L) {
				long confId = cinResponse.getHeader((byte) 1).getInt64();
				String callerId = cinResponse.getHeader((byte) 2).getString();

				// Header -1, when present, carries the attendee id; when absent, an empty string
				// is passed.
				String attendeeId = cinResponse.getHeader((byte) -1) == null ? "" : cinResponse
						.getHeader((byte) -1).getString();
				((ConferenceBrokerListener) _listener).onVoipCallOk(transaction, confId, callerId,
						attendeeId);
			} else {
				long confId = cinResponse.getHeader((byte) 1).getInt64();
				long userId = cinResponse.getHeader((byte) 2).getInt64();
				String attendeeId = cinResponse.getHeader((byte) -1) == null ? "" : cinResponse
						.getHeader((byte) -1).getString();
				((ConferenceBrokerListener) _listener).onEnterConfOk(transaction, confId, userId, attendeeId);
			}
		}
			break;
		case ConferenceBroker.EVENT_CONF_CLOSE_AND_NOT_DELETE: {
			// The flag comes from the request, so the branch matches what voipClose or
			// confCloseAndNotDelete sent. The VOIP branch takes the caller id from the request,
			// while the user branch reads ids from response headers 1 and 2.
			CinHeader cinHeader = cinRequest.getHeader((byte) 10);
			if (cinHeader != null && cinHeader.getInt64() == 1L) {
			    getLong(cinRequest, (byte) 1);
				String callerId = getString(cinRequest, (byte) 2);
				((ConferenceBrokerListener) _listener).onVoipByeOk(transaction, callerId);
			} else {
				long confId = cinResponse.getHeader((byte) 1).getInt64();
				long userId = cinResponse.getHeader((byte) 2).getInt64();
				((ConferenceBrokerListener) _listener)
						.onConfCloseAndNotDeleteOk(transaction, confId, userId);
			}
		}
			break;
		// Acknowledgements produce no callback.
		case ConferenceBroker.EVENT_ACK_OK:
			break;
		}
	}

	/**
	 * Callbacks for every outcome dispatched above; _listener is cast to this type on each event,
	 * so the registered listener must implement it.
	 */
	public interface ConferenceBrokerListener extends BaseBrokerListener {
		public void onCreateConfFailed(CinTransaction transaction);

		public void onCreateConfOk(CinTransaction transaction, long confId, String list);

		public void onConfCloseAndDeleteFailed(CinTransaction transaction, String errMsg);

		public void onConfCloseAndDeleteOk(CinTransaction transaction);

		public void onAttendeeAppendFailed(CinTransaction transaction, String errMsg);

		public void onAttendeeAppendOk(CinTransaction transaction);

		public void onConfShowFailed(CinTransaction transaction, String errMsg);

		public void onConfShowOk(CinTransaction transaction, ConfInfoEntity confInfo,
				ArrayList<ConfUserInfoEntity> attendee);

		public void onConfLockFailed(CinTransaction transaction, String errMsg);

		public void onConfLockOk(CinTransaction transaction);

		public void onAttendeeMuteFailed(CinTransaction transaction, String errMsg);

		public void onAttendeeMuteOk(CinTransaction transaction);

		public void onAttendeeKickFailed(CinTransaction transaction, String errMsg);

		public void onAttendeeKickOk(CinTransaction transaction);

		public void onVoipByeFailed(CinTransaction transaction, String callId);

		public void onVoipByeOk(CinTransaction transaction, String callId);

		public void onVoipCallOkFailed(CinTransaction transaction, long confId, String callId);

		public void onVoipCallOk(CinTransaction transaction, long confId, String callId,
				String attendeeId);

		public void onEnterConfFailed(CinTransaction transaction, long confId, long userId);

		public void onEnterConfOk(CinTransaction transaction, long confId, long userId, String attendeeId);

		public void onConfCloseAndNotDeleteFailed(CinTransaction transaction, long confId, long userId);

		public void onConfCloseAndNotDeleteOk(CinTransaction transaction, long confId, long userId);
	}

	public static String KEYUUID = "";
}
