package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Usage points waiting for upload. */
public class BuriedPointTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("buried_point");
}
