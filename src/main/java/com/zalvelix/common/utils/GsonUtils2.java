/*
 * Parses JSON into a caller-given type with one shared Gson instance. Malformed text is logged and
 * null is returned, so callers must handle null.
 */
package com.zalvelix.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtils2 {

    private static Gson gson = new Gson( );

    public static <T> T fromJson(String json, Type typeOfT) {
        T t=null;
        try {
            t = gson.fromJson(json,typeOfT);
        } catch (JsonSyntaxException e) {
            LogUtils.logError2(e.toString());
            e.printStackTrace();
        }
        return t;
    }
}
