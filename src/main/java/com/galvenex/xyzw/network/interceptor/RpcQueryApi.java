/*
 * Declares a remote query operation for the RPC framework and a factory that builds its proxy. The
 * factory looks up the RpcService in the launcher's micro-application context and creates the
 * proxy. It then gives the proxy's invoke context a 20000 timeout plus JSON content-type and token
 * headers.
 */
package com.galvenex.xyzw.network.interceptor;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.annotation.SignCheck;
import com.alipay.mobile.framework.service.common.RpcService;
import com.galvenex.xyzw.network.rpc.request.CommonReq;
import com.galvenex.xyzw.utils.crypto.AuthTokens;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过RPC框架发起远程调用
 */
public interface RpcQueryApi {
    @OperationType("com.selvetro.xyl.estate.bdcydyQueryDzzzInfo")
    @SignCheck
    JSONObject queryDzzzInfo(CommonReq requestFields);

    class RpcProxyFactory {
        public static RpcQueryApi create() {
            RpcService rpcService = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(RpcService.class.getName());
            RpcQueryApi rpcProxy = rpcService.getRpcProxy(RpcQueryApi.class);
            final RpcInvokeContext rpcInvokeContext = rpcService.getRpcInvokeContext(rpcProxy);
            rpcInvokeContext.setTimeout(20000);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            // The token is built once, when the proxy is created, so a reused proxy keeps sending
            // that same token.
            headers.put("token", AuthTokens.buildAuthToken());
            rpcInvokeContext.setRequestHeaders(headers);
            return rpcProxy;
        }
    }
}
