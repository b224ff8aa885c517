package com.misarel.everisk.core.loaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * HttpComm: fetches from the business / download URLs that the licence key names.
 */
public class HttpComm {
    private static HttpComm myInstance;
    private Proxy proxy;

    public static synchronized HttpComm getInstance() {
        if (myInstance == null) {
            myInstance = new HttpComm();
        }
        return myInstance;
    }

    /**
     * A null proxy connects directly. formPost is not kept: the loader only fetches (GET).
     */
    public void init(Proxy proxy, boolean formPost) {
        this.proxy = proxy;
    }

    /**
     * GET; the body, or null on any error or a status other than 200.
     */
    public byte[] get(String url) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            LogS.e(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
