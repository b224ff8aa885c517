package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 请求发送手机验证码
 */
public class IdamSendOTPHandler extends BaseHttpHandler {

    public interface IdamSendOTPListener extends BaseHttpListener {
        void onSendOTPOk(String sessionInfo);
    }

    public void buildUrl(String serverIp, String idamId, int otpType, String dev, int lv) {
        _url = String.format(IDAM_SEND_OTP, serverIp, CinBase64.encode(idamId.getBytes()), otpType, dev, lv);
    }

    @Override
    public void handleOk(CinMessage msg) {
        if (_listener instanceof IdamSendOTPListener)
            ((IdamSendOTPListener) _listener).onSendOTPOk(
                    msg.containsHeader((byte) 18) ? msg.getHeader((byte) 18).getString() : null);
    }
}
