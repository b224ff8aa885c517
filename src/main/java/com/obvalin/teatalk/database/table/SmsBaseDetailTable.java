package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** SMS templates. */
public class SmsBaseDetailTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("sms_base_detail");
}
