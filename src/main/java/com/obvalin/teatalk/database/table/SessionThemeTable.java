package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Chat themes. */
public class SessionThemeTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("session_theme");
}
