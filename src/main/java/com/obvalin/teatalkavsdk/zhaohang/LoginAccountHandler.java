/*
 * Builds the login request URLs that the inherited BaseHttpHandler sends, and turns its responses
 * into LoginAccountListener callbacks. Each builder only writes the inherited _url field, so the
 * builder called last before the request decides which endpoint is hit. Most builders
 * Base64-encode caller values with CinBase64 but leave cver, and in the String-key variants
 * signKey, as given. On a response, dealWithFailed reports a failure through the listener, and
 * handleOk reads the user id and three headers into onLoginOK. Both cast _listener, so the
 * listener set must implement LoginAccountListener.
 */
package com.obvalin.teatalkavsdk.zhaohang;

import android.text.TextUtils;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalkavsdk.SDKProfile;

public class LoginAccountHandler extends BaseHttpHandler {

	/**
	 * Picks the endpoint by dn: null or empty goes to abclogon, otherwise logonbankuser with dn
	 * Base64-encoded as rad. The id is turned into decimal text before encoding, so 42 is encoded
	 * from the two bytes of "42". signKey goes into the query exactly as passed. A null cid or ui
	 * throws NullPointerException from getBytes.
	 */
	public void buildUrl(String host, long id, String signKey, String cver,
			String ui, String dn, String cid) {

		String ids = Long.toString(id);

		if (TextUtils.isEmpty(dn)) {
			_url = String.format(
					"http://%s/abclogon?id=%s&cid=%s&signkey=%s&dev=%s&cver=android_%s",
					host, CinBase64.encode(ids.getBytes()),
					CinBase64.encode(cid.getBytes()), signKey,
					CinBase64.encode(ui.getBytes()), cver);
		} else {
			_url = String
					.format("http://%s/logonbankuser?id=%s&cid=%s&signkey=%s&dev=%s&cver=android_%s&rad=%s",
							host, CinBase64.encode(ids.getBytes()),
							CinBase64.encode(cid.getBytes()), signKey,
							CinBase64.encode(ui.getBytes()), cver,
							CinBase64.encode(dn.getBytes()));
		}
	}

	/**
	 * Password login over https.
	 *
	 * @param serverName
	 * @param bankCode
	 * @param password
	 * @param cid
	 * @param cver
	 * @param dev
	 */
	public void buildUrl1(String serverName, String bankCode, String password,
			String cid, String cver, String dev) {
		// The na, pwd, cid and dev values are Base64-encoded, while cver is inserted raw after the
		// android_ prefix. A null value for any encoded argument throws NullPointerException.
		_url = String
				.format("https://%s/logonbankuserbypwd?na=%s&pwd=%s&cid=%s&cver=android_%s&dev=%s",
						serverName, CinBase64.encode(bankCode.getBytes()),
						CinBase64.encode(password.getBytes()), CinBase64.encode(cid
								.getBytes()), cver, CinBase64.encode(dev
								.getBytes()));
		// the password is masked before the URL is logged
		Trace.T("yuan url:" + _url.replace(
				"pwd=" + CinBase64.encode(password.getBytes()), "pwd=***"));
	}

	/**
	 * Unlike cid and dev, the values signKey, appId and userNo are placed in the query unencoded.
	 */
	public void buildUrl11(String host, long id, String signKey, String appId,
			String userNo, String cver, String dev, String reserved, String cid) {
		_url = String.format(
				"http://%s/abclogon?cid=%s&dev=%s&cver=android_%s&signkey=%s&appId=%s&userNo=%s",
				host, CinBase64.encode(cid.getBytes()),
				CinBase64.encode(dev.getBytes()), cver, signKey, appId,
				userNo);

	}

