/*
 * Adapts a platform SQLiteStatement to the Statement interface, and every bind, execute and query
 * call forwards unchanged to the wrapped statement. Bind indexes follow SQLite's convention and
 * start at 1.
 */
package app.db.ormlite;

import android.database.sqlite.SQLiteStatement;

import db.crypto.Statement;

public class SqliteStatementWrapper implements Statement {
	
	private SQLiteStatement statement;

	public SqliteStatementWrapper(SQLiteStatement statement) {
		this.statement = statement;
	}

	@Override
	public void bindBlob(int index, byte[] value) {
		statement.bindBlob(index, value);
	}

	@Override
	public void bindDouble(int index, double value) {
		statement.bindDouble(index, value);
	}

	@Override
	public void bindLong(int index, long value) {
		statement.bindLong(index, value);
	}

	@Override
	public void bindNull(int index) {
		statement.bindNull(index);
	}

	@Override
	public void bindString(int index, String value) {
		statement.bindString(index, value);
	}

	@Override
	public void close() {
		statement.close();
	}

	@Override
	public void execute() {
		statement.execute();
	}

	@Override
	public long executeInsert() {
		// Returns the row ID of the inserted row, or -1 if the insert failed.
		return statement.executeInsert();
	}

	@Override
	public long simpleQueryForLong() {
		// Runs the statement and returns the first column of the first row as a long; the platform
		// throws SQLiteDoneException when no row comes back.
		return statement.simpleQueryForLong();
	}

}
