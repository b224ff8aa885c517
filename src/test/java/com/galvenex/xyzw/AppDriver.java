package com.galvenex.xyzw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.h5container.service.H5Service;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host. Starts the stand-in servers on this machine, launches the
 * launcher activity from the manifest, prints the screen and reads commands from standard input:
 * click &lt;id|text&gt;, type &lt;id&gt; &lt;text&gt;, back, wait &lt;ms&gt;, open &lt;activity class&gt;, h5 &lt;action&gt; &lt;json&gt;.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriver {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(AppDriver.class).wasSuccessful() ? 0 : 1);
    }

    private final Deque<Activity> stack = new ArrayDeque<>();
    private List<?> h5Results;

    @Test
    public void run() throws Exception {
        StandIns.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        launch(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            settle(0);
            for (int i = 0; h5Results != null && h5Results.isEmpty() && i < 50; i++) settle(100);
            if (h5Results != null) System.out.println("h5 result: " + h5Results);
            h5Results = null;
            print();
        }
        StandIns.stop();
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "click": {
                String key = line.substring(6).trim();
                View v = find(key);
                if (v != null) v.performClick();
                else if (!tapKey(key)) System.out.println("no such view");
                break;
            }
            case "type": {
                View v = find(w[1]);
                if (v instanceof EditText) ((EditText) v).setText(w.length > 2 ? w[2] : "");
                else System.out.println("no such edit text");
                break;
            }
            case "back":
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) d.onBackPressed();
                else if (!stack.isEmpty()) stack.peek().onBackPressed();
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "open":
                launch(new Intent(RuntimeEnvironment.getApplication(), Class.forName(w[1])));
                break;
            case "h5":
                // a call from the current H5 page to the plugin registered for the action; what it sends back
                h5Results = H5Service.callFromTopPage(w[1], JSON.parseObject(w.length > 2 ? w[2] : "{}"));
                if (h5Results == null) System.out.println("no H5 page is open");
                break;
            default:
                System.out.println("commands: click <id|text>, type <id> <text>, back, wait <ms>, open <class>, h5 <action> <json>");
        }
    }

    private void launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup().get());
    }

    /** Runs the main looper for ms, then follows activities started or finished meanwhile. */
    private void settle(long ms) throws Exception {
        for (long done = 0; ; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms)));
            Thread.sleep(ms > 0 ? 20 : 0);
            follow();
            if (done >= ms) break;
        }
    }

    private void follow() throws Exception {
        for (boolean moved = true; moved; ) {
            moved = false;
            Activity top = stack.peek();
            Intent next = top == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    : shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
                moved = true;
            }
            while (!stack.isEmpty() && stack.peek().isFinishing()) {
                Activity gone = stack.pop();
                if (!stack.isEmpty()) {
                    shadowOf(stack.peek()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
                }
                moved = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A keyboard drawn as one view (the secure keyboard's example) offers its keys through tapKey(label). */
    private boolean tapKey(String key) {
        try {
            return !stack.isEmpty() && (Boolean) stack.peek().getClass().getMethod("tapKey", String.class).invoke(stack.peek(), key);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private View find(String key) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() && d.getWindow() != null ? find(d.getWindow().getDecorView(), key) : null;
        return v != null || stack.isEmpty() ? v : find(stack.peek().getWindow().getDecorView(), key);
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v)) || v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== no activity (the app has closed)");
            return;
        }
        Activity top = stack.peek();
        System.out.println("== " + top.getClass().getName());
        print(top.getWindow().getDecorView(), "  ");
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            System.out.println("== dialog " + d.getClass().getName());
            print(d.getWindow().getDecorView(), "  ");
        }
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || text != null && text.length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
