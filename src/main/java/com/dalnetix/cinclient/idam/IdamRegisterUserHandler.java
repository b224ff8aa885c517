/*
 * Prepares and interprets an HTTP registration request: buildUrl stores the request URL in the
 * inherited _url, and handleOk or dealWithFailed receive the response as a CinMessage. Both
 * callbacks cast _listener to IdamCreateIdListener, so the listener given to the base class must
 * implement that interface. A failed response of one particular method is turned into a
 * verification request for the listener instead of being passed to the base failure handling.
 */
package com.dalnetix.cinclient.idam;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

public class IdamRegisterUserHandler extends BaseHttpHandler {

    /**
     * Adds a success callback carrying the created account's details and a callback asking for
     * verification, carrying session info and a code blob.
     */
    public static interface IdamCreateIdListener extends BaseHttpListener {
        void onCreateIdOk(long accountCode, String sp, String accountUri,
                          long idaPoint);

        void onCreateIdNeedVerifycation(String sessioninfo, byte[] auegisCode);
    }

    /**
     * id：Base64编码后的 pwd：密码（Base64编码后的） rd：地区
     * na：用户昵称（Base64编码后的） dev：机型 lv：登录状态
     */
    public void buildUrl(String serverIp, String id, String pwd, String rd, String na,
                         String dev, int lv) {
        _url = String
                .format("http://%s/registeruserbyidamid?id=%s&pwd=%s&rd=%s&na=%s&dev=%s&lv=%d",
                        serverIp, CinBase64.encode(id.getBytes()),
                        CinBase64.encode(pwd.getBytes()), rd,
                        CinBase64.encode(na.getBytes()), dev, lv);
    }

    /**
     * id：Base64编码后的 pwd：密码（Base64编码后的） rd：地区
     * na：用户昵称（Base64编码后的） dev：机型 pid：Base64编码后的
     * pc：产品代码（Base64编码后的）
     * lv：登录状态
     */
    public void buildUrl(String serverIp, String id, String pwd, String rd, String na,
                         String dev, String pid, String pc, int lv) {
        // Same layout as the other overload, with pid and pc also Base64-encoded and placed just
        // before lv.
        _url = String
                .format("http://%s/registeruserbyidamid?id=%s&pwd=%s&rd=%s&na=%s&dev=%s&pid=%s&pc=%s&lv=%d",
                        serverIp, CinBase64.encode(id.getBytes()),
                        CinBase64.encode(pwd.getBytes()), rd,
                        CinBase64.encode(na.getBytes()), dev,
                        CinBase64.encode(pid.getBytes()),
                        CinBase64.encode(pc.getBytes()), lv);
    }

    @Override
    protected boolean dealWithFailed(CinMessage resp) {
        // A null response never counts as the verification case and is handed to the base
        // handling.
        boolean isAuegisRequest = (null != resp)
                && (resp.isMethod((byte) -122));

        if (isAuegisRequest) {
            // Session info comes from header type 18 and the code from the raw body bytes.
            CinHeader sessiondWithServer = resp
                    .getHeader((byte) 18);
            String sessioninfo = sessiondWithServer.getString();
            byte[] auegisCode = resp.getBody().getValue();
            ((IdamCreateIdListener) _listener).onCreateIdNeedVerifycation(
                    sessioninfo, auegisCode);
        } else {
            return super.dealWithFailed(resp);
        }
        // After the listener is told about the verification step this returns false instead of the
        // base class's result.
        return false;
    }

    @Override
    public void handleOk(CinMessage resp) {
        // Each value is read from a fixed header type and passed straight to the listener in the
        // callback's parameter order.
        long accountCode = resp.getHeader((byte) 1)
                .getInt64();
        String sp = resp.getHeader((byte) 7).getString();
        String accountUri = resp.getHeader((byte) 8).getString();
        long idaPoint = resp.getHeader((byte) 11).getInt64();

        ((IdamCreateIdListener) _listener).onCreateIdOk(accountCode, sp, accountUri,
                idaPoint);
    }
}
