/*
 * Wraps an AdapterView selection listener and forwards both selection and nothing-selected events,
 * first to the app's listener and then to an ItemSelectCallback, skipping whichever is null.
 * ViewEventBinder checks for this type so that a view is not wrapped twice.
 */
package com.galvenex.xyzw.track.listener;

import android.view.View;
import android.widget.AdapterView;

public class AdapterItemSelectWrapper implements AdapterView.OnItemSelectedListener {
    private final AdapterView.OnItemSelectedListener delegate;
    private final ItemSelectCallback callback;

    public AdapterItemSelectWrapper(AdapterView.OnItemSelectedListener delegate, ItemSelectCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (delegate != null) {
            delegate.onItemSelected(adapterView, view, position, id);
        }
        if (callback != null) {
            callback.onItemSelected(adapterView, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (delegate != null) {
            delegate.onNothingSelected(adapterView);
        }
        if (callback != null) {
            callback.onNothingSelected(adapterView);
        }
    }

    /**
     * Mirrors both OnItemSelectedListener methods so that cleared selections are reported as well
     * as new ones.
     */
    public interface ItemSelectCallback {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
