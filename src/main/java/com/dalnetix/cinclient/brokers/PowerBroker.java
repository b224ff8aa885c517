/*
 * Builds a category-64 query request with event 0x60 and reports its outcome to a
 * PowerBrokerListener. Both callbacks receive the whole transaction, so the listener reads any
 * response headers itself.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

/**
 * 查询套餐使用情况信息
 * 
 */
public class PowerBroker extends BaseBroker {

	public static final int EVENT_GET_POWER = 0x60;

	/**
	 * 查询套餐使用情况
	 * 
	 * @param res_id
	 *            表示是否发送查询回应
	 * @return
	 */
	public static CinRequest getPower(long res_id, String tariff) {
		CinRequest cinRequest = getRequest((byte) 64, EVENT_GET_POWER);
		// res_id is always sent under header 1; the tariff goes under header 3 only when it is
		// non-null.
		addHeader(cinRequest, (byte) 1, res_id);
		if (tariff != null)
			addHeader(cinRequest, (byte) 3, tariff);
		return cinRequest;
	}

	public interface PowerBrokerListener extends BaseBrokerListener {
		void onGetPowerFailed(CinTransaction cinTransaction);

		void onGetPower(CinTransaction cinTransaction);
	};

	@Override
	public void onRespNotOk(byte category, CinTransaction transaction) {
		// The cast happens before the event check, so _listener must implement PowerBrokerListener
		// even for other events.
		PowerBrokerListener listener = (PowerBrokerListener) _listener;
		int event = getEvent(transaction);
		if (event == EVENT_GET_POWER) {
			listener.onGetPowerFailed(transaction);
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse rsp) {
		int event = getEvent(transaction);
		PowerBrokerListener listener = (PowerBrokerListener) _listener;
		// Responses for any other event are ignored.
		if (event == EVENT_GET_POWER) {
			listener.onGetPower(transaction);
		}
	}
}
