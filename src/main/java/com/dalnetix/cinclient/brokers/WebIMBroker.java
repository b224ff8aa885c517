/*
 * Builds the web-login accreditation request and passes its outcome to a listener.
 * requestWebImAccredit puts the caller's uri and device id into headers 1 and 3, and puts a
 * message decoded from the accreditation code into the body. The two response overrides act only
 * when the transaction's event is EVENT_WebIM_ACCREDIT and the request method is 91. They report
 * success or the error text to the listener held in _listener, which must implement
 * WebIMBrokerListener.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinBase64;

public class WebIMBroker extends BaseBroker{

	public static final byte EVENT_WebIM_ACCREDIT = 1;
	
	/**
	 * Only the last "/"-separated segment is Base64-decoded and parsed, so "a/b/XYZ" decodes
	 * "XYZ", and a code with no "/" is decoded whole. Any exception from splitting, decoding or
	 * parsing is swallowed and null is returned.
	 */
	public static CinMessage getMsgFromCode(String code){
		CinMessage msg = null;
		try {
			String[] result = code.split("/");
			msg = CinMessageReader.parse(CinBase64.decode(result[result.length - 1]));
		} catch (Exception e) {
		}
		return msg;
	}
	
	public static CinRequest requestWebImAccredit(long uri,long deviceId, String accreditCode){
		CinRequest req = getRequest((byte) 91, EVENT_WebIM_ACCREDIT);
		addHeader(req, (byte) 1, uri);
		addHeader(req, (byte) 3, deviceId);
		req.addBody(getMsgFromCode(accreditCode).toBytes());
		return req;
	}

	@Override
	public void onRespNotOk(byte event, CinTransaction tran) {
		switch (getEvent(tran)) {
		case EVENT_WebIM_ACCREDIT:{
			if(tran.request().getMethod() == 91 && getEvent(tran) == EVENT_WebIM_ACCREDIT)
				((WebIMBrokerListener)_listener).onWebIMAccreditFailed(getErrMsg(tran));
			break;
		}
		default:
			break;
		}
		
	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse resp) {
		switch (getEvent(tran)) {
		case EVENT_WebIM_ACCREDIT:{
			if(tran.request().getMethod() == 91 && getEvent(tran) == EVENT_WebIM_ACCREDIT)
				((WebIMBrokerListener)_listener).onWebIMAccreditOk();
			break;
		}
		default:
			break;
		}
	}
	
	public interface WebIMBrokerListener extends BaseBrokerListener{
		
		public void onWebIMAccreditOk();
		
		public void onWebIMAccreditFailed(String error);

	}
}
