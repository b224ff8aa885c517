/*
 * Schema helpers for the user database: adding columns, dropping tables, running raw SQL and
 * checking whether a table or column exists. Everything goes through InnerProvider with URIs whose
 * authority equals DBUserProvider.AUTHORITY, so the user provider must be set up for any of it to
 * take effect. Plain SQL with no arguments goes to InnerProvider.execSQL, SQL with arguments goes
 * through fastInsert, and table drops travel through delete on the DROP_TABLE path.
 */
package com.obvalin.teatalkavsdk.guagua.database.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

import net.sqlcipher.database.SQLiteStatement;

public class ProviderExecSQL
{
    public static final Uri CONTENT_URI_EXEC       = Uri.parse("content://com.obvalin.teatalkavsdk.guagua.user" + "/"
                                                            + "EXEC_SQL");
    
    /**
     * Its path tells DBUserProvider.delete to run DROP TABLE with the where string as the table
     * name.
     */
    public static final Uri CONTENT_URI_DROP_TABLE = Uri.parse("content://com.obvalin.teatalkavsdk.guagua.user" + "/"
                                                            + "DROP_TABLE");
    
    public static void addIntColumInTable(ContentResolver contentResolver, String table, String name, int defaultValue)
    {
        // For table msg, name flag and default 0 this runs "ALTER TABLE msg ADD COLUMN flag
        // INTEGER DEFAULT 0 ;". Adding a column that already exists makes SQLite fail, and
        // BaseProvider.execSQL only logs that.
        final String SQL = "ALTER TABLE " + table + " ADD COLUMN " + name + " INTEGER DEFAULT " + defaultValue + " ;";
        execSQL(contentResolver, SQL);
    }
    
    public static void addTextColumInTable(ContentResolver contentResolver, String table, String name)
    {
        final String SQL = "ALTER TABLE " + table + " ADD COLUMN " + name + " TEXT;";
        execSQL(contentResolver, SQL);
    }
    
    /**
     * Returns false when the table is missing, the column is missing or any query throws.
     */
    public static boolean columnIsExist(ContentResolver contentResolver, String table, String column)
    {
        boolean ret = false;
        Cursor cursor = null;
        try
        {
            String selection = " name = ? and sql like ? ";
            String[] selectionArgs = new String[] { table, "%" + column + "%" };
            cursor = InnerProvider.query(getTableUri("Sqlite_master"), null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                // The like also matches a longer column's name, so the table's own columns decide.
                cursor.close();
                // The 1 = 0 filter returns no rows, yet the cursor still exposes the table's
                // column names for getColumnIndex.
                cursor = InnerProvider.query(getTableUri(table), null, " 1 = 0 ", null, null);
                ret = cursor != null && cursor.getColumnIndex(column) != -1;
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // The first cursor was already closed above, and if the second query throws it is
            // still the one held here, so isClosed prevents closing it twice.
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return ret;
    }
    
    public static void deleteTable(ContentResolver contentResolver, String tableName)
    {
        if (null == tableName)
        {
            return;
        }
        InnerProvider.delete(CONTENT_URI_DROP_TABLE, tableName, null);
    }
    
    public static void execSQL(ContentResolver contentResolver, String sql)
    {
        execSQL(contentResolver, sql, null);
    }
    
    // 执行SQL
    public static void execSQL(ContentResolver contentResolver, String sql, String[] bindArgs)
    {
        execSQL(contentResolver, sql, bindArgs, CONTENT_URI_EXEC);
    }
    
    /**
     * With bindArgs {"a", "b"} the statement gets "a" at placeholder 1 and "b" at 2, all bound as
     * strings, and runs once inside the provider's transaction.
     */
    public static void execSQL(ContentResolver contentResolver, String sql, final String[] bindArgs, Uri uri)
    {
        if (bindArgs == null)
        {
            InnerProvider.execSQL(uri, sql);
            return;
        }
        InnerProvider.fastInsert(uri, sql, new InnerProvider.IFastInsert()
        {
            @Override
            public void onBind(SQLiteStatement ss)
            {
                for (int i = 0; i < bindArgs.length; i++)
                {
                    ss.bindString(i + 1, bindArgs[i]);
                }
                ss.execute();
            }
        });
    }
    
    public static Uri getTableUri(String tableName)
    {
        String uri = "content://" + DBUserProvider.AUTHORITY + "/" + tableName + "?notify=true";
        return Uri.parse(uri);
    }
    
    /**
     * The given URI must name a table that has type and name columns, such as sqlite_master; a
     * null table returns false without querying.
     */
    public static boolean tableIsExist(ContentResolver contentResolver, String table, Uri uri)
    {
        if (null == table)
        {
            return false;
        }
        boolean ret = false;
        Cursor cursor = null;
        try
        {
            String selection = "type ='table' and name = ? ";
            cursor = InnerProvider.query(uri, null, selection, new String[] { table }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return ret;
    }
    
    public static boolean tableIsExist(ContentResolver contentResolver, String table)
    {
        if (null == table)
        {
            return false;
        }
        String selection = "type ='table' and name = ? ";
        // SQLite treats table names case-insensitively, so Sqlite_master resolves to the
        // sqlite_master catalog.
        Uri uri = getTableUri("Sqlite_master");
        boolean ret = false;
        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(uri, null, selection, new String[] { table }, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                ret = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return ret;
    }
    
}
