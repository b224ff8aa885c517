/*
 * Static helpers for bridge calls that wrap HTTP work: shaping error and response JSON, reading
 * optional parameters with defaults, and completing request URLs. Two error shapes exist:
 * toErrorJson yields error/errorMessage keys through buildErrorJson, while toErrorResponse yields
 * code/msg/data through buildResponseJson. Both take the code and message from a retrofit
 * HttpException's HTTP response, or use "1001" with the throwable's toString for anything else.
 */
package com.galvenex.xyzw.h5plugin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.galvenex.xyzw.config.ApiUrls;

import java.util.Map;

import retrofit2.HttpException;

public class ResponseJsonUtils {


    public static JSONObject toErrorJson(Throwable cause) {
        if (cause instanceof HttpException) {
            HttpException httpException = (HttpException) cause;
            // For an HttpException the HTTP status code becomes the error code as a string, e.g.
            // 404 gives "404", and the response's status message becomes the text.
            String errorMessage = httpException.response().message();
            return buildErrorJson(String.valueOf(httpException.response().code()), errorMessage);
        }
        return buildErrorJson("1001", cause.toString());
    }


    //处理错误
    public static JSONObject toErrorResponse(Throwable cause) {
        if (cause instanceof HttpException) {
            HttpException httpException = (HttpException) cause;
            String errorMessage = httpException.response().message();
            // data is null in error responses; only code and msg carry information.
            return buildResponseJson(String.valueOf(httpException.response().code()), errorMessage, null);

        }
        return buildResponseJson("1001", cause.toString(), null);
    }

    /**
     * Converts a JSON object of headers into a string map by serialising it and reparsing it; a
     * null input gives null, not an empty map.
     */
    public static Map<String, String> parseStringMap(JSONObject headersJson) {
        Map<String, String> defaultHeaders;
        if (headersJson != null) {
            defaultHeaders = JSON.parseObject(headersJson.toJSONString(), new TypeReference<Map<String, String>>() {
            });
        } else {
            defaultHeaders = null;
        }
        return defaultHeaders;

    }

    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        } else {
            // The comparison is exact and case-sensitive: "true" gives true, while "TRUE" or "1"
            // give false, not the default.
            return value.equals("true");
        }
    }

    /**
     * method must be non-null; only lowercase "get" matches, so "GET" returns false.
     */
    public static boolean isGetMethod(String method) {
        return method.equals("get");
    }

    /**
     * Same test as isGetMethod, but a null or empty method returns the supplied default instead.
     */
    public static boolean isGetMethodOrDefault(String method, boolean isGetMethod) {
        if (TextUtils.isEmpty(method)) {
            return isGetMethod;
        } else {
            return method.equals("get");
        }
    }

    /**
     * Turns a relative path into a full URL against the configured base. For example "/api/list"
     * becomes the base URL followed by "/api/list", while any value starting with "http",
     * including "https" URLs, is left alone. Null returns an empty string.
     */
    public static String buildRequestUrl(String requestUrl) {
        LoggerFactory.getTraceLogger().debug("getJsApiRequestUrl", requestUrl);
        if (requestUrl == null) {
            return "";
        }
        if (!requestUrl.startsWith("http")) {
            requestUrl = ApiUrls.getBaseUrl() + requestUrl;
        }
        return requestUrl;
    }

    public static JSONObject buildErrorJson(String errorCode, String errorMessage) {
        JSONObject errorJson = new JSONObject();
        errorJson.put("error", errorCode);
        errorJson.put("errorMessage", errorMessage);
        return errorJson;
    }


    /**
     * Differs from buildResponseJson in key names (respCode, respMsg, respData) and in taking the
     * data as a nested JSON object rather than a string.
     */
    public static JSONObject buildRespJson(String respCode, String respMsg, JSONObject respData) {
        JSONObject json = new JSONObject();
        json.put("respCode", respCode);
        json.put("respMsg", respMsg);
        json.put("respData", respData);
        return json;
    }


    public static JSONObject buildResponseJson(String respCode, String respMsg, String respData) {
        JSONObject json = new JSONObject();
        json.put("code", respCode);
        json.put("msg", respMsg);
        json.put("data", respData);
        LoggerFactory.getTraceLogger().debug("jsapiHttpResponse", json.toJSONString());
        return json;
    }
}
