/*
 * Builds and sends two kinds of request: CIN requests, which Builder assembles into a Request and
 * sends through the core client's transaction, and HTTP calls, which HttpBuilder configures into
 * an HttpRequest run on a shared thread pool. InnerProvider.local_query() picks the route. When it
 * is true, work runs directly against CoreContext and CoreService. When it is false, the same work
 * goes through the RCSAppContext AIDL manager or broadcast helper. The simple-result path reads a
 * private E0xFE control header, strips it before sending, and later uses it to pull one response
 * header into a Bundle for an IRequestResultInterface listener.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.CinTransactionEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.utils.MimeUtils;
import com.obvalin.teatalkavsdk.CakeCallback;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.service.CoreService;
import com.obvalin.teatalkavsdk.service.IRequestResultInterface;

import lib.common.base.util.io.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RequestManager {

    /**
     * Failure codes that requestFromCore passes to RequestResult.onFailed: 1 when no core client
     * exists, 2 when the transaction reports a send failure, and 3 on timeout. A non-success
     * response instead passes the response's method byte, so callers get both kinds of value
     * through the same parameter.
     */
    public static final byte FAILED_TYPE_NOT_OK = 1;
    public static final byte FAILED_TYPE_SEND_FAILED = 2;
    public static final byte FAILED_TYPE_TIME_OUT = 3;

    /**
     * The first byte of the E0xFE control header chooses how requestWithSimpleResult reads the
     * reply: 0 stores the chosen response header as a String and 1 stores it as a long.
     * SIMPLE_RESULT_TYPE is also the type reported to the listener on every success.
     */
    private static final int SIMPLE_RESULT_TYPE = 0;
    private static final int SIMPLE_RESULT_HEADER = 1;

    /**
     * Bundle key under which requestWithSimpleResult puts the parsed value.
     */
    public static final String RESULT_KEY = "result";


    /**
     * 跨进程请求监听
     */
    private static void requestWithSimpleResult(final Request request, final IRequestResultInterface result) {
        // The remote branch of simpleRequest names this method by the string literal
        // "requestWithSimpleResult", so that literal must stay in step with this method's name.
        // The E0xFE control header is read here, before requestFromCore strips it. Its two bytes
        // are the parse mode and the response header type to extract, so {1, t} means return
        // header t as a long.
        Trace.T("tomas");
        final boolean needParse = request.request.containsHeader(Event.E0xFE.getValue());
        // Stays {0, 0} when no control header is present, but it is only read when needParse is
        // true.
        final byte[] resultData = new byte[2];
        if (needParse) {
            resultData[0] = request.request.getHeader(Event.E0xFE.getValue()).getValue()[0];
            resultData[1] = request.request.getHeader(Event.E0xFE.getValue()).getValue()[1];
        }
        // requestFromCore removes the control header before sending, so it never goes out with the
        // request; the copies in resultData are all that remain of it.
        request.requestFromCore(new RequestResult() {
            // Failures are forwarded with the type given by requestFromCore and no bundle; a
            // RemoteException from the listener is only printed.
            @Override
            public void onFailed(byte type, CinTransaction transaction) {
                if (result != null) {
                    try {
                        result.onResult(type, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }

            // The bundle stays null unless parsing was asked for and the response carries the
            // named header. A mode other than 0 or 1 matches no case and leaves an empty bundle.
            @Override
            public void onSuccess(CinTransaction transaction) {
                Trace.T("tomas onsucess");
                if (result != null) {
                    try {
                        Bundle bundle = null;
                        if (needParse && transaction.response() != null) {
                            if (transaction.response().containsHeader(resultData[1])) {

                                bundle = new Bundle();
                                switch (resultData[0]) {
                                    case SIMPLE_RESULT_TYPE:
                                        bundle.putString(RESULT_KEY,
                                                transaction.response().getHeader(resultData[1]).getString());
                                        break;

                                    case SIMPLE_RESULT_HEADER:
                                        bundle.putLong(RESULT_KEY,
                                                transaction.response().getHeader(resultData[1]).getInt64());
                                        break;
                                }


                            }
                        }
                        // Success is always reported with type 0, whether or not a value was
                        // parsed.
                        result.onResult(SIMPLE_RESULT_TYPE, bundle);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Byte tags for CIN header types and events. getValue casts the ordinal, so each constant's
     * value equals the hex in its name: E0x0D gives 13, and constants from E0x80 upward become
     * negative bytes, with E0xFE giving -2. Reordering or inserting constants would shift every
     * value.
     */
    public enum Event {

        E0x00, E0x01, E0x02, E0x03, E0x04, E0x05, E0x06, E0x07, E0x08, E0x09, E0x0A, E0x0B, E0x0C, E0x0D, E0x0E, E0x0F,

        E0x10, E0x11, E0x12, E0x13, E0x14, E0x15, E0x16, E0x17, E0x18, E0x19, E0x1A, E0x1B, E0x1C, E0x1D, E0x1E, E0x1F,

        E0x20, E0x21, E0x22, E0x23, E0x24, E0x25, E0x26, E0x27, E0x28, E0x29, E0x2A, E0x2B, E0x2C, E0x2D, E0x2E, E0x2F,

        E0x30, E0x31, E0x32, E0x33, E0x34, E0x35, E0x36, E0x37, E0x38, E0x39, E0x3A, E0x3B, E0x3C, E0x3D, E0x3E, E0x3F,

        E0x40, E0x41, E0x42, E0x43, E0x44, E0x45, E0x46, E0x47, E0x48, E0x49, E0x4A, E0x4B, E0x4C, E0x4D, E0x4E, E0x4F,

        E0x50, E0x51, E0x52, E0x53, E0x54, E0x55, E0x56, E0x57, E0x58, E0x59, E0x5A, E0x5B, E0x5C, E0x5D, E0x5E, E0x5F,

        E0x60, E0x61, E0x62, E0x63, E0x64, E0x65, E0x66, E0x67, E0x68, E0x69, E0x6A, E0x6B, E0x6C, E0x6D, E0x6E, E0x6F,

        E0x70, E0x71, E0x72, E0x73, E0x74, E0x75, E0x76, E0x77, E0x78, E0x79, E0x7A, E0x7B, E0x7C, E0x7D, E0x7E, E0x7F,

        E0x80, E0x81, E0x82, E0x83, E0x84, E0x85, E0x86, E0x87, E0x88, E0x89, E0x8A, E0x8B, E0x8C, E0x8D, E0x8E, E0x8F,

        E0x90, E0x91, E0x92, E0x93, E0x94, E0x95, E0x96, E0x97, E0x98, E0x99, E0x9A, E0x9B, E0x9C, E0x9D, E0x9E, E0x9F,

        E0xA0, E0xA1, E0xA2, E0xA3, E0xA4, E0xA5, E0xA6, E0xA7, E0xA8, E0xA9, E0xAA, E0xAB, E0xAC, E0xAD, E0xAE, E0xAF,

        E0xB0, E0xB1, E0xB2, E0xB3, E0xB4, E0xB5, E0xB6, E0xB7, E0xB8, E0xB9, E0xBA, E0xBB, E0xBC, E0xBD, E0xBE, E0xBF,

        E0xC0, E0xC1, E0xC2, E0xC3, E0xC4, E0xC5, E0xC6, E0xC7, E0xC8, E0xC9, E0xCA, E0xCB, E0xCC, E0xCD, E0xCE, E0xCF,

        E0xD0, E0xD1, E0xD2, E0xD3, E0xD4, E0xD5, E0xD6, E0xD7, E0xD8, E0xD9, E0xDA, E0xDB, E0xDC, E0xDD, E0xDE, E0xDF,

        E0xE0, E0xE1, E0xE2, E0xE3, E0xE4, E0xE5, E0xE6, E0xE7, E0xE8, E0xE9, E0xEA, E0xEB, E0xEC, E0xED, E0xEE, E0xEF,

        E0xF0, E0xF1, E0xF2, E0xF3, E0xF4, E0xF5, E0xF6, E0xF7, E0xF8, E0xF9, E0xFA, E0xFB, E0xFC, E0xFD, E0xFE, E0xFF;




        public byte getValue() {
            return (byte) this.ordinal();
        }
    }

    /**
     * Wraps one CinRequest; instances come only from Builder because the constructor and setter
     * are private.
     */
    public static class Request {

        /**
         * Package-private so requestWithSimpleResult can read the control header directly.
         */
        CinRequest request;

        private Request() {
        }

        private void setRequest(final CinRequest request) {
            this.request = request;
        }


        /**
         * Sends the wrapped request through the core client's transaction and maps its three
         * outcomes onto RequestResult. It must run where CoreContext holds a client; otherwise it
         * fails at once, on the caller's thread, with FAILED_TYPE_NOT_OK and a null transaction.
         */
        public void requestFromCore(final RequestResult result) {
            request.removeHeaders(Event.E0xFE.getValue());
            if (CoreContext.getInstance() == null
                    || CoreContext.getInstance().mCinClient == null) {
                if (result != null) {
                    result.onFailed(FAILED_TYPE_NOT_OK, null);
                }
                return;
            }
            CoreContext.getInstance().mCinClient.createTransaction(request, new CinTransactionEvent() {
                @Override
                public void onResponseReceived(final CinTransaction transaction) {
                    if (result != null) {
                        // Only a response whose code is 0x80 counts as success; any other reply is
                        // reported with its method byte as the failure type.
                        if (transaction.response().isResponseCode((byte) 0x80)) {
                            result.onSuccess(transaction);
                        } else {
                            result.onFailed(transaction.response().getMethod(), transaction);
                        }
                    }
                }

                @Override
                public void onSendFailed(final CinTransaction transaction) {
                    // Send failures and timeouts still pass the transaction, unlike the
                    // missing-client case.
                    if (result != null) {
                        result.onFailed(FAILED_TYPE_SEND_FAILED, transaction);
                    }
                }

                @Override
                public void onTimeout(final CinTransaction transaction) {
                    if (result != null) {
                        result.onFailed(FAILED_TYPE_TIME_OUT, transaction);
                    }
                }
            }).sendRequest();
        }


        /**
         * Adds the control header {1, valueType}, so requestWithSimpleResult returns response
         * header valueType as a long under RESULT_KEY.
         */
        public void simpleRequestWithLongResult(byte valueType, IRequestResultInterface.Stub result) {
            request.addHeader(new CinHeader(Event.E0xFE.getValue(), new byte[]{SIMPLE_RESULT_HEADER, valueType}));
            simpleRequest(result);
        }

        /**
         * Same as the long variant but with mode 0, so the header comes back as a String.
         */
        public void simpleRequestWithStringResult(byte valueType, IRequestResultInterface.Stub result) {
            request.addHeader(new CinHeader(Event.E0xFE.getValue(), new byte[]{SIMPLE_RESULT_TYPE, valueType}));
            simpleRequest(result);
        }

        /**
         * InnerProvider.local_query() decides whether this process calls requestWithSimpleResult
         * directly. When it is false, the request and listener are handed to the AIDL manager
         * together with this class's name and that method's name.
         */
        public void simpleRequest(IRequestResultInterface.Stub result) {

            if (!InnerProvider.local_query()) {
                RCSAppContext.getInstance().getAidlManager().simpleRequest
                        (RequestManager.class.getName(), "requestWithSimpleResult", this, result);
            } else {
                requestWithSimpleResult(this, result);
            }

        }

        /**
         * The named method must be static and take (Request, IRequestResultInterface), because the
         * local branch looks it up by exactly those parameter types and invokes it with a null
         * receiver. Lookup or invocation errors are only printed, and the listener is then never
         * called.
         */
        public void simpleRequest(String className, String methodName, IRequestResultInterface.Stub result) {
            if (!InnerProvider.local_query()) {
                RCSAppContext.getInstance().getAidlManager().simpleRequest(className, methodName, this, result);
            } else {
                try {
                    Class<?> cls = Class.forName(className);
                    Method method = cls.getDeclaredMethod(methodName, Request.class, IRequestResultInterface.class);
                    // Needed so that private handlers such as requestWithSimpleResult can be
                    // invoked.
                    method.setAccessible(true);
                    method.invoke(null, this, result);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Serialized form of the wrapped request, or null when none was set.
         */
        public byte[] toBytes() {
            return request != null ? request.toBytes() : null;
        }

    }

    /**
     * Collects the method, event, headers and bodies for a new CinRequest. Each adder returns the
     * builder for chaining, and nothing is sent until a built Request is used.
     */
    public static class Builder {

        byte method;
        /**
         * -1 marks that no event was set; build adds the E0x0D event header only when the value
         * differs from -1.
         */
        long event = -1;
        ArrayList<CinHeader> headers = new ArrayList<CinHeader>();
        ArrayList<CinBody> bodies = new ArrayList<CinBody>();


        public Builder addHeader(final byte t, final String v) {
            headers.add(new CinHeader(t, v));
            return this;
        }

        /**
         * Adds one header of type t per list element, so three ids yield three repeated headers; a
         * null or empty list adds nothing.
         */
        public Builder addHeaders(final byte t, final List<Long> vs) {
            if (vs != null && !vs.isEmpty()) {
                for (Long v : vs) {
                    headers.add(new CinHeader(t, v.longValue()));
                }
            }
            return this;
        }

        public Builder addBodies(final ArrayList<CinBody> byteArrays) {
            if (byteArrays != null) {
                bodies.addAll(byteArrays);
            }

            return this;
        }

        /**
         * A null array is skipped rather than turned into an empty body.
         */
        public Builder addBody(final byte[] byteArray) {
            if (byteArray != null) {
                bodies.add(new CinBody(byteArray));
            }
            return this;
        }

        /**
         * The conditional variants let callers include optional fields without breaking the call
         * chain.
         */
        public Builder addHeaderIfNeeded(final boolean need, final byte t, final String v) {
            if (need) {
                headers.add(new CinHeader(t, v));
            }
            return this;
        }

        public Builder addHeader(final byte t, final long v) {
            headers.add(new CinHeader(t, v));
            return this;
        }

        /**
         * Picks the self id source by process: the core's active user when local_query() is true,
         * otherwise the app-side self contact.
         */
        public Builder addSelfId(byte t) {
            if (InnerProvider.local_query()) {
                addHeader(t, CoreContext.getInstance().mActiveUser.userId);
            } else {
                addHeader(t, RCSAppContext.getInstance().getSelfContact().getUserId());
            }
            return this;
        }

        public Builder addHeaderIfNeeded(final boolean need, final byte t, final long v) {
            if (need) {
                headers.add(new CinHeader(t, v));
            }
            return this;
        }

        public Builder addHeader(final byte t, final byte v) {
            headers.add(new CinHeader(t, v));
            return this;
        }

        public Builder addHeaderIfNeeded(final boolean need, final byte t, final byte v) {
            if (need) {
                headers.add(new CinHeader(t, v));
            }
            return this;
        }

        public Builder addHeader(final byte t, final byte[] v) {
            headers.add(new CinHeader(t, v));
            return this;
        }

        public Builder addHeaderIfNeeded(final boolean need, final byte t, final byte[] v) {
            if (need) {
                headers.add(new CinHeader(t, v));
            }
            return this;
        }

        public Builder setMethod(byte method) {
            this.method = method;
            return this;
        }

        /**
         * Stores the enum's byte value widened to long, so constants from E0x80 upward give
         * negative events; E0x90 becomes -112.
         */
        public Builder setEvent(Event e) {
            this.event = e.getValue();
            return this;
        }

        public Builder setEvent(long e) {
            this.event = e;
            return this;
        }

        public Builder addBody(final CinBody body) {
            if (body != null) {
                bodies.add(body);
            }
            return this;
        }

        /**
         * Wraps an already-built CinRequest and ignores every field collected in this builder.
         */
        public Request build(final CinRequest request) {
            Request r = new Request();
            r.setRequest(request);
            return r;
        }

        /**
         * Headers and bodies are set only when non-empty. When an event is set, any hand-added
         * E0x0D header is removed first, so the request carries a single event header. With event
         * -1, hand-added E0x0D headers are kept.
         */
        public Request build() {
            Request request = new Request();

            CinRequest r = new CinRequest(method);
            if (!headers.isEmpty()) {
                r.setHeaders(headers);
            }
            if (!bodies.isEmpty()) {
                r.setBodys(bodies);
            }
            if (event != -1) {
                r.removeHeaders(Event.E0x0D.getValue());
                r.addHeader(new CinHeader(Event.E0x0D.getValue(), event));

            }
            request.setRequest(r);
            return request;
        }
    }

    /**
     * Callback for requestFromCore. onFailed's type is one of FAILED_TYPE_* or the response's
     * method byte, and the transaction is null only when no client existed.
     */
    public interface RequestResult {

        void onSuccess(final CinTransaction transaction);

        void onFailed(final byte type, CinTransaction transaction);
    }

    /**
     * Collects the URL, query or form parameters, headers, files and options. build() turns them
     * into an HttpRequest whose handler decodes the body as a String; build(handler) lets the
     * caller decode it instead.
     */
    public static class HttpBuilder {
        String url;
        /**
         * Sent in the query string for GET and as a key=value&... body line for POST. formParams
         * and fileList stay null until first used, and getOutputData relies on that to decide
         * whether to close a multipart body.
         */
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> formParams;
        Map<String, String> headers = new HashMap<String, String>();
        List<File> fileList;
        /**
         * In milliseconds and applied to both the connect and read timeouts, so 60000 gives one
         * minute for each.
         */
        int timeout = 60 * 1000;
        String charset = "utf-8";
        /**
         * When true, GET parameter values, but not keys, are URL-encoded with charset; POST bodies
         * never get this encoding.
         */
        boolean needEncoder;

        private HttpBuilder() {
        }

        public HttpBuilder(String url) {
            this.url = url;
            needEncoder = false;
        }

        /**
         * Only existing regular files are kept. Adding one also sets the Content-Type header to
         * multipart with the shared boundary, replacing an earlier setContentType.
         */
        public HttpBuilder addFile(File file) {
            if (file != null && file.exists() && file.isFile()) {
                if (fileList == null) {
                    fileList = new ArrayList<File>();
                }
                fileList.add(file);
                setContentType("multipart/form-data; boundary=" + HttpRequest.BOUNDARY);
            }
            return this;
        }

        /**
         * Null or empty values are dropped, so no empty part is produced.
         */
        public HttpBuilder addFormParam(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                if (formParams == null) {
                    formParams = new HashMap<String, String>();
                }
                formParams.put(key, value);
                setContentType("multipart/form-data; boundary=" + HttpRequest.BOUNDARY);
            }
            return this;
        }

        /**
         * Keys are unique, so a second value for the same header replaces the first.
         */
        public HttpBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public HttpBuilder addParam(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
            return this;
        }

        public String getCharset() {
            return charset;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getUrl() {
            return url;
        }

        public boolean isNeedEncoder() {
            return needEncoder;
        }

        public HttpBuilder setAgent(String agent) {
            addHeaders("User-Agent", agent);
            return this;
        }

        /**
         * Besides being sent as a header, charset is used to encode form parts and decode
         * responses.
         */
        public HttpBuilder setCharset(String charset) {
            this.charset = charset;
            addHeaders("Charset", charset);
            return this;
        }

        public HttpBuilder setContentType(String contentType) {
            addHeaders("Content-Type", contentType);
            return this;
        }

        public HttpBuilder setNeedEncoder(boolean needEncoder) {
            this.needEncoder = needEncoder;
            return this;
        }

        public HttpBuilder setTimeOut(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Default handler: a 200 body is decoded with the builder's charset and passed to
         * onSuccess, with a null body giving null; an unknown charset becomes onError(0, message).
         */
        public HttpRequest<String> build() {
            return new HttpRequest<String>(this, new HttpRequest.ResultHandler<String>() {

                @Override
                public void onResponseOk(HttpBuilder builder, byte[] result, CakeCallback.ICallBack<String> back) {
                    String r = null;
                    try {
                        r = result != null ? new String(result, builder.charset) : null;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        back.onError(0, e.getMessage());
                        return;
                    }
                    back.onSuccess(r);
                }
            });
        }

        public <T> HttpRequest<T> build(HttpRequest.ResultHandler<T> handler) {
            return new HttpRequest<T>(this, handler);
        }
    }

    /**
     * Runs one HTTP call configured by HttpBuilder on a shared pool thread and reports through the
     * ResultHandler to a CakeCallback, so callbacks arrive off the caller's thread.
     */
    public static class HttpRequest<T> {

        private HttpBuilder builder;
        private ResultHandler<T> resultHandler;

        private final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        private final TrustManager[] TRUST_MANAGERS = new TrustManager[]{
                new X509TrustManager() {

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[]{};
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                        try {
                            chain[0].checkValidity();
                        } catch (Exception e) {
                            throw new CertificateException("Certificate not valid or trusted.");
                        }
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                    }
                }
        };

        /**
         * A cached pool shared by all requests: it creates threads as needed and reuses idle ones,
         * so get and post return immediately.
         */
        private static ExecutorService limitedTaskExecutor = Executors.newCachedThreadPool();

        private HttpRequest() {
        }

        HttpRequest(final HttpBuilder builder, final ResultHandler<T> resultHandler) {
            this.builder = builder;
            this.resultHandler = resultHandler;
        }

        /**
         * Multipart boundary; the Content-Type header set by HttpBuilder and every part written by
         * getOutputData must use this same value.
         */
        static final String BOUNDARY = "FlPm4LpSXsE";
        static final String PREFIX = "--" ,LINE_END = "\r\n";

        /**
         * Builds the URL, configures the connection, writes any POST body, reads the whole
         * response into memory and then calls at most one handler method.
         */
        private void doRequest(String method, CakeCallback.ICallBack<T> back) {
            try {
                StringBuilder sb = new StringBuilder(builder.url);
                if ("GET".equals(method) && !builder.params.isEmpty()) {
                    if (!builder.url.endsWith("?")) {
                        sb.append("?");
                    }
                    for (Map.Entry<String, String> entry : builder.params.entrySet()) {
                        sb.append(entry.getKey());
                        sb.append("=");
                        sb.append(builder.needEncoder ? URLEncoder.encode(entry.getValue(), builder.charset) : entry.getValue());
                        sb.append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }

                URL url = new URL(sb.toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                setupHttps(connection);

                connection.setReadTimeout(builder.timeout);
                connection.setConnectTimeout(builder.timeout);
                connection.setRequestMethod(method);
                if (!builder.headers.isEmpty()) {
                    for (Map.Entry<String, String> entry : builder.headers.entrySet()) {
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Only POST writes a body; GET parameters are already in the URL.
                if (method.equals("POST")) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    List<byte[]> out = getOutputData();

                    // With nothing to send, the output stream is never opened.
                    if (!out.isEmpty()) {
                        OutputStream outStream = connection.getOutputStream();
                        DataOutputStream dataStream = new DataOutputStream(outStream);
                        for (byte[] outbyte : out) {
                            dataStream.write(outbyte);
                        }
                        dataStream.flush();
                        dataStream.close();
                    }
                }
                int code = connection.getResponseCode();
                // Statuses of 400 and above are read from the error stream, which can be null,
                // hence the check below.
                InputStream inputStream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                // The body is read in 1024-byte chunks until end of stream and held entirely in
                // memory.
                byte[] buf = new byte[1024];
                if (null != inputStream) {
                    int len = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        result.write(buf, 0, len);
                    }
                }
                if (this.resultHandler != null) {
                    // Only status 200 counts as success; 201, 204 or a redirect go to
                    // onResponseNotOk.
                    if (code == 200) {
                        resultHandler.onResponseOk(builder, result.toByteArray(), back);
                    } else {
                        resultHandler.onResponseNotOk(builder, code, result.toByteArray(), back);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (this.resultHandler != null) {
                    resultHandler.onException(builder, e, back);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (this.resultHandler != null) {
                    resultHandler.onException(builder, e, back);
                }
            }
        }

        /**
         * Appends three chunks for one file: the part header with field name "file", its MIME type
         * and a blank line; then the raw file bytes; then the CRLF that ends the part. The header
         * text uses the platform default charset.
         */
        private void addFileDataToList(File sFile, List<byte[]> data) {
            StringBuffer sb1 = new StringBuffer();
            sb1.append(PREFIX);
            sb1.append(BOUNDARY);
            sb1.append(LINE_END);
            sb1.append("Content-Disposition: form-data; name=\"file\";"
                    + "filename=\"" + sFile.getName() + "\"" + LINE_END);
            sb1.append("Content-Type: " + MimeUtils.getMIMEType(sFile) + LINE_END);
            sb1.append(LINE_END);
            data.add(sb1.toString().getBytes());
            byte[] bytes = FileUtils.readBytes(sFile);
            data.add(bytes);
            data.add(LINE_END.getBytes());
        }

        /**
         * Each form entry becomes its own text/plain part tagged with the builder charset, and the
         * whole block is encoded once in that charset.
         */
        private byte[] getFormParamsData(Map<String, String> param) throws UnsupportedEncodingException {
            StringBuilder sb1 = new StringBuilder();
            for (Map.Entry<String, String> entry : param.entrySet()) {
                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);
                sb1.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                sb1.append("Content-Type: text/plain; charset=" + builder.charset + LINE_END);
                sb1.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                sb1.append(LINE_END);
                sb1.append(entry.getValue());
                sb1.append(LINE_END);
            }
            byte[] bytes = sb1.toString().getBytes(builder.charset);
            return bytes;
        }

        /**
         * Body order is the plain key=value&... line from params, then form parts, then file
         * parts, then the closing delimiter. For example, params {a=1} alone give just the bytes
         * of "a=1".
         */
        private List<byte[]> getOutputData() throws IOException {
            List<byte[]> list = new ArrayList<byte[]>();
            StringBuilder sb = new StringBuilder();
            if (!builder.params.isEmpty()) {
                for (Map.Entry<String, String> entry : builder.params.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(entry.getValue());
                    sb.append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
                list.add(sb.toString().getBytes(builder.charset));
            }
            if (builder.formParams != null && !builder.formParams.isEmpty()) {
                byte[] bytes = getFormParamsData(builder.formParams);
                list.add(bytes);
            }
            if (builder.fileList != null && !builder.fileList.isEmpty()) {
                for (File sfile : builder.fileList) {
                    addFileDataToList(sfile, list);
                }
            }
            // The closing delimiter "--" + BOUNDARY + "--" plus CRLF is added whenever a multipart
            // section was written. formParams is non-null only after a value was put, so its
            // presence means form parts exist.
            if (builder.formParams != null || builder.fileList != null && !builder.fileList.isEmpty()) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(PREFIX);
                sb2.append(BOUNDARY);
                sb2.append(PREFIX);
                sb2.append(LINE_END);
                list.add(sb2.toString().getBytes());
            }
            return list;
        }

        private void setupHttps(HttpURLConnection connection) {
            if (builder.url.startsWith("https")) {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
                // trustAllHosts returns the previous factory, which is set back here
                httpsURLConnection.setSSLSocketFactory(trustAllHosts(httpsURLConnection));

            }
        }

        private SSLSocketFactory trustAllHosts(HttpsURLConnection connection) {
            SSLSocketFactory oldFactory = connection.getSSLSocketFactory();
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, TRUST_MANAGERS, new SecureRandom());
                connection.setSSLSocketFactory(sc
                        .getSocketFactory());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return oldFactory;
        }

        private void trustAppointCertificate(Context context, String ca, HttpsURLConnection connection) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream cIn = context.getAssets().open(ca);
                Certificate certificate = cf.generateCertificate(cIn);

                // Create a KeyStore containg our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", certificate);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), null);

                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                connection.setHostnameVerifier(DO_NOT_VERIFY);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Queues a GET on the shared pool and returns at once; the callback runs on the pool
         * thread.
         */
        public void get(final CakeCallback.ICallBack<T> callback) {
            limitedTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doRequest("GET", callback);

                }
            });
        }

        /**
         * Queues a POST the same way; the body is built on the pool thread when the task runs, so
         * builder changes made before that still apply.
         */
        public void post(final CakeCallback.ICallBack<T> callback) {
            limitedTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doRequest("POST", callback);

                }
            });
        }

        /**
         * Subclasses must decode a 200 body. The defaults turn a non-200 reply into onError(code,
         * body decoded with the builder charset) and an exception into onError(0, message).
         */
        public static abstract class ResultHandler<T> {
            public abstract void onResponseOk(HttpBuilder builder, byte[] result, CakeCallback.ICallBack<T> back);

            public void onResponseNotOk(HttpBuilder builder, int errorCode, byte[] errorInfo, CakeCallback.ICallBack<T> back) throws UnsupportedEncodingException {
                back.onError(errorCode, errorInfo != null ? new String(errorInfo, builder.charset) : null);
            }

            public void onException(HttpBuilder builder, Exception e, CakeCallback.ICallBack<T> back) {
                back.onError(0, e.getMessage());
            }
        }
    }

    /**
     * Routes a broadcast by process: through the app's broadcast helper when local_query() is
     * false, otherwise straight to CoreService.sendToMain.
     */
    public static void sendBroadcast(String intentAction, int event, Bundle bundle) {
        if (!InnerProvider.local_query()) {
            RCSAppContext.getInstance().getBroadcast().sendBroadcast(intentAction, event, bundle);
        } else {
            CoreService.sendToMain(intentAction, event, bundle);
        }
    }
}
