// Stand-in for mPaaS RPC's RpcInvokeContext: timeout and request headers of one RPC proxy.
package com.alipay.mobile.common.rpc;

import java.util.HashMap;
import java.util.Map;

public class RpcInvokeContext {
    private long timeout = 30000;
    private final Map<String, String> requestHeaders = new HashMap<>();

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public synchronized void setRequestHeaders(Map<String, String> headers) {
        requestHeaders.clear();
        if (headers != null) requestHeaders.putAll(headers);
    }

    public synchronized void addRequestHeader(String key, String value) {
        requestHeaders.put(key, value);
    }

    public synchronized Map<String, String> getRequestHeaders() {
        return new HashMap<>(requestHeaders);
    }
}
