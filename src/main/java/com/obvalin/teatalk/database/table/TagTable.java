package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Contact tags. */
public class TagTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("RCSTag");
}
