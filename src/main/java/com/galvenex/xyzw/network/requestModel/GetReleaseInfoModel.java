/*
 * Body for NetWorkService.getReleaseInfo, whose reply is parsed into GalveNexResult<CheckUpdate>.
 * Both fields start null and are set only through the setters.
 */
package com.galvenex.xyzw.network.requestModel;

/**
 * -----------------------------------------------------------------
 *
 * @desc xy获取版本信息请求model
 */

public class GetReleaseInfoModel {

    private String appId;
    private String appType;

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * Quotes both fields, so an unset appType appears as appType='null'.
     */
    @Override
    public String toString() {
        return "GetReleaseInfoModel{" +
                "appId='" + appId + '\'' +
                ", appType='" + appType + '\'' +
                '}';
    }
}
