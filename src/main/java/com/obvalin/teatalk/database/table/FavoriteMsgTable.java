package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Favorite messages. */
public class FavoriteMsgTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("favorite_msg");
}
