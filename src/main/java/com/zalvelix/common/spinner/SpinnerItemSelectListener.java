package com.zalvelix.common.spinner;

import android.view.View;

/**
 * Hears the item the user picks in a NiceSpinner.
 */
public interface SpinnerItemSelectListener {
    void onItemSelected(NiceSpinner spinner, View view, int position, long id);
}
