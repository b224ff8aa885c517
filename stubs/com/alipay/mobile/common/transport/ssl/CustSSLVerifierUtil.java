// Stand-in for mPaaS transport's custom host-name verifier holder.
package com.alipay.mobile.common.transport.ssl;

import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CustSSLVerifierUtil {
    private static volatile X509HostnameVerifier verifier;

    public static void setCustVerifier(X509HostnameVerifier custVerifier) {
        verifier = custVerifier;
    }
}
