/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (net.zetetic:android-database-sqlcipher),
 * whose native library cannot load on a JVM. It hands every call on to android.database.sqlite, so the
 * database file is NOT encrypted: the key is accepted and ignored. Only the members the app calls.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; android.database.sqlite needs nothing. */
    public static synchronized void loadLibs(Context context) {
    }

    /** An in-memory database (the password is not applied). */
    public static SQLiteDatabase create(CursorFactory factory, String password) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(null));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /** SQLCipher runs this without preparing a statement; PRAGMAs only SQLCipher knows are no-ops here. */
    public void rawExecSQL(String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        c.close();
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(db.rawQuery(sql, selectionArgs));
    }

    private static class CipherCursor extends android.database.CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(Cursor cursor) {
            super(cursor);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isDbLockedByCurrentThread() {
        return db.isDbLockedByCurrentThread();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
