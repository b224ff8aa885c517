/*
 * Receives the result of a RegApi login and only logs it: success, or failure with its message.
 */
package com.galvenex.xyzw.utils;

import com.obvalin.teatalkavsdk.zhaohang.RegApi;

class PushLoginCallback implements RegApi.onLogin {

    PushLoginCallback(PushTokenManager manager) {
    }

    @Override
    public void onOK() {
        AppLogger.debug("PushLogin ok");
    }

    @Override
    public void onFailed(String msg) {

        AppLogger.debug("PushLogin Failed " + msg);
    }
}
