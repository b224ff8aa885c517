package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Emoticon packages: mine and the shop's. */
public class EmoticonPackageTable {
    public static final Uri CONTENT_URI_MY = DBUserProvider.getDataBaseUri("emoticon_package_my");
    public static final Uri CONTENT_URI_SHOP = DBUserProvider.getDataBaseUri("emoticon_package_shop");
}
