/*
 * Turns replies to enterprise requests (email binding, departments, profiles, address-book
 * download) into typed listener callbacks. Outgoing requests pass through sendRequest, which fills
 * header 1 from the listener's get_from_id before BaseBroker sends them. When a transaction ends,
 * onResponseOk or onRespNotOk reads its event with getEvent and calls one handler per event. Each
 * handler pulls values from the response, and sometimes from the original request, using
 * null-tolerant header helpers, then calls the matching EnterprizeBrokerListener method. Every
 * handler casts _listener to that interface, and events with no case in a switch are ignored.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;

public class EnterprizeBroker extends BaseBroker
{
	/**
	 * Result callbacks for this broker; get_from_id is called by sendRequest to supply the sender
	 * id rather than to deliver a result.
	 */
	public interface EnterprizeBrokerListener extends BaseBrokerListener
	{
		void onQueryEmailOk(CinTransaction trans, String mail, String accountId,  long accType);
		void onQueryEmailFailed(CinTransaction trans, String mail, int errCode, String serverText);
		void onBindEmailOK(CinTransaction trans);
		void onBindEmailFailed(CinTransaction trans, int code, String mail);
		void onDelEmailFailed(int code, String errText);
		void onQueryDelEMailOK(boolean show, boolean del, String emil);
		void onQueryDelEMailFailed(int code);
		void onDelEmailOK();
		
		void onAddDeptOK(long deptId);
		void onAddDeptFailed(int errCode, String errText);
		
		void onDownloadProfileOK(long profileVersion, long lastUpdateTime, String name, String nickName, String email, String orgName, String title, String location, byte type);
		void onDownloadProfileFailed(long version, int errCode, String errText);
		
		void onJoinDeptOK();
		void onJoinDeptFailed(int errCode, String errText);
		
		void onQueryInDetp(boolean in);

		void onDownloadEnterprizeOk(long version, boolean upToDate, ArrayList<CinBody> bodys);
		void onDownloadEnterprizeFailed(int originalStatus);

		long get_from_id();
	}

	// Adds the sender id when the request does not carry one yet.
	@Override
	public void sendRequest(CinRequest request)
	{
		// The cast needs _listener to implement EnterprizeBrokerListener, or a ClassCastException
		// is thrown before anything is sent.
		if(request.getHeader((byte) 1) == null)
		{
			request.addHeader(new CinHeader((byte) 1, ((EnterprizeBrokerListener)_listener).get_from_id()));
		}
		super.sendRequest(request);
	}

	/**
	 * These codes are compared with getEvent(trans) in the two dispatch switches; as case labels,
	 * any two used in the same switch must differ or the class will not compile.
	 */
	public static final byte EVENT_ENTERPRIZE_BIND_EMAIL = 3;
	public static final byte EVENT_ENTERPRIZE_QUERY_EMAIL_BINDING = 1;
	
	public static final byte ENTERPRIZE_TEST = 114;
	public static final byte EVENT_ENTERPRIZE_QUERY_FOR_DELETE = 4;
	public static final byte EVENT_ENTERPRIZE_DELETE = 5;
	
	public static final byte EVENT_NOTIFY_JOIN_INVITE = 17;
	
	public static final byte EVENT_ENTERPRIZE_ADD_DEPT = 0x07;
	public static final byte EVENT_ENTERPRIZE_DOWNLOAD_INNER = 0x71;
	public static final byte EVENT_ENTERPRIZE_JOIN_DEPT = 6;
	public static final byte ENTERPRIZE_RESTORE = 0x73;
	public static final byte EVENT_ENTERPRIZE_DOWNLOAD_BYVERSION = 0x50;
	
	public static final byte EVENT_ENTERPRIZE_DOWNLOAD_PROFILE = 0x51;
	public static final byte ENTERPRIZE_FETCH_PROFILE = 0x74;
	public static final byte EVENT_ENTERPRIZE_QUERY_IN_DEPT = 0x52;
	

	public static final byte ENTERPRIZE_DB_OPER_ADD = 1;
	public static final byte ENTERPRIZE_DB_OPER_MODIFY = 2;
	public static final byte ENTERPRIZE_DB_OPER_DELETE = 3;

	@Override
	public void onRespNotOk(byte status, CinTransaction trans) 
	{
		// The status parameter is not read; failure handlers re-read header 19 from
		// trans.response(), and if that is null the helpers give -1 or null instead of throwing.
		int event = getEvent(trans);
		switch(event)
		{
		case EVENT_ENTERPRIZE_BIND_EMAIL:
			onBindEmailFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_QUERY_EMAIL_BINDING:
			onQueryEmailBindingFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_QUERY_FOR_DELETE:
			onQueryDelEMailFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_DELETE:
			onDelEmailFailed(trans, trans.response());
			break;
			
		case EVENT_ENTERPRIZE_ADD_DEPT:
			onAddDeptFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_JOIN_DEPT:
			onJoinDeptFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_DOWNLOAD_PROFILE:
			onDownloadProfileFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_QUERY_IN_DEPT:
			onQueryInDeptFailed(trans, trans.response());
			break;
		case EVENT_ENTERPRIZE_DOWNLOAD_BYVERSION:
			onEnterprizeAddrbookDownloadFailed(trans, trans.response());
			break;
		}
	}

	void onQueryEmailBindingOK(CinTransaction trans, CinResponse res)
	{
		// Header 18 holds the account id; header 22 is the account type, reported as -1 when
		// absent.
		String accountId = getHeader(res, (byte) 18);
		long accountType = getHeaderLong(res, (byte) 22, -1);
		
		// The mail address is taken from header 25 of the original request, not from the reply.
		String mail = getHeader(trans.request(), (byte) 25);
		
		((EnterprizeBrokerListener)_listener).onQueryEmailOk(trans, mail, accountId, accountType);
	}
	
	void onBindEmailOK(CinTransaction trans, CinResponse res)
	{
		((EnterprizeBrokerListener)_listener).onBindEmailOK(trans);
	}
	
	void onBindEmailFailed(CinTransaction trans, CinResponse res)
	{
		// The byte is widened to int for the listener's code, so a stored 0x81 arrives as -127; a
		// missing header arrives as -1.
		byte status = getHeaderByte(res, (byte) 19);

		String mail = getHeader(res, (byte) 23);
		
		((EnterprizeBrokerListener)_listener).onBindEmailFailed(trans, status, mail);
	}
	
	void onQueryEmailBindingFailed(CinTransaction trans, CinResponse res)
	{
		String mail = getHeader(res, (byte) 23);

		// The listener gets the requested address (request header 25) as mail, the status as
		// errCode, and response header 23 as serverText.
		String mail2 = getHeader(trans.request(), (byte) 25);
		byte status = getHeaderByte(res, (byte) 19);
		
		((EnterprizeBrokerListener)_listener).onQueryEmailFailed(trans, mail2, status, mail);
	}
	
	void onQueryDelEMailOK(CinTransaction trans, CinResponse res)
	{
		// Both flags count as true only when exactly 1, so a missing header (-1) gives false; here
		// header 22 is a flag, while other events use id 22 for an account type or department id.
		byte result = getHeaderByte(res, (byte) 10);
		byte del = getHeaderByte(res, (byte) 22);
		String mail = getHeader(res, (byte) 23);
		
		((EnterprizeBrokerListener)_listener).onQueryDelEMailOK(result == 1, del == 1, mail);
	}
	
	void onQueryDelEMailFailed(CinTransaction trans, CinResponse res)
	{
		byte status = getHeaderByte(res, (byte) 19);
		((EnterprizeBrokerListener)_listener).onQueryDelEMailFailed(status);
	}
	
	void onDelEmailOK(CinTransaction trans, CinResponse res)
	{
		((EnterprizeBrokerListener)_listener).onDelEmailOK();
	}
	
	void onDelEmailFailed(CinTransaction trans, CinResponse res)
	{
		byte status = getHeaderByte(res, (byte) 19);
		String mail = getHeader(res, (byte) 23);
		((EnterprizeBrokerListener)_listener).onDelEmailFailed(status, mail);
	}
	
	void onJoinDeptOK(CinTransaction trans, CinResponse res)
	{
		((EnterprizeBrokerListener)_listener).onJoinDeptOK();
	}
	
	void onJoinDeptFailed(CinTransaction trans, CinResponse res)
	{
		// The join and add-department failures always pass an empty errText; only the status byte
		// carries detail.
		byte status = getHeaderByte(res, (byte) 19);
		((EnterprizeBrokerListener)_listener).onJoinDeptFailed(status, "");
	}
	
	void onAddDeptOK(CinTransaction trans, CinResponse res)
	{
		// A reply without header 22 reports department id 0.
		long deptId = getHeaderLong(res, (byte) 22, 0);
		((EnterprizeBrokerListener)_listener).onAddDeptOK(deptId);
	}
	
	void onAddDeptFailed(CinTransaction trans, CinResponse res)
	{
		byte status = getHeaderByte(res, (byte) 19);
		((EnterprizeBrokerListener)_listener).onAddDeptFailed(status, "");
	}
	
	/**
	 * Query success and any not-OK outcome map to true and false, so the listener cannot tell a
	 * negative answer from an error.
	 */
	void onQueryInDeptOK(CinTransaction trans, CinResponse res)
	{
		((EnterprizeBrokerListener)_listener).onQueryInDetp(true);
	}
	
	void onQueryInDeptFailed(CinTransaction trans, CinResponse res)
	{
		((EnterprizeBrokerListener)_listener).onQueryInDetp(false);
	}
	
	void onDownloadProfileOK(CinTransaction trans, CinResponse res)
	{
		// On success, header 19 is passed as the profile's type byte, not as an error status.
		byte status = getHeaderByte(res, (byte) 19);
		long profileVersion = getHeaderLong(res, (byte) 21, 0);
		CinBody body = res.getBody();

		String name = null;
		String nickname = null;
		String email = null;
		String orgName = null;
		String title = null;
		String location = null;
		// Header 2 defaults to 0; in the listener call this value fills the first parameter
		// (profileVersion) and header 21 the second (lastUpdateTime), so both ends must change
		// together.
		long lastUpdateTime = getHeaderLong(res, (byte) 2, 0);
		if(body != null)
		{
			// The body is a serialized CinMessage whose headers 65–70 carry the six strings;
			// without a body all six stay null.
			CinMessage msg = CinHelper.parseMsgFromBody(body);
			name = getHeader(msg, (byte) 65);
			nickname = getHeader(msg, (byte) 66);
			email = getHeader(msg, (byte) 67);
			orgName = getHeader(msg, (byte) 68);
			title = getHeader(msg, (byte) 69);
			location = getHeader(msg, (byte) 70);
		}
		((EnterprizeBrokerListener)_listener).onDownloadProfileOK(lastUpdateTime, profileVersion, name, nickname, email, orgName, title, location, status);
	}
	
	void onDownloadProfileFailed(CinTransaction trans, CinResponse res)
	{
		byte status = getHeaderByte(res, (byte) 19);
		// Header 2 is the employee asked for, as in onDownloadProfileOK's first argument.
		long id = getHeaderLong(res, (byte) 2, 0);
		((EnterprizeBrokerListener)_listener).onDownloadProfileFailed(id, status, "");
	}
	
	void onEnterprizeAddrbookDownloaded(CinTransaction trans, CinResponse res)
	{
		// Header 21 gives the address-book version; upToDate is true only when header 10 equals 1,
		// and all response bodies go to the listener unchanged.
		long version = getLong(res, (byte) 21);
		final boolean upToDate = (getLong(res, (byte) 10) == 1);
		((EnterprizeBrokerListener)_listener).onDownloadEnterprizeOk(version, upToDate, res.getBodys());
	}
	
	void onEnterprizeAddrbookDownloadFailed(CinTransaction trans, CinResponse res)
	{
		byte status = getHeaderByte(res, (byte) 19);
		((EnterprizeBrokerListener)_listener).onDownloadEnterprizeFailed(status);
	}
	
	@Override
	public void onResponseOk(CinTransaction trans, CinResponse res) 
	{
		// Unlike the failure path, the response object is passed straight to each handler.
		int event = getEvent(trans);
		switch(event)
		{
		case EVENT_ENTERPRIZE_BIND_EMAIL:
			onBindEmailOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_QUERY_EMAIL_BINDING:
			onQueryEmailBindingOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_DELETE:
			onDelEmailOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_QUERY_FOR_DELETE:
			onQueryDelEMailOK(trans, res);
			break;
			
		case EVENT_ENTERPRIZE_JOIN_DEPT:
			onJoinDeptOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_ADD_DEPT:
			onAddDeptOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_DOWNLOAD_PROFILE:
			onDownloadProfileOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_QUERY_IN_DEPT:
			onQueryInDeptOK(trans, res);
			break;
		case EVENT_ENTERPRIZE_DOWNLOAD_BYVERSION:
			onEnterprizeAddrbookDownloaded(trans, res);
			break;
		}
	}
	
	/**
	 * A null message and a missing header both yield null, so callers cannot tell the two apart.
	 */
	String getHeader(CinMessage msg, byte id)
	{
		if(msg == null)
		{
			return null;
		}
		CinHeader h = msg.getHeader(id);
		if(h == null)
		{
			return null;
		}
		return h.getString();
	}
	
	/**
	 * Only the first byte of the value is returned; a stored 0xFF reads as -1, the same as a
	 * missing header, and an empty value throws ArrayIndexOutOfBoundsException.
	 */
	byte getHeaderByte(CinMessage msg, byte id)
	{
		if(msg == null)
		{
			return -1;
		}
		CinHeader h = msg.getHeader(id);
		if(h == null)
		{
			return -1;
		}
		return h.getValue()[0];
	}
	
	/**
	 * Returns the full 64-bit value despite its name, with a fixed -1 for a missing message or
	 * header.
	 */
	long getHeaderInt(CinMessage msg, byte id)
	{
		if(msg == null)
		{
			return -1;
		}
		CinHeader h = msg.getHeader(id);
		if(h == null)
		{
			return -1;
		}
		return h.getInt64();
	}
	
	/**
	 * The caller picks the fallback: the account type uses -1 so it stays apart from a real 0,
	 * while department id, version and time use 0.
	 */
	long getHeaderLong(CinMessage msg, byte id, long def)
	{
		if(msg == null)
		{
			return def;
		}
		CinHeader h = msg.getHeader(id);
		if(h == null)
		{
			return def;
		}
		return h.getInt64();
	}
	
	/**
	 * Gives -1 for a null response instead of throwing.
	 */
	int getStatusCode(CinResponse res)
	{
		if(res == null)
		{
			return -1;
		}
		return res.getStatusCode();
	}
}
