package com.dalnetix.http.common;

/**
 * Settings of the HTTP client.
 */
public class HttpClientConfiguration {
    private static final HttpClientConfiguration instance = new HttpClientConfiguration();
    private int _handlerThreadCount = 2;

    public static HttpClientConfiguration getInstance() {
        return instance;
    }

    public int getHandlerThreadCount() {
        return _handlerThreadCount;
    }
}
