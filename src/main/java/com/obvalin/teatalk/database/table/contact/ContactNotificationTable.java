package com.obvalin.teatalk.database.table.contact;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Contact notifications. */
public class ContactNotificationTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("contact_notification");
}
