/*
 * Wraps a compound button's check listener. The app's listener runs first, then the button is
 * passed to TrackDataPrivate.trackViewOnClick, so a check change is tracked as a click on that
 * button.
 */
package com.galvenex.xyzw.track.listener;

import android.widget.CompoundButton;

import com.galvenex.xyzw.track.TrackDataPrivate;

public class CompoundButtonCheckWrapper implements CompoundButton.OnCheckedChangeListener {
    private CompoundButton.OnCheckedChangeListener delegate;

    public CompoundButtonCheckWrapper(CompoundButton.OnCheckedChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (delegate != null) {
            delegate.onCheckedChanged(buttonView, isChecked);
        }

        TrackDataPrivate.trackViewOnClick(buttonView);

    }
}
