// Stand-in for Nebula's APWebView: here a real android.webkit.WebView whose web client callbacks go to an
// APWebViewClient and whose scrolling goes to an H5ScrollChangedCallback.
package com.alipay.mobile.nebula.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class APWebView extends WebView {
    private APWebViewClient apWebViewClient;
    private H5ScrollChangedCallback scrollChangedCallback;
    private long pageStartTime;

    public APWebView(Context context) {
        super(context);
        super.setWebViewClient(new Bridge());
    }

    public void setWebViewClient(APWebViewClient client) {
        this.apWebViewClient = client;
    }

    public APWebViewClient getAPWebViewClient() {
        return apWebViewClient;
    }

    public void setOnScrollChangedCallback(H5ScrollChangedCallback callback) {
        this.scrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) scrollChangedCallback.onScroll(l - oldl, t - oldt);
    }

    /** Hands the platform's web client callbacks to the APWebViewClient. */
    private class Bridge extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStartTime = SystemClock.elapsedRealtime();
            if (apWebViewClient != null) apWebViewClient.onPageStarted(APWebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (apWebViewClient != null)
                apWebViewClient.onPageFinished(APWebView.this, url, SystemClock.elapsedRealtime() - pageStartTime);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return apWebViewClient != null && apWebViewClient.shouldOverrideUrlLoading(APWebView.this, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (apWebViewClient != null) apWebViewClient.onReceivedError(APWebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            if (apWebViewClient == null) {
                handler.cancel();
                return;
            }
            apWebViewClient.onReceivedSslError(APWebView.this, new APSslErrorHandler() {
                @Override
                public void proceed() {
                    handler.proceed();
                }

                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, error);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (apWebViewClient != null) apWebViewClient.onLoadResource(APWebView.this, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
            if (apWebViewClient == null) return null;
            return apWebViewClient.shouldInterceptRequest(APWebView.this, new APWebResourceRequest() {
                @Override
                public String getMethod() {
                    return request.getMethod();
                }

                @Override
                public Uri getUrl() {
                    return request.getUrl();
                }
            });
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (apWebViewClient != null) apWebViewClient.doUpdateVisitedHistory(APWebView.this, url, isReload);
        }
    }
}
