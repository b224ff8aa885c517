/*
 * Animation Property base for float values: the final set unboxes the Float and hands it to
 * setValue, and subclasses supply get and setValue.
 */
package com.selvetro.openbank.opensdk.common.ui.loadingview.animation;

import android.util.Property;

/**
 * Float类型动画基类
 */

public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public final void set(T object, Float value) {
        setValue(object, value);
    }


    public abstract void setValue(T object, float value);
}
