/*
 * Holds the state shared between callers and the scan screen: the current scan request and a
 * result callback, in one process-wide instance. The scan activity reads title, tip, share
 * visibility and share JSON from the request, routes the share screen's status codes to
 * ShortcutCreator dialogs, and returns its result through deliverResult. A hint popup is shown on
 * at most three calls, counted in persistent storage.
 */
package com.galvenex.xyzw.utils.scan;

import android.app.Activity;
import android.content.Intent;

import com.galvenex.xyzw.R;
import com.galvenex.xyzw.utils.shortcut.ShortcutCreator;
import com.zalvelix.common.popup.PopupBuilder;
import com.zalvelix.common.popup.PopupListener;
import com.zalvelix.common.utils.SpUtils;

public class ScanManager {

    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily and once, under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static ScanManager instance = new ScanManager();
    }

    public static ScanManager getInstance() {
        return SingletonHolder.instance;
    }

    private ScanResultCallback callback;
    private ScanRequest request;

    private ScanManager() {

    }

    public String getShareJson(){
        // Returns null when there is no request, so the share screen then receives a null extra.
        return request == null ? null : request.getJsonObject().toJSONString();
    }

    boolean isMoreShowed(){
        return request != null && request.isMoreShowed();
    }

    String getTip() {
        return request == null ? null : request.getTip();
    }

    String getTitle() {
        return request == null ? null : request.getTitle();
    }

    void handleUnauthorized(Activity context){
        ShortcutCreator.getInstance().showLearnMoreDialog(context,request);
    }

    /**
     * The callback is cleared after one call, so a second result, such as back after a scan, is
     * dropped.
     */
    void deliverResult(boolean isOk, Intent data) {
        if (callback != null) {
            callback.onScanResult(isOk, data);
            callback = null;
        }
    }

    /**
     * The stored count starts at 1 when absent and goes up on each show: calls reading 1, 2 and 3
     * show the popup and store 2, 3 and 4; the fourth call reads 4 and returns.
     */
    public void showScanHint(final Activity context) {
        int count = SpUtils.getInstance().getInt("ScanLnkHintCount", 1);
        if (count > 3) {
            return;
        }
        SpUtils.getInstance().putInt3("ScanLnkHintCount", count + 1);

        PopupBuilder<?> builder = new PopupBuilder<>(context);
        builder.setDuration(3000);
        builder.setGravity(55); //设置在什么位置显示
        builder.setLayoutRes(R.layout.popup_lnk_hint);//设置布局
        builder.setAnimationStyle(android.R.style.Animation_Translucent);// 设置动画
        builder.setOnViewClickListener(R.id.tv_lnk_hint,(p, v) -> p.dismiss());
        builder.setPopupListener(new PopupListener() {
            @Override
            public void onShown(PopupBuilder<?> popup) {
                // Dismissal is posted on the activity's decor view 1000 ms after the popup is
                // shown, separately from the duration set above and from tapping the hint text.
                context.getWindow().getDecorView().postDelayed(() -> popup.dismiss(), 1000);
            }

            @Override
            public void onHidden(PopupBuilder<?> popup) {

            }
        });
        builder.show();
    }

    void handleAuthorized(Activity context){
        ShortcutCreator.getInstance().showPermissionDialog(context,request);
    }

    public interface ScanResultCallback {
        void onScanResult(boolean isOk, Intent data);
    }
}
