package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 获取验证码请求的公钥
 */
public class IdamGetPublicKeyHandler extends BaseHttpHandler {

    public interface IdamGetPublicKeyListener extends BaseHttpListener {
        void onGetPublicKeyOk(byte[] publicKey);
    }

    public void buildUrl(String serverIp, String idamId, String dev, int lv) {
        _url = String.format(IDAM_GET_PUBLIC_KEY, serverIp, CinBase64.encode(idamId.getBytes()), "", dev, lv);
    }

    @Override
    public void handleOk(CinMessage msg) {
        if (_listener instanceof IdamGetPublicKeyListener)
            ((IdamGetPublicKeyListener) _listener).onGetPublicKeyOk(msg.getBody() == null ? null : msg.getBody().getValue());
    }
}
