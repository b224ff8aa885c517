/*
 * Provider for the shared common database, a SQLCipher file named common.db at schema version 7,
 * opened through MyDatabaseHelper. createDB must run before any BaseProvider operation here,
 * because until then both database getters return null. The connection is kept in static fields,
 * so every DBProvider instance uses the same one.
 */
package com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher;

import android.content.Context;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class DBProvider extends BaseProvider
{
    public static final String AUTHORITY = "com.obvalin.teatalkavsdk.guagua.common";
    
    public static Uri getDataBaseUri(String tableName)
    {
        String uri = "content://" + AUTHORITY + "/" + tableName + "?notify=true";
        return Uri.parse(uri);
    }
    
    protected static SQLiteDatabase    writableDatabase;
    
    /**
     * Always set to the same connection as writableDatabase; there is no separate read-only
     * handle.
     */
    protected static SQLiteDatabase    readableDatabase;
    
    public synchronized void createDB(Context context)
    {
        Trace.T("1");
        try
        {
            // The new connection is opened before the old one is closed, so if opening throws, the
            // old connection stays in place and keeps serving.
            SQLiteDatabase newDatabase = new MyDatabaseHelper(context, "common.db",
                                                    null,
                                                    7,
                                                    hook).getWritableDatabase("<db-password>");
            
            if (writableDatabase != null)
            {
                writableDatabase.close();
            }
            
            writableDatabase = newDatabase;
            
            readableDatabase = writableDatabase;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
        }
        
        Trace.T("2");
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
    
}
