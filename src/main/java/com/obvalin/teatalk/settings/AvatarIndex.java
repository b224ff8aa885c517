/*
 * Stores and reads an integer index per key under the avatar settings URI, reading 0 when a key
 * has nothing stored.
 */
package com.obvalin.teatalk.settings;

import android.content.Context;

import com.obvalin.teatalk.database.table.SettingTable;

public class AvatarIndex extends BaseSetting {
    public AvatarIndex(Context context) {
        super(context, SettingTable.CONTENT_URI_AVATAR);
    }

    public int get(String key) {
        return getIntValue(key, 0);
    }

    public void put(String key, int index) {
        writeIntValue(key, index);
    }
}
