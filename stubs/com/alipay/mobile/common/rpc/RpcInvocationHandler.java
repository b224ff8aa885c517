// Stand-in for mPaaS RPC's RpcInvocationHandler: turns a facade call into a POST to the mobile gateway.
// Request: header Operation-Type (the method's @OperationType), the context's headers, body = the JSON array
// of the arguments. Reply: the JSON body, converted to the method's return type. Interceptors registered
// for the method's annotations run before (preHandle), after (postHandle) and on failure (exceptionHandle).
package com.alipay.mobile.common.rpc;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.framework.service.annotation.OperationType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RpcInvocationHandler implements InvocationHandler {
    private final Class<?> facade;
    private final String gatewayUrl;
    private final Map<Class<? extends Annotation>, List<RpcInterceptor>> interceptors;
    private final RpcInvokeContext invokeContext = new RpcInvokeContext();

    public RpcInvocationHandler(Class<?> facade, String gatewayUrl, Map<Class<? extends Annotation>, List<RpcInterceptor>> interceptors) {
        this.facade = facade;
        this.gatewayUrl = gatewayUrl;
        this.interceptors = interceptors;
    }

    public RpcInvokeContext getRpcInvokeContext() {
        return invokeContext;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        OperationType operationType = method.getAnnotation(OperationType.class);
        if (operationType == null) throw new RpcException(RpcException.CLIENT_ERROR, "no @OperationType on " + method.getName());
        ThreadLocal<Object> retValue = new ThreadLocal<>();
        ThreadLocal<Map<String, Object>> extParams = new ThreadLocal<>();
        extParams.set(new HashMap<String, Object>());
        for (Annotation annotation : method.getAnnotations()) {
            for (RpcInterceptor interceptor : interceptorsFor(annotation)) {
                if (!interceptor.preHandle(proxy, retValue, null, facade, method, args, annotation, extParams)) {
                    throw new RpcException(RpcException.CLIENT_ERROR, "call refused by " + interceptor.getClass().getName());
                }
            }
        }
        byte[] raw;
        try {
            raw = post(operationType.value(), JSON.toJSONString(args == null ? new Object[0] : args));
        } catch (RpcException e) {
            boolean rethrow = true;
            for (Annotation annotation : method.getAnnotations()) {
                for (RpcInterceptor interceptor : interceptorsFor(annotation)) {
                    rethrow &= interceptor.exceptionHandle(proxy, retValue, null, facade, method, args, e, annotation);
                }
            }
            if (rethrow) throw e;
            return null;
        }
        for (Annotation annotation : method.getAnnotations()) {
            for (RpcInterceptor interceptor : interceptorsFor(annotation)) {
                interceptor.postHandle(proxy, retValue, raw, facade, method, args, annotation);
            }
        }
        if (method.getReturnType() == void.class) return null;
        String text = new String(raw, StandardCharsets.UTF_8);
        if (method.getReturnType() == String.class) return text;
        return JSON.parseObject(text, method.getGenericReturnType());
    }

    private List<RpcInterceptor> interceptorsFor(Annotation annotation) {
        List<RpcInterceptor> list = interceptors.get(annotation.annotationType());
        return list == null ? java.util.Collections.<RpcInterceptor>emptyList() : list;
    }

    private byte[] post(String operationType, String body) {
        if (gatewayUrl == null || gatewayUrl.isEmpty()) {
            throw new RpcException(RpcException.CLIENT_ERROR, "no gateway address (mpaas.rpc.gateway / mobilegw.url)");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(gatewayUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout((int) invokeContext.getTimeout());
            connection.setReadTimeout((int) invokeContext.getTimeout());
            connection.setRequestProperty("Content-Type", "application/json");
            for (Map.Entry<String, String> header : invokeContext.getRequestHeaders().entrySet()) {
                if (header.getValue() != null) connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Operation-Type", operationType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (status != 200) {
                throw new RpcException(RpcException.SERVER_ERROR, "gateway status " + status + ": " + new String(reply, StandardCharsets.UTF_8));
            }
            return reply;
        } catch (java.io.IOException e) {
            throw new RpcException(RpcException.NETWORK_ERROR, String.valueOf(e), e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
