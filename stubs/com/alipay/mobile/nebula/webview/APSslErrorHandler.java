// Stand-in for Nebula's APSslErrorHandler: the answer to an SSL error of a page load.
package com.alipay.mobile.nebula.webview;

public interface APSslErrorHandler {
    void proceed();

    void cancel();
}
