package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Recently used emoticons. */
public class EmoticonRecentTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("emoticon_recent");
}
