// Stand-in for the CloudWalk liveness SDK's detection screen. This host has no camera stream to check, so
// detection ends as failed (CODE_NO_CAMERA) and the screen closes.
package cn.cloudwalk.cloud;

import android.app.Activity;
import android.os.Bundle;

public class LiveActivity extends Activity {
    public static final int CODE_NO_CAMERA = 20011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Builder.mFrontDetectCallback != null) Builder.mFrontDetectCallback.onLivenessFail(CODE_NO_CAMERA);
        finish();
    }
}
