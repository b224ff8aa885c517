/*
 * Builds password-reset URLs into the inherited _url field and reports success to a
 * ResetPwdHandlerListener. The two buildUrl overloads target the resetpwd path and send both rd
 * and p as Base64 of a double MD5 hash salted with the same seed. buildUrl4reset targets
 * resetpwdbyforget instead.
 */
package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResetPwdHandler extends BaseHttpHandler {
	public interface ResetPwdHandlerListener extends BaseHttpListener{
		public void onResetPwdOk();
	}
	public void buildUrl(String address, String cver, int lv, String seed,
			String id, String oldPwd, String newPwd) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// rd proves knowledge of the old password; the same seed salts both rd and p, so the
		// server needs only that one seed to check rd and derive p.
		String rd = CinBase64.encode(md.digest(md.digest((oldPwd+seed).getBytes())));
		String p = CinBase64.encode(md.digest(md.digest((newPwd+seed).getBytes())));
		_url =  String.format("http://%s/resetpwd?cver=android_%s&id=%s&rd=%s&p=%s&lv=%d", address, cver, 
				CinBase64.encode(id.getBytes()),rd, p,lv);
	}
	
	public void buildUrl(String address, String cver, int lv, String seed,
			String id, String newPwd, String unuse1, String unuse2, String unuse3) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// This overload derives rd from the seed alone, so the caller does not need the old
		// password.
		String rd = CinBase64.encode(md.digest(md.digest(seed.getBytes())));
		String p = CinBase64.encode(md.digest(md.digest((newPwd+seed).getBytes())));
		_url =  String.format("http://%s/resetpwd?cver=android_%s&id=%s&rd=%s&p=%s&lv=%d", address, cver, 
				CinBase64.encode(id.getBytes()),rd, p,lv);
	}
	
	public void buildUrl4reset(String idNo, 
			String address, String name, String date,String pwd, String phoneNumber,
			int funcid, String id) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// Here rd hashes date followed by id rather than a password, using the same
		// double-MD5-then-Base64 scheme.
		String rd = CinBase64.encode(md.digest(md.digest((date+id).getBytes())));
		String.format("http://%s/resetpwdbyforget?na=%s&id=%s&pwd=%s&cid=%s", address,
				name,rd, pwd,
				idNo);
		// name, pwd and idNo are only Base64-encoded, not hashed, so the new password in this URL
		// is recoverable by decoding.
		_url = String.format("http://%s/resetpwdbyforget?na=%s&id=%s&pwd=%s&cid=%s", address,
				CinBase64.encode(name.getBytes()),rd, CinBase64.encode(pwd.getBytes()),
				CinBase64.encode(idNo.getBytes()));
	}
	
	/**
	 * Success carries no data here; the reply content is not read before notifying the listener.
	 */
	@Override
	public void handleOk(CinMessage cinMessage) {
		((ResetPwdHandlerListener)_listener).onResetPwdOk();
	}
}
