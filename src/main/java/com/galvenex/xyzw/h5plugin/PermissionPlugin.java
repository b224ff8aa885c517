/*
 * Serves two bridge calls. "checkPermission" answers isOpen with whether the app holds
 * external-storage write permission, and any other action opens this app's system settings page.
 * When the user comes back from that page, the activity result with request code 123 sends the H5
 * page an "h5PageReload" event so it can check again.
 */
package com.galvenex.xyzw.h5plugin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CoreNode;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.activity.OnH5ActivityResult;
import com.mpaas.framework.adapter.api.MPFramework;

public class PermissionPlugin extends H5SimplePlugin {

    /**
     * At most one listener is kept; it stays registered after firing until the next open or
     * onRelease removes it.
     */
    private OnH5ActivityResult resultListener;

    private void openAppSettings(H5Event event, H5BridgeContext bridgeContext) {
        // Removing the previous listener first keeps repeated opens from stacking listeners that
        // would each send a reload.
        if (resultListener != null) H5ActivityResultManager.getInstance().remove(resultListener);
        resultListener = (int requestCode, int resultCode, Intent result) ->
        {
            // 123 matches the startActivityForResult call below; results for other request codes
            // are ignored.
            if (requestCode == 123) {
                event.getH5page().sendEvent("h5PageReload", new JSONObject());
            }
        };
        H5ActivityResultManager.getInstance().put(resultListener);

        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", event.getActivity().getPackageName(), null);
        intent.setData(uri);
        event.getActivity().startActivityForResult(intent, 123);
    }

    @Override
    public void onInitialize(H5CoreNode h5CoreNode) {
        super.onInitialize(h5CoreNode);
    }

    /**
     * "explain": "注册相应的事件
     */
    @Override
    public void onPrepare(H5EventFilter h5EventFilter) {
        super.onPrepare(h5EventFilter);
        h5EventFilter.addAction("checkPermission");
        h5EventFilter.addAction("openPermission");
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext bridgeContext) {
        // Compared case-insensitively; since only two actions are registered, the else branch
        // handles "openPermission".
        if ("checkPermission".equalsIgnoreCase(event.getAction())) {
            // Below M, permissions are granted at install, so true is reported without a runtime
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //检查文件读写权限
                int permission = ContextCompat.checkSelfPermission(MPFramework.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    bridgeContext.sendBridgeResult("isOpen", false);
                } else {
                    bridgeContext.sendBridgeResult("isOpen", true);
                }
            } else {
                bridgeContext.sendBridgeResult("isOpen", true);
            }
        } else {
            openAppSettings(event, bridgeContext);
        }

        return true;
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        return false;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Unregisters the settings listener so it no longer reacts to activity results after the
        // plugin is released.
        H5ActivityResultManager.getInstance().remove(resultListener);
    }
}
