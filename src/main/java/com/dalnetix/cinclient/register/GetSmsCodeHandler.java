/*
 * Requests an SMS verification code for registration or password reset, in several URL forms, and
 * turns the reply into listener calls. A success reply reports the value of header 23, or null
 * when that header is absent. A -122 failure reply asks for a picture code, and a -127 reply
 * reports a picture-code check error. Both of these return false, so the base adds no error of its
 * own.
 */
package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

public class GetSmsCodeHandler extends BaseHttpHandler {

	public interface GetSmsCodeListener extends BaseHttpListener {
		public void onGetSmsCodeOK(String nickName);
		public void onNeedVerifycation(String picId, byte[] attach);
		/**
		 * 图片验证码检测错误
		 * @param reason
		 */
		public void onPicCodeCheckError(String reason);
	}

	/**
	 * isForgetPwd picks the reset-password template over the registration one. lv fills cver, so
	 * "5.0" gives cver=android_5.0; the Base64 user and requestNum follow.
	 */
	public void buildUrl(String serverIp, String lv, boolean isForgetPwd, String user, int requestNum) {
		_url = String.format(isForgetPwd ? URL_GET_SMS_CODE_RESET_PWD : URL_GET_SMS_CODE, serverIp, lv, CinBase64.encode(user.getBytes()), requestNum);
	}

	/**
	 * Same as above, plus the Base64-encoded picture id and answer as pid and pc.
	 */
	public void buildUrl(String serverIp, String lv, boolean isForgetPwd, String user, int requestNum, String picId, String picVerification) {
		_url = String.format(isForgetPwd ? URL_GET_SMS_CODE_RESET_PWD_WITH_PIC : URL_GET_SMS_CODE_WITH_PIC, serverIp, lv, 
				CinBase64.encode(user.getBytes()),
				requestNum,
				CinBase64.encode(picId.getBytes()),
				CinBase64.encode(picVerification.getBytes()));
	
	}

	/**
	 * Forget-password form with no version or lv: the Base64 account goes in na and countryId in
	 * cid.
	 */
	public void buildUrl(String serverIp,String useraccount,String countryId) {
		_url = String.format(URL_GET_SMS_CODE_BY_ID_AND_NUM, serverIp, CinBase64.encode(useraccount.getBytes()),
				CinBase64.encode(countryId.getBytes()));
	}
	
	/**
	 * Same arguments but a different path, with the account sent as id instead of na.
	 */
	public void buildUrlForReg(String serverIp,String useraccount,String countryId) {
		_url = String.format("http://%s/getrandomcodeforbankregister?id=%s&cid=%s", serverIp, CinBase64.encode(useraccount.getBytes()),
				CinBase64.encode(countryId.getBytes()));
	}

	@Override
	protected boolean dealWithFailed(CinMessage msg) {
		if(msg != null) {
			if(msg.isMethod((byte) -122)) {
				// Header 1 supplies the picture id and the body bytes the image, both passed to
				// onNeedVerifycation.
				String picId = msg.getHeader((byte) 1).getString();
				byte[] attach = msg.getBody().getValue();
				((GetSmsCodeListener) _listener).onNeedVerifycation(picId, attach);
				return false;
			}
			if(msg.isMethod((byte) -127)) {
				String reason = msg.getBody() != null ? msg.getBody().getString() : null;
				((GetSmsCodeListener) _listener).onPicCodeCheckError(reason);
				return false;
			}
		}
		// A null msg (timeout) and any other method return true, so the base reports 4001 or its
		// own code.
		return true;
	}
	
	@Override
	public void handleOk(CinMessage msg) {
		
		String user = null;
		if(msg.containsHeader((byte) 23))
			user = msg.getHeader((byte) 23).getString();
		
		((GetSmsCodeListener) _listener).onGetSmsCodeOK(user);
	}
}
