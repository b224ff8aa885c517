package com.dalnetix.cinclient.register;

import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 获取图片验证码
 */
public class GetPicCodeHandler extends BaseHttpHandler {

	public interface GetPicCodeListener extends BaseHttpListener {
		public void onGetPicCodeOK(String picCodeId, byte[] picCodeImage);
	}

	public void buildUrl(String serverIp, String version, String clientId) {
		_url = String.format(URL_GET_PIC_CODE, serverIp, version, CinBase64.encode(clientId.getBytes()));
	}

	@Override
	public void handleOk(CinMessage msg) {
		String picId = msg.getHeader((byte) 1).getString();
		byte[] image = msg.getBody() == null ? null : msg.getBody().getValue();
		((GetPicCodeListener) _listener).onGetPicCodeOK(picId, image);
	}
}
