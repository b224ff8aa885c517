/*
 * Adapts a platform SQLiteDatabase to the Database2 interface, passing each call straight through
 * to the wrapped instance. The only added work is in compileStatement, which wraps the compiled
 * statement so that callers stay on the Statement interface.
 */
package app.db.ormlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.crypto.Database2;
import db.crypto.Statement;

public class SqliteDatabaseWrapper implements Database2 {

	private SQLiteDatabase database;
	
	public SqliteDatabaseWrapper(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void beginTransaction() {
		database.beginTransaction();
	}

	@Override
	public Statement compileStatement(String sql) {
		// Each call returns a new wrapper; calling close on it closes the platform statement
		// underneath.
		return new SqliteStatementWrapper(database.compileStatement(sql));
	}

	@Override
	public void endTransaction() {
		database.endTransaction();
	}

	@Override
	public void execSQL(String sql) {
		database.execSQL(sql);
	}

	@Override
	public boolean inTransaction() {
		return database.inTransaction();
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	@Override
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) {
		database.execSQL(sql, bindArgs);
	}

}
