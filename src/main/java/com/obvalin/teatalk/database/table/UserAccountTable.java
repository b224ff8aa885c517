package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBProvider;

/** Accounts that logged on here (common db: read before a user db is open). */
public class UserAccountTable {
    public static final Uri CONTENT_URI = DBProvider.getDataBaseUri("user_account");
}
