/*
 * Builds requests for the list, info, order, ordered-list and order-check events, all with method
 * byte 27, and reports the outcome of each through EmoticonShopListener. Both callbacks take the
 * first byte of the request's event value and switch on it, so each event code maps to one success
 * method and one failure method. Ids that a callback needs, such as the top id or the emoticon id,
 * are read back from the request headers rather than from the response.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;

public class EmoticonShopBroker extends BaseBroker{
	
	private static final byte Event_GetList = 0x01;
	private static final byte Event_GetEmoticonInfo = 0x02;
	private static final byte Event_Order = 0x03;
	private static final byte Event_GetOrderedList = 0x04;
	private static final byte EVENT_CheckOrderEmoticon = 0x05;
	
	public static final byte EMOTICON_LIST_PAGE_SIZE = 15;
	
	
	public interface EmoticonShopListener extends BaseBrokerListener {
		void onGetListOk(long topId, ArrayList<CinBody> bodies);
		void onGetInfoOk(ArrayList<CinBody> bodies);
		void onOrderOk(long emotionId);
		void onGetOrderdListOk(ArrayList<CinBody> bodies);
		public void onCheckOrderEmoticonOk(long emotionId);
		public void onCheckOrderEmoticonFailed(long emotionId, String errMsg);
		void onGetListFailed(String errMsg);
		void onGetInfoFailed(String errMsg);
		void onOrderFailed(long emotionId, String errMsg);
		void onGetOrderedListFailed(String errMsg);

	}
	
	/**
	 * topId goes in header 21 and is returned unchanged with the response bodies in onGetListOk.
	 */
	public static CinRequest getList(long topId){
		CinRequest req = getRequest((byte) 27, Event_GetList);
		req.addHeader(new CinHeader((byte) 21,topId));
		return req;
	}
	/**
	 * Adds one header 18 per id, in list order. An empty list sends the event with no ids, and a
	 * null list throws NullPointerException.
	 */
	public static CinRequest getEmoticonInfo(ArrayList<Long>  emoticonId ){
		CinRequest req = getRequest((byte) 27, Event_GetEmoticonInfo);
		for( Long x: emoticonId){
			req.addHeader(new CinHeader((byte) 18, x.longValue()));
		}
		return req;
	}
	
	public static CinRequest order(long emoticonId){
		CinRequest req = getRequest((byte) 27, Event_Order);
		req.addHeader(new CinHeader((byte) 18, emoticonId));
		return req;
	}
	
	/**
	 * Uses the same header 18 layout as order and differs only in the event code, so both
	 * callbacks read the id back the same way.
	 */
	public static CinRequest checkOrderEmoticon(long emoticonId){
		CinRequest req = getRequest((byte) 27, EVENT_CheckOrderEmoticon);
		req.addHeader(new CinHeader((byte) 18, emoticonId));
		return req;
	}
	public static CinRequest getOrderedList(){
		CinRequest req = getRequest((byte) 27, Event_GetOrderedList);
		return req;
	}

	
	public void onRespNotOk(byte method, final CinTransaction trans) {
		String errMsg = getErrMsg(trans);
		byte event = trans.request().Event.getValue()[0];
		// Event codes not listed here fall out of the switch without any callback.
		switch(event){
		case Event_GetList:
			((EmoticonShopListener) _listener).onGetListFailed(errMsg);
			break;
		case Event_GetEmoticonInfo:
			((EmoticonShopListener) _listener).onGetInfoFailed(errMsg);
			break;
		case Event_Order:
			((EmoticonShopListener) _listener).onOrderFailed(trans.request().getHeader((byte) 18).getInt64(), errMsg);
			break;
		case Event_GetOrderedList:
			((EmoticonShopListener) _listener).onGetOrderedListFailed(errMsg);
			break;
		case EVENT_CheckOrderEmoticon:
			((EmoticonShopListener) _listener).onCheckOrderEmoticonFailed(trans.request().getHeader((byte) 18).getInt64() ,errMsg);
			break;
		}


	}

	public void onResponseOk(final CinTransaction trans,
			CinResponse response) {
		byte event = trans.request().Event.getValue()[0];
		long emoticonId;
		switch(event){
		case Event_GetList:
			((EmoticonShopListener) _listener).onGetListOk(trans.request().getHeader((byte) 21).getInt64(), trans.response().getBodys());
			break;
		case Event_GetEmoticonInfo:
			((EmoticonShopListener) _listener).onGetInfoOk(trans.response().getBodys());
			break;
		case Event_Order:
			emoticonId = trans.request().getHeader((byte) 18).getInt64();
			((EmoticonShopListener) _listener).onOrderOk(emoticonId);
			break;
		case Event_GetOrderedList:
			((EmoticonShopListener) _listener).onGetOrderdListOk(trans.response().getBodys());
			break;
		case EVENT_CheckOrderEmoticon:
			emoticonId = trans.request().getHeader((byte) 18).getInt64();
			((EmoticonShopListener) _listener).onCheckOrderEmoticonOk(emoticonId);
			break;
		}
	}

}
