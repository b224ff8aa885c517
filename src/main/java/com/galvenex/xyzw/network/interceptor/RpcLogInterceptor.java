/*
 * Hooks into the RPC framework around each call. Before a call it adds the mac header and, when
 * logged in, the session header. Afterwards it parses the response and passes its respCode to the
 * login manager for conflict handling. Failures are only logged, and each hook returns true.
 */
package com.galvenex.xyzw.network.interceptor;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.galvenex.xyzw.config.GalveNexZhengWuConstant;
import com.galvenex.xyzw.utils.AppLogger;
import com.galvenex.xyzw.utils.LoginManager;
import com.galvenex.xyzw.utils.LoginSession;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 *     desc   : rpc拦截器
 */
public class RpcLogInterceptor implements RpcInterceptor {

    public RpcLogInterceptor() {
        new Handler(Looper.getMainLooper());
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public boolean exceptionHandle(Object o, ThreadLocal<Object> threadLocal,
                                   byte[] bytes, Class<?> aClass, Method method,
                                   Object[] args, RpcException e, Annotation annotation) throws RpcException {
        // The exception is only logged; nothing here rethrows it.
        AppLogger.error(e.toString());
        return true;
    }

    @Override
    public boolean postHandle(Object o, ThreadLocal<Object> threadLocal, byte[] bytes, Class<?> aClass, Method method, Object[] args, Annotation annotation) throws RpcException {
        AppLogger.debug("rpc 响应");
        // Null bytes skip parsing. Any parse error or exception from the login check is logged and
        // swallowed, so a non-JSON body never fails the call.
        if (bytes != null) {
            try {
                String responseData = new String(bytes, StandardCharsets.UTF_8);
                AppLogger.debugPair("rpc responseData", responseData);
                JSONObject jsonObject = JSON.parseObject(responseData);
                // parseObject may return null, hence the check; a missing respCode passes null on.
                if (jsonObject != null)
                    LoginManager.getInstance().handleLoginConflict(jsonObject.getString("respCode"));
            } catch (Exception e) {
                AppLogger.logError(e.getMessage(), e);
            }
        }
        return true;
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public boolean preHandle(Object proxy, ThreadLocal<Object> tlLuaContext, byte[] bytes, Class<?> serviceMethod, Method currentMethod, Object[] args, Annotation annotation, ThreadLocal<Map<String, Object>> taLuasConverters) throws RpcException {
        // The cast assumes the proxy's handler is an RpcInvocationHandler, whose invoke context
        // receives the headers.
        RpcInvocationHandler invocationHandler = (RpcInvocationHandler) Proxy.getInvocationHandler(proxy);
        RpcInvokeContext context = invocationHandler.getRpcInvokeContext();

        if (args != null && args[0] != null) {
            AppLogger.debug(JSON.toJSONString(args[0]));
        }
        context.addRequestHeader("mac", GalveNexZhengWuConstant.MAC);
        // The session header is sent only after a successful login; mac goes on every call.
        if (LoginSession.getSession().isLoginSuccess()) {
            context.addRequestHeader("sgasession", LoginSession.getSession().getSgasession());
            AppLogger.debug(annotation + "请求头添加sgasession");
        }
        return true;
    }

}
