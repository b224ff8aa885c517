/*
 * Stores favorited chat messages in the favorite_msg table, where each row has msg_id, a numeric
 * key, insert_time, a message_value blob and a sync_server state. Every public entry point first
 * asks InnerProvider.local_query() whether the database is reachable in this process. If it is,
 * the method works on the table directly; if not, it either forwards to the AIDL manager from
 * RCSAppContext or logs "error" and returns null, false or nothing. Readers build FavoriteMsgInfo
 * objects through FavoriteMsgFactory, and syncFromServer reconciles local keys against a server
 * key list. The batch helpers reuse one compiled statement through InnerProvider.fastInsert
 * callbacks.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetix.cinclient.entity.ClientFavoriteMsgInfo;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.FavoriteMsgTable;
import com.obvalin.teatalk.model.FavoriteMsgFactory;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

/**
 * All members are static and keep no state of their own except FAVORITESYNC, so callers can use
 * the methods in any order. The ContentResolver parameters do not choose the data source;
 * local_query() does.
 */
public class FavoriteMsgDAO
{
    /**
     * Written by each local run of the getListNoParse and getListNoParseServer loaders. It is true
     * when the last page read held at least one row with a null or empty blob, and false
     * otherwise. Callers read it right after such a load to learn whether the content still has to
     * be fetched.
     */
    public static boolean FAVORITESYNC = false;
    
    public static String Tag = "FavoriteMsgDAO";

    /**
     * Omits msg_id when it is null, insert_time when it is 0 and message_value when it is null, so
     * an update built from these values leaves those columns as they were. key and sync_server are
     * always written. For example, ("m1", 42, 0, null, 2) yields {msg_id=m1, key=42,
     * sync_server=2}.
     */
    private static ContentValues createContentValues(String strMessageId, long key, long dateTime,
            byte[] messeageBytes, int status)
    {
        ContentValues values = new ContentValues();
        if (strMessageId != null)
            values.put("msg_id", strMessageId);
        values.put("key", key);
        if (dateTime != 0)
            values.put("insert_time", dateTime);
        if (messeageBytes != null)
            values.put("message_value", messeageBytes);
        values.put("sync_server", status);
        return values;
    }

    /**
     * Removes every row whose key equals the given key. A key shared by several rows, such as 0,
     * removes all of them. Nothing is sent across processes when local access is unavailable.
     */
    public static void delete(ContentResolver resolver, long key)
    {
        Trace.T("delete favorite " + key);
        if (InnerProvider.local_query())
        {
            String selection = "key" + "=?";
            String[] selectionArgs = new String[] { String.valueOf(key) };
            InnerProvider.delete(FavoriteMsgTable.CONTENT_URI, selection, selectionArgs);
        }
        else
        {
            Trace.T("error");
        }
    }
    
    /**
     * Deletes only rows that have this msg_id, key 0 and sync_server 2. Rows with the same msg_id
     * that already have a nonzero key or another state are kept.
     */
    public static void deleteRep(String strmessageId)
    {
        Trace.T("delete favorite " + strmessageId);
        if (!InnerProvider.local_query())
            return ;
        // The trailing space after the last placeholder is harmless in SQL. The status is passed
        // as the string "2" and compared through a bound parameter.
        StringBuffer selBuf = new StringBuffer().append("msg_id").append("=? AND ")
                .append("key").append("=0 AND ")
                .append("sync_server").append("=? ");
        String[] selectionArgs = new String[] { strmessageId, String.valueOf(2) };
        InnerProvider.delete(FavoriteMsgTable.CONTENT_URI, selBuf.toString(), selectionArgs);
    }

    /**
     * Returns the elements of keys that do not appear in tobeDel, keeping their order and any
     * duplicates. It calls List.contains once per element, so the cost grows with the product of
     * the two sizes. For example, keys [5,7,9] and tobeDel [7,11] give [5,9].
     */
    private static List<Long> diffArray(List<Long> keys, List<Long> tobeDel)
    {
        List<Long> diffKeys = new ArrayList<Long>();
        for (Long key : keys)
        {
            if (!tobeDel.contains(key))
                diffKeys.add(key);
        }
        return diffKeys;
    }

