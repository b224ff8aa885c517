/*
 * Stores and loads PublicEntity records in PublicTable. Booleans become 1 or 0 and the menu is
 * kept as a blob. Local reads and writes go through InnerProvider on PublicTable.CONTENT_URI when
 * InnerProvider.local_query() is true. Otherwise most methods only log through Trace.T, and
 * updateOne also hands the entity to the AIDL manager. insertOrUpdateOne tries an update first and
 * inserts only when no row changed. The class also holds two static values that any caller can
 * read or replace: a search result list and a current entity.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetix.cinclient.entity.PublicEntity;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.PublicTable;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

public class PublicDAO {
    /**
     * A null entity yields an empty ContentValues instead of throwing. The two flags are stored as
     * 1 for true and 0 for false.
     */
    private static ContentValues createContentValues(PublicEntity publicEntity) {
        ContentValues values = new ContentValues();
        if (publicEntity != null) {
            values.put("public_id", publicEntity.getPublicId());
            values.put("public_name", publicEntity.getName());
            values.put("public_portrait_id", publicEntity.getPortraitId());
            values.put("public_description", publicEntity.getDescription());
            values.put("public_isreveive_message", publicEntity.isReceiveMessage() ? 1 : 0);
            values.put("public_is_attentive", publicEntity.isAttentive() ? 1 : 0);
            values.put("public_menu_content", publicEntity.getMenuBlob());
            values.put("public_intro", publicEntity.getIntro());
        }
        return values;
    }

    private static PublicEntity createPublic(Cursor cursor) {
        PublicEntity pub = new PublicEntity();
        pub.setPublicId(cursor.getLong(cursor.getColumnIndex("public_id")));
        pub.setName(cursor.getString(cursor.getColumnIndex("public_name")));
        pub.setPortraitId(cursor.getString(cursor.getColumnIndex("public_portrait_id")));
        pub.setDescription(cursor.getString(cursor.getColumnIndex("public_description")));
        // Only a stored 1 reads back as true; 0, or any other number, gives false.
        pub.setIsReceiveMessage(cursor.getLong(cursor.getColumnIndex("public_isreveive_message")) == 1);
        pub.setIsAttentive(cursor.getLong(cursor.getColumnIndex("public_is_attentive")) == 1);

        byte[] menu_content = cursor.getBlob(cursor.getColumnIndex("public_menu_content"));
        String intro = cursor.getString(cursor.getColumnIndex("public_intro"));
        pub.setIntro(intro);
        pub.setMenuBlob(menu_content);
        return pub;
    }

    public static void deleteOne(ContentResolver contentResolver, long publicId) {
        if (InnerProvider.local_query()) {
            String where = "public_id=?";
            String[] values = new String[] {
                String.valueOf(publicId)
            };
            InnerProvider.delete(PublicTable.CONTENT_URI, where, values);
        }
        else {
            Trace.T("error");
        }
    }

    /**
     * Returns the first row with this public_id, or null on a missing row, a null cursor or the
     * non-local path.
     */
    public static PublicEntity getOne(ContentResolver contentResolver, long publicId) {
        PublicEntity pub = null;
        if (InnerProvider.local_query()) {
            String selection = "public_id=?";
            String[] selectionArgs = new String[] {
                String.valueOf(publicId)
            };
            Cursor cursor = InnerProvider.query(PublicTable.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    pub = createPublic(cursor);
                }
                cursor.close();
            }

            return pub;
        }
        else {
            Trace.T("error");
            return null;
        }

    }

    /**
     * Loads the list through getFocusPublicList(null), logs its size (or -1 for null) and returns
     * the same list.
     */
    public static List<PublicEntity> getFocusList() {
        List<PublicEntity> focus = getFocusPublicList(null);
        int num = -1;
        if (null == focus) {
            num = -1;
        }
        else {
            num = focus.size();
        }
        Trace.T("#### " + num);
        return focus;
    }

    public static void insertOne(ContentResolver contentResolver, PublicEntity publicEntity) {
        if (InnerProvider.local_query()) {
            try {
                InnerProvider.insert(PublicTable.CONTENT_URI, createContentValues(publicEntity));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Trace.T("error");
        }
    }

    /**
     * Returns true when at least one row was updated. On the non-local path it forwards the entity
     * to updatePublic and still returns false.
     */
    public static boolean updateOne(ContentResolver contentResolver, PublicEntity publicEntity) {
        if (InnerProvider.local_query()) {
            int result;
            String whereClause = "public_id=?";
            String[] whereArgs = new String[] {
                String.valueOf(publicEntity.getPublicId())
            };
            result = InnerProvider.update(PublicTable.CONTENT_URI, createContentValues(publicEntity), whereClause,
                    whereArgs);
            if (result > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            Trace.T("error");
            RCSAppContext.getInstance().getAidlManager().updatePublic(publicEntity);
            return false;
        }
    }

    /**
     * Updates first. If no row had this publicId, it adds public_id to the caller's own values and
     * inserts. For example, with publicId 5 and no row yet, the update changes 0 rows, values
     * gains public_id=5, and a new row is inserted. Note that the caller's ContentValues is
     * modified.
     */
    public static void insertOrUpdateOne(ContentResolver contentResolver, long publicId, ContentValues values) {
        if (InnerProvider.local_query()) {
            if (!updateOne(contentResolver, publicId, values)) {
                values.put("public_id", publicId);
                insertOne(contentResolver, values);
            }
        }
        else {
            Trace.T("error");
        }
    }

    /**
     * Inserts the raw values as given. Exceptions are caught and printed, so the caller cannot
     * tell whether the insert succeeded.
     */
    private static void insertOne(ContentResolver contentResolver, ContentValues values) {
        if (InnerProvider.local_query()) {
            try {
                InnerProvider.insert(PublicTable.CONTENT_URI, values);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Trace.T("error");
        }
    }

    public static List<PublicEntity> getFocusPublicList(ContentResolver contentResolver) {
        return getFocusPublicList(contentResolver, null, null);
    }

    /**
     * Always returns a non-null list, which is empty when local_query() is false, the cursor is
     * null or no rows match.
     */
    private static List<PublicEntity> getFocusPublicList(ContentResolver contentResolver, String selection,
            String[] selectionArgs) {
        List<PublicEntity> publicTables = new ArrayList<PublicEntity>();
        if (InnerProvider.local_query()) {
            Cursor cursor = InnerProvider.query(PublicTable.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    publicTables.add(createPublic(cursor));
                }
                cursor.close();
            }
        }
        return publicTables;

    }

    /**
     * Reports true only when the provider says at least one row changed; insertOrUpdateOne uses
     * that result to decide whether to insert.
     */
    private static boolean updateOne(ContentResolver contentResolver, long publicId, ContentValues values) {
        if (InnerProvider.local_query()) {
            String selection = "public_id=?";
            String[] selectionArgs = new String[] {
                String.valueOf(publicId)
            };
            int result = InnerProvider.update(PublicTable.CONTENT_URI, values, selection, selectionArgs);
            return result > 0;
        }
        else {
            Trace.T("error");
            return false;
        }
    }

    /**
     * Shared static state: the setter stores the caller's list reference itself, so later changes
     * through either reference are seen by every reader.
     */
    static List<PublicEntity> searchList = new ArrayList<PublicEntity>();

    public static List<PublicEntity> getSearchList() {
        return searchList;
    }

    public static void setSearchList(List<PublicEntity> searchList) {
        PublicDAO.searchList = searchList;
    }

    /**
     * Starts as an empty PublicEntity, so the getter returns a non-null value until a setter call
     * replaces it. The setter keeps whatever reference it is given, including null.
     */
    static PublicEntity currentPublicEntity = new PublicEntity();

    public static PublicEntity getCurrentPublicEntity() {
        return currentPublicEntity;
    }

    public static void setCurrentPublicEntity(PublicEntity currentPublicEntity) {
        PublicDAO.currentPublicEntity = currentPublicEntity;
    }

}
