/*
 * Builds settings, invite, quota and sign-key requests through static factories and routes their
 * outcomes to a ServiceBrokerListener. Each factory calls getRequest with 1 and one of the EVENT_
 * constants. When the transaction completes, onResponseOk or onRespNotOk reads the event back with
 * getEvent and switches on it. Most results are rebuilt from the original request's headers or
 * body, so the listener learns which phone, email or flag the outcome refers to. Only the quota
 * counts and, on success, the sign key come from the response. _listener is cast to
 * ServiceBrokerListener for every callback.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

public class ServiceBroker extends BaseBroker
{
	/**
	 * These are the type values written as header 10 in the social-notify body. The response
	 * handlers compare against them to choose onSetReceiveContentResult or
	 * onSetReceiveFriendResult.
	 */
	public static final int		TYPE_RECEIVE_CONTENT	= 1;
	// 可接收对方好友动态推送
	public static final int		TYPE_RECEIVE_FRIEND		= 2;

	public static final int FREE_SMS_GET_FAILED = -1;
	public static final int FREE_SMS_GETTING = -2;
	
	/**
	 * The response handlers switch on these same event codes. A new request type therefore needs a
	 * matching case in both onResponseOk and onRespNotOk before any result reaches the listener.
	 */
	public static final int EVENT_INVITE_BY_EMAIL = 3;
	public static final int EVENT_INVITE_BY_SMS = 4;
	public static final int EVENT_SET_DND = 33;
	public static final int EVENT_SET_SOCIAL_NOTIFY = 37;
	public static final int EVENT_SET_LAST_SEEN = 38;
	public static final int EVENT_SET_MESSAGE_PREVIEW = 39;
	public static final int EVENT_GET_FREE_SMS_QUOTA = 64;
	public static final int EVENT_GET_USER_SIGNKEY = 70;

	public interface ServiceBrokerListener extends BaseBrokerListener
	{

		/**
		 * 通过sms邀请，邀请号码phone
		 * 
		 * @param success
		 * @param phone
		 */
		void onInviteBySMSResult(boolean success, String phone,
				CinTransaction trans);

		/**
		 * 通过email邀请， 邀请邮箱email
		 * 
		 * @param success
		 * @param email
		 */
		void onInviteByEmailResult(boolean success, String email,
				CinTransaction trans);

		/**
		 * 设置勿扰成功
		 * 
		 * @param from
		 * @param to
		 */
		void onSetDndOk(long from, long to);

		/**
		 * 设置勿扰失败
		 * 
		 * @param msg
		 * @param trans
		 */
		void onSetDndFailed(String msg, CinTransaction trans);

		/**
		 * @param success
		 *            成功或失败标志
		 * @param flag
		 *            受对方内容推送
		 */
		void onSetReceiveContentResult(boolean success, boolean flag,
				CinTransaction trans);

		/**
		 * @param success
		 * @param flag
		 *            受好友动态
		 */
		void onSetReceiveFriendResult(boolean success, boolean flag,
				CinTransaction trans);

		/**
		 * @param success
		 * @param flag
		 *            上次访问在线状态
		 */
		void onSetLastSeenResult(boolean success, boolean flag,
				CinTransaction trans);

		/**
		 * 
		 * @param success
		 * @param flag
		 *            消息预览
		 * @param trans
		 */
		void onMessagePreviewResult(boolean success, boolean flag,
				CinTransaction trans);

		/**
		 * 
		 * @param success
		 * @param free
		 *            免费短信的额度
		 * @param sent
		 *            已发的短信数量
		 * @param trans
		 */
		void onGetFreeSmsQuotaResult(boolean success, long free, long sent,
				CinTransaction trans);
		/**
		 * get the signkey from server.
		 * @param success operation result
		 * @param signkey result of operation
		 * @param trans transaction. 
		 */
		void onGetSignKeyResult(boolean success, String signkey, 
				CinTransaction trans);
	}

	public static CinRequest inviteBySMS(String phone)
	{
		CinRequest req = getRequest((byte) 1,
				EVENT_INVITE_BY_SMS);
		addHeader(req, (byte) 11, phone);
		return req;
	}

	public static CinRequest inviteByEmail(String email)
	{
		CinRequest req = getRequest((byte) 1,
				EVENT_INVITE_BY_EMAIL);
		addHeader(req, (byte) 25, email);
		return req;
	}

	public static CinRequest setDND(boolean isDnd, long start, long end)
	{
		CinRequest req = getRequest((byte) 1, EVENT_SET_DND);
		// Header 10 carries the switch as 1 or 0. The start and end headers are added only when
		// enabling, and onResponseOk relies on header 6 being absent to report 0 and 0 for a
		// disable.
		addHeader(req, (byte) 10, (isDnd) ? (long) 1 : (long) 0);
		if (isDnd)
		{
			addHeader(req, (byte) 6, start);
			addHeader(req, (byte) 12, end);
		}
		return req;
	}

	public static CinRequest setSocialContentNotify(boolean flag)
	{
		CinRequest req = getRequest((byte) 1,
				EVENT_SET_SOCIAL_NOTIFY);
		// Both social-notify settings share one event and differ only in the type, 1 or 2, carried
		// in header 10 of a nested message body. The flag travels as 1 or 0 in header 18 of that
		// body.
		CinMessage body = new CinMessage((byte) 1);
		body.addHeader(new CinHeader((byte) 10, 1L));
		body.addHeader(new CinHeader((byte) 18, (flag) ? 1L : 0L));
		req.addBody(body.toBytes());
		return req;
	}

	public static CinRequest setSocialFriendNotify(boolean flag)
	{
		CinRequest req = getRequest((byte) 1,
				EVENT_SET_SOCIAL_NOTIFY);
		CinMessage body = new CinMessage((byte) 1);
		body.addHeader(new CinHeader((byte) 10, 2L));
		body.addHeader(new CinHeader((byte) 18, (flag) ? 1L : 0L));
		req.addBody(body.toBytes());
		return req;
	}
	
	public static CinRequest setLastSeenVisiable(boolean flag)
	{
		CinRequest req = getRequest((byte) 1, EVENT_SET_LAST_SEEN);
		// The flag goes in header 19 as 1 or 0. Both result handlers read it back from the request
		// to report which value was asked for.
		addHeader(req, (byte) 19, (flag) ? 1L : 0L);
		return req;
	}
	
	public static CinRequest setMessagePreview(boolean flag)
	{
		CinRequest req = getRequest((byte) 1, EVENT_SET_MESSAGE_PREVIEW);
		addHeader(req, (byte) 19, (flag) ? 1L : 0L);
		return req;
	}
	
	/**
	 * The request carries only the event. The counts come back in response headers 18 and 22.
	 */
	public static CinRequest getFreeSmsQuota()
	{
		CinRequest req = getRequest((byte) 1, EVENT_GET_FREE_SMS_QUOTA);
		return req;
	}
	
	public static CinRequest getUltraMeSignKey(long clientId)
	{
		CinRequest req = getRequest((byte) 1, EVENT_GET_USER_SIGNKEY);
		// The client id goes in header 1. A successful response supplies the key in its header 18.
		addHeader(req, (byte) 1, clientId);
		return req;
	}
	

	/*
	 * Response process part
	 */
	@Override
	public void onRespNotOk(byte status, CinTransaction trans)
	{
		boolean enable;
		// Failures are reported with success set to false but with the same request-derived values
		// that onResponseOk passes, so a listener can tell which setting or address failed. A
		// set-DND failure passes the getErrMsg text instead.
		int event = getEvent(trans);
		switch (event)
		{
			case EVENT_GET_FREE_SMS_QUOTA:
				((ServiceBrokerListener) _listener).onGetFreeSmsQuotaResult(false, 0, 0, trans);
				break;
			case EVENT_INVITE_BY_EMAIL:
				String email = getString(trans.request(), (byte) 25);
				((ServiceBrokerListener) _listener).onInviteByEmailResult(false, email, trans);
				break;
			case EVENT_INVITE_BY_SMS:
				String phone = getString(trans.request(), (byte) 11);
				((ServiceBrokerListener) _listener).onInviteBySMSResult(false, phone, trans);
				break;
			case EVENT_SET_DND:
				((ServiceBrokerListener) _listener).onSetDndFailed(
						getErrMsg(trans), trans);
				break;
			case EVENT_SET_LAST_SEEN:
				// The requested flag is recovered by testing whether the first byte of header 19's
				// raw value equals 1.
				enable = (trans.request().getHeader((byte) 19).getValue()[0] == 1);
				((ServiceBrokerListener) _listener).onSetLastSeenResult(false, enable, trans);
				break;
			case EVENT_SET_MESSAGE_PREVIEW:
				enable = (trans.request().getHeader((byte) 19).getValue()[0] == 1);
				((ServiceBrokerListener) _listener).onMessagePreviewResult(false, enable, trans);
				break;
			case EVENT_SET_SOCIAL_NOTIFY:
				CinMessage req = CinHelper.parseMsgFromBody(trans.request()
						.getBody());
				int type = (int) req.getHeader((byte) 10).getInt64();
				enable = (req.getHeader((byte) 18).getValue()[0] == 1);
				// A type other than 1 or 2 produces no callback at all.
				if (type == TYPE_RECEIVE_CONTENT)
				{
					((ServiceBrokerListener) _listener)
							.onSetReceiveContentResult(false, enable, trans);
				}
				else if (type == TYPE_RECEIVE_FRIEND)
				{
					((ServiceBrokerListener) _listener)
							.onSetReceiveFriendResult(false, enable, trans);
				}
				break;
			case EVENT_GET_USER_SIGNKEY:
				String signkey = getString(trans.request(), (byte) 18);
				((ServiceBrokerListener) _listener).onGetSignKeyResult(false, signkey, trans);
		}
	}

	@Override
	public void onResponseOk(CinTransaction trans, CinResponse resp)
	{
		boolean enable;
		int event = getEvent(trans);
		switch (event)
		{
			case EVENT_GET_FREE_SMS_QUOTA:
				// Header 18 is passed to the listener as the free quota, and header 22 as the sent
				// count.
				long cap = getLong(resp, (byte) 18);
				long sent = getLong(resp, (byte) 22);
				((ServiceBrokerListener) _listener).onGetFreeSmsQuotaResult(true, cap, sent, trans);
				break;
			case EVENT_INVITE_BY_EMAIL:
				String email = getString(trans.request(), (byte) 25);
				((ServiceBrokerListener) _listener).onInviteByEmailResult(true, email, trans);
				break;
			case EVENT_INVITE_BY_SMS:
				String phone = getString(trans.request(), (byte) 11);
				((ServiceBrokerListener) _listener).onInviteBySMSResult(true, phone, trans);
				break;
			case EVENT_SET_DND:
				long from = 0;
				long to   = 0;
				// setDND adds headers 6 and 12 together, and only when enabling, so testing header
				// 6 alone is enough. A disable reports from and to as 0.
				if (trans.request().getHeader((byte) 6) != null)
				{
					from = trans.request().getHeader((byte) 6).getInt64();
					to = trans.request().getHeader((byte) 12).getInt64();
				}
				((ServiceBrokerListener) _listener).onSetDndOk(from, to);
				break;
			case EVENT_SET_LAST_SEEN:
				enable = (trans.request().getHeader((byte) 19).getValue()[0] == 1);
				((ServiceBrokerListener) _listener).onSetLastSeenResult(true, enable, trans);
				break;
			case EVENT_SET_MESSAGE_PREVIEW:
				enable = (trans.request().getHeader((byte) 19).getValue()[0] == 1);
				((ServiceBrokerListener) _listener).onMessagePreviewResult(true, enable, trans);
				break;
			case EVENT_SET_SOCIAL_NOTIFY:
				// The request body is parsed again because the type and flag were sent inside it,
				// not as top-level headers.
				CinMessage req = CinHelper.parseMsgFromBody(trans.request()
						.getBody());
				int type = (int) req.getHeader((byte) 10).getInt64();
				enable = (req.getHeader((byte) 18).getValue()[0] == 1);
				if (type == TYPE_RECEIVE_CONTENT)
				{
					((ServiceBrokerListener) _listener)
							.onSetReceiveContentResult(true, enable, trans);
				}
				else if (type == TYPE_RECEIVE_FRIEND)
				{
					((ServiceBrokerListener) _listener)
							.onSetReceiveFriendResult(true, enable, trans);
				}
				break;
			case EVENT_GET_USER_SIGNKEY:
				String signkey = getString(resp, (byte) 18);
				((ServiceBrokerListener) _listener).onGetSignKeyResult(true, signkey, trans);
				break;
		}
	}

}
