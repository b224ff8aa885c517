// Stand-in for mPaaS AntUI's AUProgressBar: a ProgressBar.
package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.widget.ProgressBar;

public class AUProgressBar extends ProgressBar {
    public AUProgressBar(Context context) {
        super(context);
    }
}
