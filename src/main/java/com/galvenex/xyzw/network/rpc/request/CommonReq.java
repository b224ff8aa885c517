/*
 * The constructor creates an empty JSONObject, so _requestBody starts non-null and ready for keys.
 */
package com.galvenex.xyzw.network.rpc.request;

import com.alibaba.fastjson.JSONObject;

public class CommonReq {

    public JSONObject _requestBody;

    public CommonReq() {
        this._requestBody = new JSONObject();
    }
}
