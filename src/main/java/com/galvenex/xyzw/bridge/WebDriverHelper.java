/*
 * Hooks WebView creation in the H5 container. Each new WebView gets the top H5 page's
 * APWebViewClient wrapped in WebViewClientWrapper, and an optional WebDriverCallback is then told
 * the view exists. The wrapper forwards almost every client callback unchanged to the wrapped
 * client. It adds logging for requests and URL loads, and calls H5Launcher.interceptUrl before
 * forwarding a page start. It sends URLs that do not start with "http" to other apps through an
 * ACTION_VIEW intent instead of loading them. After a page finishes it also passes the event to
 * the helper's callback. Apart from console logging and WebView creation, the helper's own
 * H5WebDriverHelper callbacks are empty.
 */
package com.galvenex.xyzw.bridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.trace.TraceLogger;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.webview.APHttpAuthHandler;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;
import com.zalvelix.common.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebDriverHelper implements H5WebDriverHelper {
    /**
     * Shared by the helper and every wrapper instance, since the wrapper is a static nested class
     * that reaches it directly.
     */
    private static TraceLogger logger = LoggerFactory.getTraceLogger();
    /**
     * May be null. Both places that use it check first.
     */
    private WebDriverCallback callback;

    public WebDriverCallback getCallback() {
        return callback;
    }

    /**
     * Receives two notifications: a new WebView after its client is set up, and a finished page
     * after the wrapped client has handled it.
     */
    public interface WebDriverCallback {
        void onWebViewCreated(APWebView webView);

        void onPageFinished(APWebView webView, String url, long timestamp);
    }

    private static String tag = "H5WebDriverHelper";

    @Override
    public void onConsoleMessage(ConsoleMessage consoleMessage) {
        // Uses a fixed locale, so the %d line number is formatted the same way on every device.
        logger.debug(tag, String.format(Locale.CHINA,
                "driver console %s sourceId: %s line: %d %s ",
                consoleMessage.messageLevel(),
                consoleMessage.sourceId(),
                consoleMessage.lineNumber(),
                consoleMessage.message()));
    }


    /**
     * Decorator around the page's real APWebViewClient. Every method calls the delegate, and a few
     * add logging, URL handling or the callback around that call.
     */
    public static class WebViewClientWrapper implements APWebViewClient {

        /**
         * May be null; onPageFinished checks it before notifying.
         */
        private WebDriverHelper helper;
        /**
         * Must be non-null, because every forwarded method dereferences it.
         */
        private APWebViewClient delegate;

        public WebViewClientWrapper(WebDriverHelper helper, APWebViewClient delegate) {
            this.helper = helper;
            this.delegate = delegate;
        }

        @Override
        public void doUpdateVisitedHistory(APWebView apWebView, String url, boolean isReload) {
            delegate.doUpdateVisitedHistory(apWebView, url, isReload);
        }

        @Override
        public String getJSBridge() {
            return delegate.getJSBridge();
        }

        @Override
        public String getPageUrl() {
            return delegate.getPageUrl();
        }

        @Override
        public Map getRequestMap() {
            return delegate.getRequestMap();
        }

        @Override
        public void onFirstVisuallyRender(APWebView apWebView) {
            delegate.onFirstVisuallyRender(apWebView);
        }

        @Override
        public void onFormResubmission(APWebView apWebView, Message dontResend, Message resend) {
            delegate.onFormResubmission(apWebView, dontResend, resend);
        }

        @Override
        public void onLoadResource(APWebView apWebView, String url) {
            delegate.onLoadResource(apWebView, url);
        }

        @Override
        public void onPageFinished(APWebView view, String url, long timestamp) {
            // The wrapped client handles the finish first, then the helper's callback gets the
            // same view, URL and timestamp.
            delegate.onPageFinished(view, url, timestamp);
            if (helper != null && helper.getCallback() != null)
                helper.getCallback().onPageFinished(view, url, timestamp);
        }

        @Override
        public void onPageStarted(APWebView apWebView, String url, Bitmap bitmap) {
            logger.debug(tag,"onPageStarted "+url);
            // Runs before the wrapped client sees the page start.
            H5Launcher.interceptUrl(apWebView,url);
            delegate.onPageStarted(apWebView, url, bitmap);
        }

        @Override
        public void onReceivedError(APWebView apWebView, int errorCode, String description, String failingUrl) {
            delegate.onReceivedError(apWebView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(APWebView apWebView, APHttpAuthHandler apHttpAuthHandler, String host, String realm) {
            delegate.onReceivedHttpAuthRequest(apWebView, apHttpAuthHandler, host, realm);
        }

        @Override
        public void onReceivedHttpError(APWebView apWebView, int statusCode, String errorMsg) {
            delegate.onReceivedHttpError(apWebView, statusCode, errorMsg);
        }

        @Override
        public void onReceivedLoginRequest(APWebView apWebView, String realm, String account, String args) {
            delegate.onReceivedLoginRequest(apWebView, realm, account, args);
        }

        @Override
        public void onReceivedResponseHeader(Map<String, List<String>> map) {
            delegate.onReceivedResponseHeader(map);
        }

        @Override
        public void onReceivedSslError(APWebView apWebView, APSslErrorHandler apSslErrorHandler, SslError sslError) {
            delegate.onReceivedSslError(apWebView, apSslErrorHandler, sslError);
        }

        @Override
        public void onResourceFinishLoad(APWebView apWebView, String url, long time) {
            delegate.onResourceFinishLoad(apWebView, url, time);
        }

        @Override
        public void onResourceResponse(APWebView apWebView, HashMap<String, String> hashMap) {
            delegate.onResourceResponse(apWebView, hashMap);
        }

        @Override
        public void onScaleChanged(APWebView apWebView, float oldScale, float newScale) {
            delegate.onScaleChanged(apWebView, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(APWebView apWebView, Message cancelMsg, Message continueMsg) {
            delegate.onTooManyRedirects(apWebView, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(APWebView apWebView, KeyEvent keyEvent) {
            delegate.onUnhandledKeyEvent(apWebView, keyEvent);
        }

        @Override
        public void onWebViewEvent(APWebView apWebView, int event, Object extra) {
            delegate.onWebViewEvent(apWebView, event, extra);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView apWebView, APWebResourceRequest apWebResourceRequest) {
            // Logs the HTTP method and URL, then leaves the response entirely to the wrapped
            // client.
            logger.debug(tag,String.format("shouldInterceptRequest %s %s",apWebResourceRequest.getMethod(),apWebResourceRequest.getUrl()));
            return delegate.shouldInterceptRequest(apWebView, apWebResourceRequest);
        }

        @Override
        public boolean shouldInterceptResponse(APWebView apWebView, HashMap<String, String> hashMap) {
            return delegate.shouldInterceptResponse(apWebView, hashMap);
        }

        @Override
        public boolean shouldOverrideKeyEvent(APWebView apWebView, KeyEvent keyEvent) {
            return delegate.shouldOverrideKeyEvent(apWebView, keyEvent);
        }

        @Override
        public boolean shouldOverrideUrlLoading(APWebView apWebView, String url) {
            ///不是http的链接，交给系统程序打开
            logger.debug(tag,"shouldOverrideUrlLoading"+url);
            // The prefix test passes both http and https. Example: "tel:123" fails it and is
            // handed to the system instead of loading in the WebView.
            if(!url.startsWith("http")){
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // CATEGORY_BROWSABLE limits the match to activities that accept links opened
                    // from a browser. Clearing the component and selector leaves the choice of
                    // target to intent resolution.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Throws if no app can handle the URL. The catch keeps that from reaching the
                    // WebView.
                    AppUtils.getApp().startActivity(intent); // 启动
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returns true even when the launch failed, so a non-http URL is never loaded in
                // the WebView.
                return true;
            }
            // Whether an http(s) URL loads is left to the wrapped client.
            return delegate.shouldOverrideUrlLoading(apWebView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoadingForUC(APWebView apWebView, String url, int type) {
            logger.debug(tag,"shouldOverrideUrlLoadingForUC"+url);
            // Only logs; the result comes from the wrapped client.
            return delegate.shouldOverrideUrlLoadingForUC(apWebView, url, type);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView apWebView, String url) {
            logger.debug(tag,String.format("shouldInterceptRequest %s",url));
            return delegate.shouldInterceptRequest(apWebView, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(APWebView view, String url, boolean isReload) {
        // 页面更新历史记录的回调

    }

    @Override
    public void onPageFinished(APWebView webView, String url) {
        // 页面加载完成时的回调

    }

    @Override
    public void onPageStarted(APWebView webView, String url, Bitmap favicon) {
        // 页面开始加载时的回调
    }

    @Override
    public void onReceivedError(APWebView view, int errorCode, String description, String failingUrl) {
        // Web资源加载的错误信息回调
    }

    @Override
    public void onReceivedSslError(APWebView webView, APSslErrorHandler handler, SslError error) {
        // Web资源加载的SSL错误信息回调
    }

    /**
     * Called by the container for each new WebView; the new view takes over the top H5 page's
     * client.
     */
    @Override
    public void onWebViewCreated(APWebView view) {
        logger.debug(tag, "DangWebDriverHelper onWebViewCreated");
        //用顶层页面的WebViewClient包装后设置给新建的WebView
        H5Service h5Service = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        // The client is taken from whichever H5 page is currently on top when the view is created.
        H5Page h5Page = h5Service.getTopH5Page();
        APWebViewClient webViewClient = h5Page.getAPWebViewClient();//获取WebViewClient
        // Without a client on the top page, the new view keeps its own client and its file-access
        // setting is not changed.
        if (webViewClient != null) {
            view.setWebViewClient(new WebViewClientWrapper(this, webViewClient));
            // File access is turned on only for views that received the wrapper.
            view.getSettings().setAllowFileAccess(true);
        }

        // The callback is notified whether or not a wrapper was installed.
        if (callback != null) callback.onWebViewCreated(view);
    }

    @Override
    public void onWebViewDestroyed(APWebView view) {
        // Web View销毁的回调
    }

    @Override
    public void shouldOverrideUrlLoading(APWebView apWebView, String url) {

    }
}
