// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served), under the obfuscated name the
// app calls: OnTimeSelectListener, whose a(Date, View) receives the chosen date.
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface e_2 {
    void a(Date date, View v);
}
