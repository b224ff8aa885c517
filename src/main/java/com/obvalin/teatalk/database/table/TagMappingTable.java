package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Tag members. */
public class TagMappingTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("tag_mapping");
}
