package com.dalnetix.http.common;

import com.dalnetix.http.message.HttpRequest;
import com.dalnetix.http.message.HttpResponse;

/**
 * Result of one HTTP request: a response, or a timeout.
 */
public interface HttpResponseReceived {
    void onResponseReceived(HttpResponse response);

    void onTimeout(HttpRequest request);
}
