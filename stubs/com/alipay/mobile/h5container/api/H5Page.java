// Stand-in for the Nebula H5 container's H5Page: one page of the container, a real WebView (APWebView) in
// its content view. A page's jsapi call (AlipayJSBridge.call from its JavaScript, or dispatch from native
// code) becomes an H5Event for the plugins that take its action: first every plugin's interceptEvent,
// then handleEvent until one returns true. Results go back to the page's JavaScript callback.
package com.alipay.mobile.h5container.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5ErrorPageView;
import com.alipay.mobile.nebula.provider.H5ReceivedSslErrorHandler;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APHttpAuthHandler;
import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebResourceRequest;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class H5Page implements H5CoreNode {
    private static final String TAG = "H5Page";
    /** Defines window.AlipayJSBridge.call(action, param, callback) over the native bridge object. */
    private static final String JS_BRIDGE = "(function(){if(window.AlipayJSBridge)return;var n=0,cbs={};"
            + "window.AlipayJSBridge={call:function(a,p,cb){if(typeof p==='function'){cb=p;p={};}var id='';"
            + "if(cb){id='cb'+(++n);cbs[id]=cb;}__nebulaBridge.call(a,JSON.stringify(p||{}),id);},"
            + "_result:function(id,r){if(cbs[id])cbs[id](r);},"
            + "_event:function(name,d){var e=document.createEvent('Events');e.initEvent(name,false,false);e.data=d;document.dispatchEvent(e);}};"
            + "AlipayJSBridge._event('AlipayJSBridgeReady',{});})();";

    private final Activity activity;
    private final H5Service service;
    private final H5Context h5Context;
    private final APWebView webView;
    private final LinearLayout contentView;
    private final APWebViewClient pageClient = new PageWebViewClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, H5Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, H5EventFilter> filters = new HashMap<>();
    private View titleView;
    private String url;
    private String redirectUrl;
    private String title;
    private boolean exited;

    public H5Page(Activity activity, H5Bundle bundle, H5Service service) {
        this.activity = activity;
        this.service = service;
        this.h5Context = new H5Context(activity);
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        H5ViewProvider viewProvider = H5Utils.getProvider(H5ViewProvider.class.getName());
        if (bundle.getParams().getBoolean("showTitleBar", true) && viewProvider != null) {
            titleView = viewProvider.createTitleView(activity);
            if (titleView != null) contentView.addView(titleView);
            if (titleView instanceof TextView) ((TextView) titleView).setText(bundle.getParams().getString("dt"));
        }
        webView = new APWebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new NativeBridge(), "__nebulaBridge");
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                JSONObject param = new JSONObject();
                param.put("progress", newProgress);
                dispatch("h5PageProgress", param, null);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                H5WebDriverHelper driverHelper = H5Utils.getProvider(H5WebDriverHelper.class.getName());
                if (driverHelper != null) driverHelper.onConsoleMessage(consoleMessage);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                title = t;
                if (titleView instanceof TextView) ((TextView) titleView).setText(t);
            }
        });
        contentView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        String startUrl = bundle.getParams().getString("u");
        if (!TextUtils.isEmpty(startUrl)) loadUrl(startUrl);
    }

    public View getContentView() {
        return contentView;
    }

    public APWebView getWebView() {
        return webView;
    }

    public APWebViewClient getAPWebViewClient() {
        return pageClient;
    }

    public H5Context getContext() {
        return h5Context;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getUrl() {
        return url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExited() {
        return exited;
    }

    public void loadUrl(String url) {
        this.url = url;
        webView.loadUrl(url);
    }

    /** Closes the page: its plugins are released and the activity hosting it finishes. */
    public boolean exitPage() {
        release();
        if (activity != null && !activity.isFinishing()) activity.finish();
        return true;
    }

    /** Releases the page's plugins and takes it off the container's page stack. */
    public void release() {
        if (exited) return;
        exited = true;
        for (H5Plugin plugin : plugins.values()) plugin.onRelease();
        plugins.clear();
        service.removePage(this);
    }

    /**
     * Sends a native event to the page. The plugins that take it come first; events none of them
     * handles are the container's own (h5PageReload reloads, h5PageClose closes) or go to the page's
     * JavaScript as a document event.
     */
    public void sendEvent(String name, JSONObject data) {
        H5BridgeContext context = dispatch(name, data, null);
        if (context.isHandled()) return;
        if ("h5PageReload".equals(name)) {
            webView.reload();
        } else if ("h5PageClose".equals(name)) {
            exitPage();
        } else {
            evaluate("window.AlipayJSBridge&&AlipayJSBridge._event(" + JSON.toJSONString(name) + ","
                    + (data == null ? "{}" : data.toJSONString()) + ")");
        }
    }

    /**
     * Delivers one jsapi call to this page's plugins. The returned context records every JSON result a
     * plugin sends back, now or later.
     */
    public H5BridgeContext dispatch(String action, JSONObject param, String callbackId) {
        H5BridgeContext bridgeContext = new H5BridgeContext(this, activity, callbackId);
        if (exited) return bridgeContext;
        H5Event event = new H5Event(action, param, activity, this);
        List<H5Plugin> targets = new ArrayList<>();
        for (String className : service.pagePluginClassesFor(action)) {
            H5Plugin plugin = pagePlugin(className);
            if (plugin != null && filters.get(className).hasAction(action)) targets.add(plugin);
        }
        targets.addAll(service.getPluginManager().pluginsFor(action));
        try {
            for (H5Plugin plugin : targets) {
                if (plugin.interceptEvent(event, bridgeContext)) {
                    bridgeContext.setHandled();
                    return bridgeContext;
                }
            }
            for (H5Plugin plugin : targets) {
                if (plugin.handleEvent(event, bridgeContext)) {
                    bridgeContext.setHandled();
                    return bridgeContext;
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "jsapi " + action + " failed", e);
            JSONObject error = new JSONObject();
            error.put("error", 3);
            error.put("errorMessage", String.valueOf(e));
            bridgeContext.sendBridgeResult(error);
            bridgeContext.setHandled();
        }
        if (targets.isEmpty()) Log.w(TAG, "no plugin takes jsapi " + action);
        return bridgeContext;
    }

    /** The page's instance of a plugin class registered for the page scope, made when first needed. */
    private H5Plugin pagePlugin(String className) {
        H5Plugin plugin = plugins.get(className);
        if (plugin != null) return plugin;
        try {
            plugin = (H5Plugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create plugin " + className, e);
            return null;
        }
        plugin.onInitialize(this);
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        plugins.put(className, plugin);
        filters.put(className, filter);
        return plugin;
    }

    void deliverBridgeResult(String callbackId, JSONObject result) {
        if (TextUtils.isEmpty(callbackId) || exited) return;
        evaluate("window.AlipayJSBridge&&AlipayJSBridge._result(" + JSON.toJSONString(callbackId) + ","
                + (result == null ? "null" : result.toJSONString()) + ")");
    }

    private void evaluate(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!exited) webView.evaluateJavascript(script, null);
            }
        });
    }

    /** The object the page's JavaScript calls through AlipayJSBridge. */
    private class NativeBridge {
        @JavascriptInterface
        public void call(final String action, final String param, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = TextUtils.isEmpty(param) ? new JSONObject() : JSON.parseObject(param);
                    dispatch(action, json, callbackId);
                }
            });
        }
    }

    private JSONObject urlParam(String pageUrl) {
        JSONObject param = new JSONObject();
        param.put("url", pageUrl);
        return param;
    }

    /** The page's own web client: page events go to the plugins, SSL and load errors to the app's providers. */
    private class PageWebViewClient implements APWebViewClient {
        @Override
        public void doUpdateVisitedHistory(APWebView view, String u, boolean isReload) {
        }

        @Override
        public String getJSBridge() {
            return JS_BRIDGE;
        }

        @Override
        public String getPageUrl() {
            return url;
        }

        @Override
        public Map getRequestMap() {
            return new HashMap<>();
        }

        @Override
        public void onFirstVisuallyRender(APWebView view) {
        }

        @Override
        public void onFormResubmission(APWebView view, Message dontResend, Message resend) {
            dontResend.sendToTarget();
        }

        @Override
        public void onLoadResource(APWebView view, String u) {
        }

        @Override
        public void onPageFinished(APWebView view, String u, long pageLoadTime) {
            title = view.getTitle();
            if (titleView instanceof TextView && title != null) ((TextView) titleView).setText(title);
            view.evaluateJavascript(JS_BRIDGE, null);
            dispatch("h5PageFinished", urlParam(u), null);
        }

        @Override
        public void onPageStarted(APWebView view, String u, Bitmap favicon) {
            if (url != null && !url.equals(u)) redirectUrl = u;
            dispatch("h5PageStart", urlParam(u), null);
        }

        @Override
        public void onReceivedError(APWebView view, int errorCode, String description, String failingUrl) {
            dispatch("h5PageError", urlParam(failingUrl), null);
            H5ErrorPageView errorPage = H5Utils.getProvider(H5ErrorPageView.class.getName());
            if (errorPage != null && errorPage.enableShowErrorPage()) {
                errorPage.errorPageCallback(H5Page.this, view, failingUrl, errorCode, description);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(APWebView view, APHttpAuthHandler handler, String host, String realm) {
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(APWebView view, int statusCode, String errorMsg) {
        }

        @Override
        public void onReceivedLoginRequest(APWebView view, String realm, String account, String args) {
        }

        @Override
        public void onReceivedResponseHeader(Map<String, List<String>> headers) {
        }

        @Override
        public void onReceivedSslError(APWebView view, APSslErrorHandler handler, SslError error) {
            H5ReceivedSslErrorHandler sslHandler = H5Utils.getProvider(H5ReceivedSslErrorHandler.class.getName());
            if (sslHandler != null) sslHandler.onReceivedSslError(view, handler, error);
            else handler.cancel();
        }

        @Override
        public void onResourceFinishLoad(APWebView view, String u, long time) {
        }

        @Override
        public void onResourceResponse(APWebView view, HashMap<String, String> response) {
        }

        @Override
        public void onScaleChanged(APWebView view, float oldScale, float newScale) {
        }

        @Override
        public void onTooManyRedirects(APWebView view, Message cancelMsg, Message continueMsg) {
            cancelMsg.sendToTarget();
        }

        @Override
        public void onUnhandledKeyEvent(APWebView view, KeyEvent event) {
        }

        @Override
        public void onWebViewEvent(APWebView view, int event, Object extra) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView view, APWebResourceRequest request) {
            return null;
        }

        @Override
        public boolean shouldInterceptResponse(APWebView view, HashMap<String, String> response) {
            return false;
        }

        @Override
        public boolean shouldOverrideKeyEvent(APWebView view, KeyEvent event) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(APWebView view, String u) {
            dispatch("h5PageShouldLoadUrl", urlParam(u), null);
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoadingForUC(APWebView view, String u, int type) {
            return shouldOverrideUrlLoading(view, u);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(APWebView view, String u) {
            return null;
        }
    }
}
