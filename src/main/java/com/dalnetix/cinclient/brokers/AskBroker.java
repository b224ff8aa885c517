/*
 * Asks the server for a user's last logon time and reports the outcome through
 * AskListener.onAskResult. getLastLogonTime builds a method-11 request tagged with event 2,
 * carrying the user id in header 2. The response handlers recognise it by that event, read the
 * user id back from the original request, and cast _listener to AskListener, so init must be given
 * an AskListener.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public class AskBroker extends BaseBroker {
	private static final byte EVENT_LAST_LOGON_TIME = 2;

	/**
	 * 获取好友的最后一次登录时间
	 * @param userId 要获取的用户的id
	 */
	public static CinRequest getLastLogonTime(long userId) {
		CinRequest req = getRequest((byte) 11, EVENT_LAST_LOGON_TIME);
		// The response handlers read header 2 back from the request, because the response itself
		// is not relied on to echo the user id.
		addHeader(req, (byte) 2, userId);

		return req;
	}

	@Override
	public void onRespNotOk(byte failedType, CinTransaction tran) {
		int event = getEvent(tran);

		// Every failure type (not OK, send failed, timeout) is reported the same way: success
		// false with zero values.
		if (event == EVENT_LAST_LOGON_TIME) {
			long userId = getLong(tran.request(), (byte) 2);

			((AskListener) _listener).onAskResult(false, userId, false, 0, 0);
		}
	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse resp) {
		int event = getEvent(tran);
		if (event == EVENT_LAST_LOGON_TIME) {
			// 分钟转换为毫秒
			long time = 60 * 1000 * getLong(resp, (byte) 12);
			long userId = getLong(tran.request(), (byte) 2);
			// A missing header 6 is reported as unlimited with an unconfirmed value of 0.
			if (!resp.containsHeader((byte) 6)) {
				((AskListener) _listener).onAskResult(true, userId, true, 0, time);
			}
			else {
				long askUncfmValue = getLong(resp, (byte) 6);
				// Only positive values are passed on; zero or negative values are reported as 0.
				if (askUncfmValue > 0) {
					((AskListener) _listener).onAskResult(true, userId, false, askUncfmValue, time);
				}
				else {
					((AskListener) _listener).onAskResult(true, userId, false, 0, time);
				}
			}
		}
	}

	public interface AskListener extends BaseBrokerListener {
		/**
		 * 请求返回时，会触发该回调
		 * @param success 是否成功
		 * @param userId 要获取的用户的userId
		 * @param isLastLogonTimeUnlimited 响应中是否不含未确认值
		 * @param askUncfmValue 未确认值
		 * @param lastLogonTime 最后登录的时间（毫秒）
		 */
		public void onAskResult(boolean success, long userId, boolean isLastLogonTimeUnlimited, long askUncfmValue, long lastLogonTime);
	}

}
