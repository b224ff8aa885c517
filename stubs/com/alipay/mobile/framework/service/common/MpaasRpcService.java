// Stand-in for mPaaS's standalone RPC service interface.
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;

import java.lang.annotation.Annotation;

public interface MpaasRpcService {
    void addRpcInterceptor(Class<? extends Annotation> annotation, RpcInterceptor interceptor);

    <T> T getRpcProxy(Class<T> facade);

    RpcInvokeContext getRpcInvokeContext(Object proxy);
}
