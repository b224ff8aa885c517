package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Public accounts. */
public class PublicTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("public_account");
}
