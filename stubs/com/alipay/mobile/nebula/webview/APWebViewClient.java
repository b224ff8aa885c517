// Stand-in for Nebula's APWebViewClient: the container's web client callbacks, with the APWebView as their view.
package com.alipay.mobile.nebula.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface APWebViewClient {
    void doUpdateVisitedHistory(APWebView view, String url, boolean isReload);

    String getJSBridge();

    String getPageUrl();

    Map getRequestMap();

    void onFirstVisuallyRender(APWebView view);

    void onFormResubmission(APWebView view, Message dontResend, Message resend);

    void onLoadResource(APWebView view, String url);

    void onPageFinished(APWebView view, String url, long pageLoadTime);

    void onPageStarted(APWebView view, String url, Bitmap favicon);

    void onReceivedError(APWebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpAuthRequest(APWebView view, APHttpAuthHandler handler, String host, String realm);

    void onReceivedHttpError(APWebView view, int statusCode, String errorMsg);

    void onReceivedLoginRequest(APWebView view, String realm, String account, String args);

    void onReceivedResponseHeader(Map<String, List<String>> headers);

    void onReceivedSslError(APWebView view, APSslErrorHandler handler, SslError error);

    void onResourceFinishLoad(APWebView view, String url, long time);

    void onResourceResponse(APWebView view, HashMap<String, String> response);

    void onScaleChanged(APWebView view, float oldScale, float newScale);

    void onTooManyRedirects(APWebView view, Message cancelMsg, Message continueMsg);

    void onUnhandledKeyEvent(APWebView view, KeyEvent event);

    void onWebViewEvent(APWebView view, int event, Object extra);

    WebResourceResponse shouldInterceptRequest(APWebView view, APWebResourceRequest request);

    boolean shouldInterceptResponse(APWebView view, HashMap<String, String> response);

    boolean shouldOverrideKeyEvent(APWebView view, KeyEvent event);

    boolean shouldOverrideUrlLoading(APWebView view, String url);

    boolean shouldOverrideUrlLoadingForUC(APWebView view, String url, int type);

    WebResourceResponse shouldInterceptRequest(APWebView view, String url);
}
