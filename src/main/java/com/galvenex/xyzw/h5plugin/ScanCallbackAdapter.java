/*
 * Receives the scan service's result for one ScanPlugin request. A failed scan sends UNKNOWN_ERROR
 * to the page. A successful scan posts a ScanResultTask to the activity's UI thread, which reads
 * this adapter's event and context fields to answer the page.
 */
package com.galvenex.xyzw.h5plugin;

import android.content.Intent;

import com.alipay.android.phone.scancode.export.ScanCallback;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;

class ScanCallbackAdapter implements ScanCallback {

    final H5Event event;

    final H5BridgeContext context;

    ScanCallbackAdapter(ScanPlugin thisRef, H5Event event, H5BridgeContext context) {
        super();
        this.event = event;
        this.context = context;
    }

    /**
     * 扫描结果返回
     * @param isSuccess 是否成功
     * @param intent 携带的数据
     */
    @Override
    public void onScanResult(boolean isSuccess, Intent intent) {
        if (!isSuccess) {
            // On failure the page gets an error and no task runs, so no dialog appears.
            this.context.sendError(this.event, H5Event.Error.UNKNOWN_ERROR);
            return;
        }
        // Posted to the UI thread because ScanResultTask may show a dialog, which must happen on
        // the main thread.
        this.event.getActivity().runOnUiThread(new ScanResultTask(this, intent));
    }
}
