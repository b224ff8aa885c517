// Stand-in for mPaaS share-assist's DefaultWXEntryActivity: the invisible activity WeChat calls back into;
// the subclass handles the callback in onCreate, then the screen closes itself.
package com.alipay.android.shareassist;

import android.app.Activity;
import android.os.Bundle;

public class DefaultWXEntryActivity extends Activity {
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        finish();
    }
}
