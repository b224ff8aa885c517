package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Key/value settings: common ones and the avatar index in the common db, the user's in the user db. */
public class SettingTable {
    public static final Uri CONTENT_URI_COMMON = DBProvider.getDataBaseUri("common_setting");
    public static final Uri CONTENT_URI_USER = DBUserProvider.getDataBaseUri("user_setting");
    public static final Uri CONTENT_URI_AVATAR = DBProvider.getDataBaseUri("avatar_index");
}
