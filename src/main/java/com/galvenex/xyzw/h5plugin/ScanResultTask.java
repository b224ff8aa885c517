/*
 * Runs on the UI thread after a successful scan. If the Intent carries a data URI, its string is
 * sent to the page under "qrCode". Otherwise a "扫码失败" notice dialog appears, closed by
 * ScanDismissListener, and the page gets no bridge result.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.antui.dialog.AUNoticeDialog;
import com.galvenex.xyzw.utils.AppLogger;

class ScanResultTask implements Runnable {
    final ScanCallbackAdapter callbackAdapter;
    final Intent data;

    ScanResultTask(ScanCallbackAdapter callbackAdapter, Intent data) {
        super();
        this.callbackAdapter = callbackAdapter;
        this.data = data;
    }

    @Override
    public void run() {
        // Both a null Intent and an Intent without a data URI lead to the dialog branch.
        if (data != null && data.getData() != null) {
            AppLogger.debugPair("result", data.getData().toString());
            JSONObject object = new JSONObject();
            object.put("qrCode", data.getData().toString());
            callbackAdapter.context.sendBridgeResult(object);
        } else {
            AUNoticeDialog dialog = new AUNoticeDialog(callbackAdapter.event.getActivity(), "扫码失败", "获取到的内容为空", "知道了", null);
            dialog.setPositiveListener(new ScanDismissListener(this,dialog));
            dialog.show();
        }
    }
}
