/*
 * Stand-in for the device data-report SDK behind report.api (see ReportSdk): makes the SDK for an app id.
 */
package report;

import android.content.Context;

public class ReportFactory {
    public static ReportSdk create(Context context, String appId) {
        return new ReportSdk(appId);
    }
}
