// Stand-in for the Agricultural Bank's pay-support library: finds the bank's app and hands it a payment
// token; the bank app returns to the caller's package/class when done.
package pay.abc.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AbcPayHelper {
    public static final String ABC_APP_PACKAGE = "com.android.bankabc";

    public static boolean isAbcAppAvailable(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ABC_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startPay(Activity activity, String callerPackage, String callbackClass, String method, String token) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(ABC_APP_PACKAGE);
        if (intent == null) return;
        intent.putExtra("sendPackageName", callerPackage);
        intent.putExtra("targetClassName", callbackClass);
        intent.putExtra("method", method);
        intent.putExtra("tokenID", token);
        activity.startActivity(intent);
    }
}
