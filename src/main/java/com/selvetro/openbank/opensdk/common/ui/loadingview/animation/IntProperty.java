/*
 * Animation Property base for int values: the final set unboxes the Integer and hands it to
 * setValue, and subclasses supply get and setValue.
 */
package com.selvetro.openbank.opensdk.common.ui.loadingview.animation;

import android.util.Property;

/**
 * int类型动画基类
 */

public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value);
    }


    public abstract void setValue(T object, int value);
}
