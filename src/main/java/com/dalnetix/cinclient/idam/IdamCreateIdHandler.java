package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

/**
 * 请求创建IDAM id；结果与IdamRegisterUserHandler相同，由IdamCreateIdListener接收
 */
public class IdamCreateIdHandler extends BaseHttpHandler {

    /**
     * 创建id时上报的设备信息
     */
    public static class IdamDeviceInfo {
    }

    public void buildUrl(String serverIp, String idamId, String dev, String mobile, String email, int lv,
                         IdamDeviceInfo deviceInfo) {
        _url = String.format(IDAM_CREATE_ID, serverIp, CinBase64.encode(idamId.getBytes()), CinBase64.encode(dev.getBytes()),
                CinBase64.encode(mobile.getBytes()), CinBase64.encode(email.getBytes()), dev, lv);
    }

    @Override
    public void handleOk(CinMessage resp) {
        if (_listener instanceof IdamRegisterUserHandler.IdamCreateIdListener)
            ((IdamRegisterUserHandler.IdamCreateIdListener) _listener).onCreateIdOk(
                    resp.containsHeader((byte) 1) ? resp.getHeader((byte) 1).getInt64() : 0,
                    resp.containsHeader((byte) 7) ? resp.getHeader((byte) 7).getString() : null,
                    resp.containsHeader((byte) 8) ? resp.getHeader((byte) 8).getString() : null,
                    resp.containsHeader((byte) 11) ? resp.getHeader((byte) 11).getInt64() : 0);
    }
}
