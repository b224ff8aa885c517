// Stand-in for Nebula's OnH5ActivityResult: told of the activity results of the H5 container's host.
package com.alipay.mobile.nebula.activity;

import android.content.Intent;

public interface OnH5ActivityResult {
    void onGetResult(int requestCode, int resultCode, Intent intent);
}
