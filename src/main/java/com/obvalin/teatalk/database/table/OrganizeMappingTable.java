package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Organization members. */
public class OrganizeMappingTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("organize_mapping");
}
