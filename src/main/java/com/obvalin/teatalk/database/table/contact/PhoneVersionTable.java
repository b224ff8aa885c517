package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Phone-book entry versions. */
public class PhoneVersionTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("phone_version");
}
