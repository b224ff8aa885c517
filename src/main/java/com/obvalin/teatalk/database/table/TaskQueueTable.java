package com.obvalin.teatalk.database.table;

import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/** Persisted tasks of the task queue. */
public class TaskQueueTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("task_queue");
}
