/*
 * Sends class-7 keep-alive requests and reports each outcome to a KeepAliveListener. A success
 * passes on the interval the server returns in header 12, and any failure calls onKeepAliveFailed.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

public class KeepAliveBroker extends BaseBroker {
	public interface KeepAliveListener extends BaseBrokerListener{
		public void onKeepAliveFailed();
		public void onKeepAliveOk(int uiKeepAlive);
	}
	
	private final byte EVENT_KEEP_ALIVE = 0x04;
	
	public void keepAlive(int mNewDelay){
		CinRequest req = getRequest((byte) 7, EVENT_KEEP_ALIVE);
		// A delay of zero adds no header 19, so no new interval is proposed.
		if(mNewDelay!=0)req.addHeader(new CinHeader((byte) 19,mNewDelay));
		sendRequest(req);
	}

	@Override
	public void onRespNotOk(byte class_, CinTransaction tran) {
		((KeepAliveListener)_listener).onKeepAliveFailed();
	}

	@Override
	public void onResponseOk(CinTransaction cinTransactionObject,
			CinResponse cor) {
		CinHeader h = cor.getHeader((byte) 12);
		// The returned interval is read as 64 bits and narrowed to int for the listener.
		long value = h.getInt64();
		((KeepAliveListener)_listener).onKeepAliveOk((int) value);
	}
}
