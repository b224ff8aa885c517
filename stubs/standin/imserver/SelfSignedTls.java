// Part of the IM server stand-in (see ImServer): the SDK reaches the nav and account service over https. build/res.sh
// makes a self-signed key for 127.0.0.1 (target/standin-tls.p12) and a trust store holding its certificate
// (target/standin-trust.p12); the start and the tests hand both to the JVM by system properties before the app starts,
// so the app's first TLS context already trusts the stand-in.
package standin.imserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class SelfSignedTls {

    private SelfSignedTls() {
    }

    /** A server context with the key that the standin.tls.keyStore setting names. */
    static SSLContext serverContext() throws Exception {
        char[] password = System.getProperty("standin.tls.keyStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("standin.tls.keyStore", "target/standin-tls.p12"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
