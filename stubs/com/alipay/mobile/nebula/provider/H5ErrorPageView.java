// Stand-in for Nebula's H5ErrorPageView: the app's replacement for the container's load-error page.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.webview.APWebView;

public interface H5ErrorPageView {
    boolean enableShowErrorPage();

    void errorPageCallback(H5Page h5Page, APWebView view, String errorUrl, int statusCode, String errorMsg);
}
