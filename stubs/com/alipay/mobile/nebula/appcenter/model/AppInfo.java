// Stand-in for Nebula's AppInfo: one offline package (mini app) of the container's app store.
package com.alipay.mobile.nebula.appcenter.model;

public class AppInfo {
    public String app_id;
    public String version;
    public String main_url;

    @Override
    public String toString() {
        return "AppInfo{app_id=" + app_id + ", version=" + version + ", main_url=" + main_url + "}";
    }
}
