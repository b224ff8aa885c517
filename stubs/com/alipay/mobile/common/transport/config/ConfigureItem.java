// Stand-in for mPaaS transport's configuration item: a named switch with its default value.
package com.alipay.mobile.common.transport.config;

public interface ConfigureItem {
    String getConfigName();

    String getDefaultValue();
}
