/*
 * Holds a fastjson JSONObject and an Android Bundle side by side through plain getters and
 * setters, with no checks, so either value stays null until its setter runs.
 */
package com.galvenex.xyzw.utils.shortcut;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class LnkBean implements Serializable {

    private JSONObject jsonObject;

    private Bundle bundle;

    public Bundle getBundle() {
        return bundle;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
