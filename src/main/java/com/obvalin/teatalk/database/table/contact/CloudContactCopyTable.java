package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Copy of the phone book stored on the server. */
public class CloudContactCopyTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("cloud_contact_copy");
}
