package com.obvalin.enterprise.addin.db;

import android.net.Uri;
import android.content.ContentValues;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.utils.SqlArguments;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.BaseProvider;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * In-memory copy of the enterprise address book, for fast searching. One database per process, made
 * by initDBUserHelper; like DBUserProvider, the pseudo-table EXEC_SQL runs its selection as SQL.
 */
public class DBMemProvider extends BaseProvider
{
    public static final String AUTHORITY = "com.obvalin.enterprise.addin.mem";

    private static SQLiteDatabase database;

    public static synchronized void initDBUserHelper()
    {
        if (database != null)
        {
            return;
        }
        database = SQLiteDatabase.create(null, "");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + EnterprizeAddrbookTable.SCHEMA);
        Trace.T("mem db ready");
    }

    public static synchronized long rawInsert(String table, ContentValues values)
    {
        return database.insert(table, null, values);
    }

    public static synchronized void rawExecSQL(String sql)
    {
        database.execSQL(sql);
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase()
    {
        return database;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
    {
        final SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        if (args.table.equals("EXEC_SQL"))
        {
            if (args.args == null)
            {
                database.execSQL(args.where);
            }
            else
            {
                database.execSQL(args.where, args.args);
            }
            return 0;
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
