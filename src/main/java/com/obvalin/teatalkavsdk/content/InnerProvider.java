/*
 * Forwards database calls straight to an in-process BaseProvider instead of going through a
 * ContentResolver. Every public operation first calls getProvider, which takes the URI's encoded
 * authority and asks CoreContext.getProver for the matching provider. It then hands the same URI
 * and arguments to that provider and logs through Trace before and after. When CoreContext has no
 * instance or no provider matches, nothing runs: void methods return quietly, counting methods
 * return 0, and methods returning a URI or Cursor return null.
 */
package com.obvalin.teatalkavsdk.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.SDKApp;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.BaseProvider;

import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class InnerProvider
{
    /**
     * 把多条数据插入到本地数据库
     * 
     * @param url
     * @param values
     */
    public static void bulkInsert(Uri url, List<ContentValues> values)
    {
        Trace.T();
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            provider.insert(url, values);
            Trace.T("---");
        }
    }
    
    /**
     * A result of 0 means either that no rows matched or that no provider was found. For the user
     * provider, the EXEC_SQL and DROP_TABLE paths turn where into SQL to run rather than a filter.
     */
    public static int delete(Uri url, String where, String[] selectionArgs)
    {
        Trace.T(where);
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            int result = provider.delete(url, where, selectionArgs);
            Trace.T("---");
            return result;
        }
        else
        {
            return 0;
        }
        
    }
    
    // 执行一条sql语句
    public static void execSQL(Uri url, String sql)
    {
        Trace.T(sql);
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            provider.execSQL(sql);
            Trace.T("yuan ---");
        }
    }
    
    /**
     * Receives the compiled statement while BaseProvider.fastInsert holds a transaction open; the
     * callback must bind and execute it itself, and the statement is closed once the callback
     * returns.
     */
    public interface IFastInsert
    {
        void onBind(SQLiteStatement ss);
    }
    
    // 编译一条sql语句，由回调绑定参数并在事务中执行
    public static void fastInsert(Uri url, String sql, IFastInsert fastInsert)
    {
        Trace.T(sql);
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            provider.fastInsert(sql, fastInsert);
            Trace.T("---");
        }
    }
    
    /**
     * Returns null when CoreContext.getInstance() is not set yet, so every call made before that
     * does nothing.
     */
    private static BaseProvider getProvider(Uri url)
    {
        CoreContext coreContext = CoreContext.getInstance();
        if (coreContext == null)
        {
            return null;
        }
        
        String authority = url.getEncodedAuthority();
        return coreContext.getProver(authority);
    }
    
    /**
     * On success the returned URI carries the new row id appended as a path segment.
     */
    public static Uri insert(Uri url, ContentValues contentValue)
    {
        Trace.T();
        Uri result = null;
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            result = provider.insert(url, contentValue);
            Trace.T("yuan ---");
        }
        return result;
    }
    
    public static boolean local_query()
    {
        return SDKApp.app().is_service();
    }
    
    /**
     * The caller owns the returned cursor and must close it; null also comes back when the
     * provider's query failed.
     */
    public static Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder)
    {
        Trace.T(selection);
        Cursor cursor = null;
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            cursor = provider.query(url, projection, selection, selectionArgs, sortOrder);
            Trace.T("---" + selection);
        }
        return cursor;
    }
    
    // 执行一条sql查询语句
    public static Cursor rawQuery(Uri url, String sql)
    {
        Trace.T(sql);
        Cursor cursor = null;
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            cursor = provider.rawQuery(sql);
            Trace.T("---");
        }
        return cursor;
    }
    
    public static int update(Uri uri, ContentValues values, String where, String[] selectionArgs)
    {
        Trace.T(where);
        BaseProvider provider = getProvider(uri);
        if (provider != null)
        {
            int result = provider.update(uri, values, where, selectionArgs);
            Trace.T("---" + where);
            return result;
        }
        return 0;
    }
    
    public static int bulkInsert(Uri url, ContentValues[] values)
    {
        Trace.T();
        BaseProvider provider = getProvider(url);
        if (provider != null)
        {
            int result = provider.bulkInsert(url, values);
            Trace.T("---");
            return result;
        }
        return 0;
    }
    
}
