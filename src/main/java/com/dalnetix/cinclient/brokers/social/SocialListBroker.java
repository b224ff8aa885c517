/*
 * Builds module 98 requests for topic lists and for one topic's info, and hands the raw reply
 * bodies to a SocialListListener. getOldList extends getNewerList, so both send event 0x07 and
 * differ on the wire only by header 18. The handlers echo the request's headers 22 and 18 to the
 * listener, so callers can match a reply to the request that caused it. The static getters read
 * the topic id, version and time from a topic message's headers 22, 21 and 6.
 */
package com.dalnetix.cinclient.brokers.social;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;

public class SocialListBroker extends BaseBroker {
	//module code:98

	//-------------------------Function Define---------------------------------------//
	public static final byte EVENT_GET_LIST = 0x07;				/* GetList                        |取主题列表*/
	public static final byte EVENT_GET_INFO = 0x08;				/* GetInfo                        |取主题信息*/

	/*
	最新的主题id  long 可选（大于0时才发送）
	请求数量		int
	*/
	public static CinRequest getNewerList(long last_tpid, int number) {
		// For example, getNewerList(0, 20) carries only header 19 = 20, while getNewerList(15, 20)
		// also carries header 22 = 15.
		CinRequest request=getRequest((byte) 98,EVENT_GET_LIST);
		if (last_tpid>0)
		{
			addHeader(request, (byte) 22, last_tpid);
		}
		addHeader(request, (byte) 19, number);
		return request;
	}

	// same as getNewerList, plus the creating user's id
	public static CinRequest getOldList(long last_tpid, int number, long createuser){
		// Because the event byte is shared, the handlers report both list kinds through the same
		// onGetListOk and onGetListFailed callbacks.
		CinRequest request = getNewerList(last_tpid, number);
		addHeader(request,(byte) 18,createuser);
		return request;
	}

	/**
	 * All three headers are always sent, including a version of 0 or a uid of 0.
	 */
	public static CinRequest getInfo(long tpid,long uid,long version) {
		CinRequest request=getRequest((byte) 98,EVENT_GET_INFO);
		addHeader(request,(byte) 18,uid);
		addHeader(request,(byte) 21,version);
		addHeader(request,(byte) 22,tpid);
		return request;
	}

	/**
	 * The message must carry header 22, since getHeader's result is dereferenced directly; the
	 * same applies to headers 21 and 6 below.
	 */
	public static long getTopicId(CinMessage msg) {
		return msg.getHeader((byte) 22).getInt64();
	}

	public static long getTopicVersion(CinMessage msg) {
		return msg.getHeader((byte) 21).getInt64();
	}

	public static long getTopicDateTime(CinMessage msg) {
		return msg.getHeader((byte) 6).getInt64();
	}

	//-------------------------Function Implement------------------------------------//
	@Override
	public void onRespNotOk(byte errorcode, CinTransaction transaction) {
		// Both failure cases report the topic id and user id taken from the request's headers 22
		// and 18, the same values the success path reports.
		long uid=0;
		long tpid = 0;
		switch (getEvent(transaction))
		{
            case EVENT_GET_LIST:
                tpid=getLong(transaction.request(),(byte) 22);
                uid=getLong(transaction.request(), (byte) 18);
                ((SocialListListener)_listener).onGetListFailed(tpid,uid,transaction);
                break;
            case EVENT_GET_INFO:
                tpid=getLong(transaction.request(),(byte) 22);
                uid=getLong(transaction.request(), (byte) 18);
                ((SocialListListener)_listener).onGetInfoFailed(tpid,uid,transaction);
                break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse response) {
		long tpid = 0;
		long uid = 0;
		switch (getEvent(transaction))
		{
            case EVENT_GET_LIST:
                tpid=getLong(transaction.request(),(byte) 22);
                uid=getLong(transaction.request(),(byte) 18);
                ((SocialListListener)_listener).onGetListOk(tpid,uid,response.getBodys());
                break;
            case EVENT_GET_INFO:
                tpid=getLong(transaction.request(),(byte) 22);
                uid=getLong(transaction.request(),(byte) 18);
                ((SocialListListener)_listener).onGetInfoOk(tpid,uid,response.getBodys());
                break;
		}
	}

	//--------------------------Response Callback Interface-----------------------//
	public interface SocialListListener extends BaseBrokerListener {
		/**
		 * tpid and uid here are the request's header 22 and 18 values, not data from the reply.
		 */
		void onGetListOk(long tpid,long uid,ArrayList<CinBody> msg);
		void onGetInfoOk(long tpid,long uid,ArrayList<CinBody> msg);
		void onGetLastTopicListOk(int count,long tpid,long time);

		void onGetInfoFailed(long tpid,long uid,CinTransaction transaction);
		void onGetListFailed(long tpid,long uid,CinTransaction transaction);
		void onGetLastTopicListFailed(CinTransaction transaction);
	}
}
