package com.obvalin.teatalk.database.table.social;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Comments and praises of moments. */
public class SocialCommentTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("social_comment");
}
