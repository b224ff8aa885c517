/*
 * Wraps an OkHttp response body so that reading it reports progress to the given adapter. A null
 * body or null adapter is rejected with IllegalArgumentException.
 */
package com.zalvelix.common.progress;

import okhttp3.ResponseBody;

public class ProgressResponseBodies {

    public static ResponseBody wrap(ResponseBody responseBody, ProgressAdapter progressListener) {
        if (responseBody == null) {
            throw new IllegalArgumentException("responseBody == null");
        }
        if (progressListener == null) {
            throw new IllegalArgumentException("progressListener == null");
        }
        return new ProgressResponseBody(responseBody, progressListener);
    }
}
