package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Group members. */
public class GroupMappingTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("group_mapping");
}
