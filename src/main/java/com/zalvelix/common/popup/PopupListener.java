package com.zalvelix.common.popup;

/**
 * Hears a popup being shown and hidden.
 */
public interface PopupListener {
    void onShown(PopupBuilder<?> builder);

    void onHidden(PopupBuilder<?> builder);
}
