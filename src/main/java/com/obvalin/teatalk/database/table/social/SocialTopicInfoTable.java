package com.obvalin.teatalk.database.table.social;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Moments topics. */
public class SocialTopicInfoTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("social_topic_info");
}
