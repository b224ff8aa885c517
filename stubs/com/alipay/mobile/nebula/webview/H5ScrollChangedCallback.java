// Stand-in for Nebula's H5ScrollChangedCallback: told when the page's WebView scrolls.
package com.alipay.mobile.nebula.webview;

public interface H5ScrollChangedCallback {
    void onScroll(int dx, int dy);
}
