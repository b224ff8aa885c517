/*
 * Adapts the encrypted library's SQLiteDatabase to Database2 by forwarding each call unchanged; it
 * holds no state of its own, so transaction state lives in the wrapped database.
 */
package db.crypto.wrap;

import android.database.Cursor;

import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

import db.crypto.Database2;
import db.crypto.Statement;

public class DatabaseImpl implements Database2 {
    private SQLiteDatabase database;

    public DatabaseImpl(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    /**
     * Each call compiles a new statement and wraps it in a new StatementImpl, whose close releases
     * the underlying statement.
     */
    @Override
    public Statement compileStatement(String sql) {
        return new StatementImpl(this.database.compileStatement(sql));
    }

    @Override
    public void endTransaction() {
        this.database.endTransaction();
    }

    @Override
    public void execSQL(String sql) {
        this.database.execSQL(sql);
    }

    @Override
    public boolean inTransaction() {
        return this.database.inTransaction();
    }

    /**
     * The library's cursor is returned directly, with no wrapper.
     */
    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return this.database.rawQuery(sql, selectionArgs);
    }

    @Override
    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        this.database.execSQL(sql, bindArgs);
    }
}
