/*
 * Callback that receives an item of type T with its position.
 */
package com.galvenex.xyzw.utils;

public interface ItemCallback<T> {
    void onItemCallback(T t, int position);
}
