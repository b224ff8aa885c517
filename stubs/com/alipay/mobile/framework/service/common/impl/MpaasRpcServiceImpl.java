// Stand-in for mPaaS's standalone RPC service: the same gateway proxies as RpcService.
package com.alipay.mobile.framework.service.common.impl;

import android.content.Context;

import com.alipay.mobile.common.rpc.RpcInterceptor;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.common.RpcService;

import java.lang.annotation.Annotation;

public class MpaasRpcServiceImpl implements MpaasRpcService {
    private final RpcService rpcService = new RpcService();

    public MpaasRpcServiceImpl(Context context) {
    }

    @Override
    public void addRpcInterceptor(Class<? extends Annotation> annotation, RpcInterceptor interceptor) {
        rpcService.addRpcInterceptor(annotation, interceptor);
    }

    @Override
    public <T> T getRpcProxy(Class<T> facade) {
        return rpcService.getRpcProxy(facade);
    }

    @Override
    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        return rpcService.getRpcInvokeContext(proxy);
    }
}
