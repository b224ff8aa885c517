// Part of the Nebula container stand-in: a headless fragment the container adds to an app activity that hosts
// pages, so the activity results that activity hands to its fragments reach H5ActivityResultManager (the
// container's own H5Activity hands them on itself).
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class H5ResultForwarder extends Fragment {
    private static final String TAG = "H5ResultForwarder";

    public static void attach(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.findFragmentByTag(TAG) == null && !manager.isDestroyed()) {
            manager.beginTransaction().add(new H5ResultForwarder(), TAG).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }
}
