package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Favorite contacts. */
public class FavorContactTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("favor_contact");
}
