package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Copy of the system phone book. */
public class SysContactCopyTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("sys_contact_copy");
}
