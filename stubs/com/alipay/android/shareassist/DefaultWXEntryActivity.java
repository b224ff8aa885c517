// Stand-in for mPaaS share-assist's DefaultWXEntryActivity: the plain activity WeChat calls back into.
package com.alipay.android.shareassist;

import android.app.Activity;

public class DefaultWXEntryActivity extends Activity {
}
