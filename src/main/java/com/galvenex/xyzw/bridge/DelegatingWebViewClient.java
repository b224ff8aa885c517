package com.galvenex.xyzw.bridge;

import com.alipay.mobile.nebula.webview.APWebViewClient;

/**
 * A page's own web client with the driver helper's URL handling in front; screens override single callbacks
 * and call super.
 */
public class DelegatingWebViewClient extends WebDriverHelper.WebViewClientWrapper {
    public DelegatingWebViewClient(APWebViewClient delegate) {
        super(null, delegate);
    }
}