    /**
     * Logs each row's key, msg_id, sync_server and blob length, not the blob itself, which keeps
     * diagnostic output small. It has no effect on the data.
     */
    private static void dump()
    {
        StringBuffer selBuf = new StringBuffer("SELECT ")
                .append("key").append(",")
                .append("msg_id").append(",")
                .append("sync_server").append(",")
                .append("LENGTH(").append("message_value").append(")")
                .append(" FROM ").append("favorite_msg");
        Cursor cursor = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, selBuf.toString());
        while (cursor != null && cursor.moveToNext())
        {
            // Column positions 0 to 3 follow the order of the SELECT list above. LENGTH of a NULL
            // blob reads back as 0 through getLong.
            Trace.T(cursor.getLong(0)+" "+cursor.getString(1)+" "+cursor.getLong(2)+" "+cursor.getLong(3)+" ");
        }
        if (cursor != null)
            cursor.close();
    }
    
    /**
     * Inserts one row per key, holding only key and the given status, so msg_id, insert_time and
     * message_value stay NULL until later filled in. An empty list returns before any SQL is
     * prepared.
     */
    private static void fastInsert(final List<Long> serverKeysToInsert, final int status)
    {
        if (serverKeysToInsert.isEmpty())
            return;
        Trace.T(serverKeysToInsert);
        StringBuilder insertSqlBuf = new StringBuilder().append("INSERT INTO ")
                .append("favorite_msg").append(" (")
                .append("key").append(", ")
                .append("sync_server").append(") VALUES (?, ?)");
        InnerProvider.IFastInsert insert = new InnerProvider.IFastInsert()
        {
            @Override
            public void onBind(SQLiteStatement statement)
            {
                // One prepared INSERT is re-bound and executed for each key. clearBindings resets
                // the parameters between rows.
                for (int i = 0; i < serverKeysToInsert.size(); i++)
                {
                    long key = serverKeysToInsert.get(i);
                    // Key 0 is skipped, so the list may contain zeros without producing keyless
                    // rows.
                    if (key == 0)
                        continue;
                    statement.bindLong(1, key);
                    statement.bindLong(2, status);
                    statement.execute();
                    statement.clearBindings();
                }
            }
        };
        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, insertSqlBuf.toString(), insert);
    }

    /**
     * Deletes all rows matching each key in the list, one execution per key. Despite the variable
     * name, the statement it prepares is a DELETE. The helper is only reached through
     * syncFromServer, after that method has confirmed local access.
     */
    private static void fastRemove(final List<Long> serverKeysToDel)
    {
        if (serverKeysToDel.isEmpty())
            return;
        Trace.T(serverKeysToDel);
        StringBuilder insertSqlBuf = new StringBuilder().append("DELETE FROM ")
                .append("favorite_msg").append(" WHERE ")
                .append("key").append(" = ? ");
        InnerProvider.IFastInsert delete = new InnerProvider.IFastInsert()
        {
            @Override
            public void onBind(SQLiteStatement statement)
            {
                for (int i = 0; i < serverKeysToDel.size(); i++)
                {
                    long key = serverKeysToDel.get(i);
                    // As in fastInsert, key 0 is skipped, so rows with key 0 are never removed by
                    // server reconciliation.
                    if (key == 0)
                        continue;
                    statement.bindLong(1, key);
                    statement.execute();
                    statement.clearBindings();
                }
            }
        };
        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, insertSqlBuf.toString(), delete);
    }

    /**
     * Batch version of deleteRep. For every message it deletes the rows with that msg_id, key 0
     * and sync_server 2. Each msg.messageId must be non-null, because bindString is given it
     * directly.
     */
    public static void fastRemoveRep(final List<FavoriteMsgInfo> msgs)
    {
        if (!InnerProvider.local_query())
            return;
        StringBuilder insertSqlBuf = new StringBuilder().append("DELETE FROM ")
                .append("favorite_msg").append(" WHERE ")
                .append("msg_id").append("=? AND ")
                .append("key").append("=0 AND ")
                .append("sync_server").append("=? ");
        InnerProvider.IFastInsert update = new InnerProvider.IFastInsert()
        {
            @Override
            public void onBind(SQLiteStatement statement)
            {
                for (int i = 0; i < msgs.size(); i++)
                {
                    FavoriteMsgInfo msg = msgs.get(i);
                    statement.bindString(1, msg.messageId);
                    statement.bindLong(2, 2);
                    statement.execute();
                    statement.clearBindings();
                    Trace.T("fastRemoveRep " + msg.messageId);
                }
            }
        };
        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, insertSqlBuf.toString(), update);
    }
    
    /**
     * Rewrites all five columns of matching rows. infos and msgs are parallel lists: entry i of
     * infos supplies the key, time and blob, and entry i of msgs supplies the message id. msgs
     * must therefore be at least as long as infos, or get(i) throws.
     */
    public static void fastUpdate(final List<ClientFavoriteMsgInfo> infos, final List<FavoriteMsgInfo> msgs, final int status)
    {
        if (!InnerProvider.local_query())
            return;
        
        StringBuilder insertSqlBuf = new StringBuilder().append("UPDATE ")
                .append("favorite_msg")
                .append(" SET ").append("msg_id").append("=?, ")
                .append("key").append("=?, ")
                .append("insert_time").append("=?, ")
                .append("message_value").append("=?, ")
                .append("sync_server").append("=? ")
                .append(" WHERE ").append("msg_id").append("=? OR ")
                .append("key").append("=? ");
        InnerProvider.IFastInsert update = new InnerProvider.IFastInsert()
        {
            @Override
            public void onBind(SQLiteStatement statement)
            {
                for (int i = 0; i < infos.size(); i++)
                {
                    ClientFavoriteMsgInfo info = infos.get(i);
                    FavoriteMsgInfo msg = msgs.get(i);
                    Trace.T(info.key + " " + status + " " + msg.messageId);
                    // Parameters 6 and 7 repeat the id and key of parameters 1 and 2 for the WHERE
                    // clause, so a row is matched by either its old id or its new key. bindBlob is
                    // given info.messageBytes directly, so that array must be non-null.
                    statement.bindString(1, msg.messageId);
                    statement.bindLong(2, info.key);
                    statement.bindLong(3, info.dateTime);
                    statement.bindBlob(4, info.messageBytes);
                    statement.bindLong(5, status);
                    statement.bindString(6, msg.messageId);
                    statement.bindLong(7, info.key);
                    statement.execute();
                    statement.clearBindings();
                    Trace.T("fastUpdate " + msg.messageId + " " + msg.key);
                }
            }
        };
        InnerProvider.fastInsert(FavoriteMsgTable.CONTENT_URI, insertSqlBuf.toString(), update);
    }

    /**
     * Returns the first row whose key matches, decoded with the caller's ownerId, or null when no
     * row matches or local access is unavailable. If several rows share the key, which one comes
     * first depends on the query's unspecified order.
     */
    public static FavoriteMsgInfo get(ContentResolver resolver, long key, long ownerId)
    {
        FavoriteMsgInfo info = null;

        if (InnerProvider.local_query())
        {
            String selection = "key" + "=?";
            String[] selectionArgs = new String[] { String.valueOf(key) };
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, selectionArgs,
                    null);

            if (c != null)
            {
                if (c.moveToNext())
                {
                    info = parseFromValue(c, ownerId);
                }
                c.close();
            }
            Trace.T(key + " " + (info == null ? "null" : info.messageId));
            return info;
        }else{
            Trace.T("error");
            return null;
        }
    }

    /**
     * Loads every row, including those with sync_server 3, into a map keyed by the numeric key.
     * Rows sharing a key, such as several with key 0, overwrite each other, so only the last one
     * read remains.
     */
    public static HashMap<Long, FavoriteMsgInfo> getHash(ContentResolver resolver, long ownerId)
    {
        if (InnerProvider.local_query())
        {
            HashMap<Long, FavoriteMsgInfo> infos = new HashMap<Long, FavoriteMsgInfo>();
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, null, null, null);
            if (c != null)
            {
                while (c.moveToNext())
                {
                    FavoriteMsgInfo info = parseFromValue(c, ownerId);
                    infos.put(info.key, info);
                }
                c.close();
            }
            Trace.T(infos.size());
            return infos;
        }
        else
        {
            Trace.T("error");
            return null;
        }
    }

    /**
     * Lists the keys of rows whose sync_server is not 3.
     */
    public static List<Long> getKeyList(ContentResolver resolver)
    {
        if (InnerProvider.local_query())
        {
            List<Long> keys = new ArrayList<Long>();
            String selection = "sync_server!=3";
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, null, null);
            if (c != null)
            {
                while (c.moveToNext())
                {
                    // getColumnIndex is looked up per row. The query projects all columns, so
                    // "key" is always present.
                    keys.add(Long.valueOf(c.getLong(c.getColumnIndex("key"))));
                }
                c.close();
            }
            Trace.T(keys);
            return keys;
        }
        else
        {
            Trace.T("error");
            return null;
        }
    }

    /**
     * Returns the nonzero keys that syncFromServer compares with the server. It leaves out 0 and
     * Long.MAX_VALUE, which serve as local marker keys here. Any exception is swallowed, so a
     * failed query returns whatever keys were read before the failure, possibly none, and it reads
     * as if the table held nothing.
     */
    private static List<Long> getKeyList()
    {
        List<Long> keys = new ArrayList<Long>();
        try
        {
            StringBuffer selBuf = new StringBuffer("SELECT ")
                    .append("key").append(" FROM ").append("favorite_msg")
                    .append(" WHERE ").append("key")
                    .append(" != 0 AND ").append("key")
                    .append(" != ").append(Long.MAX_VALUE);
            Cursor cursor = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, selBuf.toString());
            while (cursor != null && cursor.moveToNext())
            {
                keys.add(cursor.getLong(0));
            }
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e)
        {
        }
        Trace.T(keys);
        return keys;
    }

    /**
     * Local mode decodes each row's message with parseFromValue, newest insert_time first, and
     * skips sync_server 3. Remote mode returns the AIDL result unchanged, which may be null.
     */
    public static List<FavoriteMsgInfo> getList(ContentResolver resolver, long ownerId)
    {
        if (InnerProvider.local_query())
        {
            List<FavoriteMsgInfo> infos = new ArrayList<FavoriteMsgInfo>();
            String selection = "sync_server!=3";
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, null,
                    "insert_time DESC");

            if (c != null)
            {
                while (c.moveToNext())
                {
                    FavoriteMsgInfo info = parseFromValue(c, ownerId);
                    infos.add(info);
                    Trace.T("get favorite: "+info.messageId+" "+info.key+" ");
                }
                c.close();
            }
            Trace.T(infos.size());
            return infos;
        }
        else
        {
            //如果使用跨进程访问，则原方法无效，使用此方法
            List<FavoriteMsgInfo> infos = RCSAppContext.getInstance().getAidlManager().getListNoParseFavoriteMsgDAO(ownerId);
            return infos;
        }
    }

    /**
     * Returns rows in the same order and with the same filter as getList, but keeps each raw blob
     * in info.blob instead of decoding it. Rows with an empty or null blob are left out of the
     * result and raise FAVORITESYNC.
     */
    public static List<FavoriteMsgInfo> getListNoParse(long ownerId)
    {
        if (InnerProvider.local_query())
        {
            List<FavoriteMsgInfo> infos = new ArrayList<FavoriteMsgInfo>();
            String selection = "sync_server!=3";
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, null,
                    "insert_time DESC");

            boolean sync = false;
            if (c != null)
            {
                while (c.moveToNext())
                {
                    FavoriteMsgInfo info = parseFromValueWithBlob(c, ownerId);
                    if (info.blob == null || info.blob.length == 0)
                    {
                        sync = true;
                        Trace.T("get favorite: "+info.messageId+" "+info.key+" null");
                    }else{
                        Trace.T("get favorite: "+info.messageId+" "+info.key+" ");
                        infos.add(info);
                    }
                }
                c.close();
            }
            // Logs -1 instead of the count when any row still lacked content, making incomplete
            // loads visible in the trace.
            Trace.T(sync ? -1L : infos.size());
            FAVORITESYNC = sync;
            return infos;
        }
        else
        {
            Trace.T("error");
            return null;
        }
    }
    
    /**
     * pageIndex is used directly as the SQL OFFSET, so it counts rows, not pages. For example,
     * pageIndex 20 and pageCount 10 return rows 21 to 30 in newest-first order. Both ints are
     * concatenated into the SQL text.
     */
    public static List<FavoriteMsgInfo> getListNoParse(long ownerId, int pageIndex, int pageCount)
    {
        if (InnerProvider.local_query())
        {
            List<FavoriteMsgInfo> infos = new ArrayList<FavoriteMsgInfo>();
            StringBuffer selBuf = new StringBuffer().append("SELECT * FROM ")
                    .append("favorite_msg").append(" WHERE ")
                    .append("sync_server!=3")
                    .append(" ORDER BY ").append("insert_time DESC").append(" LIMIT ")
                    .append(pageCount).append(" OFFSET ").append(pageIndex);
            Cursor c = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, selBuf.toString());

            boolean sync = false;
            if (c != null)
            {
                while (c.moveToNext())
                {
                    FavoriteMsgInfo info = parseFromValueWithBlob(c, ownerId);
                    if (info.blob == null || info.blob.length == 0)
                    {
                        sync = true;
                        Trace.T("get favorite: " + info.messageId + " " + info.key + " null");
                    }
                    else
                    {
                        Trace.T("get favorite: " + info.messageId + " " + info.key + " ");
                        infos.add(info);
                    }
                }
                c.close();
            }
            Trace.T(sync ? -1L : infos.size());
            FAVORITESYNC = sync;
            return infos;
        } else {
            Trace.T("error");
            return null;
        }
    }
    
    /**
     * Same as the paged getListNoParse except for the order: highest key first, then newest
     * insert_time. Rows that were given server keys therefore sort by key, and rows with key 0
     * come last. Unlike the other loaders, it does not log a count.
     */
    public static List<FavoriteMsgInfo> getListNoParseServer(long ownerId, int pageIndex, int pageCount)
    {
        if (InnerProvider.local_query())
        {
            List<FavoriteMsgInfo> infos = new ArrayList<FavoriteMsgInfo>();
            StringBuffer selBuf = new StringBuffer().append("SELECT * FROM ")
                    .append("favorite_msg").append(" WHERE ")
                    .append("sync_server!=3")
                    .append(" ORDER BY ").append("key").append(" DESC, ")
                    .append("insert_time").append(" DESC ").append(" LIMIT ").append(pageCount)
                    .append(" OFFSET ").append(pageIndex);
            Cursor c = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, selBuf.toString());

            boolean sync = false;
            if (c != null)
            {
                while (c.moveToNext())
                {
                    FavoriteMsgInfo info = parseFromValueWithBlob(c, ownerId);
                    if (info.blob == null || info.blob.length == 0)
                    {
                        sync = true;
                        Trace.T("get favorite: Error" + info.messageId + " " + info.key + " null");
                    }
                    else
                    {
                        Trace.T("get favorite: " + info.messageId + " " + info.key + " ");
                        infos.add(info);
                    }
                }
                c.close();
            }
            FAVORITESYNC = sync;
            return infos;
        } else {
            Trace.T("error");
            return null;
        }
    }
    
    /**
     * This paged read only works across processes. When local access is available it logs "error"
     * and returns null, so callers in the database process must use getListNoParse(ownerId,
     * pageIndex, pageCount) instead.
     */
    public static List<FavoriteMsgInfo> getListPaged(ContentResolver resolver, long ownerId, int pageIndex, int pageCount)
    {
        List<FavoriteMsgInfo> infos = null;
        if (InnerProvider.local_query())
        {
            Trace.T("error");
        }else{
            infos = RCSAppContext.getInstance().getAidlManager().getListNoParseFavoriteMsgDAO(ownerId, pageIndex, pageCount);
        }        
        return infos;
    }
    
    /**
     * Remote counterpart of getListNoParseServer. As with getListPaged, it returns null when local
     * access is available.
     */
    public static List<FavoriteMsgInfo> getListPagedServer(ContentResolver resolver, long ownerId, int pageIndex, int pageCount)
    {
        List<FavoriteMsgInfo> infos = null;
        if (InnerProvider.local_query())
        {
            Trace.T("error");
        }else{
            infos = RCSAppContext.getInstance().getAidlManager().getListNoParseServerFavoriteMsgDAO(ownerId, pageIndex, pageCount);
        }        
        return infos;
    }

    /**
     * Collects the rows whose sync_server is 3 or 2, which are the states this class writes or
     * filters for entries still to be reported to the server. Rows with status 3 appear here even
     * though the list readers hide them.
     */
    public static List<FavoriteMsgInfo> getSyncToServer(long ownerId)
    {
        if (InnerProvider.local_query())
        {
            StringBuilder selBuf = new StringBuilder().append("SELECT * FROM ")
                    .append("favorite_msg")
                    .append(" WHERE ").append("sync_server")
                    .append(" = ").append(3)
                    .append(" OR ").append("sync_server")
                    .append(" = ").append(2);
            List<FavoriteMsgInfo> infos = new ArrayList<FavoriteMsgInfo>();
            Cursor c = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, selBuf.toString());
            while (c != null && c.moveToNext())
            {
                infos.add(parseFromValue(c, ownerId));
            }
            if (c != null)
                c.close();

            Trace.T(infos.size());
            return infos;
        }
        else
        {
            Trace.T("error");
            return null;
        }
    }
    
    //获取没有详细内容的消息id列表
    public static List<Long> getUninitedMsg(long startId,long idCount)
    {
        List<Long> infoids = null;
        if (InnerProvider.local_query())
        {
            // Logs the whole table before each query, so the cost of this call grows with the size
            // of the table.
            dump();
            infoids= new ArrayList<Long>();
            try
            {
                StringBuffer selBuf = new StringBuffer("SELECT ");
                selBuf.append("key");
                selBuf.append(" FROM ");
                selBuf.append("favorite_msg");
                selBuf.append(" WHERE ");
                selBuf.append("message_value");
                selBuf.append(" is null ");
                if(startId > 0) {
                    selBuf.append(" AND ");
                    selBuf.append("key");
                    selBuf.append(" < ");
                    selBuf.append(startId);
                }
                selBuf.append(" ORDER BY ");
                selBuf.append("key");
                selBuf.append(" DESC");
                
                selBuf.append(" LIMIT ");
                selBuf.append(idCount);

                Cursor c = InnerProvider.rawQuery(FavoriteMsgTable.CONTENT_URI, selBuf.toString());
                while (c != null && c.moveToNext())
                {
                    infoids.add(Long.valueOf(c.getLong(0)));
                }
                if (c != null)
                {
                    c.close();
                }
            }catch(Exception e) {
            }
        }else{
            return null;
        }
        Trace.T(infoids);
        return infoids;
    }

    /**
     * Looks up by msg_id and returns the first match with the undecoded bytes in info.blob. It
     * returns null when nothing matches or local access is unavailable.
     */
    public static FavoriteMsgInfo getWithBlob(ContentResolver resolver, String messageId, long ownerId)
    {
        FavoriteMsgInfo info = null;
        if (InnerProvider.local_query())
        {
            String selection = "msg_id" + "=?";
            String[] selectionArgs = new String[] { messageId };

            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, selectionArgs,
                    null);

            if (c != null)
            {
                if (c.moveToNext())
                {
                    info = parseFromValueWithBlob(c, ownerId);
                    Trace.T("get favorite suc " + messageId + " " + info.key);
                }
                else
                    Trace.T("get favorite failed " + messageId);
                c.close();
            }
        }else{
            Trace.T("error");
        }
        
        return info;
    }
    
    /**
     * Serializes the message with getValueBytes(ownerId) before storing it. The trace line reads
     * info.message, so info.message must be non-null even though only the serialized bytes are
     * stored. A null messageId, zero dateTime or null bytes leave those columns unset.
     */
    public static void insert(ContentResolver resolver, FavoriteMsgInfo info, long ownerId)
    {
        byte[] data = info.getValueBytes(ownerId);
        ContentValues values = createContentValues(info.messageId, info.key, info.dateTime, data,
                info.status);
        Trace.T("favorite "+info.key+" "+info.messageId+" "+info.key+" tm: "+info.dateTime+"content "+info.message.getContent()+"from   "+info.message.getFrom());
        if (InnerProvider.local_query())
            InnerProvider.insert(FavoriteMsgTable.CONTENT_URI, values);
        else
            RCSAppContext.getInstance().getAidlManager().insertFavoriteMsgDAO(values);
    }

    /**
     * Bulk-inserts rows holding only key and status, with no message content. Unlike fastInsert,
     * this does not skip key 0. It does nothing across processes beyond logging "error".
     */
    public static void insertIds(ContentResolver resolver, List<Long> ids, int status)
    {
        Trace.T(ids);
        if (InnerProvider.local_query())
        {
            ContentValues[] values = new ContentValues[ids.size()];
            for (int i = 0, cnt = ids.size(); i < cnt; ++i)
            {
                values[i] = new ContentValues();
                values[i].put("key", ids.get(i));
                values[i].put("sync_server", status);
            }
            InnerProvider.bulkInsert(FavoriteMsgTable.CONTENT_URI, values);
        }else{
            Trace.T("error");
        }
    }

    /**
     * Returns true as soon as any row has this msg_id, without checking its status. A row with
     * status 3 therefore still counts as existing.
     */
    public static boolean isExist(ContentResolver resolver, String messageId)
    {
        boolean result = false;
        if (InnerProvider.local_query())
        {
            String selection = "msg_id" + "=?";
            String[] selectionArgs = new String[] { messageId };
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, selectionArgs,
                    null);
            if (c != null)
            {
                if (c.moveToNext())
                {
                    Trace.T(messageId+" true");
                    result = true;
                }
                c.close();
            }
            if (!result)
                Trace.T(messageId+" false");
        }else{
            Trace.T("error");
        }

        return result;
    }

    /**
     * Passes the raw blob to FavoriteMsgFactory.getInfo together with ownerId, which rebuilds the
     * message. Each column is looked up by name, so the cursor must include all five columns.
     */
    private static FavoriteMsgInfo parseFromValue(Cursor cursor, long ownerId)
    {
        FavoriteMsgInfo info = null;
        String messageId = cursor.getString(cursor.getColumnIndex("msg_id"));
        long key = cursor.getLong(cursor.getColumnIndex("key"));
        long dateTime = cursor.getLong(cursor.getColumnIndex("insert_time"));
        byte[] messeageBytes = cursor.getBlob(cursor.getColumnIndex("message_value"));
        int status = cursor.getInt(cursor.getColumnIndex("sync_server"));
        info = FavoriteMsgFactory.getInfo(messageId, ownerId, key, dateTime, messeageBytes, status);
        return info;
    }

    /**
     * Reads the same columns but gives the factory null bytes and stores the raw blob in
     * info.blob. Callers can then tell rows without content apart, as the getListNoParse loaders
     * do.
     */
    private static FavoriteMsgInfo parseFromValueWithBlob(Cursor cursor, long ownerId)
    {
        FavoriteMsgInfo info = null;
        String messageId = cursor.getString(cursor.getColumnIndex("msg_id"));
        long key = cursor.getLong(cursor.getColumnIndex("key"));
        long dateTime = cursor.getLong(cursor.getColumnIndex("insert_time"));
        byte[] messeageBytes = cursor.getBlob(cursor.getColumnIndex("message_value"));
        int status = cursor.getInt(cursor.getColumnIndex("sync_server"));
        info = FavoriteMsgFactory.getInfo(messageId, ownerId, key, dateTime, null, status);
        info.blob = messeageBytes;
        return info;
    }

    /**
     * Makes the local set of nonzero keys match serverKeys. Local keys missing from the server
     * list are deleted, and server keys missing locally are inserted as empty rows with status 1.
     * For example, local [5,7,9] and server [7,9,11] delete 5, insert 11 and return true. Deletion
     * runs before insertion, and both diffs come from the same key snapshot. The method returns
     * false without changes when local access is unavailable.
     */
    public static boolean syncFromServer(List<Long> serverKeys)
    {
        if (!InnerProvider.local_query())
            return false;

        boolean hasDiff = false;
        List<Long> keys = getKeyList();
        List<Long> serverKeysToDel = diffArray(keys, serverKeys);
        fastRemove(serverKeysToDel);
        // Key 0 in serverKeys survives this diff, because the local snapshot omits 0, but
        // fastInsert skips it. Such a key can therefore make hasDiff true without adding a row.
        List<Long> serverKeysToInsert = diffArray(serverKeys, keys);
        fastInsert(serverKeysToInsert, 1);
        if (!serverKeysToDel.isEmpty() || !serverKeysToInsert.isEmpty())
            hasDiff = true;
        return hasDiff;
    }

    /**
     * Rewrites the row matched by info.key with the given status, and with the serialized message
     * whenever getValueBytes returns non-null. Every row that shares the key, for example several
     * with key 0, receives the same values.
     */
    public static void update(ContentResolver resolver, FavoriteMsgInfo info, int status, long ownerId)
    {
        Trace.T("favorite "+info.key+" "+info.messageId+" "+status+" tm: "+info.dateTime);
        if (InnerProvider.local_query())
        {
            ContentValues values = createContentValues(info.messageId, info.key, info.dateTime,
                    info.getValueBytes(ownerId), status);
            String selection = "key" + "=?";
            String[] selectionArgs = new String[] { String.valueOf(info.key) };
            InnerProvider.update(FavoriteMsgTable.CONTENT_URI, values, selection, selectionArgs);
        }else{
            Trace.T("error");
        }
    }
    
    /**
     * Same as update but matches by msg_id. A row's server key can therefore be set here for the
     * first time, for example after it was saved with key 0.
     */
    public static void updateByMsgId(ContentResolver resolver, FavoriteMsgInfo info, int status, long ownerId)
    {
        Trace.T("favorite "+info.key+" "+info.messageId+" "+status+" tm: "+info.dateTime);
        if (InnerProvider.local_query())
        {
            ContentValues values = createContentValues(info.messageId, info.key, info.dateTime,
                    info.getValueBytes(ownerId), status);
            String selection = "msg_id" + "=?";
            String[] selectionArgs = new String[] { info.messageId };
            InnerProvider.update(FavoriteMsgTable.CONTENT_URI, values, selection, selectionArgs);
        }else{
            Trace.T("error");
        }
    }

    /**
     * Changes only sync_server. Across processes the same change is forwarded through the AIDL
     * manager. A null messageId becomes the string "null" through String.valueOf and so matches no
     * real id.
     */
    public static void updateStatus(ContentResolver resolver, String messageId, int status)
    {
        Trace.T("favorite "+messageId+" "+status);
        if (InnerProvider.local_query())
        {     
            ContentValues values = new ContentValues();
            values.put("sync_server", status);
            String selection = "msg_id" + "=?";
            String[] selectionArgs = new String[] { String.valueOf(messageId) };
            InnerProvider.update(FavoriteMsgTable.CONTENT_URI, values, selection, selectionArgs);
        }else{
              RCSAppContext.getInstance().getAidlManager().updateStatusFavoriteMsgDAO(messageId, status);
        }
    }

    /**
     * Deletes every row with this msg_id locally, or asks the AIDL manager to do so. A null id
     * becomes the literal string "null" before either path.
     */
    public static void delete(ContentResolver resolver, String messageId)
    {
        Trace.T("delete favorite " + messageId);
        String selection = "msg_id" + "=?";
        String[] selectionArgs = new String[] { String.valueOf(messageId) };
        if (InnerProvider.local_query())
            InnerProvider.delete(FavoriteMsgTable.CONTENT_URI, selection, selectionArgs);
        else
            RCSAppContext.getInstance().getAidlManager().deleteFavoriteMsg(messageId);
    }
    
    /**
     * Stores caller-built values unchanged, so the caller must supply the column names used by
     * this table.
     */
    public static void insert(ContentValues nValues)
    {
        if (InnerProvider.local_query())
            InnerProvider.insert(FavoriteMsgTable.CONTENT_URI, nValues);
        else
            Trace.T("error");
    }
    
    /**
     * Writes only msg_id, key and sync_server, because a dateTime of 0 and null bytes are left out
     * of the values. It returns true only when local access is available and at least one row with
     * this msg_id changed.
     */
    public static boolean updateByMsgId(String messageId, long key, int status) 
    {
        Trace.T(messageId+" "+key+" "+status);
        boolean result = false;
        if (InnerProvider.local_query())
        {
            ContentValues values = createContentValues(messageId, key, 0, null, status);
            String selection = "msg_id" + "=?";
            String[] selectionArgs = new String[] { messageId };
            if (InnerProvider.update(FavoriteMsgTable.CONTENT_URI, values, selection, selectionArgs) > 0)
                result = true;
        }
        
        return result;
    }
    
    /**
     * Local mode decodes the message via parseFromValue. Remote mode calls the AIDL getWithBlob,
     * so what is in the returned object depends on the other process's implementation. Both paths
     * return null when no row matches.
     */
    public static FavoriteMsgInfo get(ContentResolver resolver, String messageId, long ownerId)
    {
        FavoriteMsgInfo info = null;

        if (InnerProvider.local_query())
        {
            String selection = "msg_id" + "=?";
            String[] selectionArgs = new String[] { messageId };
            Cursor c = InnerProvider.query(FavoriteMsgTable.CONTENT_URI, null, selection, selectionArgs,
                    null);

            if (c != null)
            {
                if (c.moveToNext())
                {
                    info = parseFromValue(c, ownerId);
                    Trace.T("get favorite suc " + messageId + " " + info.key);
                }
                else
                    Trace.T("get favorite failed " + messageId);
                c.close();
            }

        }
        else
        {
            // 如果使用跨进程访问，则原方法无效，使用此方法
            info = RCSAppContext.getInstance().getAidlManager().getWithBlob(messageId, ownerId);
        }
        return info;
    }
}
