package com.zalvelix.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider of text sizes, from MIN_SIZE in steps of STEP; the listener hears the size chosen.
 */
public class FontResizeView extends SeekBar {
    public interface OnFontChangeListener {
        void onFontChange(float fontSize);
    }

    private static final float MIN_SIZE = 14f;
    private static final float STEP = 2f;
    private static final int STEPS = 5;
    private static final float STANDARD_SIZE = 16f;

    private OnFontChangeListener onFontChangeListener;

    public FontResizeView(Context context) {
        this(context, null);
    }

    public FontResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(STEPS);
        setFontSize(STANDARD_SIZE);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (onFontChangeListener != null) {
                    onFontChangeListener.onFontChange(getFontSize());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnFontChangeListener(OnFontChangeListener listener) {
        this.onFontChangeListener = listener;
    }

    public float getFontSize() {
        return MIN_SIZE + getProgress() * STEP;
    }

    public void setFontSize(float fontSize) {
        setProgress(Math.round((fontSize - MIN_SIZE) / STEP));
    }
}
