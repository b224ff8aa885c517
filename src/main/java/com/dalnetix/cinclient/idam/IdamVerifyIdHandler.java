package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 检验要注册的IDAM id是否可用
 */
public class IdamVerifyIdHandler extends BaseHttpHandler {

    public interface IdamVerifyIdListener extends BaseHttpListener {
        void onVerifyIdOk(String idamId);
    }

    private String _idamId;

    public void buildUrl(String serverIp, String idamId, String dev, int lv) {
        _idamId = idamId;
        _url = String.format(IDAM_VERIFY_ID, serverIp, CinBase64.encode(idamId.getBytes()), dev, lv);
    }

    @Override
    public void handleOk(CinMessage msg) {
        if (_listener instanceof IdamVerifyIdListener)
            ((IdamVerifyIdListener) _listener).onVerifyIdOk(_idamId);
    }
}
