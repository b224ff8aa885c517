package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Audio/video call log. */
public class CallLogTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("call_log");
}
