/*
 * Runs the client's sign-in handshake over requests of method 7. challenge() sends the user id and
 * language, and the server's reply supplies a key kept in _serverKey. That reply immediately
 * triggers logon(), which sends client, device and position details plus a password digest built
 * from the key. setUser must run before challenge() because every step reads _user. A successful
 * logon response is unpacked into versions, switches and do-not-disturb settings for three event
 * calls; failures map to failure, re-registration or forced-update callbacks, and a successful
 * logoff() calls the core context's logout.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.CinUser;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSApplication;
import com.obvalin.teatalkavsdk.SDKProfile;

import app.common.android.env.device.DeviceInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LogonBroker extends BaseBroker
{
	/**
	 * Supplies every field sent during challenge and logon, so it must be set through setUser
	 * before challenge() is called.
	 */
	private CinUser _user;
	private final static byte HEADER_TYPE_CLOUD_CONTACT_TYPE = 0x05;      // Int64, 云通讯录类型
	private final static byte HEADER_TYPE_CONTACT_VERSION = 0x06;         // Int64, 通信录版本
	private final static byte HEADER_TYPE_REVERSE_CONTACT_VERSION = 0x07; // Int64, 反向通讯录版本
	private final static byte HEADER_TYPE_SWITCH_VALUE = 0x08;            // Int64, 开关逻辑值
	private final static byte HEADER_TYPE_SWITCH_VERSION = 0x09;          // Int64, 开关版本
	private final static byte HEADER_TYPE_DND_START = 0x0A;               // Int64, 免打扰起始时间，缺省为0
	private final static byte HEADER_TYPE_DND_INTERVAL = 0x0B;            // Int64, 免打扰间隔，缺省为0
	private final static byte HEADER_TYPE_BLOCK_LIST_VERSION = 0x0D;      // Int64
	private final static byte HEADER_TYPE_SELECTED_MSG_VERSION = 0x0F;    // Int64，缺省0x00，精选消息版本

	private final static byte HEADER_TYPE_OPPENID = 0x20;    // String

	public LogonBroker()
	{
	}

    public void setUser(CinUser user)
    {
		_user = user;
	}

    /**
     * Filled from header 18 of the challenge response and consumed by calculatePwd, so it only has
     * meaning after a successful challenge.
     */
    private byte[] _serverKey; // challenge完服务端返回的key

    /**
     * Builds a 32-byte credential: the MD5 of the user id bytes, token and server key, followed by
     * the MD5 of the password; returns null if MD5 is unavailable.
     */
    private byte[] calculatePwd()
	{
		Trace.T(_user.getUserId());

		Trace.T("server key: " + _serverKey);
		Trace.T("user token set: " + (_user.getToken() != null));

		MessageDigest messageDigest = null;
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			return null;
		}

		// first pass: (Digest(userId, token, key), Digest(password))
		ByteBuffer firstPass = ByteBuffer.allocate(64);

		// Keeps only the significant bytes of the id: for userId 0x1234, numberOfLeadingZeros is
		// 51 and 51/8 is 6, so the array has 2 bytes; an id of 0 gives an empty array and a
		// negative id gives 8 bytes.
		byte[] uid = new byte[
				8 - Long.numberOfLeadingZeros(_user.getUserId()) / 8];
		// Long.numberOfLeadingZeros()返回数字前缀0的个数

		for(int i = 0; i < uid.length; i ++)
		{
			// Writes the id least significant byte first, so 0x1234 becomes 0x34, 0x12.
			uid[i] = (byte) (_user.getUserId() >>> (i * 8));
		}
		firstPass.put(uid);
		firstPass.put(CinHelper.toByteArray(_user.getToken()));
		// Id, token and key must fit together in the 64-byte buffer; ByteBuffer.put throws
		// BufferOverflowException if they exceed it.
		firstPass.put(_serverKey);

		// The position equals the number of bytes written, so only the filled part of the buffer
		// is hashed and its zero tail is left out.
		int len = firstPass.position();
		byte[] ar = new byte[len];
		((Buffer) firstPass).flip();
		firstPass.get(ar, 0, len);

		byte[] hash = messageDigest.digest(ar);

		// Two 16-byte MD5 digests fill the 32 bytes exactly, so array() returns the whole result
		// without trimming.
		ByteBuffer secondPass = ByteBuffer.allocate(32);
		secondPass.put(hash);
		secondPass.put(messageDigest.digest(
				CinHelper.toByteArray(_user.getPassword())));

		return secondPass.array();
	}

	public static final byte EVENT_CHALLENGE = 1;
    public static final byte EVENT_LOGON = 2;
    public static final byte EVENT_KICK_OTHER_CLIENT = 3;
    public static final byte EVENT_LOGOFF = 5;
    public static final byte EVENT_RECONNECT = 0x7F;
    
    /**
     * Starts the handshake; logon is sent only once this request's success reaches onResponseOk.
     */
    public void challenge()
    {
		Trace.T(hashCode());
        CinRequest cr = getRequest((byte) 7,
				EVENT_CHALLENGE);
        addHeader(cr, (byte) 1, _user.getUserId());
        addHeader(cr, (byte) 26, _user.getLanguage());
        sendRequest(cr);
    }

    public void logoff()
    {
		Trace.T(hashCode());
    	CinRequest cr = getRequest((byte) 7,
				EVENT_LOGOFF);
    	sendRequest(cr);
    }

    /**
     * Only reached from onResponseOk after a successful challenge, because calculatePwd needs the
     * server key from that reply.
     */
    private void logon()
    {
		Trace.T(hashCode());
        CinRequest cr = getRequest((byte) 7,
				EVENT_LOGON);
        addHeader(cr, (byte) 26, _user.getLanguage());
        addHeader(cr, (byte) 23, _user.getDescription());
        addHeader(cr, (byte) 10, _user.getClientType());
        addHeader(cr, (byte) 21, _user.getClientVersion());
        addHeader(cr, (byte) 19, _user.getOem());
        addHeader(cr, (byte) 20, _user.getDeviceId());
        // The push token header is sent only when the SDK profile enables this push channel.
        if(SDKProfile.inst().isHuaweiPushEnable())
        {
            Trace.T("mira token:"+_user.getPushToken());
            addHeader(cr, (byte) 16, _user.getPushToken());
        }
        addHeader(cr, (byte) 8, calculatePwd());

        //需要添加客户端参数信息
        CinMessage clientBy = new CinMessage((byte) 1);
        // Position info is split at its first comma into headers 1 and 2, so "31.2,121.5" gives
        // "31.2" and "121.5"; without a comma both headers are left out.
        if(_user.getPositionInfo() != null && !_user.getPositionInfo().equals("") && _user.getPositionInfo().contains(","))
        {
            CinHeader clientHeader = new CinHeader((byte) 1,_user.getPositionInfo().substring(0,_user.getPositionInfo().indexOf(',')));
            CinHeader clientHeader2 = new CinHeader((byte) 2,_user.getPositionInfo().substring(_user.getPositionInfo().indexOf(',') + 1));
            clientBy.addHeader(clientHeader);
            clientBy.addHeader(clientHeader2);
        }
        clientBy.addHeader(new CinHeader((byte) 3, "Android"));
        String imei = DeviceInfo.getImei();
        clientBy.addHeader(new CinHeader((byte) 4, imei));
        clientBy.addHeader(new CinHeader((byte) 5, DeviceInfo.getOsVersion()));
        String appVersion = DeviceInfo.getAppVersion(RCSApplication.getInstance().getApplicationContext());
        clientBy.addHeader(new CinHeader((byte) 6, appVersion));
        // The client details travel as a nested message serialized into the request body rather
        // than as request headers.
        cr.addBody(clientBy.toBytes());

        sendRequest(cr);
    }
    
    @Override
    public void onResponseOk(CinTransaction transaction, CinResponse response)
    {
		Trace.T(hashCode());

        // The event byte of the original request selects the handler, so one broker serves
        // challenge, logon and logoff replies.
        int event = getEvent(transaction);
        switch(event)
        {
        
        case EVENT_CHALLENGE:
			Trace.T(hashCode() + " " + event);

        	// The key must be stored before logon() runs, as logon immediately hashes it.
        	_serverKey = getValue(response, (byte) 18);
        	logon();
        	break;
        	
        case EVENT_LOGON:
			Trace.T(hashCode() + " " + event);
        	int clientId = (int) getLong(response, (byte) 12);
        	byte[] serviceUrl = getValue(response, (byte) 9);
        	long sessionId = getLong(response, (byte) 11);

        	String openId = null;
        	
        	long contactVersion = 0;
        	long blockListVersion = 0;

        	// These defaults apply when the response omits a header: switchValue is -1, the other
        	// numbers are 0 and openId stays null.
        	long switchValue = -1;
        	long switchVersion = 0;
        	
        	long dndStart = 0;
        	long dndInterval = 0;
			long selectedMsgVersion = 0;
			int CloudContactType = 0;//云通讯录类型
			int reverseContactVersion = 0;//反向通讯录类型
        	
        	CinMessage msg = CinHelper.parseMsgFromBody(response.getBody());
			// Headers of unlisted types are ignored, and a repeated type keeps its last value.
			for (CinHeader h : msg.getHeaders())
			{
				switch (h.getType())
				{
				case HEADER_TYPE_REVERSE_CONTACT_VERSION:
					// reverseContactVersion and CloudContactType are narrowed to int, dropping any
					// upper 32 bits.
					reverseContactVersion = (int) h.getInt64();
					break;
					
				case HEADER_TYPE_CONTACT_VERSION:
					contactVersion = h.getInt64();
					break;

				case HEADER_TYPE_CLOUD_CONTACT_TYPE:
					CloudContactType = (int) h.getInt64();
					break;

				case HEADER_TYPE_BLOCK_LIST_VERSION:
					blockListVersion = h.getInt64();
					break;
					
				case HEADER_TYPE_SELECTED_MSG_VERSION:
					selectedMsgVersion = h.getInt64();
					break;
					
				case HEADER_TYPE_SWITCH_VALUE:
					switchValue = h.getInt64();
					break;
					
				case HEADER_TYPE_SWITCH_VERSION:
					switchVersion = h.getInt64();
					break;
					
				case HEADER_TYPE_DND_START:
					dndStart = h.getInt64();
					break;
					
				case HEADER_TYPE_DND_INTERVAL:
					dndInterval = h.getInt64();
					break;

				case HEADER_TYPE_OPPENID:
					openId = h.getString();
					break;
				}
			}

        	// The three event calls share several values and run in this order; app state
        	// listening starts only after all of them.
        	_client.getEvent().onLogonOK(clientId, serviceUrl, dndStart, dndInterval, switchValue,openId);
        	_client.getEvent().getInfoFromServer(sessionId, CloudContactType, reverseContactVersion, contactVersion, blockListVersion, selectedMsgVersion);
        	_client.getEvent().getSettingFromServer(switchValue, switchVersion, dndStart, dndInterval);

		    CoreContext.getInstance().startListenAppState();
        	break;
        case EVENT_LOGOFF:
        	// Only a successful logoff reaches logout; a failed logoff has no case in onRespNotOk
        	// and is ignored.
        	CoreContext.getInstance().logout();
			Trace.T( hashCode()+" mira logoff");
        	break;
        }       
    }

	// 根据具体事务,创建相应的处理结构
	@Override
	public void onRespNotOk(byte code, CinTransaction transaction)
	{
		Trace.T( hashCode()+" ");

		CinRequest req = transaction.request();
		// Only failures of method 7 requests are handled; any other request routed here is
		// ignored.
		if (req.isMethod((byte) 7))
		{
			int event = getEvent(transaction);
			switch(event)
			{
			case EVENT_CHALLENGE:
				Trace.T( hashCode()+" 1");
				_client.getEvent().onLogonFailed();
				break;

			case EVENT_LOGON:
				Trace.T( hashCode()+" 2");
				// A null response falls through to the final branch and is reported as a plain
				// logon failure.
				if(transaction.response() != null && (transaction.response().isResponseCode((byte) -124)
						|| transaction.response().isResponseCode((byte) -127)))
				{
					Trace.T("zt11onResponseNotOk----logon--2 " + transaction.response().getMethod());
					// Code -127 asks the user to register again with a fixed message, while -124
					// is reported through onLogonFailed.
					if(transaction.response().isResponseCode((byte) -127))
					{
						_client.getEvent().needToRegister("密码错误或账号已过期，请重新登录");
					}
					else
						_client.getEvent().onLogonFailed();
				}
				else if (transaction.response() != null && transaction.response().isResponseCode((byte) -123))
				{
					// The update link is read from the second body of the -123 response and passed
					// with the error text to forceUpdate.
					String needupdateurl = ((CinBody)transaction.response().getBodys().get(1)).getString();
					Trace.T("zt11onResponseNotOk----logon--3");
					_client.getEvent().forceUpdate(getErrMsg(transaction),needupdateurl);
				}
				else
				{
					Trace.T("zt11onResponseNotOk----logon--4");
					_client.getEvent().onLogonFailed();
				}
				break;
			}
		}	
	}  
}
