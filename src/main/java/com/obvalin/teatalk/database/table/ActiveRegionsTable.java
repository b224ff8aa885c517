package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBProvider;

/** Regions that can register (common db); MASTER_CONTENT_URI reads sqlite_master of the same db. */
public class ActiveRegionsTable {
    public static final Uri CONTENT_URI = DBProvider.getDataBaseUri("active_region");
    public static final Uri MASTER_CONTENT_URI = DBProvider.getDataBaseUri("sqlite_master");
}
