package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** SMS template groups. */
public class SmsBaseGroupTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("sms_base_group");
}
