package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Contacts: server users and phone-book entries. */
public class RCSContactDataTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("rcs_contact");
}
