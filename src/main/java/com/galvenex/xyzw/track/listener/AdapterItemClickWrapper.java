/*
 * Wraps an AdapterView item click listener so that each click first runs the app's own listener
 * and then reports the same arguments to an ItemClickCallback; either one may be null and is then
 * skipped.
 */
package com.galvenex.xyzw.track.listener;

import android.view.View;
import android.widget.AdapterView;

public class AdapterItemClickWrapper implements AdapterView.OnItemClickListener {
    private final AdapterView.OnItemClickListener delegate;
    private final ItemClickCallback callback;

    public AdapterItemClickWrapper(AdapterView.OnItemClickListener delegate, ItemClickCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (delegate != null) {
            delegate.onItemClick(adapterView, view, position, id);
        }
        if (callback != null) {
            callback.onItemClicked(adapterView, view, position, id);
        }
    }

    /**
     * Called after the wrapped listener has returned, with the arguments it received.
     */
    public interface ItemClickCallback {
        void onItemClicked(AdapterView<?> parent, View view, int position, long id);
    }
}
