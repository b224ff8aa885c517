// Stand-in for Nebula's APHttpAuthHandler: the answer to an HTTP auth request of a page load.
package com.alipay.mobile.nebula.webview;

public interface APHttpAuthHandler {
    void proceed(String username, String password);

    void cancel();
}
