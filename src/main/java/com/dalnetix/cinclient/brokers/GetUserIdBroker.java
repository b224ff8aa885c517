/*
 * Builds user-id lookup requests that send phone number and device id pairs, and returns the raw
 * response bodies to the listener. Both getUserId overloads use request type 1 with event 7; the
 * static helpers read the phone, user id and active status from a body once it is parsed into a
 * CinMessage. Every non-OK outcome calls onGetUserIdFailed, and every success calls onGetUserIdOk
 * with all bodies unparsed.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;

import java.util.ArrayList;

public class GetUserIdBroker extends BaseBroker
{
	public interface GetUserIdListener extends BaseBrokerListener 
	{
		void onGetUserIdOk(CinTransaction trans, ArrayList<CinBody> bodys);
		void onGetUserIdFailed(CinTransaction trans);

	}
	private static final byte GET_USER_ID_BODY_ID = 2;
	private static final byte GET_USER_ID_BODY_PHONE = 1;
	private static final byte GET_USER_ID_BODY_NAME = 2;
	/**
	 * The active status is optional in a reply body; see getActiveStatusFromBody for its default.
	 */
	private static final byte GET_ACTIVE_STATUS_BODY_ID = 3;
	public static final byte EVENT_GET_USERID = (byte) 0x07;
	public static CinBody getBody(String mobile, String deviceId)
	{
		CinMessage mg = new CinMessage((byte) 1);
		BaseBroker.addHeader(mg, GET_USER_ID_BODY_PHONE, mobile);
		BaseBroker.addHeader(mg, GET_USER_ID_BODY_NAME, deviceId);
		return new CinBody(mg.toBytes());
	}
	
	public static String getMobileFromBody(CinMessage msg)
	{
		// Throws NullPointerException if the body has no phone header.
		return msg.getHeader(GET_USER_ID_BODY_PHONE).getString();
	}
	
	public static long getUserIdFromBody(CinMessage msg)
	{
		return msg.getHeader(GET_USER_ID_BODY_ID).getInt64();
	}
	
	public static int getActiveStatusFromBody(CinMessage msg)
	{
		// A body without header 3 counts as status 1; otherwise the 64-bit value is narrowed to
		// int.
		if(!msg.containsHeader(GET_ACTIVE_STATUS_BODY_ID))
		{
			return 1;
		}
		return (int)msg.getHeader(GET_ACTIVE_STATUS_BODY_ID).getInt64();
	}

	public static CinRequest getUserId(ArrayList<CinBody> bodys, String mobile)
	{
		CinRequest req = BaseBroker.getRequest((byte) 1, EVENT_GET_USERID);
		// The caller's prebuilt bodies, such as ones from getBody, are attached as they are.
		req.addBodys(bodys);
		return req;
	}
	
	public static CinRequest getUserId(String mobile, String IdString, String mobile2)
	{
		CinRequest req = BaseBroker.getRequest((byte) 1, EVENT_GET_USERID);
		// This overload also sets header 10 to 1 and builds its single body in the same layout as
		// getBody.
		req.addHeader(new CinHeader((byte) 10, 1L));
		CinMessage mg = new CinMessage((byte) 1);
		BaseBroker.addHeader(mg, GET_USER_ID_BODY_PHONE, mobile);
		BaseBroker.addHeader(mg, GET_USER_ID_BODY_NAME, IdString);
		req.addBody(mg.toBytes());
		return req;
	}
	/**
	 * The status byte is not passed on; the listener gets only the transaction.
	 */
	@Override
	public void onRespNotOk(byte status, CinTransaction trans) 
	{
		((GetUserIdListener)_listener).onGetUserIdFailed(trans);
	}
	
	@Override
	public void onResponseOk(CinTransaction trans, CinResponse res) 
	{
		((GetUserIdListener)_listener).onGetUserIdOk(trans, res.getBodys());
	}
}
