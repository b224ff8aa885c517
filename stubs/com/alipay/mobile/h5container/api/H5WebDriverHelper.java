// Stand-in for the Nebula H5 container's web-driver hooks interface.
package com.alipay.mobile.h5container.api;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;

import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5WebDriverHelper {
    void onConsoleMessage(ConsoleMessage consoleMessage);

    void doUpdateVisitedHistory(APWebView view, String url, boolean isReload);

    void onPageFinished(APWebView webView, String url);

    void onPageStarted(APWebView webView, String url, Bitmap favicon);

    void onReceivedError(APWebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(APWebView webView, APSslErrorHandler handler, SslError error);

    void onWebViewCreated(APWebView view);

    void onWebViewDestroyed(APWebView view);

    void shouldOverrideUrlLoading(APWebView webView, String url);
}
