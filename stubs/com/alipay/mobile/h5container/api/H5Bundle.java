// Stand-in for the Nebula H5 container's H5Bundle: the start parameters of a page ("u" is its URL).
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

public class H5Bundle {
    private final Bundle params;

    public H5Bundle(Bundle params) {
        this.params = params == null ? new Bundle() : params;
    }

    public Bundle getParams() {
        return params;
    }
}
