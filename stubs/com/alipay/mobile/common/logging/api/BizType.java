// Stand-in for mPaaS logging's business types.
package com.alipay.mobile.common.logging.api;

public enum BizType {
    RPC
}
