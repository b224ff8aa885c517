/*
 * Wraps a view's click listener so that the app's listener runs first and the click is tracked
 * through TrackDataPrivate.trackViewOnClick after it returns.
 */
package com.galvenex.xyzw.track.listener;

import android.view.View;

import com.galvenex.xyzw.track.TrackDataPrivate;

// view 埋点
public class ViewClickWrapper implements View.OnClickListener {
    private View.OnClickListener delegate;

    public ViewClickWrapper(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            delegate.onClick(v);
        }

        TrackDataPrivate.trackViewOnClick(v);
    }
}
