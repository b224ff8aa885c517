/*
 * Caches per-user contact extras (a cover id and a remark name) in a table keyed by user_id, and
 * reads and writes them as SocialContact objects. Each public method first checks
 * InnerProvider.local_query(). When it holds, the table is read or written through InnerProvider
 * with the table's content URI. Otherwise get and getAllIds ask the AIDL manager from
 * RCSAppContext, and the other operations only log an error. packageValues and packageEntity map
 * between the entity fields and the same three column names, so both must change together.
 */
package com.obvalin.teatalk.database.dao.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.social.SocialContactTable;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储用户的缓存信息。头像，备注。
 *
 */
public class SocialContactDAO {
    /**
     * 根据id删除
     *
     * @param id       user id.
     */
    public static void delete(ContentResolver resolver, long id) {
        // Outside local mode no row is removed; only an error is logged.
        if (InnerProvider.local_query()) {
            final Uri uri = SocialContactTable.CONTENT_URI;
            InnerProvider.delete(uri, "user_id=?",
                    new String[]{String.valueOf(id)});
        } else {
            Trace.T("error");
        }
    }

    /**
     * 根据id查询
     *
     * @param id       user id.
     */
    public static SocialContact get(ContentResolver resolver, long id) {
        if (InnerProvider.local_query()) {
            final Uri uri = SocialContactTable.CONTENT_URI;
            SocialContact entity = null;
            // A null projection returns every column, which packageEntity needs because it looks
            // up three of them by name.
            Cursor c = InnerProvider.query(uri, null, "user_id=?", new String[]{String.valueOf(id)}, null);
            if (c != null) {
                // Only the first matching row is read; with no match or a null cursor the method
                // returns null.
                if (c.moveToNext()) {
                    entity = packageEntity(c);
                }
                c.close();
            }
            return entity;
        } else {
            return RCSAppContext.getInstance().getAidlManager().getSocialContactDAO(id);
        }

    }

    /**
     * 获取当前所有的Id
     */
    public static List<Long> getAllIds(ContentResolver resolver) {
        if (InnerProvider.local_query()) {
            final Uri uri = SocialContactTable.CONTENT_URI;
            final List<Long> result = new ArrayList<Long>();
            // Reads all rows without a filter and collects the user_id of each; a null cursor
            // yields an empty list.
            final Cursor c = InnerProvider.query(uri, null, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    final long id = c.getLong(c.getColumnIndex("user_id"));
                    result.add(id);
                }
                c.close();
            }
            Trace.F(result.size());
            return result;
        } else {
            // The remote side returns a primitive array whose values are boxed into the list one
            // by one. A null array gives an empty list, so neither branch returns null.
            long[] arryList = RCSAppContext.getInstance().getAidlManager().getAllIdsSocialContactDAO();
            ArrayList<Long> list = new ArrayList<Long>();
            if (arryList != null) {
                for (int i = 0; i < arryList.length; i++) {
                    list.add(arryList[i]);
                }
            }
            return list;
        }

    }

    /**
     * 获取缓存的成员数目
     * 注意 此方法只能在进程中使用 跨进程无效
     */
    public static int getSocialContactCount(ContentResolver resolver) {
        int count = 0;
        if (InnerProvider.local_query()) {
            final Uri uri = SocialContactTable.CONTENT_URI;
            // With count(*) as the only column, the provider returns one row whose first column is
            // the row count, read with getInt(0).
            final String projection[] = {"count(*)"};
            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(uri, projection, null, null,
                        null);
                if (cursor != null && cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Trace.T("error");
        }
        return count;
    }

    /**
     * 添加
     */
    public static void insert(ContentResolver resolver, SocialContact entity) {
        // Writes only in local mode; the row comes from packageValues, so all three columns are
        // set.
        if (InnerProvider.local_query()) {
            final Uri uri = SocialContactTable.CONTENT_URI;
            final ContentValues values = packageValues(entity);
            InnerProvider.insert(uri, values);
            Trace.F();
        } else {
            Trace.T("error");
        }
    }

    /**
     * insert or update
     */
    public static void insertOrUpdate(ContentResolver resolver, SocialContact entity) {
        Trace.F();
        // update returns false when no row has this userId. For example, with userId 42 absent,
        // update matches 0 rows and the entity is inserted instead. Outside local mode update
        // returns false and insert only logs, so nothing is written.
        if (!update(resolver, entity)) {
            insert(resolver, entity);
        }
    }

    private static SocialContact packageEntity(Cursor c) {
        final SocialContact entity = new SocialContact();
        // These column names must match the ones written by packageValues.
        entity.userId = c.getLong(c.getColumnIndex("user_id"));
        entity.coverId = c.getString(c.getColumnIndex("user_cover"));
        entity.remarkName = c.getString(c.getColumnIndex("user_remarkname"));
        return entity;
    }

    private static ContentValues packageValues(SocialContact entity) {
        final ContentValues values = new ContentValues();
        values.put("user_id", entity.userId);
        values.put("user_cover", entity.coverId);
        values.put("user_remarkname", entity.remarkName);
        return values;
    }

    /**
     * Update social contact.
     *
     * @return true or false
     */
    public static boolean update(ContentResolver resolver, SocialContact entity) {
        if (InnerProvider.local_query()) {
            final Uri uri = SocialContactTable.CONTENT_URI;
            final ContentValues values = packageValues(entity);
            // Every column, user_id included, is overwritten on the rows whose user_id equals
            // entity.userId.
            final int rows = InnerProvider.update(uri, values, "user_id=?",
                    new String[]{String.valueOf(entity.userId)});
            Trace.F(rows);
            // True means at least one row matched; insertOrUpdate relies on false to fall back to
            // insert.
            return rows > 0;
        } else {
            Trace.T("error");
            return false;
        }
    }
}