	/**
	 * Password login over plain http.
	 *
	 * @param serverName
	 * @param bankCode
	 * @param password
	 * @param cid
	 * @param cver
	 * @param dev
	 */
	public void buildUrl(String serverName, String bankCode, String password,
			String cid, String cver, String dev) {
		// Builds the same query as the https password builder buildUrl1, but with an http scheme.
		_url = String
				.format("http://%s/logonbankuserbypwd?na=%s&pwd=%s&cid=%s&cver=android_%s&dev=%s",
						serverName, CinBase64.encode(bankCode.getBytes()),
						CinBase64.encode(password.getBytes()), CinBase64.encode(cid
								.getBytes()), cver, CinBase64.encode(dev
								.getBytes()));
	}
	/**
	 * http 两种
	 *
	 * @param host
	 * @param id
	 * @param signKey
	 * @param cver
	 * @param ui
	 * @param dn
	 * @param cid
	 */
	public void buildUrl(String host, long id, byte[] signKey, String cver,
			String ui, String dn, String cid) {

		String ids = Long.toString(id);
		// Stays empty if encoding throws, in which case the signkey parameter is sent blank.
		String signKeys = "";
		// Any exception raised while encoding is caught here, and the request is still built.
		try {
			if(SDKProfile.inst().isZhaoHang()){
				signKeys = CinBase64.encode(signKey);
			}else{
				signKeys = CinBase64.encode(signKey);
			}



		} catch (Exception e) {
		}

		// Chooses between abclogon and logonbankuser by dn, as the String-key overload does. Here
		// the signkey value is the Base64 text of the raw key bytes.
		if (TextUtils.isEmpty(dn)) {
			this._url = String.format(
					"http://%s/abclogon?id=%s&cid=%s&signkey=%s&dev=%s&cver=android_%s",
					host, CinBase64.encode(ids.getBytes()),
					CinBase64.encode(cid.getBytes()), signKeys,
					CinBase64.encode(ui.getBytes()), cver);
		} else {
			this._url = String
					.format("http://%s/logonbankuser?id=%s&cid=%s&signkey=%s&dev=%s&cver=android_%s&rad=%s",
							host, CinBase64.encode(ids.getBytes()),
							CinBase64.encode(cid.getBytes()), signKeys,
							CinBase64.encode(ui.getBytes()), cver,
							CinBase64.encode(dn.getBytes()));
		}
	}

	/**
	 * verify of phone number
	 *
	 * @param serverName
	 * @param id
	 * @param cver
	 * @param phoneNum
	 * @param ua
	 * @param phoneToken
	 * @param dn
	 * @param imsi
	 * @param imei
	 * @param appId
	 * @param cid
	 */
	public void macbuildUrl(String serverName, long id, String cver,
							String phoneNum, String ua, String phoneToken, String dn,
							String imsi, String imei, String appId, String cid) {
		// Parameters do not line up with the slots of the same name. imei is Base64-encoded into
		// dev, imsi fills the imei slot after android_, dn goes to na, ua to dm, phoneToken to key
		// and phoneNum to cardid. Only cid and imei are encoded.
		_url = String
				.format("http://%s/checkAuthenticationForMMSP?cid=%s&dev=%s&imei=android_%s&cver=%s&na=%s&dm=%s&key=%s&cardid=%s",
						serverName, CinBase64.encode(cid.getBytes()),
						CinBase64.encode(imei.getBytes()), imsi, cver, dn, ua,
						phoneToken, phoneNum);
	}


	public void macbuildUrl1(String serverName, long id, String cver,
							 String phoneNum, String ua, String phoneToken, String dn,
							 String imsi, String imei, String appId, String cid) {
		_url = String
				.format("https://%s/checkAuthenticationForMMSP?cid=%s&dev=%s&imei=android_%s&cver=%s&na=%s&dm=%s&key=%s&cardid=%s",
						serverName, CinBase64.encode(cid.getBytes()),
						CinBase64.encode(imei.getBytes()), imsi, cver, dn, ua,
						phoneToken, phoneNum);

		// key and cardid carry raw values, so the log can mask each one by matching its exact
		// text.
		Trace.T("yuan _url:"+_url.replace("key=" + phoneToken, "key=***")
				.replace("cardid=" + phoneNum, "cardid=***"));
	}
	/**
	 * 客户端账号验证
	 *
	 * @param serverName
	 * @param id
	 * @param cver
	 * @param dn
	 * @param ua
	 * @param phoneToken
	 * @param imsi
	 * @param imei
	 * @param appId
	 * @param cid
	 */
	public void managerbuildUrl(String serverName, long id, String cver,
								String dn, String ua, String phoneToken, String imsi,
								String imei, String appId, String cid) {

		// Builds the same query as macbuildUrl without the cardid parameter, using the same
		// parameter-to-slot mapping.
		_url = String
				.format("http://%s/checkAuthenticationForMMSP?cid=%s&dev=%s&imei=android_%s&cver=%s&na=%s&dm=%s&key=%s",
						serverName, CinBase64.encode(cid.getBytes()),
						CinBase64.encode(imei.getBytes()), imsi, cver, dn, ua,
						phoneToken);

	}

