// Stand-in for mPaaS's own configuration store: the values of TransportConfigureManager, under mPaaS's own items.
package com.alipay.mobile.common.transport.config;

public class MpaasConfigureManager extends TransportConfigureManager {
    private static final MpaasConfigureManager INSTANCE = new MpaasConfigureManager();

    public static MpaasConfigureManager getInstance() {
        return INSTANCE;
    }
}
