// Stand-in for Nebula's H5ViewProvider: the app's views for the container's page chrome (its title bar).
package com.alipay.mobile.nebula.provider;

import android.content.Context;
import android.view.View;

public interface H5ViewProvider {
    View createTitleView(Context context);
}
