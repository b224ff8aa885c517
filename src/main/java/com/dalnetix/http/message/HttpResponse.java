package com.dalnetix.http.message;

import java.nio.ByteBuffer;

/**
 * An HTTP response: its body (an error page's body for a failed status).
 */
public class HttpResponse {
    private ByteBuffer _body;

    public HttpResponse(byte[] body) {
        _body = ByteBuffer.wrap(body);
    }

    public ByteBuffer getBody() {
        return _body;
    }
}
