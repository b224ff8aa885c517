// Stand-in for the CloudWalk liveness SDK's start screen base: the app's subclass sets its layout and calls
// beginDetect, which opens the detection screen.
package cn.cloudwalk.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LiveStartActivity extends Activity {
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    public void beginDetect() {
        startActivity(new Intent(this, LiveActivity.class));
        finish();
    }
}
