package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Emoticons of installed packages, and the collected ones. */
public class EmoticonTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("emoticon");
    public static final Uri COLLECT_URI = DBUserProvider.getDataBaseUri("emoticon_collect");
}
