package com.dalnetix.http.message;

import java.nio.ByteBuffer;

/**
 * An HTTP response: status code and body.
 */
public class HttpResponse {
    private int _statusCode;
    private ByteBuffer _body;

    public HttpResponse(int statusCode, byte[] body) {
        _statusCode = statusCode;
        _body = ByteBuffer.wrap(body);
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public ByteBuffer getBody() {
        return _body;
    }
}
