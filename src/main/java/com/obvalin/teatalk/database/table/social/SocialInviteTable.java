package com.obvalin.teatalk.database.table.social;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Moments invitations sent. */
public class SocialInviteTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("social_invite");
}
