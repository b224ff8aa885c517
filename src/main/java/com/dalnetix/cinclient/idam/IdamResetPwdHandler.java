package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 重置IDAM密码（也用于激活新id）
 */
public class IdamResetPwdHandler extends BaseHttpHandler {

    public interface IdamResetPwdListener extends BaseHttpListener {
        void onResetPwdOk();
    }

    public void buildUrl(String serverIp, String idamId, byte[] pwd, byte[] otpPwd, String key, String dev, int lv) {
        _url = String.format(IDAM_RESET_PWD, serverIp, CinBase64.encode(idamId.getBytes()), CinBase64.encode(pwd),
                CinBase64.encode(otpPwd), key, dev, lv);
    }

    @Override
    public void handleOk(CinMessage msg) {
        if (_listener instanceof IdamResetPwdListener)
            ((IdamResetPwdListener) _listener).onResetPwdOk();
    }
}
