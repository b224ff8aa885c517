/*
 * Reads and writes the tag_mapping table, which links tag ids to user ids, through InnerProvider.
 * Most methods check InnerProvider.local_query() first; when it is false, the member and tag
 * lookups go to the AIDL manager instead, and the write methods only log. The bulk paths
 * (fastInsert, fastRemove, removeUserByTagId, rawInsert, removeMaps) build one SQL statement and
 * hand InnerProvider.fastInsert a callback that binds and runs it once per list entry. fastSync
 * joins these pieces: it reads the local members, computes both set differences with diffArray,
 * then deletes and inserts so the tag matches the server list.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.TagMappingTable;
import com.obvalin.teatalk.database.table.TagTable;
import com.obvalin.teatalk.model.TagOperate;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class TagMappingDAO {

    /**
     * Public static tag string built from the simple class name, so it holds "TagMappingDAO".
     */
    public static String SyncTag = TagMappingDAO.class.getSimpleName();    

    /**
     * Deletes every mapping row of one tag, whatever its users; when local queries are off it only
     * logs.
     */
    public static void delete(long id) {
        if (InnerProvider.local_query()) {
            String where = "tag_id" + "=?";
            String[] strAarr = new String[] { String.valueOf(id) };
            InnerProvider.delete(TagMappingTable.CONTENT_URI, where, strAarr);
        } else {
            Trace.F("error");
        }
    }

    /**
     * Returns the items of list1 that are absent from list2, in list1's order, using List.contains
     * on each one, so the cost grows as size1 × size2. Duplicates in list1 are kept: [5,5,6] minus
     * [6] gives [5,5]. Long.equals compares values, so boxed ids from separate queries still
     * match.
     */
    private static List<Long> diffArray(List<Long> list1,List<Long> list2) {
        List<Long> diff = new ArrayList<Long>();
        for(Long l1 : list1) {
            if(!list2.contains(l1)){
                diff.add(l1);
            }
        }
        return diff;
    }

    private static void fastInsert( final long tagId, final List<Long> userList) {
        // An empty list returns before any statement is built or handed to the provider.
        if(userList.isEmpty()) {
            return;
        }
        Trace.T(tagId);

        StringBuilder insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ").append("tag_mapping").append(" (");
        insertSql.append("tag_id").append(", ").append("user_id");
        insertSql.append(") ");
        insertSql.append("VALUES (?, ?)");
        // The provider's callback gets one compiled statement and runs it once per user, with
        // tagId bound as the first parameter on each pass.
        InnerProvider.fastInsert(TagTable.CONTENT_URI, insertSql.toString(), new InnerProvider.IFastInsert(){

            @Override
            public void onBind(SQLiteStatement statement) {
                for (int i = 0; i < userList.size(); i++) {
                    long user = userList.get(i);
                    // A user id of 0 is skipped, so no row with user_id 0 is written on this path.
                    if(user != 0) {
                        statement.bindLong(1, tagId);
                        statement.bindLong(2, user);
                        statement.execute();
                        // Bindings are cleared after each execute so the next row starts from
                        // fresh parameters.
                        statement.clearBindings();
                    }
                }
            }
        });
    }

    /**
     * Deletes all mapping rows for each tag in the list with one reusable DELETE statement; the
     * provider's fastInsert hook only binds and executes it, so it works for deletes as well.
     */
    public static void fastRemove(final List<Long> tagList) {
        if(tagList.isEmpty()) {
            return;
        }
        Trace.T(tagList);

        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM ").append("tag_mapping").append(" WHERE ");
        deleteSql.append("tag_id").append(" = ? ");
        InnerProvider.fastInsert(TagMappingTable.CONTENT_URI, deleteSql.toString(), new InnerProvider.IFastInsert(){

            @Override
            public void onBind(SQLiteStatement statement) {
                for (int i = 0; i < tagList.size(); i++) {
                    long tag = tagList.get(i);
                    // Tag id 0 is skipped, so no DELETE runs for it.
                    if(tag != 0) {
                        statement.bindLong(1, tag);
                        statement.execute();
                        statement.clearBindings();
                    }
                }
            }
        });
    }

    /**
     * 同步服务器标签成员到某个固定标签
     * 
     * @param serverList
     *            服务器标签成员列表
     * @return 被移除的本地成员列表
     */
    public static List<Long> fastSync(long tagId, List<Long> serverList) {
        // The local members are read only once; both differences below come from this one
        // snapshot, so the insert list does not depend on the removal that runs before it.
        List<Long> localList = getTagMemberUserId(null,tagId);
        // Local members missing from the server are removed. Example: local [1,2,3], server
        // [2,3,4] gives remove [1], insert [4], and [1] is returned.
        List<Long> removeList = TagMappingDAO.diffArray(localList, serverList);
        TagMappingDAO.removeUserByTagId(tagId,removeList);
        List<Long> insertList = TagMappingDAO.diffArray(serverList, localList);
        TagMappingDAO.fastInsert(tagId,insertList);
        return removeList;
    }

    /**
     * Collects the tag_id column of every row of the tag table, not the mapping table. It returns
     * null rather than an empty list when local queries are off.
     */
    public static List<Long> getKeyList() {
        if (InnerProvider.local_query()) {
            List<Long> idList = new ArrayList<Long>();
            String[] columns = { "tag_id" };
            // No selection and no sort order are given, so all rows come back in the provider's
            // default order.
            Cursor cur = InnerProvider.query(TagTable.CONTENT_URI, columns, null,
                    null, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    long id = cur.getLong(0);
                    idList.add(id);
                }

                cur.close();
            }
            Trace.T(idList);
            return idList;
        } else {
            Trace.T("error");
            return null;
        }
    }

    /**
     * Returns the distinct tags that contain a user, either from the local tag_mapping table or as
     * a long array from the AIDL manager. Its local branch runs the same query as getTagsByUserId.
     */
    public static List<Long> getTagByUserId(ContentResolver contentResolver, long userId){
        if(InnerProvider.local_query()){
            List<Long> list = new ArrayList<Long>();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT DISTINCT ").append("tag_id").append(" FROM ");
            sql.append("tag_mapping").append(" WHERE ");
            // userId is a long, so it is appended straight into the SQL text as a number instead
            // of being bound.
            sql.append("user_id").append("=").append(userId);
            Cursor cursor = null;
            try {
                cursor = InnerProvider.rawQuery(TagMappingTable.CONTENT_URI, sql.toString());
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if (cursor != null){
                    cursor.close();
                }
            }
            return list;
        }else{
            long[] values = RCSAppContext.getInstance().getAidlManager().getTagByUserId(userId);
            List<Long> list =  new ArrayList<Long>(values.length);
            for(int i=0;i<values.length;i++){
                list.add(values[i]);
            }
            return list;
        }
    }

    /**
     * Counts every mapping row for the tag with Cursor.getCount, so a user mapped twice counts
     * twice, unlike the DISTINCT queries. It returns 0 when the cursor is null or the query
     * throws.
     */
    public static int getTagMemberCount(Object object, long tagId) {
        if(InnerProvider.local_query()){
            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(TagMappingTable.CONTENT_URI, null, "tag_id" + "=?", new String[]{String.valueOf(tagId)}, null);
                if(cursor != null) {
                    return cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if (cursor != null){
                    cursor.close();
                }
            }
            return 0;
        }
        else {
            return RCSAppContext.getInstance().getAidlManager().getTagMemberCountTagMappingDAO(tagId);
        }
    }

    /**
     * Returns the distinct user ids mapped to a tag, read locally or through the AIDL manager.
     * fastSync relies on it for the local side of its comparison.
     */
    public static List<Long> getTagMemberUserId(ContentResolver contentResolver, long tagId) {
        if(InnerProvider.local_query()){
            List<Long> list = new ArrayList<Long>();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT DISTINCT ").append("user_id").append(" FROM ");
            sql.append("tag_mapping").append(" WHERE ");
            sql.append("tag_id").append("=").append(tagId);
            Cursor cursor = null;
            try {
                cursor = InnerProvider.rawQuery(TagMappingTable.CONTENT_URI, sql.toString());
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getLong(cursor.getColumnIndex("user_id")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if (cursor != null){
                    cursor.close();
                }
            }
            return list;
        }else{
            long[] values = RCSAppContext.getInstance().getAidlManager().getTagMemberUserIdTagMappingDAO(tagId);
            List<Long> list =  new ArrayList<Long>(values.length);
            for(int i=0;i<values.length;i++){
                list.add(values[i]);
            }
            return list;
        }
    }

    /**
     * Same query as the local branch of getTagByUserId, but it returns null instead of asking the
     * AIDL manager when local queries are off.
     */
    public static List<Long> getTagsByUserId(ContentResolver contentResolver, long userId) {
        List<Long> idList = null;
        if(InnerProvider.local_query()) {
            idList = new ArrayList<Long>();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT DISTINCT ").append("tag_id").append(" FROM ");
            sql.append("tag_mapping").append(" WHERE ");
            sql.append("user_id").append("=").append(userId);
            Cursor cursor = null;
            try {
                cursor = InnerProvider.rawQuery(TagMappingTable.CONTENT_URI, sql.toString());
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        idList.add(cursor.getLong(cursor.getColumnIndex("tag_id")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally{
                if (cursor != null){
                    cursor.close();
                }
            }
        }
        return idList;
    }

    public static boolean insert(ContentResolver resolver, long tagId, long userId) {
        if (InnerProvider.local_query()) {
            // Returns false without writing for a zero tag or user id or for a pair that already
            // exists, so this path adds no duplicate rows. That costs one existence query before
            // the insert.
            if(tagId == 0 || userId == 0 || isExist(resolver, tagId, userId)) return false;
            ContentValues values = new ContentValues();
            values.put("tag_id", tagId);
            values.put("user_id", userId);
            InnerProvider.insert(TagMappingTable.CONTENT_URI, values);
            return true;
        }
        else {
            Trace.F("error");
            return false;
        }
    }

    /**
     * Adds each receiver to the tag in one bulk insert, leaving out the sender's id.
     */
    public static void insertTagMessage(ContentResolver contentResolver,
            long tag_id, String tag_message, long primkey, List<Long> receivers) {
        if (InnerProvider.local_query()) {
            // An empty receiver list or a tag id of 0 or less ends the call with nothing written.
            if (receivers.size() <= 0 || tag_id <= 0) return;

            //从接收者中去除 primkey
            for(int i=0;i<receivers.size();i++){
                // The Long element is unboxed against the long primkey, so values are compared.
                // remove(int) then deletes by index from the caller's own list, and only the first
                // match is removed.
                if(receivers.get(i) == primkey){
                    receivers.remove(i);
                    break;
                }
            }

            ArrayList<ContentValues> array = new ArrayList<ContentValues>();
            for (int i = 0; i < receivers.size(); i++) {
                long receiver = receivers.get(i);
                // Receivers of 0 or less, and pairs already in the table, are left out of the
                // batch.
                if (receiver > 0 && !isExist(contentResolver, tag_id, receiver)) {
                    ContentValues values = new ContentValues();
                    values.put("tag_id", tag_id);
                    values.put("user_id", receiver);
                    array.add(values);
                }
            }
            // bulkInsert runs only when at least one new row is left.
            if(array.size() > 0 ){
                ContentValues[] destArray = new ContentValues[array.size()];
                array.toArray(destArray);
                InnerProvider.bulkInsert(TagMappingTable.CONTENT_URI, destArray);
            }
        }
        else {
            Trace.F("error");
        }
    }

    /**
     * Returns true as soon as the tag and user query yields a first row. It returns false for no
     * row, for a null cursor, for an exception, or when local queries are off.
     */
    public static boolean isExist(ContentResolver cr, long tagId, long userId) {
        if (InnerProvider.local_query()) {
            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(TagMappingTable.CONTENT_URI, null, "tag_id" + "=? and "
                        + "user_id" + "=?", new String[] {
                        String.valueOf(tagId), String.valueOf(userId) }, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if (cursor != null){
                    cursor.close();
                }
            }
            return false;
        }
        else {
            Trace.F("error");
            return false;
        }
    }

    /**
     * Inserts one mapping row per TagOperate with a single reused statement. Unlike fastInsert, it
     * checks neither for zero ids nor for existing rows.
     */
    public static void rawInsert( final List<TagOperate> AddList) {
        StringBuilder insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ").append("tag_mapping").append(" (");
        insertSql.append("tag_id").append(", ").append("user_id");
        insertSql.append(") ");
        insertSql.append("VALUES (?, ?)");
        InnerProvider.fastInsert(TagMappingTable.CONTENT_URI, insertSql.toString(), new InnerProvider.IFastInsert(){

            @Override
            public void onBind(SQLiteStatement statement) {
                for (int i = 0; i < AddList.size(); i++) {
                    statement.bindLong(1, AddList.get(i).getTagId());
                    statement.bindLong(2, AddList.get(i).getUserId());
                    statement.execute();
                    statement.clearBindings();
                }
            }
        });
    }

    /**
     * 删除tag下的多个user
     * @param delList，tagid+userid
     */
    public static void removeMaps(final List<TagOperate> delList) {
        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM ").append("tag_mapping").append(" WHERE ");
        deleteSql.append("tag_id").append(" = ?").append(" and ");
        deleteSql.append("user_id").append(" = ? ");

        // Each TagOperate deletes only the row that matches both its tag id and its user id.
        InnerProvider.fastInsert(TagMappingTable.CONTENT_URI, deleteSql.toString(), new InnerProvider.IFastInsert(){
            @Override
            public void onBind(SQLiteStatement statement) {
                for (int i = 0; i < delList.size(); i++) {
                    statement.bindLong(1, delList.get(i).getTagId());
                    statement.bindLong(2, delList.get(i).getUserId());
                    statement.execute();
                    statement.clearBindings();
                }
            }
        });
    }

    /**
     * 按tag删除userlist
     */
    public static void removeUserByTagId(final long tagId, final List<Long> UserList) {
        if(UserList.isEmpty()) {
            return;
        }
        Trace.T(UserList);
        // tagId is written into the SQL text as a literal, so only the user id is bound per
        // execution, as parameter 1.
        InnerProvider.fastInsert(TagMappingTable.CONTENT_URI, "DELETE FROM tag_mapping WHERE tag_id = " + tagId + " and user_id = ? ", new InnerProvider.IFastInsert(){

            @Override
            public void onBind(SQLiteStatement statement) {
                for (int i = 0; i < UserList.size(); i++) {
                    long user = UserList.get(i);
                    // A user id of 0 is skipped, as in fastInsert.
                    if(user != 0) {
                        statement.bindLong(1, user);
                        statement.execute();
                        statement.clearBindings();
                    }
                }
            }
        });
    }
}
