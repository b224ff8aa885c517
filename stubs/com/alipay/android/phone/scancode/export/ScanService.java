// Stand-in for the mPaaS scan service (a camera code scanner). This host has no camera decoder, so a scan
// finishes at once without a code: the callback gets success with an intent that carries no data.
package com.alipay.android.phone.scancode.export;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ScanService {
    public void scan(Activity activity, ScanRequest request, final ScanCallback callback) {
        Log.w("ScanService", "no camera decoder on this host: " + request.getScanType() + " scan read nothing");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onScanResult(true, new Intent());
            }
        });
    }
}
