// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served), under the obfuscated name the
// app calls: TimePickerBuilder. i = setType, e = setCancelText, h = setSubmitText,
// g = setRangDate, a = build; f, c, b and d are display options this stand-in does not need.
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.e_2;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class a {
    private final Context context;
    private final e_2 listener;
    private boolean[] type = {true, true, true, false, false, false};
    private String cancelText = "Cancel";
    private String submitText = "OK";
    private Calendar startDate;
    private Calendar endDate;

    public a(Context context, e_2 listener) {
        this.context = context;
        this.listener = listener;
    }

    public a i(boolean[] type) {
        this.type = type;
        return this;
    }

    public a e(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public a h(String submitText) {
        this.submitText = submitText;
        return this;
    }

    public a g(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public a f(boolean value) {
        return this;
    }

    public a c(boolean value) {
        return this;
    }

    public a b(boolean value) {
        return this;
    }

    public a d(boolean value) {
        return this;
    }

    public TimePickerView a() {
        return new TimePickerView(context, listener, cancelText, submitText, startDate, endDate);
    }
}
