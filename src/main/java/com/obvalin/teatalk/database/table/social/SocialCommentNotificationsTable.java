package com.obvalin.teatalk.database.table.social;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Comment notifications. */
public class SocialCommentNotificationsTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("social_comment_notify");
}
