/*
 * Builds the requests for the kick-other-devices, QR code check, allow-logon and client device
 * info events, and turns their outcomes into DeviceAdminListener calls. The factories use three
 * method bytes (7, 1 and 15), so both callbacks first test the request's method and then its event
 * before choosing a listener method. parseDeviceList is a separate helper that turns a serialised
 * message into DeviceInfo objects.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cinclient.entity.DeviceInfo;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdminBroker extends BaseBroker {
	
	public static final byte EVENT_KICK_OTHER_DEVICES = 0x08;
	public static final byte EVENT_SERVICE_QRCODE_CHECK = 0x0C;
	public static final byte EVENT_SERVICE_QRCODE_ALLOW_LOGON = 0x0D;
	
	public static final byte EVENT_CLIENT_DEVICE_INFO = 0x02;
	
	/**
	 * The device tags go in header 20, which onResponseOk reads back from the request to report
	 * which tags the kick applied to.
	 */
	public static CinRequest kickOtherDevice(String deviceTags) {
		CinRequest req = getRequest((byte) 7, EVENT_KICK_OTHER_DEVICES);
		addHeader(req, (byte) 20, deviceTags);
		return req;
	}

	/**
	 * The QR code string is converted to bytes for header 9. The device name and token go in
	 * headers 18 and 22 and are passed back to onQRRegCheckOk on success.
	 */
	public static CinRequest checkCredentialFromQRCode(String qrCode, String deviceName, String deviceToken) {
		CinRequest req = getRequest((byte) 1, EVENT_SERVICE_QRCODE_CHECK);
		addHeader(req, (byte) 18, deviceName);
		addHeader(req, (byte) 22, deviceToken);
		addHeader(req, (byte) 9, CinHelper.toByteArray(qrCode));
		return req;
	}

	public static CinRequest allowLogon(String sessionId,String status) {
		CinRequest req = getRequest((byte) 1, EVENT_SERVICE_QRCODE_ALLOW_LOGON);
		addHeader(req, (byte) 18, sessionId);
		addHeader(req, (byte) 22, status);
		return req;
	}
	/**
	 * Unlike the other factories, this one takes a long session id and puts it in header 2.
	 */
	public static CinRequest takeClientInfo(long sessionId){
		CinRequest req = getRequest((byte) 15, EVENT_CLIENT_DEVICE_INFO);
		addHeader(req, (byte) 2, sessionId);
		return req;
	}
	/**
	 * Each body of the parsed message becomes one DeviceInfo, in body order, so a message with no
	 * bodies gives an empty list.
	 */
	public static List<DeviceInfo> parseDeviceList(byte[] deviceByte)
	{
		CinMessage d=CinMessageReader.parse(deviceByte);
		List<DeviceInfo> dl=new ArrayList<DeviceInfo>();
		for(CinBody f:d.getBodys())
		{
			DeviceInfo dx=new DeviceInfo();
			dx.parseFromBody(f);
			dl.add(dx);
		}
		return dl;
	}

	
	public void onRespNotOk(byte method, final CinTransaction trans) {
		if (trans.request().isMethod((byte) 7)) {
			if (trans.request().isEvent(EVENT_KICK_OTHER_DEVICES)) {
				((DeviceAdminListener) _listener).onKickOtherDeviceFailed(
						getErrMsg(trans), trans);
			}
		}else if(trans.request().isMethod((byte) 15))
		{
			if(trans.request().isEvent(EVENT_CLIENT_DEVICE_INFO)){
				((DeviceAdminListener) _listener).onTakeClientInfoFailed();
			}
			
		} else if (trans.request().isMethod((byte) 1)) {
			int event = getEvent(trans);

			// With method 1, only the two QR events reach a listener; any other event is ignored.
			switch (event) {
			case EVENT_SERVICE_QRCODE_CHECK:
				// Response code -127 is reported as already scanned; any other code, or no
				// response, is reported as a plain check failure.
				if (trans.response() != null && trans.response().isResponseCode((byte) -127)) {
					((DeviceAdminListener) _listener).onQRRegCheckAleadyScanned();
				} else {
					((DeviceAdminListener) _listener).onQRRegCheckFailed();
				}
				break;
			case EVENT_SERVICE_QRCODE_ALLOW_LOGON:
				((DeviceAdminListener) _listener).onQRRegAllowFailed();
				break;
			}
		}
	}

	public void onResponseOk(final CinTransaction trans,
			CinResponse response) {
		if (trans.request().isMethod((byte) 7)) {
			if (trans.request().isEvent(EVENT_KICK_OTHER_DEVICES)) {
				String deviceTag = getString(trans.request(), (byte) 20);
				((DeviceAdminListener) _listener).onKickOtherDeviceOk(deviceTag);
			}
		}
		else if(trans.request().isMethod((byte) 15)){
			// The listener gets the whole serialised response, not just its bodies.
			if(trans.request().isEvent(EVENT_CLIENT_DEVICE_INFO))
			{
				((DeviceAdminListener) _listener).onTakeClientInfoOk(response.toBytes());
			}
		
		} else if (trans.request().isMethod((byte) 1)) {
			int event = getEvent(trans);

			switch (event) {
			case EVENT_SERVICE_QRCODE_CHECK:
				// Both values are read from the request, not the response, so the callback gets
				// back the device name and token that this client sent.
				String deviceName = trans.request().getHeader((byte) 18).getString();
				String method = trans.request().getHeader((byte) 22).getString();
				((DeviceAdminListener) _listener).onQRRegCheckOk(deviceName, method);
				break;
			case EVENT_SERVICE_QRCODE_ALLOW_LOGON:
				((DeviceAdminListener) _listener).onQRRegAllowOk();
				break;
			}
		}
	}

	public interface DeviceAdminListener extends BaseBrokerListener {
		void onKickOtherDeviceFailed(String errMsg, CinTransaction trans);
		void onKickOtherDeviceOk(String deviceTag);
		void onQRRegAllowFailed();
		void onQRRegAllowOk();
		void onQRRegCheckOk(String deviceName, String tokenId);
		void onQRRegCheckFailed();
		void onQRRegCheckAleadyScanned();
		void onTakeClientInfoFailed();
		void onTakeClientInfoOk(byte[] deviceData);

	}

}
