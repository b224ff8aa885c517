/*
 * Minimal database contract covering transactions, plain and bound SQL, raw queries and compiled
 * statements, so callers don't depend on a concrete SQLite class; Wrapped exposes an underlying
 * object.
 */
package db.crypto;

import android.database.Cursor;

public interface Database2 {
    void beginTransaction();

    Statement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql);

    boolean inTransaction();

    Cursor rawQuery(String sql, String[] selectionArgs);

    void setTransactionSuccessful();

    public interface Wrapped {
        Object getReal();
    }

    void execSQL(String sql, Object[] bindArgs);
}
