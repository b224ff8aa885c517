/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder over android.database.sqlite.SQLiteQueryBuilder
 * (which wraps the selection in parentheses, as SQLCipher's does).
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder qb = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        qb.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return qb.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}
