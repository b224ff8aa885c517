package com.galvenex.xyzw;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.h5container.service.H5Service;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import standin.alipay.AlipayAuthCodes;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host. Starts the stand-in servers on this machine, launches the
 * launcher activity from the manifest, prints the screen and reads commands from standard input (the README's Start
 * section lists them). It stands in for the user's finger and the phone's system: taps, drags and keys go through
 * the views' own event paths, permission requests, pickers, the position fix and the fingerprint sensor are
 * answered as the system does, and the activities and services the app starts are run as the host runs them.
 */
@RunWith(RobolectricTestRunner.class)
// the phone's geocoder; LoginManager, which keeps the login's time, reads the clock that `wait` moves
@Config(shadows = AppDriver.PhoneGeocoder.class, instrumentedPackages = "com.galvenex.xyzw.utils.LoginManager")
public class AppDriver {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppDriver.class);
        for (Failure failure : result.getFailures()) System.out.println("error: " + failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity the driver runs, who started it and for which request code (-1: not for a result). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity starter;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Activity starter, int requestCode) {
            this.controller = controller;
            this.starter = starter;
            this.requestCode = requestCode;
        }

        Activity get() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<String> services = new HashSet<>();
    private Application app;
    /** A frame of the screen, and the time a user takes before the next command. */
    private static final long FRAME_MS = 20, USER_PAUSE_MS = 600;
    private List<?> h5Results;
    private int h5Printed;
    private int toastsPrinted;
    /** The last intent to another app that waits for a result (gallery, file chooser, camera), and who asked. */
    private ShadowActivity.IntentForResult outside;
    private Activity outsideFor;
    private Object permissionsAnswered;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.start();
        phone();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        launch(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name), -1);
        settle(0);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                command(line);
                // the user's next command comes after what this one started (a scroll, a pager's move) has settled
                settle(USER_PAUSE_MS);
                // an H5 call, or the pick or permission answer it waits for, may be answered late
                boolean answers = line.matches("(h5|pick|allow|deny)\\b.*");
                for (int i = 0; answers && h5Results != null && h5Results.size() == h5Printed && i < 50; i++) settle(100);
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            try {
                print();
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
        }
        StandIns.stop();
    }

    /**
     * The phone's own state: a camera app, a files app that hands out content addresses, a fingerprint sensor with one
     * enrolled finger, a picture decoder.
     */
    private void phone() {
        Robolectric.setupContentProvider(PhoneFiles.class, PhoneFiles.AUTHORITY);
        // its picture decoder takes pictures only
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ComponentName camera = new ComponentName("phone.camera", "phone.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "click": {
                // while a keyboard is shown, a label names its key
                String key = line.substring(6).trim();
                if (tapKey(key)) break;
                View v = find(key);
                if (v != null) tap(v);
                else System.out.println("no such view");
                break;
            }
            case "type": {
                View v = find(w[1]);
                if (v instanceof EditText) ((EditText) v).setText(w.length > 2 ? w[2] : "");
                else System.out.println("no such edit text");
                break;
            }
            case "swipe": {
                View v = find(w[1]);
                if (v == null || w.length < 3) System.out.println("swipe <id> <left|right|up|down>");
                else swipe(v, w[2]);
                break;
            }
            case "back": {
                if (stack.isEmpty()) break;
                // the key goes to the top window that can take focus (the activity's own window always can)
                View top = null;
                for (View window : windows()) {
                    if (top == null && (flags(window) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) top = window;
                }
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    top.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0));
                }
                break;
            }
            case "wait":
                if (Long.parseLong(w[1]) > 60_000) {
                    // a long wait, as when the phone lies asleep: the clock moves in one step, then what is due runs
                    ShadowSystemClock.advanceBy(Duration.ofMillis(Long.parseLong(w[1])));
                } else {
                    settle(Long.parseLong(w[1]));
                }
                break;
            case "open":
                launch(new Intent(app, Class.forName(w[1])), -1);
                break;
            case "h5":
                // a call from the current H5 page to the plugin registered for the action; what it sends back
                h5Results = H5Service.callFromTopPage(w[1], JSON.parseObject(w.length > 2 ? w[2] : "{}"));
                h5Printed = 0;
                if (h5Results == null) System.out.println("no H5 page is open");
                break;
            case "allow":
            case "deny":
                answerPermissions(w[0].equals("allow"));
                break;
            case "pick":
                pick(w.length > 1 ? line.substring(5).trim() : null);
                break;
            case "location": {
                // a fix comes with its place (city, district), which the phone's geocoder answers for it
                String[] place = w.length > 2 ? w[2].split("\\s+") : new String[0];
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(w[1]));
                fix.setLongitude(Double.parseDouble(place[0]));
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                if (place.length > 2) {
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(fix.getLatitude());
                    address.setLongitude(fix.getLongitude());
                    address.setLocality(place[1]);
                    address.setSubLocality(place[2]);
                    address.setAddressLine(0, place[1] + place[2]);
                    PhoneGeocoder.places.put(fix.getLatitude() + "," + fix.getLongitude(), address);
                }
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "show": {
                // what the user sees of one view: its size on the screen, its picture and its words
                View v = find(line.substring(5).trim());
                System.out.println(v == null ? "no such view" : shown(v));
                break;
            }
            case "alipay":
                // the Alipay app's signed-in user approves a sign-in; the code is shown to the user
                System.out.println("[alipay] auth code for " + AlipayAuthCodes.signedInUser() + ": " + AlipayAuthCodes.approve(w.length > 1 ? w[1] : null));
                break;
            case "finger": {
                ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
                if ("ok".equals(w[1])) sensor.authenticationSucceeds();
                else sensor.authenticationFails();
                break;
            }
            default:
                System.out.println("commands: click <id|text>, type <id> <text>, swipe <id> <left|right|up|down>, back, wait <ms>,"
                        + " allow, deny, pick [file], location <lat> <lon> [<city> <district>], finger <ok|bad>, alipay, open <class>, h5 <action> <json>, show <id|text>");
        }
    }

    /**
     * A finger's tap: the user scrolls the view onto the screen where a scrolling parent can, then touches down and up
     * at its centre, through its window; the view under the finger that takes touches gets it.
     */
    private static void tap(View v) {
        if (!v.isEnabled()) System.out.println("disabled");
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Rect over = over(v, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
        if (over != null) {
            // it lies under a bar drawn over its list: the user scrolls it on into plain sight
            v.requestRectangleOnScreen(over.top <= at[1] ? new Rect(0, at[1] - over.bottom, v.getWidth(), v.getHeight())
                    : new Rect(0, 0, v.getWidth(), v.getHeight() + at[1] + v.getHeight() - over.top), true);
            v.getLocationInWindow(at);
        }
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
            // the finger rests past the tap timeout, and the view stays pressed as long as a phone shows it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN
                    ? ViewConfiguration.getTapTimeout() + 20 : ViewConfiguration.getPressedStateDuration() + 20));
        }
    }

    /** The window rectangle of a view drawn over v's point (x, y) of the window (after v or one of its parents), or null. */
    private static Rect over(View v, int x, int y) {
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup parent = (ViewGroup) c.getParent();
            for (int i = parent.indexOfChild(c) + 1; i < parent.getChildCount(); i++) {
                Rect r = new Rect();
                if (parent.getChildAt(i).getGlobalVisibleRect(r) && r.contains(x, y)) return r;
            }
        }
        return null;
    }

    /** A finger's drag from the middle of v towards its edge, through the window's touch path. */
    private void swipe(View v, String direction) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        float dx = "left".equals(direction) ? -0.4f * v.getWidth() : "right".equals(direction) ? 0.4f * v.getWidth() : 0;
        float dy = "up".equals(direction) ? -0.4f * v.getHeight() : "down".equals(direction) ? 0.4f * v.getHeight() : 0;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = i / 10f;
            MotionEvent e = MotionEvent.obtain(down, down + 20L * i, action, x + f * dx, y + f * dy, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The system's permission dialog: answers the top activity's last request, once. */
    private void answerPermissions(boolean allow) {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || request == permissionsAnswered) {
            System.out.println("no permission request");
            return;
        }
        permissionsAnswered = request;
        if (allow) shadowOf(app).grantPermissions(request.requestedPermissions);
        else shadowOf(app).denyPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // through the activity's own result path, which also ends its pending request
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        result(top, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    /** The other app (gallery, file chooser, camera) answers with the file, or is cancelled. */
    private void pick(String path) throws Exception {
        if (outside == null) {
            System.out.println("no app is waiting for a pick");
            return;
        }
        ShadowActivity.IntentForResult asked = outside;
        outside = null;
        if (path == null) {
            result(outsideFor, null, asked.requestCode, Activity.RESULT_CANCELED, null);
            return;
        }
        File file = new File(path).getAbsoluteFile();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (output != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(file.toPath()));
            }
        } else {
            // as a phone's gallery or file chooser: a content address that the app reads (and copies) through its resolver
            data = new Intent().setData(new Uri.Builder().scheme("content").authority(PhoneFiles.AUTHORITY).path(file.getPath()).build());
        }
        result(outsideFor, null, asked.requestCode, Activity.RESULT_OK, data);
    }

    /** Hands a result to the activity that asked for it, as the host does (who: a permission request's, else null). */
    private static void result(Activity to, String who, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult", ClassParameter.from(String.class, who),
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Activity starter = stack.isEmpty() ? null : stack.peek().get();
        if (starter != null && !starter.isFinishing()) stack.peek().controller.pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), starter, requestCode));
    }

    /**
     * Runs the main looper for ms, frame by frame, drawing the windows at each frame as a phone does (a scroll or a
     * pager's move goes on as it is drawn), then follows activities and services started or finished meanwhile.
     */
    private void settle(long ms) throws Exception {
        for (long done = 0; ; done += 100) {
            for (long frame = 0; frame < Math.min(100, ms) || frame == 0; frame += FRAME_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME_MS, ms)));
                for (View window : windows()) window.draw(new Canvas());
            }
            Thread.sleep(ms > 0 ? 20 : 0);
            follow();
            if (done >= ms) break;
        }
    }

    private void follow() throws Exception {
        for (boolean moved = true; moved; ) {
            moved = false;
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            // every activity start the app made, in order, with its request code (-1: not for a result)
            ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(Shadow.extract(
                    ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "getNextStartedActivityForResult");
            Intent started = next == null ? null : next.intent;
            if (started != null) {
                ResolveInfo ours = app.getPackageManager().resolveActivity(started, 0);
                if (ours != null && app.getPackageName().equals(ours.activityInfo.packageName)) {
                    launch(started.setClassName(ours.activityInfo.packageName, ours.activityInfo.name), next.requestCode);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    System.out.println("permission request: " + java.util.Arrays.toString(started.getStringArrayExtra(
                            PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (allow | deny)");
                } else {
                    System.out.println("intent to another app: " + started + describe(started));
                    if (next.requestCode >= 0 && top != null) {
                        outside = next;
                        outsideFor = top;
                    }
                }
                moved = true;
            }
            for (Screen s : new ArrayList<>(stack)) {
                if (!s.get().isFinishing()) continue;
                boolean wasTop = s == stack.peek();
                stack.remove(s);
                s.controller.pause().stop().destroy();
                if (s.requestCode >= 0 && s.starter != null && !s.starter.isFinishing()) {
                    result(s.starter, null, s.requestCode, shadowOf(s.get()).getResultCode(), shadowOf(s.get()).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) stack.peek().controller.restart().resume();
                moved = true;
            }
            // services the app starts run as the host runs them; the IM SDK's, which run in a process of their own on a
            // phone, are bound (robolectric.bindRealServices)
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                ResolveInfo info = app.getPackageManager().resolveService(service, 0);
                String name = service.getComponent() != null ? service.getComponent().getClassName() : info == null ? null : info.serviceInfo.name;
                if (name != null && name.startsWith(app.getPackageName() + ".") && services.add(name)) {
                    System.out.println("service started: " + name);
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? " " + describe(inner) + inner + (intent.getExtras() != null ? " " + intent.getExtras() : "")
                : intent.getExtras() != null ? " " + intent.getExtras() : "";
    }

    /** A keyboard drawn as one view (the secure keyboard's example) offers its keys through tapKey(label). */
    private boolean tapKey(String key) {
        try {
            return !stack.isEmpty() && (Boolean) stack.peek().get().getClass().getMethod("tapKey", String.class).invoke(stack.peek().get(), key);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The windows the user sees, topmost first: the top activity's, and its dialogs and popups. */
    private List<View> windows() {
        List<View> out = new ArrayList<>();
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == null || !root.isAttachedToWindow() || root.getVisibility() != View.VISIBLE) continue;
            // a window's owner: the context of its Window (an activity's or a dialog's), else the view's own (a popup's)
            Object window = root.getClass().getName().equals("com.android.internal.policy.DecorView") ? ReflectionHelpers.getField(root, "mWindow") : null;
            Activity owner = activityOf(window instanceof Window ? ((Window) window).getContext() : root.getContext());
            if (top != null && root != top.getWindow().getDecorView() && (owner == null || owner == top)) out.add(0, root);
        }
        // the activity's own window lies below its dialogs and popups, even those shown before it was first drawn
        if (top != null) out.add(top.getWindow().getDecorView());
        return out;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** A finger reaches the top window, and the windows below it while it lets touches outside it through. */
    private View find(String key) {
        for (View window : windows()) {
            View v = find(window, key);
            if (v != null) return v;
            if ((flags(window) & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) break;
        }
        return null;
    }

    /** A view's size in dp, its picture (an image view's own, else its background; a selector's current one) and its words. */
    private static String shown(View v) {
        float dp = v.getResources().getDisplayMetrics().density;
        Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
        if (d != null) d = d.getCurrent();
        String picture = d == null ? "none"
                : d instanceof ColorDrawable ? String.format("colour #%08X", ((ColorDrawable) d).getColor())
                : d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null
                        ? String.format("shape #%08X", ((GradientDrawable) d).getColor().getColorForState(v.getDrawableState(), 0))
                : d.getClass().getSimpleName() + " " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
        CharSequence words = v instanceof TextView ? seen((TextView) v) : v.getContentDescription();
        return v.getClass().getSimpleName() + (idName(v) != null ? " #" + idName(v) : "") + " " + Math.round(v.getWidth() / dp) + "x"
                + Math.round(v.getHeight() / dp) + "dp, picture: " + picture + ", words: " + (words == null || words.length() == 0 ? "none" : "\"" + words + "\"");
    }

    private static int flags(View window) {
        return window.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) window.getLayoutParams()).flags : 0;
    }

    /** The phone's files app: hands out the user's files by content address (their path), to read only. */
    public static class PhoneFiles extends ContentProvider {
        static final String AUTHORITY = "phone.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(uri.getPath());
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (file.isFile()) cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The phone's geocoder: the place of each fix the phone gave (`location`), none for other points. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        static final Map<String, Address> places = new HashMap<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = places.get(latitude + "," + longitude);
            return place == null ? new ArrayList<>() : new ArrayList<>(java.util.Collections.singletonList(place));
        }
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
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            Toast t = toasts.get(toastsPrinted);
            CharSequence text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            System.out.println("toast: " + (text != null ? text : t.getView() instanceof TextView ? ((TextView) t.getView()).getText() : t.getView()));
        }
        if (h5Results != null) {
            for (; h5Printed < h5Results.size(); h5Printed++) System.out.println("h5 result: " + h5Results.get(h5Printed));
        }
        if (stack.isEmpty()) {
            System.out.println("== no activity (the app has closed)");
            return;
        }
        Activity top = stack.peek().get();
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            String dialog = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow() != null && d.getWindow().peekDecorView() == w) dialog = d.getClass().getName();
            System.out.println(w == top.getWindow().getDecorView() ? "== " + top.getClass().getName() : dialog != null ? "== dialog " + dialog
                    : "== " + (w.getClass().getName().contains("Popup") ? "popup " : "window ") + w.getClass().getSimpleName());
            print(w, "  ");
        }
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        String id = idName(v);
        CharSequence text = v instanceof TextView ? seen((TextView) v) : null;
        String state = (v instanceof Checkable ? ((Checkable) v).isChecked() ? " [checked]" : " [not checked]" : "")
                + (v.isEnabled() ? "" : " [disabled]");
        if (id != null || text != null && text.length() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && text.length() > 0 ? " \"" + text + "\"" : "") + state);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
        }
    }

    /** A text view's words as the screen shows them: through its transformation (a masked password as dots). */
    private static CharSequence seen(TextView v) {
        CharSequence text = v.getText();
        return v.getTransformationMethod() == null ? text : new StringBuilder(v.getTransformationMethod().getTransformation(text, v)).toString();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}

