/*
 * Callback that receives only the position of a clicked item.
 */
package com.galvenex.xyzw.utils;

public interface ItemClickListener {
    void onItemClick(int position);
}
