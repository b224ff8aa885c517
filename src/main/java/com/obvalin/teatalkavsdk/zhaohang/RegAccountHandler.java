/*
 * Builds registration URLs for the inherited BaseHttpHandler request and maps its responses to
 * RegAccountListener callbacks. Two builders derive the rad parameter by hashing two concatenated
 * strings with MD5 twice. The first builder places the password bytes, converted to text, directly
 * in the query. Any non-null response that reaches dealWithFailed is reported as a failure.
 * handleOk passes the user id from header 1, or 0 when that header is absent.
 */
package com.obvalin.teatalkavsdk.zhaohang;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RegAccountHandler extends BaseHttpHandler {
	/**
	 * The password bytes become text in the platform default charset and are sent unencoded as id.
	 * The ua value fills the cver slot after android_.
	 */
	public void buildUrl(String host, byte[] password, String ua, String ui,
			String dn, String cid) {
		_url = String.format(
				"http://%s/registerbankuser?id=%s&cid=%s&cver=android_%s&dev=%s",
				host, new String(password), CinBase64.encode(cid.getBytes()),
				ua, CinBase64.encode(ui.getBytes()));
		// the password is masked before the URL is logged
		Trace.T(_url.replace("?id=" + new String(password), "?id=***"));
	}

	public void buildUrlForV6(String host, String mb, String password,
			String dn, String cid, String imei)
			throws NoSuchAlgorithmException {
		// A null dn or imei is concatenated as the text "null" rather than throwing.
		byte[] bb = (dn + imei).getBytes();

		// rad is the double MD5 digest
		MessageDigest instance = MessageDigest.getInstance("MD5");
		byte[] code0 = instance.digest(bb);
		// The second digest hashes the 16-byte first digest, not the original text. Each digest
		// call resets the instance, so the second call starts fresh.
		byte[] codes = instance.digest(code0);

		_url = String
				.format("http://%s/registeruser?mb=%s&cid=%s&pwd=%s&rad=%s",
						host, CinBase64.encode(mb.getBytes()),
						CinBase64.encode(cid.getBytes()),
						CinBase64.encode(password.getBytes()),
						CinBase64.encode(codes));
	}

	public void buildUrlWithMB(String host, String dn, String dnn, String ua,
			String phoneNum, String cid, String ui, String dev, String phone)
			throws NoSuchAlgorithmException {

		// A null phoneNum or phone is concatenated as "null". These two values only feed rad.
		byte[] bb = (phoneNum + phone).getBytes();

		// rad is the double MD5 digest
		MessageDigest instance = MessageDigest.getInstance("MD5");
		byte[] code0 = instance.digest(bb);
		byte[] codes = instance.digest(code0);

		// Argument names do not match the slots: dn goes to na, dnn to pwd, ua to mb, and ui fills
		// the cver slot.
		_url = String
				.format("http://%s/registerbankuserbypwd?na=%s&pwd=%s&mb=%s&cid=%s&rad=%s&cver=android_%s&dev=%s",
						host, CinBase64.encode(dn.getBytes()),
						CinBase64.encode(dnn.getBytes()),
						CinBase64.encode(ua.getBytes()),
						CinBase64.encode(cid.getBytes()),
						CinBase64.encode(codes), ui,
						CinBase64.encode(dev.getBytes()));

		// the password is masked before the URL is logged
		Trace.T("buildUrlWithMB  " + _url.replace(
				"pwd=" + CinBase64.encode(dnn.getBytes()), "pwd=***"));

	}

	@Override
	protected boolean dealWithFailed(CinMessage resp) {
		// Unlike the login handler, any non-null response is a failure here whatever its method.
		// It reports "4021:" plus the body, or "4010" with no body, then returns false. A null
		// response returns true.
		if (resp != null)
        {
			if (resp.getBody() != null)
				((RegAccountListener) _listener)
						.onHandleFailed("4021:" + resp.getBody().getString());

			else
				((RegAccountListener) _listener).onHandleFailed(Integer
						.toString(4010));
			return false;
		}

		return true;
	}

	@Override
	public void handleOk(CinMessage resp) {
        // 0 is passed as the user id when header 1 is missing.
        long userId = 0;
        if(resp.containsHeader((byte) 1))
        {
            userId = resp.getHeader((byte) 1).getInt64();
        }
        ((RegAccountListener) _listener).onRegAccountOK(userId);
	}

	public interface RegAccountListener extends BaseHttpHandler.BaseHttpListener {
        public void onRegAccountOK(long user);
    }
}
