package com.zalvelix.common.popup;

import android.view.View;

/**
 * Called when a view inside a popup is tapped.
 */
public interface ViewCallback<V extends View> {
    void onViewClick(PopupBuilder<?> builder, V view);
}
