/*
 * Mutable request body with four string fields, posted by NetWorkService.processChannelAuth. It
 * has no constructor and no checks, so every field stays null until its setter is called.
 */
package com.galvenex.xyzw.network.requestModel;

public class ChannelAuthModel {

    private String appId;

    private String data;

    private String sign;

    private String step;

    public String getAppId() {
        return appId;
    }

    public String getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }

    public String getStep() {
        return step;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
