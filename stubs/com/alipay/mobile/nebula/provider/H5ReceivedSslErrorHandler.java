// Stand-in for Nebula's H5ReceivedSslErrorHandler: the app's decision on a page's SSL error.
package com.alipay.mobile.nebula.provider;

import android.net.http.SslError;

import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5ReceivedSslErrorHandler {
    void onReceivedSslError(APWebView view, APSslErrorHandler handler, SslError error);
}
