/*
 * Stand-in for mPaaS's encrypted SQLite (com.alibaba.sqlcrypto, not served): its open helper, handed on
 * to android.database.sqlite.SQLiteOpenHelper. The password is kept and not applied (no encryption).
 */
package com.alibaba.sqlcrypto.sqlite;

import android.content.Context;

import com.alibaba.sqlcrypto.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private String password;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            final DatabaseErrorHandler errorHandler) {
        android.database.DatabaseErrorHandler handler = errorHandler == null ? null : new android.database.DatabaseErrorHandler() {
            @Override
            public void onCorruption(android.database.sqlite.SQLiteDatabase dbObj) {
                errorHandler.onCorruption(new SQLiteDatabase(dbObj));
            }
        };
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version, handler) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onConfigure(new SQLiteDatabase(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(new SQLiteDatabase(db));
            }
        };
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    public SQLiteDatabase getReadableDatabase() {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public void setWriteAheadLoggingEnabled(boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

    public void close() {
        helper.close();
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