	public void managerbuildUrl1(String serverName, long id, String cver,
								 String dn, String ua, String phoneToken, String imsi,
								 String imei, String appId, String cid) {

		// Builds the https form of managerbuildUrl.
		_url = String
				.format("https://%s/checkAuthenticationForMMSP?cid=%s&dev=%s&imei=android_%s&cver=%s&na=%s&dm=%s&key=%s",
						serverName, CinBase64.encode(cid.getBytes()),
						CinBase64.encode(imei.getBytes()), imsi, cver, dn, ua,
						phoneToken);

	}
	/**
	 * Login over https; uses logonbankuser when a rad value is given.
	 *
	 * @param host
	 * @param id
	 * @param signKey
	 * @param cver
	 * @param ui
	 * @param dn
	 * @param cid
	 */
	public void buildUrl1(String host, long id, String signKey, String cver,
						  String ui, String dn, String cid) {

		String ids = Long.toString(id);

		// Unlike the http overload, the abclogon URL here puts cver before dev. The logonbankuser
		// form keeps the same order as over http.
		if (dn == null || TextUtils.isEmpty(dn)) {
			this._url = String
					.format("https://%s/abclogon?id=%s&cid=%s&signkey=%s&cver=android_%s&dev=%s",
							host, CinBase64.encode(ids.getBytes()),
							CinBase64.encode(cid.getBytes()), signKey, cver,
							CinBase64.encode(ui.getBytes()));

		} else {
			this._url = String
					.format("https://%s/logonbankuser?id=%s&cid=%s&signkey=%s&dev=%s&cver=android_%s&rad=%s",
							host, CinBase64.encode(ids.getBytes()),
							CinBase64.encode(cid.getBytes()), signKey,
							CinBase64.encode(ui.getBytes()), cver,
							CinBase64.encode(dn.getBytes()));
		}


		// signKey is inserted unencoded, so its exact text can be matched and replaced in the
		// logged URL.
		Trace.T("yuan _url:"+_url.replace("signkey=" + signKey, "signkey=***"));

	}

	/**
	 * client login over https with app id and user number
	 *
	 * @param host
	 * @param id
	 * @param signKey
	 * @param appId
	 * @param userNo
	 * @param cver
	 * @param dev
	 * @param reserved
	 * @param cid
	 */
	public void buildUrl1(String host, long id, String signKey, String appId,
						  String userNo, String cver, String dev, String reserved, String cid) {
		// Builds the https form of buildUrl11, with signKey, appId and userNo left unencoded.
		this._url = String
				.format("https://%s/abclogon?cid=%s&dev=%s&cver=android_%s&signkey=%s&appId=%s&userNo=%s",
						host, CinBase64.encode(cid.getBytes()),
						CinBase64.encode(dev.getBytes()), cver, signKey,
						appId, userNo);
		Trace.T("yuan url:"+_url.replace("signkey=" + signKey, "signkey=***"));
	}

	@Override
	protected boolean dealWithFailed(CinMessage resp) {
		// Only a response whose method byte is -127 counts as a failure. It reports "4021:" plus
		// the body text, or "4010" when there is no body, then returns false. A null response or
		// any other method returns true.
		if (resp != null && resp.isMethod((byte) -127)) {
			if (resp.getBody() != null)
				((LoginAccountListener) _listener)
						.onHandleFailed("4021:" + resp.getBody().getString());
			else
				((LoginAccountListener) _listener).onHandleFailed(Integer
						.toString(4010));
			return false;
		}

		return true;
	}

	@Override
	public void handleOk(CinMessage resp) {
		Trace.T("yuan"+resp.toString());
		// The user id is read from the From header as a 64-bit value.
		long userId = resp.From.getInt64();
		// Headers 8 and 7 are read as hex strings without a presence check. Header 19 is only
		// tested for presence, and that sets isAnonymous.
		String identityCodes = resp.getHeader((byte) 8).getHexString();
		String pL = resp.getHeader((byte) 7).getHexString();
		boolean isAnonymous = resp.getHeader((byte) 19) != null;

		((LoginAccountListener) _listener).onLoginOK(userId, identityCodes,
				pL, isAnonymous);
	}

	/**
	 * Adds the success callback to the base listener. Failures still arrive through
	 * onHandleFailed.
	 */
	public interface LoginAccountListener extends BaseHttpHandler.BaseHttpListener {
		public void onLoginOK(long userId, String identityCodes, String pL,
							  boolean isAnonymous);
	}
}
