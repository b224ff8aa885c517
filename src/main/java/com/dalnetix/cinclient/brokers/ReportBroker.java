/*
 * Builds the requests a client sends for feedback, social reports, registration reports and two
 * kinds of buried-point reports, and turns their outcomes into calls on a ReportListener. Each
 * static builder asks BaseBroker.getRequest for a request with the value 25 and one of the event
 * codes below, then adds headers and bodies. The buried-point builders pack each record as its own
 * message created with 25 and serialize it into a body, so callers build the bodies first and pass
 * the list to buriedPointReport or buriedPointReportPublic. When a response arrives, the event
 * stored on the transaction selects which listener method is called.
 */
package com.dalnetix.cinclient.brokers;

import android.text.TextUtils;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.obvalin.teatalk.application.CoreContext;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ReportBroker extends BaseBroker {
	/**
	 * Event codes sent with each request; both response callbacks switch on them to pick the
	 * listener method.
	 */
	private static final int EVENT_FEEDBACK = 1;
	private static final int EVENT_SOCIAL_REPORT = 2;
	private static final int EVENT_BURIED_POINTR_EPORT = 3;
	private static final int EVENT_REG_REPORT = 4;
	private static final int EVENT_REG_REPORT_PUBLIC_FORWARD = 10;

	/**
	 * Each argument goes into its own header, types 1 to 9 and then 16 and 17, inside a message
	 * created with 25, and the whole message is serialized as the body content.
	 */
	public static CinBody getBuriedPointBody(byte type, String packageVersion,
			String deviceModule, long postTime, long dateTime,
			long sessionTime, long pageLoseTime, long skinId,
			long verifyCodeType, String action, String fromPage) {

		CinMessage message = new CinMessage((byte) 25);
		addHeader(message, (byte) 1, type);
		addHeader(message, (byte) 2, packageVersion);
		addHeader(message, (byte) 3, deviceModule);
		addHeader(message, (byte) 4, postTime);
		addHeader(message, (byte) 5, dateTime);
		addHeader(message, (byte) 6, sessionTime);
		addHeader(message, (byte) 7, pageLoseTime);
		addHeader(message, (byte) 8, skinId);
		addHeader(message, (byte) 9, verifyCodeType);
		addHeader(message, (byte) 16, action);
		addHeader(message, (byte) 17, fromPage);
		return new CinBody(message.toBytes());
	}
	
	/**
	 * operationItem carries two or three colon-separated fields that are split according to type;
	 * a string with no colon makes substring throw StringIndexOutOfBoundsException, because
	 * indexOf returns -1.
	 */
	public static CinBody getBuriedPointBodyPublic(int type,
			long syncTimestamp, String operationItem, long loginFlag,
			long postTime) {
		Long group_id = 0L;
		String packageVersion, skinId;
		// operationItem is split at ':' depending on the event type
		if (11 == type) {
			// Type 11 splits at the last colon, so the first part may itself contain colons:
			// "a:b:9" gives packageVersion "a:b" and skinId "9".
			packageVersion = operationItem.substring(0,
					operationItem.lastIndexOf(":"));
			skinId = operationItem.substring(operationItem.lastIndexOf(":") + 1);
		} else if (type < 6) {
			// Types below 6 take the text before the first colon as packageVersion and the text
			// after the last colon as skinId; "1.2:45:7" gives "1.2" and "7".
			packageVersion = operationItem.substring(0,
					operationItem.indexOf(":"));
			skinId = operationItem.substring(operationItem.lastIndexOf(":") + 1);
			// A middle field exists only when the first and last colons differ; in the example
			// "45" becomes group_id, while "1.2:7" leaves group_id at 0.
			if (operationItem.indexOf(":") != operationItem.lastIndexOf(":")) {
				String group_id_tempStr = operationItem.substring(operationItem.indexOf(":") + 1, operationItem.lastIndexOf(":"));
				// A middle field that is empty or not a signed integer leaves group_id at 0; a
				// digit string beyond the long range passes the pattern but makes parseLong throw
				// NumberFormatException.
				if (!TextUtils.isEmpty(group_id_tempStr)
						&& isInteger(group_id_tempStr)) {// 判断是否为数字
					group_id = Long.parseLong(group_id_tempStr);
				}
			}
		}else {
			// Every other type splits at the first colon, so "12:34" gives "12" and "34", while
			// "12:3:4" leaves skinId "3:4", which parseLong then rejects.
			packageVersion = operationItem.substring(0,operationItem.indexOf(":"));
			skinId = operationItem.substring(operationItem.indexOf(":") + 1);
		}

		CinMessage message = new CinMessage((byte) 25);
		addHeader(message, (byte) 1, type);
		addHeader(message, (byte) 2, syncTimestamp);
		// Types 6 and 7 send the first field as a number, so it must parse as a long; all other
		// types send it as text.
		if(6 == type || 7 == type){
			addHeader(message, (byte) 3, Long.parseLong(packageVersion));
		}else{
			addHeader(message, (byte) 3, packageVersion);
		}
		addHeader(message, (byte) 4, loginFlag);
		addHeader(message, (byte) 5, postTime);
		// skinId is sent as a number for every type, so a non-numeric last field throws
		// NumberFormatException here.
		addHeader(message, (byte) 6,Long.parseLong(skinId));
		if(11 == type){
			// Without an active user, header 7 is left out instead of failing.
			if(CoreContext.getInstance().mActiveUser!=null){
				addHeader(message, (byte) 7, CoreContext.getInstance().mActiveUser.userId);
			}
		}
		// Only types below 6 carry the group id, which is 0 when no middle field was parsed.
		if (type < 6) {
			addHeader(message, (byte) 8, group_id.longValue());
		}
		return new CinBody(message.toBytes());
	}

	/**
	 * The anchors make find match the whole string: an optional sign followed by one or more
	 * digits, so "+12" passes while "" and "1a" fail.
	 */
	public static boolean isInteger(String s) {
		return Pattern.compile("^[+-]?[0-9]+$").matcher(s).find();
	}

	/**
	 * Sends the prebuilt bodies from getBuriedPointBody together in one request.
	 */
	public static CinRequest buriedPointReport(ArrayList<CinBody> contents) {
		CinRequest request = getRequest((byte) 25,
				EVENT_BURIED_POINTR_EPORT);
		request.addBodys(contents);
		return request;
	}
	
	
	/**
	 * Like buriedPointReport, but with the public-forward event and the sender serial in header 1;
	 * this event has no case in either callback, so its outcome reaches no listener method.
	 */
	public static CinRequest buriedPointReportPublic(ArrayList<CinBody> contents,long senderserieal) {
		CinRequest request = getRequest((byte) 25,
				EVENT_REG_REPORT_PUBLIC_FORWARD);
		addHeader(request, (byte) 1, senderserieal);
		request.addBodys(contents);
		return request;
	}

	/**
	 * The description travels as the body text and the customer id as header 21.
	 */
	public static CinRequest feedback(String customerId, String desc) {
		CinRequest request = getRequest((byte) 25,
				EVENT_FEEDBACK);
		addHeader(request, (byte) 21, customerId);
		request.addBody(new CinBody(desc));
		return request;
	}
	
	/**
	 * Every value goes into a header; the request carries no body.
	 */
	public static CinRequest regReport(long systemid,long fromlinkid,String fordeviceid,byte mainstatus,String slaverstatus,String foritem) {
		CinRequest request = getRequest((byte) 25,
				EVENT_REG_REPORT);
        addHeader(request,(byte) 1,systemid);
        addHeader(request,(byte) 22,fromlinkid);
        addHeader(request,(byte) 23,fordeviceid);
        addHeader(request,(byte) 10,mainstatus);
        addHeader(request,(byte) 21,slaverstatus);
        addHeader(request,(byte) 19,foritem);		
		return request;
	}
	
	/**
	 * The ids string becomes the body, while type and id go into headers 2 and 18.
	 */
	public static CinRequest socialReport(long type, long id, String ids) {
		CinRequest request = getRequest((byte) 25,
				EVENT_SOCIAL_REPORT);

		addHeader(request, (byte) 2, type);
		addHeader(request, (byte) 18, id);

		CinBody body = new CinBody(ids);
		request.addBody(body);

		return request;
	}

	/**
	 * Failures reach the listener with succ false and the error text from BaseBroker.getErrMsg;
	 * the broker's listener must implement ReportListener, or the cast throws ClassCastException.
	 */
	@Override
	public void onRespNotOk(byte respCode, CinTransaction trans) {

		int event = getEvent(trans);
		switch (event) {
		case EVENT_FEEDBACK:
			((ReportListener) _listener).onReportResult(false, trans,
					BaseBroker.getErrMsg(trans));
			break;
		case EVENT_BURIED_POINTR_EPORT:
			((ReportListener) _listener).onBuriedPointReportResult(false, trans,
					BaseBroker.getErrMsg(trans));
			break;
		case EVENT_REG_REPORT:
			((ReportListener) _listener).onRegReportResult(false, trans,
					BaseBroker.getErrMsg(trans));
			break;
		case EVENT_SOCIAL_REPORT:
			((ReportListener) _listener).onSocialReportResult(false, trans,
					BaseBroker.getErrMsg(trans));
			break;
		}

	}

	/**
	 * Success calls the same listener method with succ true and a null error message; events
	 * without a case are ignored.
	 */
	@Override
	public void onResponseOk(CinTransaction trans, CinResponse response) {

		int event = getEvent(trans);
		switch (event) {
		case EVENT_FEEDBACK:
			((ReportListener) _listener).onReportResult(true, trans, null);
			break;
		case EVENT_BURIED_POINTR_EPORT:
			((ReportListener) _listener).onBuriedPointReportResult(true, trans,
					null);
			break;
		case EVENT_REG_REPORT:
			((ReportListener) _listener).onRegReportResult(true, trans,
					null);
			break;
		case EVENT_SOCIAL_REPORT:
			((ReportListener) _listener).onSocialReportResult(true, trans, null);
			break;
		}
	}

	public interface ReportListener extends BaseBrokerListener {
		void onReportResult(boolean succ, CinTransaction trans,
				String errorMessage);

		void onBuriedPointReportResult(boolean succ, CinTransaction trans,
				String errorMessage);

		void onSocialReportResult(boolean succ, CinTransaction trans,
				String errorMessage);
		void onRegReportResult(boolean succ, CinTransaction trans,
				String errorMessage);
	}

}
