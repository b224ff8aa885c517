/*
 * Carries a result code and its JSON payload together as one object passed between components.
 * Both fields are set in the constructor and can be replaced later through the setters.
 */
package com.galvenex.xyzw.model;

import com.alibaba.fastjson.JSONObject;

public class ScanTabEvent {
    private String code;// 结果码
    /**
     * The stored JSONObject reference is shared, not copied, so later changes to it are visible
     * through getObject.
     */
    private JSONObject object;// 结果数据

    public ScanTabEvent(String code, JSONObject object) {
        this.code = code;
        this.object = object;
    }

    public String getCode() {
        return code;
    }

    public JSONObject getObject() {
        return object;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObject(JSONObject object) {
        this.object = object;
    }
}
