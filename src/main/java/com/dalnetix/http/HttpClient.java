package com.dalnetix.http;

import com.dalnetix.http.common.HttpResponseReceived;
import com.dalnetix.http.message.HttpMethod;
import com.dalnetix.http.message.HttpRequest;
import com.dalnetix.http.message.HttpResponse;
import com.dalnetix.http.thread.HandlerItem;
import com.dalnetix.http.thread.HandlerThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Small HTTP client: the connection is opened by the caller (so a refused connection throws at
 * once), the exchange then runs on a handler thread and ends in exactly one callback.
 */
public class HttpClient {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static HttpClient instance;
    private HandlerThreadManager _handlers;

    private HttpClient() {
        _handlers = new HandlerThreadManager();
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void sendRequest(final HttpRequest request, final HttpResponseReceived callback) throws ConnectException {
        final HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) request.getUrl().openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == HttpMethod.POST) {
                conn.setDoOutput(true);
            }
            conn.connect();
        } catch (ConnectException e) {
            throw e;
        } catch (Exception e) {
            ConnectException ce = new ConnectException(e.toString());
            ce.initCause(e);
            throw ce;
        }
        _handlers.dispatch(new HandlerItem() {
            @Override
            public void handle() {
                exchange(conn, request, callback);
            }
        });
    }

    private void exchange(HttpURLConnection conn, HttpRequest request, HttpResponseReceived callback) {
        HttpResponse response;
        try {
            byte[] body = request.getBody();
            if (request.getMethod() == HttpMethod.POST) {
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    data.write(buf, 0, n);
                }
                in.close();
            }
            response = new HttpResponse(data.toByteArray());
        } catch (SocketTimeoutException e) {
            callback.onTimeout(request);
            return;
        } catch (Exception e) {
            // A broken exchange is reported like a timeout: the caller gets no response.
            e.printStackTrace();
            callback.onTimeout(request);
            return;
        } finally {
            conn.disconnect();
        }
        callback.onResponseReceived(response);
    }
}
