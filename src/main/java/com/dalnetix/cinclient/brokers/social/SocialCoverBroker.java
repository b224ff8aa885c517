/*
 * Builds module 98 requests that set the user's cover or fetch the cover for a topic, and reports
 * the outcome to a SocialCoverListener. setCover packs the URL and type into a serialized nested
 * message body rather than request headers. On success, that body is parsed back out of the
 * request, so onSetCoverOk reports the values that were sent, not values from the response. A
 * getCover reply is parsed for headers 1 and 2, each of which may be absent.
 */
package com.dalnetix.cinclient.brokers.social;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

public class SocialCoverBroker extends BaseBroker {
	//module code:98

	//---------------------------Function Define(add header)---------------------------//
	public static final byte EVENT_SET_COVER = 0x09;			/* SetCover                       |设置封面*/
	public static final byte EVENT_GET_COVER = 0x0A;			/* GetCover                       |获取封面*/
	

	/**
	 * Inside the body message, header 1 is the URL string and header 2 the type; onResponseOk
	 * reads them back by the same numbers.
	 */
	public static CinRequest setCover(String cvurl,int cvtype){
		CinRequest request=getRequest((byte) 98,EVENT_SET_COVER);
		// cover url and type travel in a message body
		CinMessage bdmsg=new CinMessage((byte) 98);
		bdmsg.addHeader(new CinHeader((byte) 1,cvurl));
		bdmsg.addHeader(new CinHeader((byte) 2,cvtype));
		request.addBody(bdmsg.toBytes());
		return request;
	}

	/**
	 * Header 2 carries the topic id, which both handlers read back for the listener.
	 */
	public static CinRequest getCover(long tpid){
		CinRequest request=getRequest((byte) 98,EVENT_GET_COVER);
		addHeader(request,(byte) 2,tpid);
		return request;
	}

	//--------------------------Function Implement-------------------------------------//
	@Override
	public void onRespNotOk(byte errorcode, CinTransaction transaction) {
		long tpid=0;
		// An event other than these two gets no callback.
		switch(getEvent(transaction))
		{
            case EVENT_SET_COVER:
                ((SocialCoverListener)_listener).onSetCoverFailed(transaction);
                break;
            case EVENT_GET_COVER:
                tpid=getLong(transaction.request(),(byte) 2);
                ((SocialCoverListener)_listener).onGetCoverFailed(tpid,transaction);
                break;
		}
	}

	@Override
	public void onResponseOk(CinTransaction transaction, CinResponse response) {
		long tpid=0;
		int type=0;
		String url=null;
		switch(getEvent(transaction))
		{
            case EVENT_SET_COVER:
                // The request body is re-parsed here, so setCover's body layout and these reads
                // must change together.
                CinMessage cmsg = CinHelper.parseMsgFromBody(transaction.request().getBody());
                url= getString(cmsg, (byte) 1);
                type= (int) getLong(cmsg, (byte) 2);
                ((SocialCoverListener)_listener).onSetCoverOk(url, type);
                break;

            case EVENT_GET_COVER:
                tpid = getLong(transaction.request(), (byte) 2);
                // url stays null and type 0 when the reply lacks headers 1 or 2. For example, a
                // reply body with only header 1 = "a" calls onGetCoverOk(tpid, "a", 0).
                type = 0;
                CinMessage temp = CinHelper.parseMsgFromBody(response.getBody());
                if (temp.getHeader((byte) 1) != null)
                    url = temp.getHeader((byte) 1).getString();
                if (temp.getHeader((byte) 2) != null)
                    type = (int)temp.getHeader((byte) 2).getInt64();
                ((SocialCoverListener)_listener).onGetCoverOk(tpid, url, type);
                break;
		}
	}

	//----------------------------Response Callback Interface--------------------------//
	public interface SocialCoverListener extends BaseBrokerListener {
		/**
		 * covertype is narrowed to int from a 64-bit header value in both success paths.
		 */
		void onSetCoverOk(String coverurl,int covertype);
		void onGetCoverOk(long tpid,String coverurl,int covertype);

		void onSetCoverFailed(CinTransaction transaction);
		void onGetCoverFailed(long tpid,CinTransaction transaction);
	}
}
