// Stand-in for the e-social-security-card SDK (hc.mhis.paic.com.essclibrary.EsscSDK), not served by any
// registry. It keeps what EcardSdkManager hands it (application, server address, colours); the SDK's own
// card pages are not part of this stand-in.
package hc.mhis.paic.com.essclibrary;

import android.app.Application;

public class EsscSDK {
    private static EsscSDK instance;

    private final Application application;
    private final String baseUrl;
    private String titleColor;
    private boolean titleDark;
    private String textColor;
    private String backIconColor;

    private EsscSDK(Application application, String baseUrl) {
        this.application = application;
        this.baseUrl = baseUrl;
    }

    public static synchronized void init(Application application, String baseUrl) {
        instance = new EsscSDK(application, baseUrl);
    }

    /** Throws IllegalStateException before init, as the setters need an initialised SDK. */
    public static synchronized EsscSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("EsscSDK.init must be called first");
        }
        return instance;
    }

    public void setTitleColor(String color, boolean dark) {
        this.titleColor = color;
        this.titleDark = dark;
    }

    public void setTextColor(String color) {
        this.textColor = color;
    }

    public void setBackIconColor(String color) {
        this.backIconColor = color;
    }

}
