package com.dalnetix.http.message;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: method, URL, headers and body.
 */
public class HttpRequest {
    private HttpMethod _method;
    private URL _url;
    private Map<String, String> _headers = new LinkedHashMap<String, String>();
    private ByteArrayOutputStream _body = new ByteArrayOutputStream();

    public HttpRequest(HttpMethod method, URL url) {
        _method = method;
        _url = url;
    }

    public void addBody(byte[] body) {
        _body.write(body, 0, body.length);
    }

    public void addHeader(String name, String value) {
        _headers.put(name, value);
    }

    public HttpMethod getMethod() {
        return _method;
    }

    public URL getUrl() {
        return _url;
    }

    public Map<String, String> getHeaders() {
        return _headers;
    }

    public byte[] getBody() {
        return _body.toByteArray();
    }
}
