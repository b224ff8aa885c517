/*
 * Builds the HTTP request URL for a password check or for a token registration, storing it in the
 * inherited _url field, and turns a success reply into a listener callback. Both builders hash the
 * password with the seed, Base64-encode the account and device text, and then append optional
 * device fields only when they are present. handleOk reads the user id from the From header and
 * two headers as hex strings and passes them to the listener.
 */
package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RegisterUserHandler  extends BaseHttpHandler {
	public interface RegisterUserListener extends BaseHttpListener{
		public void onRegisterUserOK(long userid, String token, String sessionkey);
	}
	public void buildCheckPwdUrl(String address, String cver, String account,
			int loginType, String seed, String password, String devName, String na,
			String imsi, String dm, String osv) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// MessageDigest.digest() finishes and resets the digest, so the inner hash of
		// password+seed is fed into a fresh digest, giving MD5(MD5(password+seed)) before Base64.
		String encodePwd = CinBase64.encode(md.digest(md.digest((password+seed).getBytes())));
		// A null na becomes an empty parameter value, while account, devName and cver are used
		// directly. getBytes() uses the platform default charset.
		_url =  String.format("http://%s/checkpwd?cver=android_%s&id=%s&rd=%s&dev=%s&na=%s&lv=%d", address, cver, CinBase64.encode(account.getBytes()), encodePwd,
				CinBase64.encode(devName.getBytes()), (na == null ? "" : CinBase64.encode(na.getBytes())),loginType);
		// The imei and dm values are appended only when longer than one character, but osv needs
		// just one character, so an osv of "7" is sent and a dm of "7" is not.
		if (imsi != null && imsi.length() > 1) {
			_url = _url + "&imei=";
			_url = _url + CinBase64.encode(imsi.getBytes());
		}
		if (dm != null && dm.length() > 1) {
			_url = _url + "&dm=";
			_url = _url + CinBase64.encode(dm.getBytes());
		}
		if (osv != null && osv.length() > 0) {
			_url = _url + "&osv=";
			_url = _url + CinBase64.encode(osv.getBytes());
		}
	}

	/**
	 * Builds the same query as buildCheckPwdUrl with the same hashing and optional fields, but
	 * against the registeruserbytoken path.
	 */
	public void buildUrl(String address, String cver, String account,
			int loginType, String seed, String password, String devName, String na,
			String imsi, String dm, String osv) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		String encodePwd = CinBase64.encode(md.digest(md.digest((password+seed).getBytes())));
		_url =  String.format("http://%s/registeruserbytoken?cver=android_%s&id=%s&rd=%s&dev=%s&na=%s&lv=%d", address, cver, CinBase64.encode(account.getBytes()), encodePwd,
				CinBase64.encode(devName.getBytes()), (na == null ? "" : CinBase64.encode(na.getBytes())),loginType);
		if (imsi != null && imsi.length() > 1) {
			_url = _url + "&imei=";
			_url = _url + CinBase64.encode(imsi.getBytes());
		}
		if (dm != null && dm.length() > 1) {
			_url = _url + "&dm=";
			_url = _url + CinBase64.encode(dm.getBytes());
		}
		if (osv != null && osv.length() > 0) {
			_url = _url + "&osv=";
			_url = _url + CinBase64.encode(osv.getBytes());
		}
	}
	
	@Override
	public void handleOk(CinMessage cinMessage) {
		// The cast below requires the listener to implement RegisterUserListener; any other
		// listener type throws ClassCastException.
		long userid = cinMessage.From.getInt64();
		String token = cinMessage.getHeader((byte)8).getHexString();
		String sessionkey = cinMessage.getHeader((byte)7).getHexString();
		((RegisterUserListener)_listener).onRegisterUserOK(userid, token, sessionkey);
	}
}
