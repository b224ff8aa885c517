// Stand-in for Nebula's H5AppProvider: the offline-package (mini app) store of the container.
package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.nebula.appcenter.model.AppInfo;

public interface H5AppProvider {
    AppInfo getAppInfo(String appId);

    boolean isInstalled(String appId, String version);

    boolean isAvailable(String appId, String version);
}
