package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 绑定IDAM id到用户
 */
public class IdamBindHandler extends BaseHttpHandler {

    public interface IdamBindListener extends BaseHttpListener {
        void onBindOk();
    }

    public void buildUrl(String serverIp, String idamId, byte[] otpPwd, long userId, byte[] sessionToken, String dev,
                         int lv) {
        _url = String.format(IDAM_BIND_ID, serverIp, CinBase64.encode(idamId.getBytes()), CinBase64.encode(otpPwd), userId,
                CinBase64.encode(sessionToken), dev, lv);
    }

    @Override
    public void handleOk(CinMessage msg) {
        if (_listener instanceof IdamBindListener)
            ((IdamBindListener) _listener).onBindOk();
    }
}
