/*
 * Fetches a picture verification code. The four-argument buildUrl instead targets the check of a
 * user's answer; both requests share the same handleOk.
 */
package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

public class GetRandomPicCodeHandler extends BaseHttpHandler {

	public interface GetRandomPicCodeListener extends BaseHttpListener {
		public void onGetPicCodeOK(String picId, String picVerification,
				byte[] attach);
	}

	public void buildUrl(String serverIp, String version) {
		_url = String.format(URL_GET_RANDOM_PIC_CODE, serverIp, version);
	}

	@Override
	public void handleOk(CinMessage msg) {

		// Header 1, header 2 and the body bytes go to the listener as picId, picVerification and
		// attach, in that order.
		String picId = msg.getHeader((byte) 1).getString();
		String picVerification = msg.getHeader((byte) 2).getString();
		byte[] attach = msg.getBody().getValue();

		((GetRandomPicCodeListener) _listener).onGetPicCodeOK(picId,
				picVerification, attach);
	}
	
	
	/**
	 * All three values are Base64-encoded and fill id, pid and pc in argument order.
	 */
	public void buildUrl(String serverIp,String lv,String nickName,String userInput) {
		_url = String.format(URL_CHECK_RANDOM_PIC_CODE, serverIp, CinBase64.encode(lv.getBytes()),
				CinBase64.encode(nickName.getBytes()),
				CinBase64.encode(userInput.getBytes()));
	}
}
