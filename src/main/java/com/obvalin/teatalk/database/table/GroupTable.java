package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Groups. */
public class GroupTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("RCSGroup");
}
