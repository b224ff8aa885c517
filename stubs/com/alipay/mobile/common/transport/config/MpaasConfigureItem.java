// Stand-in for mPaaS's own network switches (name and default value).
package com.alipay.mobile.common.transport.config;

public enum MpaasConfigureItem implements ConfigureItem {
    MPAAS_H2_AMNET_DOWNGRADE("mpaas_h2_amnet_downgrade", "F"),
    MPAAS_REPORT_RPC_PERF("mpaas_report_rpc_perf", "F"),
    MPAAS_USE_H2_AMNET("mpaas_use_h2_amnet", "F");

    private final String configName;
    private final String defaultValue;

    MpaasConfigureItem(String configName, String defaultValue) {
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
