package com.android.api.upload.http;

import android.content.Context;
import android.util.Log;

import com.android.api.upload.HttpRequest2;
import com.android.api.upload.NetworkUtil;
import com.android.api.upload.exception.NetWorkInvalidException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP连接基类
 */
public abstract class HttpConnectionBase implements Runnable {
    /**
     * 接口连接超时时间(ms)
     */
    private static final int CONNECTION_TIMEOUT = 60000;

    /**
     * 读取流大小
     */
    private static final int BUFFER_SIZE = 1024 * 4;

    private String name = "";

    /**
     * Http请求
     */
    protected HttpRequest2 request = null;

    /**
     * Http连接监听器
     */
    protected ConnectionListener listener = null;

    /**
     * Set by connect(); openInputStream() and getResponseCode() dereference it, so connect() must
     * run before either is called.
     */
    protected HttpURLConnection connection = null;

    /**
     * Held so that disconnect() can close the stream opened by openInputStream().
     */
    protected InputStream inputStream = null;

    /**
     * 读取输入流。
     *
     * @throws IOException
     */
    protected static byte[] readStream(InputStream in) throws IOException {
        // Reads until read() returns -1, so the whole body is held in memory. An empty stream
        // gives a zero-length array. The caller keeps ownership of in, which is not closed here.
        byte[] bytes;
        byte[] buffer = new byte[BUFFER_SIZE];
        int length;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((length = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, length);
        }
        bytes = outStream.toByteArray();
        outStream.close();
        return bytes;
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // In finally so the connection is released even when closing the stream throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Checks the network before anything is opened. Method, output flags, headers and timeouts
     * must all be set before connection.connect(), because HttpURLConnection rejects request
     * settings once it is connected.
     */
    public HttpURLConnection connect(Context context) throws MalformedURLException, IOException, NetWorkInvalidException {
        Log.i("HttpConnection", name + " connect");

        if (!NetworkUtil.isNetworkAvailable(context)) {
            Log.i("HttpConnection", "NetWorkInvalid");
            throw new NetWorkInvalidException();
        }
        URL url = new URL(request.getUrl());
        Log.i("HttpConnection", "file url:" + request.getUrl());
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        connection.setRequestMethod(request.getMethod());
        // Only POST enables output. Callers that write a body through getOutputStream() therefore
        // need the request method to be POST.
        if ("POST".equalsIgnoreCase(request.getMethod())) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The body goes out in chunks as it is written instead of being held whole in memory.
            connection.setChunkedStreamingMode(0);
        }
        HashMap<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        //设置超时
        connection.setConnectTimeout(CONNECTION_TIMEOUT);
        // 60000 ms, which is 60 s, applies both to the connect and to each blocking read.
        connection.setReadTimeout(CONNECTION_TIMEOUT);

        try {
            connection.connect();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.i("HttpConnection", name + " connected");
        return connection;
    }

    /**
     * 取输入流
     *
     * @return 返回输入流
     * @throws IOException
     */
    public InputStream openInputStream() throws IOException {
        inputStream = connection.getInputStream();
        return inputStream;
    }

    public String getName() {
        return name;
    }

    /**
     * 取返回码
     *
     * @return 返回返回码
     */
    protected int getResponseCode() throws IOException {
        // Any failure is swallowed and -1 is returned, so callers see -1 rather than an exception
        // when the status cannot be read.
        int responseCode = -1;
        try {
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    /**
     * 读取返回数据
     *
     * @return 返回返回数据
     * @throws IOException
     */
    protected byte[] readResponse() throws IOException {
        // Goes through openInputStream() so the stream is recorded and later closed by
        // disconnect().
        return readStream(this.openInputStream());
    }


}
