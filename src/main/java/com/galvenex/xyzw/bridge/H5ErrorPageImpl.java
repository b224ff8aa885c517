package com.galvenex.xyzw.bridge;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.appcenter.res.H5ResourceManager;
import com.alipay.mobile.nebula.provider.H5ErrorPageView;
import com.alipay.mobile.nebula.webview.APWebView;
import com.galvenex.xyzw.R;

/**
 * Replaces the container's load-error page with the app's bundled one, under the address that failed.
 */
public class H5ErrorPageImpl implements H5ErrorPageView {
    @Override
    public boolean enableShowErrorPage() {
        return true;
    }

    @Override
    public void errorPageCallback(H5Page h5Page, APWebView view, String errorUrl, int statusCode, String errorMsg) {
        String html = H5ResourceManager.readRawFromResource(R.raw.error, view.getResources());
        view.loadDataWithBaseURL(errorUrl, html, "text/html", "utf-8", errorUrl);
    }
}
