package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Organizations. */
public class OrganizeTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("Organize");
}
