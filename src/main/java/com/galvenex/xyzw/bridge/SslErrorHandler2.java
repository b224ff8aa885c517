package com.galvenex.xyzw.bridge;

import android.net.http.SslError;

import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;
import com.galvenex.xyzw.utils.AppLogger;

/**
 * Answers a page's SSL error: proceeds when built with true, cancels the load otherwise.
 */
public class SslErrorHandler2 implements H5ReceivedSslErrorHandler {
    private final boolean proceed;

    public SslErrorHandler2(boolean proceed) {
        this.proceed = proceed;
    }

    @Override
    public void onReceivedSslError(APWebView view, APSslErrorHandler handler, SslError error) {
        AppLogger.debugPair("SslErrorHandler2", String.valueOf(error));
        if (proceed) {
            handler.proceed();
        } else {
            handler.cancel();
        }
    }
}
