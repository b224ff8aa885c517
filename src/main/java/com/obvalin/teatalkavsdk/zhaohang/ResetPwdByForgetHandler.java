/*
 * Builds a reset-password request URL and maps responses to ResetPwdByForgetListener callbacks.
 * The success path reads the same user id and headers 8 and 7 as the login handler does.
 */
package com.obvalin.teatalkavsdk.zhaohang;

import com.dalnetix.cinclient.register.BaseHttpHandler;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinBase64;

public class ResetPwdByForgetHandler extends BaseHttpHandler {

    /**
     * accountType is sent as id and account as pwd, both Base64-encoded. A null value for either
     * throws NullPointerException.
     */
    public void buildUrl(String accountType, String account) {
        _url = String.format(
                "http://resetpwdbyforget ?id=%s&pwd=%s",
                CinBase64.encode(accountType.getBytes()),
                CinBase64.encode(account.getBytes()));
    }

    @Override
    protected boolean dealWithFailed(CinMessage resp) {
        // A -127 method reports the body text, or null when there is no body, and returns false.
        // Any other non-null response also reports null but returns true. A null response reports
        // nothing and returns true.
        if (resp != null) {
            if (resp.isMethod((byte) -127)){
                String errorStr = null;
                if (resp.getBody() != null)
                errorStr = resp.getBody().getString();
                ((ResetPwdByForgetListener) _listener)
                .onHandleFailed(errorStr);
                return false;
            }
            else {
                ((ResetPwdByForgetListener) _listener)
                        .onHandleFailed(null);
            }
        }

        return true;
    }

    @Override
    public void handleOk(CinMessage resp) {
        // Headers 8 and 7 are read without a presence check.
        long userId = resp.From.getInt64();
        String identityCodes = resp.getHeader((byte) 8).getHexString();
        String pL = resp.getHeader((byte) 7).getHexString();

        ((ResetPwdByForgetListener) _listener).onLoginOK(userId, identityCodes,
                pL);
    }

    public interface ResetPwdByForgetListener extends BaseHttpHandler.BaseHttpListener {
        public void onLoginOK(long user, String identityCodes, String pL);
    }
}
