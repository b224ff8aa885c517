/*
 * Base ContentProvider that runs inserts, updates, deletes and queries against a SQLCipher
 * database supplied by subclasses through getWritableDatabase and getReadableDatabase. Each
 * operation turns the URI, and the selection where one is given, into a table name plus where
 * clause and arguments through SqlArguments. The data methods other than delete are synchronized
 * on the provider, so those calls on one instance run one at a time. Most write paths call
 * sendNotify with the URI afterwards; it does nothing here and is left for subclasses.
 */
package com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.utils.SqlArguments;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;
import net.sqlcipher.database.SQLiteStatement;

public abstract class BaseProvider extends ContentProvider
{
    public static final String  TAG              = "BaseProvider";
    /**
     * Matches the notify=true query parameter that the getDataBaseUri and getTableUri helpers
     * append; BaseProvider itself never reads it.
     */
    public static final String  PARAMETER_NOTIFY = "notify";
    
    public abstract SQLiteDatabase getWritableDatabase();
    
    public abstract SQLiteDatabase getReadableDatabase();
    
    @Override
    public synchronized int bulkInsert(Uri url, ContentValues[] values)
    {
        final SqlArguments args = new SqlArguments(url);
        
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        int count = 0;
        for (ContentValues value : values)
        {
            try
            {
                if (database.insert(args.table, null, value) > 0)
                {
                    count++;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        
        sendNotify(url);
        
        return count;
    }
    
    @Override
    public int delete(Uri url, String where, String[] selectionArgs)
    {
        final SqlArguments args = new SqlArguments(url, where, selectionArgs);
        int result = getWritableDatabase().delete(args.table, args.where, args.args);
        if (result > 0)
        {
            sendNotify(url);
        }
        return result;
    }
    
    /**
     * 执行原生sql
     * 
     * @param sql
     */
    public synchronized void execSQL(String sql)
    {
        try
        {
            getWritableDatabase().execSQL(sql);
            Trace.T(" yuan execSQL success");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Trace.T(" yuan execSQL is error " + sql + " " + e.getMessage());
        }
    }
    
    /**
     * 在事务中编译sql，并由回调绑定参数执行
     * 
     * @param sql
     * @param fastInsert
     */
    public synchronized void fastInsert(String sql, InnerProvider.IFastInsert fastInsert)
    {
        SQLiteStatement ss = null;
        SQLiteDatabase db = null;
        boolean inTransaction = false;
        try
        {
            db = getWritableDatabase();
            db.beginTransaction();
            inTransaction = true;
            ss = db.compileStatement(sql);
            fastInsert.onBind(ss);
            db.setTransactionSuccessful();
            // Cleared before endTransaction so that, if endTransaction throws, the catch block
            // does not end the transaction a second time.
            inTransaction = false;
            db.endTransaction();
            ss.close();
        }
        catch (Exception e)
        {
            if (inTransaction)
            {
                db.endTransaction();
            }
            if (ss != null)
            {
                ss.close();
            }
            e.printStackTrace();
            Trace.T(" execSQL is error " + sql + " " + e.getMessage());
        }
    }
    
    @Override
    public String getType(Uri uri)
    {
        final SqlArguments args = new SqlArguments(uri, null, null);
        if (TextUtils.isEmpty(args.where))
        {
            return "vnd.android.cursor.dir/" + args.table;
        }
        else
        {
            return "vnd.android.cursor.item/" + args.table;
        }
    }
    
    @Override
    public boolean onCreate()
    {
        return true;
    }
    
    @Override
    public synchronized Uri insert(Uri url, ContentValues values)
    {
        final SqlArguments args = new SqlArguments(url);
        SQLiteDatabase db = getWritableDatabase();
        if (db != null)
        {
            final long rowId = db.insert(args.table, null, values);
            if (rowId <= 0)
            {
                return null;
            }
            url = ContentUris.withAppendedId(url, rowId);
            sendNotify(url);
            Trace.T("yuan insert");
            return url;
        }
        return null;
    }
    
    protected void sendNotify(Uri uri)
    {
    }
    
    /**
     * Insert results are ignored, no row count comes back and sendNotify is not called; the given
     * URI is returned unchanged, or null if there is no database.
     */
    public synchronized Uri insert(Uri url, List<ContentValues> values)
    {
        final SqlArguments args = new SqlArguments(url);
        SQLiteDatabase database = this.getWritableDatabase();
        if (database != null)
        {
            database.beginTransaction();
            int size = values.size();
            
            for (int i = 0; i < size; i++)
            {
                database.insert(args.table, null, values.get(i));
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            return url;
        }
        return null;
    }
    
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder)
    {
        final SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(args.table);
        
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null)
        {
            return null;
        }
        Cursor cursor = null;
        try
        {
            cursor = qb.query(db, projection, args.where, args.args, null, null, sortOrder);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Trace.T(" query is error " + uri.getAuthority() + " " + e.getMessage());
        }
        return cursor;
    }
    
    /**
     * 执行原生sql查询
     * 
     * @param sql
     */
    public synchronized Cursor rawQuery(String sql)
    {
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            
            return db.rawQuery(sql, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Trace.T(" execSQL is error " + sql + " " + e.getMessage());
        }
        return null;
    }
    
    @Override
    public synchronized int update(Uri url, ContentValues values, String where, String[] selectionArgs)
    {
        final SqlArguments args = new SqlArguments(url, where, selectionArgs);
        SQLiteDatabase database = getWritableDatabase();
        int result = 0;
        try
        {
            result = database.update(args.table, values, args.where, args.args);
            if (result > 0)
            {
                sendNotify(url);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Trace.T(" update is error " + url.getAuthority() + " " + e.getMessage());
        }
        return result;
    }
}
