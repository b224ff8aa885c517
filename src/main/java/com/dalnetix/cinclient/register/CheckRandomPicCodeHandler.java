package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 校验图片验证码
 */
public class CheckRandomPicCodeHandler extends BaseHttpHandler {

	public interface CheckRandomPicCodeListener extends BaseHttpListener {
		public void onCheckPicCodeOK();
	}

	public void buildUrl(String serverIp, String token, String picCode, String picCodeId) {
		_url = String.format(URL_CHECK_RANDOM_PIC_CODE, serverIp, CinBase64.encode(token.getBytes()),
				CinBase64.encode(picCodeId.getBytes()), CinBase64.encode(picCode.getBytes()));
	}

	@Override
	public void handleOk(CinMessage msg) {
		((CheckRandomPicCodeListener) _listener).onCheckPicCodeOK();
	}
}
