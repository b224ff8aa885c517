/*
 * Builds presence requests under method 15 and turns their replies into OnlineStatusListener
 * callbacks. Each builder puts the caller's id in headers 1 and 2 and tags an event id; the
 * handlers ignore any transaction whose request is not method 15, then switch on that event id.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 用户在线状态管理 broker.
 */
public class OnlineStatusBroker extends BaseBroker
{
	public interface OnlineStatusListener extends BaseBrokerListener
	{
		void onChangeSelfOnlineStatusOk(byte status);
		void onChangeSelfOnlineStatusFailed();
		void onGetUsersOnlineStatusOk(HashMap<Long, Byte> users);
		void onGetUsersOnlineStatusFailed();
		void onNotifyOtherClientOk();
		void onNotifyOtherClientFailed();
	}
	
	public static final int EVENT_CHANGE_SELF_ONLINE_STATUS = 4;
	public static final int EVENT_GET_USERS_ONLINE_STATUS = 5;
	public static final int EVENT_NOTIFY_OTHER_CLIENT = 16;
	
	/**
	 * 切换在线状态.
	 */
	public static CinRequest changeSelfOnlineStatus(long id, byte status)
	{
		CinRequest req = getRequest((byte) 15, EVENT_CHANGE_SELF_ONLINE_STATUS);
		addHeader(req, (byte) 1, id);
		addHeader(req, (byte) 2, id);
		// On success the status is read back from this header 19 of the request, so the callback
		// reports the status that was asked for, not a value taken from the reply.
		addHeader(req, (byte) 19, status);

		return req;
	}

	/**
	 * 获取联系人在线状态.
	 */
	public static CinRequest getUsersOnlineStatus(long id, List<Long> contacts)
	{
		CinRequest req = getRequest((byte) 15, EVENT_GET_USERS_ONLINE_STATUS);
		addHeader(req, (byte) 1, id);
		addHeader(req, (byte) 2, id);
		// A null or empty contact list sends no header 22; otherwise each contact id gets its own
		// header 22.
		if (contacts != null && contacts.size() > 0)
		{
			for (Long i : contacts)
				addHeader(req, (byte) 22, i.longValue());
		}

		return req;
	}

	@Override
	public void onRespNotOk(byte trueMethod, CinTransaction tran)
	{
		if (tran.request().isMethod((byte) 15))
		{
			switch (this.getEvent(tran))
			{
			case EVENT_CHANGE_SELF_ONLINE_STATUS:
			{
				((OnlineStatusListener) this._listener).onChangeSelfOnlineStatusFailed();
			}
			break;
			case EVENT_GET_USERS_ONLINE_STATUS:
			{
				((OnlineStatusListener) this._listener).onGetUsersOnlineStatusFailed();
			}
			break;
			case EVENT_NOTIFY_OTHER_CLIENT:
			{
				((OnlineStatusListener) this._listener).onNotifyOtherClientFailed();
			}
			break;
			}
		}
	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse rsp)
	{
		if (tran.request().isMethod((byte) 15))
		{
			switch (this.getEvent(tran))
			{
			case EVENT_CHANGE_SELF_ONLINE_STATUS:
			{
				// Only the first byte of header 19 is taken as the status.
				byte status = this.getValue(tran.request(), (byte) 19)[0];
				((OnlineStatusListener) this._listener).onChangeSelfOnlineStatusOk(status);
			}
			break;
			case EVENT_GET_USERS_ONLINE_STATUS:
			{
				HashMap<Long, Byte> users = new HashMap<Long, Byte>();
				if (rsp.getBody() != null)
				{
					CinMessage msg;
					long senderId;
					byte status;
					// Each reply body is a nested message with the contact id in header 1 and the
					// status as the first byte of header 2; bodies lacking either header are
					// skipped, and a repeated id keeps the last status seen.
					for (CinBody it : rsp.getBodys())
					{
						msg = CinHelper.parseMsgFromBody(it);
						if (msg.containsHeader((byte) 1)
								&& msg.containsHeader((byte) 2))
						{
							senderId = msg.getHeader((byte) 1).getInt64();
							status = msg.getHeader((byte) 2).getValue()[0];
							users.put(senderId, status);
						}
					}
				}
				((OnlineStatusListener) this._listener).onGetUsersOnlineStatusOk(users);
			}
			break;
			case EVENT_NOTIFY_OTHER_CLIENT:
			{
				((OnlineStatusListener) this._listener).onNotifyOtherClientOk();
			}
			break;
			}
		}
	}
}
