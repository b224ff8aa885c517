/*
 * Provider for a per-user SQLCipher database named user_p_<id>.db at schema version 7.
 * initDBUserHelper opens the file for a user id and must be called before use; the connection
 * lives in static fields shared by all instances. delete is overridden so that the EXEC_SQL and
 * DROP_TABLE paths used by ProviderExecSQL run SQL text instead of deleting rows.
 */
package com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher;

import android.content.Context;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.utils.SqlArguments;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class DBUserProvider extends BaseProvider
{
    public static final String AUTHORITY = "com.obvalin.teatalkavsdk.guagua.user";
    
    public static Uri getDataBaseUri(String tableName)
    {
        String uri = "content://" + AUTHORITY + "/" + tableName + "?notify=true";
        return Uri.parse(uri);
    }
    
    protected static SQLiteDatabase    writableDatabase;
    
    protected static SQLiteDatabase    readableDatabase;
    
    /**
     * Starts at 0, so initDBUserHelper with id 0 returns at once without opening a database.
     */
    private long mDBUserId = 0;
    
    /**
     * Id 42 opens user_p_42.db. The current connection is closed before the new one opens, and
     * nothing here catches errors, so a failed open reaches the caller.
     */
    public synchronized void initDBUserHelper(Context context, long id)
    {
        if (mDBUserId == id)
        {
            Trace.F("inited " + id);
            return;
        }
        
        Trace.T("1");
        if (writableDatabase != null)
        {
            writableDatabase.close();
        }
        
        Trace.T("user_p_" + id + ".db");
        writableDatabase = new MyDBUserDatabaseHelper(context,
                                                      "user_p_" + id + ".db",
                                                      null,
                                                      7,
                                                      hook).getWritableDatabase("<db-password>");
        
        readableDatabase = writableDatabase;
        // Recorded only after the open succeeds, so a failed open is attempted again on the next
        // call with the same id.
        mDBUserId = id;
        Trace.T(writableDatabase == null ? "null" : "ok");
        
    }
    
    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        return readableDatabase;
    }
    
    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        return writableDatabase;
    }
    
    SQLiteDatabaseHook hook                = new SQLiteDatabaseHook()
                                           {
                                               @Override
                                               public void preKey(SQLiteDatabase database)
                                               {
                                               }
                                               
                                               @Override
                                               public void postKey(SQLiteDatabase database)
                                               {
                                                   database.rawExecSQL("PRAGMA cipher_migrate;");
                                               }
                                           };
    
    @Override
    public boolean onCreate()
    {
        return super.onCreate();
    }
    
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        
        final SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        
        SQLiteDatabase db = getWritableDatabase();
        int result = 0;
        if (args.table.equals("EXEC_SQL"))
        {
            if (args.args == null)
            {
                // Here where holds the SQL text itself, bound to args when they are present;
                // unlike the DROP_TABLE branch, failures propagate to the caller.
                db.execSQL(args.where);
            }
            else
            {
                db.execSQL(args.where, args.args);
            }
        }
        else if (args.table.equals("DROP_TABLE"))
        {
            // Uses the raw selection, so deleteTable(resolver, "msg") runs "DROP TABLE msg"; a
            // missing table is only logged.
            String sql = "DROP TABLE " + selection;
            try
            {
                db.execSQL(sql);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            result = db.delete(args.table, args.where, args.args);
            if (result > 0)
            {
                sendNotify(uri);
            }
        }
        return result;
    }
    
}
