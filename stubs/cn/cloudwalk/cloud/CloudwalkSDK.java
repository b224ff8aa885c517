// Stand-in for the CloudWalk liveness SDK's entry. cwInit checks the licence; no licence authority exists
// here, so every licence is refused (CODE_LICENCE_REFUSED) and detection cannot start.
package cn.cloudwalk.cloud;

import android.content.Context;
import android.util.Log;

public class CloudwalkSDK {
    public static final int CODE_OK = 0;
    public static final int CODE_LICENCE_REFUSED = 20004;

    /** Result of the latest cwInit: detection starts only after CODE_OK. */
    static int initResult = CODE_LICENCE_REFUSED;

    public int cwInit(Context context, String licence) {
        Log.w("CloudwalkSDK", "licence refused: no licence authority on this host");
        initResult = CODE_LICENCE_REFUSED;
        return initResult;
    }

    public void cwDestory() {
        initResult = CODE_LICENCE_REFUSED;
    }
}
