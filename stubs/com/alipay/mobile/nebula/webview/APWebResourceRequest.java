// Stand-in for Nebula's APWebResourceRequest: a resource request made by a page.
package com.alipay.mobile.nebula.webview;

import android.net.Uri;

public interface APWebResourceRequest {
    String getMethod();

    Uri getUrl();
}
