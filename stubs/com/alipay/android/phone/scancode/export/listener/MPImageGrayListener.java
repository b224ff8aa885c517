// Stand-in for the mPaaS scan SDK's preview brightness listener.
package com.alipay.android.phone.scancode.export.listener;

public interface MPImageGrayListener {
    void onGetImageGray(int grayValue);
}
