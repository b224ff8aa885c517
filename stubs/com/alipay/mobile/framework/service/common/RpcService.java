// Stand-in for the mPaaS RpcService: makes facade proxies (RpcInvocationHandler) and holds the interceptors.
// The gateway address is the system property "mpaas.rpc.gateway", else the manifest meta-data "mobilegw.url".
package com.alipay.mobile.framework.service.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvocationHandler;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RpcService {
    private final Map<Class<? extends Annotation>, List<RpcInterceptor>> interceptors = new ConcurrentHashMap<>();

    public void addRpcInterceptor(Class<? extends Annotation> annotation, RpcInterceptor interceptor) {
        List<RpcInterceptor> list = interceptors.get(annotation);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            interceptors.put(annotation, list);
        }
        list.add(interceptor);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> facade) {
        return (T) Proxy.newProxyInstance(facade.getClassLoader(), new Class<?>[]{facade},
                new RpcInvocationHandler(facade, gatewayUrl(), interceptors));
    }

    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        return ((RpcInvocationHandler) Proxy.getInvocationHandler(proxy)).getRpcInvokeContext();
    }

    private static String gatewayUrl() {
        String url = System.getProperty("mpaas.rpc.gateway");
        if (url != null) return url;
        Application app = LauncherApplicationAgent.getInstance().getApplicationContext();
        if (app == null) return null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("mobilegw.url");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
