/*
 * Shared fields for topic comments and praises: comment and topic ids, time, a TYPE_* code, and
 * read, delete and server flags.
 */
package com.obvalin.teatalk.model.social;

public class BaseComment {
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_PRAISE = 3;

    public long commentId;
    public long topicId;
    public long dateTime;
    public int type;
    public boolean isRead;
    public boolean isDelete;
    public boolean isFromServer;
}
