package com.misarel.everisk.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.misarel.everisk.core.loader.LibProc;
import com.misarel.everisk.core.loaderUtils.LogS;

import org.robolectric.shadows.ShadowLog;

/**
 * Example host of the risk SDK: starts it as its own start does (LibProc.init, no licence key given) and shows the
 * SDK's key events as its loader reports them, up to the end of its start (its licence check refuses it).
 */
public class RiskExampleActivity extends Activity {
    private static final String KEY_PREFIX = "key:";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView result;
    private boolean started;
    private long deadline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new TextView(this);
        setContentView(result);
        started = LibProc.init(getApplicationContext());
        result.setText("LibProc.init: " + started);
        deadline = System.currentTimeMillis() + 10000;
        handler.post(poll);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            StringBuilder text = new StringBuilder("LibProc.init: " + started + "\n");
            boolean done = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogS.TAG)) {
                if (item.msg.startsWith(KEY_PREFIX)) {
                    String key = item.msg.substring(KEY_PREFIX.length());
                    text.append(key).append('\n');
                    done |= key.startsWith("LoaderInitFailed") || key.equals("PluginLoadSuccess");
                }
            }
            result.setText(text.toString().trim());
            if (!done && System.currentTimeMillis() < deadline) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public String getResultText() {
        return result.getText().toString();
    }
}
