/*
 * Checks runtime permissions and asks the system for the ones still denied. requestPermissions
 * hands an Activity to requestPermissionsInternal. That method validates the caller, resolves its
 * Context and calls onPermissionGranted at once if every permission is already held. Otherwise it
 * collects the denied permissions and passes them, with the request code, to
 * ActivityCompat.requestPermissions. The user's answer then arrives through the host activity's
 * own permission-result callback.
 */
package com.zalvelix.common.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Throws NullPointerException for null and IllegalArgumentException for anything other than an
     * Activity, an androidx Fragment or a platform Fragment.
     */
    private static void checkCaller(Object caller) {
        if (caller == null)
            throw new NullPointerException("Activity or Fragment should not be null");

        boolean isActivity = caller instanceof Activity;
        boolean isSupportFragment = caller instanceof androidx.fragment.app.Fragment;

        boolean isAppFragment = caller instanceof android.app.Fragment;

        if (!isActivity && !isSupportFragment && !isAppFragment)
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
    }

    /**
     * Below API 23 this returns true without checking, because permissions are granted at install
     * time. On newer versions it stops at the first denied permission. An empty array returns
     * true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (isAboveMarshmallow()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_DENIED)
                    return false;
            }
        }
        return true;
    }

    private static Context getContext(Object caller) {

        // Fragments resolve to their host activity, which is null while the fragment is detached.
        if ( caller instanceof android.app.Fragment)
        {
            return ( (android.app.Fragment) caller).getActivity();
        }
        if (caller instanceof androidx.fragment.app.Fragment)
            return ((androidx.fragment.app.Fragment) caller).getActivity();
        // Only an Activity reaches this cast, because checkCaller has already rejected other
        // types.
        return (Activity) caller;
    }

    /**
     * Keeps the denied permissions in input order, so duplicates in the input stay duplicated.
     */
    private static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_DENIED)
                deniedPermissions.add(permission);
        }
        return deniedPermissions;
    }

    /**
     * M is API 23, where runtime permission prompts start.
     */
    private static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsInternal(Object caller, int requestCode,
                                                   String[] permissions, PermissionListener listener) {
        checkCaller(caller);

        WeakReference<PermissionListener> weakReference = null;
        // On this path the listener is called synchronously, before the method returns.
        if (hasPermissions(getContext(caller), permissions)) {
            //此处直接返回
            weakReference = new WeakReference<>(listener);
            if (weakReference.get() != null) {
                weakReference.get().onPermissionGranted();
            }
            return;
        }

        weakReference = new WeakReference<>(listener);

        // get denied permissions
        List<String> deniedPermissionList = getDeniedPermissions(getContext(caller), permissions);

        // Because hasPermissions returns true below API 23, this request path runs only on API 23
        // and above.
        if ( deniedPermissionList.size() > 0) {
            if (caller instanceof Activity) {

                ActivityCompat.requestPermissions((Activity) caller,
                        deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
                        requestCode);
            } else if (caller instanceof android.app.Fragment) {

                // Fragments request through their host activity, so the result goes to the
                // activity's callback rather than the fragment's.
                ActivityCompat.requestPermissions(((android.app.Fragment) caller).getActivity(),
                        deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
                        requestCode);

            } else if (caller instanceof androidx.fragment.app.Fragment) {

                ActivityCompat.requestPermissions(((androidx.fragment.app.Fragment) caller).getActivity(),
                        deniedPermissionList.toArray(new String[deniedPermissionList.size()]),
                        requestCode);
            }
        }
    }

    /**
     * Only an Activity is accepted here, even though the internal method also handles fragments.
     */
    public static void requestPermissions(Activity caller, int requestCode,
                                          String[] permissions, final PermissionListener listener) {
        requestPermissionsInternal(caller, requestCode, permissions, listener);
    }

    public interface PermissionListener {
        void onPermissionGranted();
    }

}
