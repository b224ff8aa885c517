package com.zalvelix.common.spinner;

import android.text.Spannable;

/**
 * Turns a spinner item into the text shown for it.
 */
public interface SpinnerTextFormatter<T> {
    Spannable format(T item);
}
