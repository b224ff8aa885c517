// Stand-in for mPaaS transport's network switches (name and default value).
package com.alipay.mobile.common.transport.config;

public enum TransportConfigureItem implements ConfigureItem {
    APP_SEC("app_sec", ""),
    CHECK_IPSTACK("check_ipstack", "F"),
    CONN_TIME_OUT("conn_time_out", "10000"),
    ENABLE_BIND_CELLULAR("enable_bind_cellular", "0"),
    MAINLINK_ALLOW_IPV6("mainlink_allow_ipv6", "F"),
    MDC_PORT("mdc_port", "0"),
    RPC_SIGN_TYPE("rpc_sign_type", "0"),
    USE_CUST_VERIFIER("use_cust_verifier", "F"),
    USE_IPV6("use_ipv6", "F"),
    USE_MDC("use_mdc", "F");

    private final String configName;
    private final String defaultValue;

    TransportConfigureItem(String configName, String defaultValue) {
        this.configName = configName;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getConfigName() {
        return configName;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }
}
