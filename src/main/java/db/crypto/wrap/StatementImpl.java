/*
 * Adapts the encrypted library's SQLiteStatement to Statement by forwarding each call with its
 * arguments unchanged, so bind positions and return values follow that library.
 */
package db.crypto.wrap;

import com.alibaba.sqlcrypto.sqlite.SQLiteStatement;

import db.crypto.Statement;

public class StatementImpl implements Statement {
    private SQLiteStatement statement;

    public StatementImpl(SQLiteStatement statement) {
        this.statement = statement;
    }

    /**
     * num is passed straight through as the parameter position, with no range check here.
     */
    @Override
    public void bindBlob(int num, byte[] value) {
        this.statement.bindBlob(num, value);
    }

    @Override
    public void bindDouble(int num, double value) {
        this.statement.bindDouble(num, value);
    }

    @Override
    public void bindLong(int num, long value) {
        this.statement.bindLong(num, value);
    }

    @Override
    public void bindNull(int num) {
        this.statement.bindNull(num);
    }

    @Override
    public void bindString(int num, String value) {
        this.statement.bindString(num, value);
    }

    /**
     * Releases the wrapped statement; this wrapper holds nothing else to free.
     */
    @Override
    public void close() {
        this.statement.close();
    }

    @Override
    public void execute() {
        this.statement.execute();
    }

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }

    @Override
    public long simpleQueryForLong() {
        return this.statement.simpleQueryForLong();
    }
}
