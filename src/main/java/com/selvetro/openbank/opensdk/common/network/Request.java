/*
 * Base type for request payloads. A subclass's fields are serialized to JSON through GsonUtils and
 * sent either as a JSON request body or as a flat string map for query parameters, with nested
 * objects flattened into dotted keys.
 */
package com.selvetro.openbank.opensdk.common.network;

import android.text.TextUtils;

import com.selvetro.openbank.opensdk.common.util.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 */

public class Request implements Serializable  {
    public Map<String, String> toQueryMap(){
        Map<String, String> map = new HashMap<>();
        Json2Map(null, map, toJson());
        return map;
    }

    /**
     * Recursive. For example, {"a":1,"b":{"c":"x"}} yields a=1 and b.c=x. Values are taken with
     * toString, so arrays stay as their JSON text.
     */
    private void Json2Map(String prefix,Map<String, String> map, String jsonStr){
        try
        {
            // 将json字符串转换成jsonObject
            JSONObject jsonObject = new JSONObject(jsonStr);

            Iterator it = jsonObject.keys();

            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                String value = jsonObject.get(key).toString();
                // A value counts as nested only by its surrounding braces.
                if (value.startsWith("{") && value.endsWith("}")){
                    if (TextUtils.isEmpty(prefix)){
                        this.Json2Map(key,map,value);
                    }else{
                        this.Json2Map(prefix+"."+key,map,value);
                    }
                }else {
                    if (TextUtils.isEmpty(prefix)){
                        map.put(key,value);
                    }else {
                        map.put(prefix+"."+key,value);
                    }
                }
            }

        } catch (JSONException e)
        {
            // On a parse failure the error is printed, and any keys added before it stay in the
            // map.
            e.printStackTrace();
        }

    }

    public RequestBody toRequestBody() {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson());
    }

    public String toJson() {
        return GsonUtils.toJson(this);
    }
}
