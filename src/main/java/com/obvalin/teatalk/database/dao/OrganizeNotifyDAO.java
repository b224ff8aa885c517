/*
 * Stores and loads organize notifications as rows of OrganizeNotifyTable, converting between
 * OrganizeNotify fields and column values. Every public method except delete(String, String[])
 * checks InnerProvider.local_query(), either directly or through the method it delegates to. When
 * that check is true, the method works on OrganizeNotifyTable.CONTENT_URI through InnerProvider.
 * When it is false, delete, the lookups and update go through the AIDL manager from RCSAppContext,
 * getVersion returns 0, insert and updateInfo only log, and updataIsRead does nothing.
 * createContentValues and createOrganizeNotify hold the shared column mapping; updateInfo builds
 * its own copy of it.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.OrganizeNotifyTable;
import com.obvalin.teatalk.model.OrganizeNotify;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

public class OrganizeNotifyDAO {

    /**
     * Maps every field except notify_id, so an insert leaves the id to the provider and an update
     * never rewrites it. A column added here must also be read in createOrganizeNotify and written
     * in updateInfo.
     */
    private static ContentValues createContentValues(OrganizeNotify organizeNotify) {
        ContentValues values = new ContentValues();
        values.put("group_id", organizeNotify.groupId);
        values.put("from_user_id", organizeNotify.fromUserId);
        values.put("notify_is_read", organizeNotify.isRead);
        values.put("notify_type", organizeNotify.type);
        values.put("notify_version", organizeNotify.version);
        values.put("group_name", organizeNotify.groupName);
        values.put("from_user_name", organizeNotify.fromUserName);
        values.put("approve_user_id", organizeNotify.approveUserId);
        return values;
    }

    /**
     * Reads the row the cursor currently points at, looking each column up by name, so the caller
     * must have moved the cursor onto a row first.
     */
    private static OrganizeNotify createOrganizeNotify(Cursor cursor) {
        OrganizeNotify organizeNotify = new OrganizeNotify();
        organizeNotify.notify_id = cursor.getLong(cursor.getColumnIndex("notify_id"));
        organizeNotify.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
        organizeNotify.version = cursor.getLong(cursor.getColumnIndex("notify_version"));
        organizeNotify.type = cursor.getInt(cursor.getColumnIndex("notify_type"));
        organizeNotify.fromUserId = cursor.getLong(cursor.getColumnIndex("from_user_id"));
        organizeNotify.isRead = cursor.getInt(cursor.getColumnIndex("notify_is_read"));
        organizeNotify.fromUserName = cursor.getString(cursor.getColumnIndex("from_user_name"));
        organizeNotify.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        organizeNotify.approveUserId = cursor.getLong(cursor.getColumnIndex("approve_user_id"));
        return organizeNotify;
    }

    /**
     * Both branches match the row by notify_id; only the route differs, local InnerProvider or the
     * AIDL manager.
     */
    public static void delete(ContentResolver contentResolver, long id) {
        if (InnerProvider.local_query()) {
            String whereClause = "notify_id=?";
            String[] whereArgs = new String[] {
                String.valueOf(id)
            };
            InnerProvider.delete(OrganizeNotifyTable.CONTENT_URI, whereClause, whereArgs);
        }
        else {
            String whereClause = "notify_id=?";
            String[] whereArgs = new String[] {
                String.valueOf(id)
            };
            RCSAppContext.getInstance().getAidlManager().deleteOrganizeNotifyOrganizeNotifyDAO(whereClause, whereArgs);
        }
    }

    /**
     * Passes null selection and arguments, so the query carries no filter of its own.
     */
    public static List<OrganizeNotify> getOrgNotifyList(ContentResolver contentResolver) {
        return getOrganizeNotifys(contentResolver, null, null);
    }

    /**
     * Builds a "notify_id=?" selection and returns the first match from the selection overload, or
     * null if no row matches.
     */
    public static OrganizeNotify getOrganizeNotify(ContentResolver contentResolver, long id) {
        String selection = "notify_id=?";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };
        return getOrganizeNotify(contentResolver, selection, selectionArgs);
    }

    /**
     * In the local branch the result is never null: it is empty when the cursor is null or has no
     * rows. The cursor is closed once every row has been mapped.
     */
    public static List<OrganizeNotify> getOrganizeNotifys(ContentResolver contentResolver, String selection,
            String[] selectionArgs) {
        if (InnerProvider.local_query()) {
            List<OrganizeNotify> organizeNotifys = new ArrayList<OrganizeNotify>();
            Cursor cursor = InnerProvider.query(OrganizeNotifyTable.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    organizeNotifys.add(createOrganizeNotify(cursor));
                }
                cursor.close();
            }
            return organizeNotifys;
        }
        else {
            return RCSAppContext.getInstance().getAidlManager().getOrganizeNotifysOrganizeNotifyDAO(selection, selectionArgs);
        }
    }

    /**
     * Returns 0 in three cases: the non-local path, a null cursor, or no matching row. Only the
     * first row is read. For example, a row with notify_id 42 and notify_version 7 gives 7, and an
     * unknown id gives 0.
     */
    public static long getVersion(long id) {
        if (InnerProvider.local_query()) {
            Cursor cursor = InnerProvider.query(OrganizeNotifyTable.CONTENT_URI, null, "notify_id=?", new String[] {
                String.valueOf(id)
            }, null);
            long versional = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    versional = cursor.getLong(cursor.getColumnIndex("notify_version"));
                }
                cursor.close();
            }
            return versional;
        }
        else {
            return 0;
        }
    }

    /**
     * Any exception from the insert is caught and printed, so a failure is never reported to the
     * caller. On the non-local path nothing is stored.
     */
    public static void insert(ContentResolver contentResolver, OrganizeNotify organizeNotify) {
        if (InnerProvider.local_query()) {
            try {
                InnerProvider.insert(OrganizeNotifyTable.CONTENT_URI, createContentValues(organizeNotify));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Trace.F("error");
        }
    }

    /**
     * Writes only notify_is_read = 1 and leaves every other column unchanged. On the non-local
     * path the method does nothing.
     */
    public static void updataIsRead(ContentResolver contentResolver, long id) {
        if (InnerProvider.local_query()) {
            String whereClause = "notify_id=?";
            String[] whereArgs = new String[] {
                String.valueOf(id)
            };

            ContentValues contentValues = new ContentValues();
            contentValues.put("notify_is_read", 1);

            InnerProvider.update(OrganizeNotifyTable.CONTENT_URI, contentValues, whereClause, whereArgs);
        }
    }

    /**
     * The local branch rewrites all mapped columns of the row with this notify_id. The remote
     * branch passes only notify_id to upDataOrganizeNotifyIsReadDAO, so no other field values are
     * sent.
     */
    public static void update(ContentResolver contentResolver, OrganizeNotify organizeNotify) {
        if (InnerProvider.local_query()) {
            String whereClause = "notify_id=?";
            String[] whereArgs = new String[] {
                String.valueOf(organizeNotify.notify_id)
            };
            InnerProvider.update(OrganizeNotifyTable.CONTENT_URI, createContentValues(organizeNotify), whereClause, whereArgs);
        }
        else {
            RCSAppContext.getInstance().getAidlManager().upDataOrganizeNotifyIsReadDAO(organizeNotify.notify_id);
        }
    }

    /**
     * Unlike update, this also puts notify_id. That is the same value as the where argument, so
     * the row keeps its id.
     */
    public static void updateInfo(ContentResolver contentResolver, OrganizeNotify organizeNotify) {
        if (InnerProvider.local_query()) {
            String whereClause = "notify_id=?";
            String[] whereArgs = new String[] {
                String.valueOf(organizeNotify.notify_id)
            };

            ContentValues contentValues = new ContentValues();
            // Written again with the value already in the where clause, so this write does not
            // move the row to a different id.
            contentValues.put("notify_id", organizeNotify.notify_id);
            contentValues.put("group_id", organizeNotify.groupId);
            contentValues.put("from_user_id", organizeNotify.fromUserId);
            contentValues.put("notify_type", organizeNotify.type);
            contentValues.put("notify_is_read", organizeNotify.isRead);
            contentValues.put("notify_version", organizeNotify.version);
            contentValues.put("from_user_name", organizeNotify.fromUserName);
            contentValues.put("group_name", organizeNotify.groupName);
            contentValues.put("approve_user_id", organizeNotify.approveUserId);

            InnerProvider.update(OrganizeNotifyTable.CONTENT_URI, contentValues, whereClause, whereArgs);
        }
        else {
            Trace.F("error");
        }
    }

    /**
     * Returns only the first matching row, or null when the cursor is null or empty; any further
     * matches are ignored.
     */
    public static OrganizeNotify getOrganizeNotify(ContentResolver contentResolver, String selection,
            String[] selectionArgs) {
        if (InnerProvider.local_query()) {
            OrganizeNotify organizeNotify = null;
            Cursor cursor = InnerProvider.query(OrganizeNotifyTable.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    organizeNotify = createOrganizeNotify(cursor);
                }
                cursor.close();
            }
            return organizeNotify;
        }
        else {
            return RCSAppContext.getInstance().getAidlManager().getOrganizeNotifyOrganizeNotifyDAO(selection, selectionArgs);
        }

    }

    /**
     * Unlike the other methods, this always goes through InnerProvider with the caller's clause,
     * whatever local_query() returns.
     */
    public static void delete(String whereClause, String[] whereArgs) {

        InnerProvider.delete(OrganizeNotifyTable.CONTENT_URI, whereClause, whereArgs);
    }

}
