// Stand-in for mPaaS's own configuration store (same behaviour as TransportConfigureManager).
package com.alipay.mobile.common.transport.config;

public class MpaasConfigureManager extends TransportConfigureManager {
    private static final MpaasConfigureManager INSTANCE = new MpaasConfigureManager();

    public static MpaasConfigureManager getInstance() {
        return INSTANCE;
    }
}
