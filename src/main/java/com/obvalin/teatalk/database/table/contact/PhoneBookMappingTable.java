package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Phone-book entry md5s as last uploaded. */
public class PhoneBookMappingTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("phonebook_mapping");
}
