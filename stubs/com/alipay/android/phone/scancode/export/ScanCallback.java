// Stand-in for the mPaaS scan SDK's ScanCallback: the scan's outcome, the code as the intent's data.
package com.alipay.android.phone.scancode.export;

import android.content.Intent;

public interface ScanCallback {
    void onScanResult(boolean isSuccess, Intent intent);
}
