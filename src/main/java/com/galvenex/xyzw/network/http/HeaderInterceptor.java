/*
 * Adds session, token and mac headers plus caller-supplied headers to every request, then buffers
 * the response body into a string and rebuilds the response around it.
 */
package com.galvenex.xyzw.network.http;

import android.text.TextUtils;

import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.utils.crypto.AuthTokens;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // header() replaces any existing value, so these three overwrite what the request carried,
        // and a map entry with the same name overwrites them in turn.
        builder.header("sgasession", GalveNexZhengWuConstant.SESSION + "");
        builder.header("token", AuthTokens.buildAuthToken());
        builder.header("mac", GalveNexZhengWuConstant.MAC);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with an empty or null key or value are skipped rather than sent blank.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        Response proceed = chain.proceed(builder.build());
        ResponseBody body = proceed.body();
        String resp = "请求失败";
        if (body == null) {
            throw new RuntimeException(resp);
        }
        // string() reads and consumes the whole body, so the response is rebuilt with a fresh body
        // holding the same text and content type for later readers.
        resp = body.string();
        return proceed.newBuilder()
                .body(ResponseBody.create(body.contentType(), resp))
                .build();
    }
}
