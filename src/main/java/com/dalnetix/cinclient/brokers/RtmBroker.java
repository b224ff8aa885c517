/*
 * Builds the requests for real-time media sessions (create, invite, enter, quit, query, keep or
 * restore, switch media or device, video quality and packet counts) and maps their outcomes onto
 * an RtmListener. Each builder gets a request from BaseBroker.getRequest with the value 28 and an
 * event code, then sets headers; most put the session id as bytes in header 18 and a one-or-two
 * flag in header 10. The response handlers keep no state of their own. They recover the session id
 * and flags from the original request inside the transaction, so headers 18 and 10 must stay where
 * the builders put them. Create-session is handled first, because its request has no session id
 * and its reply supplies one.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.RtmUserInfo;
import com.dalnetix.cinclient.entity.VideoQuality;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.List;

public class RtmBroker extends BaseBroker {

	/**
	 * Event codes attached to each request and read back in the callbacks; keep and restore share
	 * one code, and so do applying and executing a device switch.
	 */
	private static final byte EVENT_CREATE_SESSION = 0x01;
	private static final byte EVENT_INVITE = 0x02;
	private static final byte EVENT_KICK_MEMBER = 0x03;
	private static final byte EVENT_GET_SESSION_INFO = 0x04;
	private static final byte EVENT_SWITCH_NEGOTIATION = 0x05;
	private static final byte EVENT_SWITCH_NEGOTIATION_RESP = 0x06;
	private static final byte EVENT_ENTER_SESSION = 0x07;
	private static final byte EVENT_USER_ONSHOW_APPLY = 0x08;
	private static final byte EVENT_KEEP_OR_RESORE_SESSION = 0x09;
	private static final byte EVENT_SWTICH_DEVICE_APPLY = 0x0a;

	private static final byte EVENT_VIDOE_QUALITY_SETTING = 0x0b;
	private static final byte EVENT_VIDOE_SENT_RTP_PACKAGE_COUNT = 0x0c;
	private static final byte EVENT_VIDOE_IS_BUSY = 0x0d;
	private static final byte EVENT_VIDOE_STOP_RECV_MEDIA = 0X50;

	/**
	 * Header 19 is 2 when includeVideo is true and 1 otherwise.
	 */
	public static CinRequest createSession(int domainType, boolean includeVideo) {
		CinRequest request = getRequest((byte) 28,
				EVENT_CREATE_SESSION);
		addHeader(request, (byte) 10, domainType);
		addHeader(request, (byte) 19, includeVideo ? 2L : 1L);
		return request;
	}

	/**
	 * Delegates to the two-int overload and adds the register serial in header -5 only when it is
	 * non-zero, so 0 means no serial is sent.
	 */
	public static CinRequest createSession(int type, int service,
			long register_serial) {
		CinRequest request = createSession(type, service);
		if (register_serial != 0) {
			addHeader(request, (byte) -5, register_serial);
		}

		return request;
	}

	/**
	 * Unlike the boolean overload, this one puts the service value into header 19 unchanged.
	 */
	public static CinRequest createSession(int type, int service) {
		CinRequest request = getRequest((byte) 28,
				EVENT_CREATE_SESSION);

		addHeader(request, (byte) 10, type);
		addHeader(request, (byte) 19, service);

		return request;
	}

	/**
	 * CinHelper.toByteArray turns the session id into bytes; the callbacks read the same header
	 * back as a hex string.
	 */
	public static CinRequest getSessionInfo(String sessionId) {
		CinRequest request = getRequest((byte) 28,
				EVENT_GET_SESSION_INFO);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		return request;
	}

	public static CinRequest enterSession(String sessionId) {
		CinRequest request = getRequest((byte) 28,
				EVENT_ENTER_SESSION);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		return request;
	}

	/**
	 * Invites one member: the id goes into header 22 and cid into header 2; a null id throws
	 * NullPointerException when unboxed.
	 */
	public static CinRequest invite(String sessionId, long serial,
			String inviterlable, String inviterDname, String cid, Long id) {
		CinRequest request = getRequest((byte) 28, EVENT_INVITE);
		addHeader(request, (byte) 1, serial);
		addHeader(request, (byte) 11, inviterlable);
		addHeader(request, (byte) 23, inviterDname);

		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 2, cid);
		addHeader(request, (byte) 22, id.longValue());
		return request;
	}

	public static CinRequest invite(String sessionId, long serial,
			String inviterlable, String inviterDname,
			List< Long > ids) {
		CinRequest request = getRequest((byte) 28, EVENT_INVITE);
		addHeader(request, (byte) 1, serial);
		addHeader(request, (byte) 11, inviterlable);
		addHeader(request, (byte) 23, inviterDname);

		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		// One header 22 per id, in list order; an empty list sends no invitee header, and on
		// failure these same headers become the failed list.
		for ( Long id : ids ) {
			addHeader(request, (byte) 22, id.longValue());
		}
		return request;
	}

	/**
	 * Header 10 is 1 for video and 2 otherwise; the callbacks recover isVideo by comparing it with
	 * 1.
	 */
	public static CinRequest switchNegotiate(String sessionId, boolean isVideo) {
		CinRequest request = getRequest((byte) 28,
				EVENT_SWITCH_NEGOTIATION);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, isVideo ? 1L : 2L);
		return request;
	}

	/**
	 * Header 10 carries accept and header 19 carries isVideo, each as 1 for true and 2 for false.
	 */
	public static CinRequest switchNegotiationResp(String sessionId,
			boolean accept, boolean isVideo) {
		CinRequest request = getRequest((byte) 28,
				EVENT_SWITCH_NEGOTIATION_RESP);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, accept ? 1L : 2L);
		addHeader(request, (byte) 19, isVideo ? 1L : 2L);
		return request;
	}

	/**
	 * Header 10 is 1 when ison is true and 2 otherwise; the callbacks compare it with 1.
	 */
	public static CinRequest onShowApply(String sessionId, boolean ison) {
		CinRequest request = getRequest((byte) 28,
				EVENT_USER_ONSHOW_APPLY);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, ison ? 1L : 2L);
		return request;
	}

	/**
	 * Keep and restore differ only in header 10, 1 here and 2 in restoreSession; the callback
	 * therefore reports true for keep and false for restore.
	 */
	public static CinRequest keepSession(String sessionId) {
		CinRequest request = getRequest((byte) 28,
				EVENT_KEEP_OR_RESORE_SESSION);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, 0x01L);
		return request;
	}

	public static CinRequest restoreSession(String sessionId) {
		CinRequest request = getRequest((byte) 28,
				EVENT_KEEP_OR_RESORE_SESSION);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, 0x02L);
		return request;
	}

	/**
	 * Uses the kick-member event: flag true sends 1 in header 10 and false sends 0, and the
	 * outcome comes back through onQuitSessionResult.
	 */
	public static CinRequest quitSession(String sessionId, boolean flag) {
		CinRequest request = getRequest((byte) 28,
				EVENT_KICK_MEMBER);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		if (flag) {
			addHeader(request, (byte) 10, 0x01L);
		} else {
			addHeader(request, (byte) 10, 0x00L);
		}
		return request;
	}

	/**
	 * Apply sends 1 and executeSwitchDevice sends 2 in header 10 under the same event; the
	 * callback passes true only for apply.
	 */
	public static CinRequest applySwitchDevice(String sessionId) {
		CinRequest request = getRequest((byte) 28,
				EVENT_SWTICH_DEVICE_APPLY);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, 0x01L);
		return request;
	}

	public static CinRequest executeSwitchDevice(String sessionId) {
		CinRequest request = getRequest((byte) 28,
				EVENT_SWTICH_DEVICE_APPLY);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, 0x02L);
		return request;
	}

	/**
	 * Each VideoQuality becomes its own body through toBody, in list order; the session id is the
	 * only header.
	 */
	public static CinRequest settingVideoQuality(String sessionId,
			List<VideoQuality> videoqualitys) {
		CinRequest request = getRequest((byte) 28,
				EVENT_VIDOE_QUALITY_SETTING);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		for ( VideoQuality v : videoqualitys ) {
			CinBody vb = v.toBody();
			request.addBody(vb);
		}
		return request;
	}

	/**
	 * The count travels in header 22, next to the serial in header 1.
	 */
	public static CinRequest sentPackageCount(String sessionId, long serial,
			long count) {
		CinRequest request = getRequest((byte) 28,
				EVENT_VIDOE_SENT_RTP_PACKAGE_COUNT);
		addHeader(request, (byte) 1, serial);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 22, count);
		return request;
	}

	/**
	 * Header 2 carries signalSerial and header 10 the command; this event has no case in either
	 * callback, so no listener method is called.
	 */
	public static CinRequest sendBusy(String sessionId, long serial,
			long signalSerial, int command) {
		CinRequest request = getRequest((byte) 28,
				EVENT_VIDOE_IS_BUSY);
		addHeader(request, (byte) 1, serial);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 2, signalSerial);
		addHeader(request, (byte) 10, command);
		return request;
	}

	public static CinRequest stopRecvMedia(String sessionId,
			ArrayList< Long > numbers, long serial, boolean stoprecv) {
		// The header 10 value is the inverse of the flag: stoprecv true sends 0 and false sends 1.
		long stop = 0x01;
		if (stoprecv) {
			stop = 0x00;
		}
		CinRequest request = getRequest((byte) 28,
				EVENT_VIDOE_STOP_RECV_MEDIA);
		addHeader(request, (byte) 1, serial);
		addHeader(request, (byte) 18, CinHelper.toByteArray(sessionId));
		addHeader(request, (byte) 10, stop);
		// One header 22 per number, in list order.
		for ( Long number : numbers ) {
			addHeader(request, (byte) 22, number.longValue());
		}
		return request;
	}

	@Override
	public void onRespNotOk(byte arg0, CinTransaction trans) {
		int event = getEvent(trans);

		// Create-session failures return early because that request never carries header 18, which
		// the code below reads.
		if (event == EVENT_CREATE_SESSION) {
			((RtmListener) _listener).onCreateSessionFailed();
			return;
		}

		// For every other event, the session id comes back from the request's header 18 in hex
		// form.
		String sessionId = trans.request()
				.getHeader((byte) 18).getHexString();

		switch (event) {
		case EVENT_GET_SESSION_INFO:
			((RtmListener) _listener).onGetSessionInfoFailed(sessionId);
			break;
		case EVENT_ENTER_SESSION:
			((RtmListener) _listener).onEnterSessionResult(false, sessionId);
			break;
		case EVENT_INVITE:
			// isBusy is true only when a response exists and has code -123, so a failure with no
			// response reports false; every invitee id from the request is passed as failed.
			boolean isBusy = false;
			if (trans.response() != null) {
				isBusy = trans.response()
						.isResponseCode((byte) -123);
			}
			((RtmListener) _listener).onInviteFailed(sessionId, isBusy,
					getHeaderIDs(trans.request(), (byte) 22));
			break;
		case EVENT_KICK_MEMBER:
			((RtmListener) _listener).onQuitSessionResult(false, sessionId);
			break;
		case EVENT_SWITCH_NEGOTIATION:
			// Header 10 was set by switchNegotiate, so 1 means video.
			boolean isVideo = getLong(trans.request(), (byte) 10) == 1;
			((RtmListener) _listener).onSwitchNeogotiationResult(false,
					sessionId, isVideo);
			break;
		case EVENT_SWITCH_NEGOTIATION_RESP:
			// Here header 10 holds the accept choice set by switchNegotiationResp, so the flag
			// passed on, which the listener names isAccept, is the accept choice.
			isVideo = getLong(trans.request(), (byte) 10) == 1;
			((RtmListener) _listener).onSwitchNeogtiationRespResult(false,
					sessionId, isVideo);
			break;
		case EVENT_USER_ONSHOW_APPLY:
			// True when onShowApply sent 1, that is when ison was true.
			boolean isSuspend = getLong(trans.request(), (byte) 10) == 1;
			((RtmListener) _listener).onOnShowApplyResult(false, sessionId,
					isSuspend);
			break;
		case EVENT_KEEP_OR_RESORE_SESSION:
			// True for keepSession (1) and false for restoreSession (2).
			isSuspend = getLong(trans.request(), (byte) 10) == 1;
			((RtmListener) _listener).onKeepOrReturnResult(false, sessionId,
					isSuspend);
			break;
		// True for applySwitchDevice (1) and false for executeSwitchDevice (2), which share this
		// event.
		case EVENT_SWTICH_DEVICE_APPLY:
			// to switch device
			boolean toExecute = getLong(trans.request(), (byte) 10) == 1;
			((RtmListener) _listener).onSwitchDeviceResult(false, sessionId,
					toExecute);
			break;
		case EVENT_VIDOE_QUALITY_SETTING:
			((RtmListener) _listener).onSettingVideoQualityResult(false);
			break;
		case EVENT_VIDOE_SENT_RTP_PACKAGE_COUNT:
			((RtmListener) _listener).onSentPackagecountResult(false, sessionId);
			break;
		}

	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse response) {
		// Reads the event straight from the request's Event header as a 64-bit value cast to int,
		// rather than through getEvent.
		int event = (int) transaction.request().Event.getInt64();
		if (event == EVENT_CREATE_SESSION) {
			// The new session id and the header 7 string come from the response, since the request
			// had no session id to read.
			String sessionId = response.getHeader((byte) 18)
					.getHexString();
			String rtpIP = response.getHeader((byte) 7)
					.getString();
			((RtmListener) _listener).onCreateSessionOK(sessionId, rtpIP);
			return;
		}

		String sessionId = transaction.request()
				.getHeader((byte) 18).getHexString();

		boolean toExecute;
		switch (event) {
		case EVENT_GET_SESSION_INFO:
			// Each response body becomes one RtmUserInfo in order; header 7 gives term, and the
			// optional header -5 gives timeout, 0 when absent.
			List<RtmUserInfo> users = new ArrayList<RtmUserInfo>();
			for ( CinBody body : response.getBodys() ) {
				users.add(new RtmUserInfo(body));
			}

			String term = response.getHeader((byte) 7)
					.getString();

			CinHeader to = response.getHeader((byte) -5);
			long timeout = (to == null) ? 0 : to.getInt64();

			((RtmListener) _listener).onGetStatusOk(sessionId, users, term,
					timeout);
			break;
		case EVENT_ENTER_SESSION:
			((RtmListener) _listener).onEnterSessionResult(true, sessionId);
			break;
		case EVENT_INVITE:
			// busys stays null when the response has no header 22, so onInviteOk then receives
			// null rather than an empty list; otherwise it holds each header 22 value in order.
			ArrayList<Long> busys = null;
			List<CinHeader> headers = response.getHeaders();
			for ( CinHeader header : headers ) {
				if (header.getType() == 22) {
					if (busys == null) {
						busys = new ArrayList< Long >();
					}
					busys.add(header.getInt64());
				}
			}
			((RtmListener) _listener).onInviteOk(sessionId, busys);
			break;
		case EVENT_KICK_MEMBER:
			((RtmListener) _listener).onQuitSessionResult(true, sessionId);
			break;
		case EVENT_SWITCH_NEGOTIATION:
			boolean isVideo = getLong(transaction.request(), (byte) 10) == 1;
			((RtmListener) _listener).onSwitchNeogotiationResult(true,
					sessionId, isVideo);
			break;
		case EVENT_SWITCH_NEGOTIATION_RESP:
			// As in the failure path, header 10 here is the accept choice from
			// switchNegotiationResp.
			isVideo = getLong(transaction.request(), (byte) 10) == 1;
			((RtmListener) _listener).onSwitchNeogtiationRespResult(true,
					sessionId, isVideo);
			break;
		case EVENT_USER_ONSHOW_APPLY:
			toExecute = getLong(transaction.request(), (byte) 10) == 1;
			((RtmListener) _listener).onOnShowApplyResult(true, sessionId,
					toExecute);
			break;
		case EVENT_KEEP_OR_RESORE_SESSION:
			toExecute = getLong(transaction.request(), (byte) 10) == 1;
			((RtmListener) _listener).onKeepOrReturnResult(true, sessionId,
					toExecute);
			break;
		case EVENT_SWTICH_DEVICE_APPLY:
			toExecute = getLong(transaction.request(), (byte) 10) == 1;
			((RtmListener) _listener).onSwitchDeviceResult(true, sessionId,
					toExecute);
			break;
		case EVENT_VIDOE_QUALITY_SETTING:
			((RtmListener) _listener).onSettingVideoQualityResult(true);
			break;
		case EVENT_VIDOE_SENT_RTP_PACKAGE_COUNT:
			((RtmListener) _listener).onSentPackagecountResult(true, sessionId);
			break;

		}
	}

	/**
	 * Collects the 64-bit value of every header of the given type, in order; the list is empty
	 * when there are none.
	 */
	private ArrayList< Long > getHeaderIDs(CinMessage message, byte headerType) {
		ArrayList< Long > ids = new ArrayList< Long >();
		ArrayList<CinHeader> headers = message.getHeaders(headerType);
		int size = headers.size();
		for (int i = 0; i < size; i++) {
			ids.add(headers.get(i).getInt64());
		}
		return ids;
	}

	/**
	 * Both response handlers cast the broker's listener to this interface, so the listener must
	 * implement it or a ClassCastException follows.
	 */
	public interface RtmListener extends BaseBrokerListener {
		void onCreateSessionOK(String sessionId, String rtpIP);

		void onCreateSessionFailed();

		void onInviteOk(String sessionId, ArrayList< Long > faileds);

		void onInviteFailed(String sessionId, boolean isBusy,
				ArrayList< Long > faileds);

		void onEnterSessionResult(boolean isOk, String sessionId);

		void onGetStatusOk(String sessionId, List<RtmUserInfo> users,
				String term, long timeout);

		void onGetSessionInfoFailed(String sessionId);

		void onQuitSessionResult(boolean isOk, String sessionId);

		void onSwitchNeogotiationResult(boolean isOk, String sessionId,
				boolean isVideo);

		void onSwitchNeogtiationRespResult(boolean isOk, String sessionId,
				boolean isAccept);

		void onOnShowApplyResult(boolean isOk, String sessionId,
				boolean isOnshowed);

		void onKeepOrReturnResult(boolean isOk, String sessionId,
				boolean isKeeped);

		void onSwitchDeviceResult(boolean isOk, String sessionId,
				boolean isExecute);

		void onSettingVideoQualityResult(boolean is);

		void onSentPackagecountResult(boolean is, String sessionId);

	}
}
