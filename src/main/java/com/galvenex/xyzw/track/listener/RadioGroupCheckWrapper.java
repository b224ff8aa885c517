/*
 * Wraps a radio group's check listener, running the app's listener first and then tracking the
 * group itself, not the checked button, through TrackDataPrivate.trackViewOnClick.
 */
package com.galvenex.xyzw.track.listener;

import android.widget.RadioGroup;

import com.galvenex.xyzw.track.TrackDataPrivate;

public class RadioGroupCheckWrapper implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup.OnCheckedChangeListener delegate;

    public RadioGroupCheckWrapper(RadioGroup.OnCheckedChangeListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (delegate != null) {
            delegate.onCheckedChanged(group, checkedId);
        }

        TrackDataPrivate.trackViewOnClick(group);
    }
}
