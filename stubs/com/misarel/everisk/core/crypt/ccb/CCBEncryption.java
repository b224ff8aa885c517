/*
 * Stand-in for the customer (CCB) encryption library the risk SDK's CCB variant calls, which isn't
 * available: it refuses to encode or decode.
 */
package com.misarel.everisk.core.crypt.ccb;

public class CCBEncryption {
    private static final CCBEncryption INSTANCE = new CCBEncryption();

    public static CCBEncryption getInstance() {
        return INSTANCE;
    }

    public String encode(String source) throws Exception {
        throw new Exception("CCB encryption library not available");
    }

    public String decode(String encoded) throws Exception {
        throw new Exception("CCB encryption library not available");
    }
}
