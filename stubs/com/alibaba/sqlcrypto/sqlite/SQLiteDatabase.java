/*
 * Stand-in for mPaaS's encrypted SQLite (com.alibaba.sqlcrypto, not served; its native engine can't load
 * on a JVM). Every call is handed on to android.database.sqlite, so the file is NOT encrypted: the
 * password is accepted and not applied. unwrap() gives the Android database to ORMLite's Android
 * binding, in place of the ORMLite fork that comes with the engine.
 */
package com.alibaba.sqlcrypto.sqlite;

import android.database.Cursor;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public android.database.sqlite.SQLiteDatabase unwrap() {
        return db;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }
}
