/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement over android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement st;

    SQLiteStatement(android.database.sqlite.SQLiteStatement st) {
        this.st = st;
    }

    public void bindLong(int index, long value) {
        st.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        st.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value) {
        st.bindBlob(index, value);
    }

    public void bindDouble(int index, double value) {
        st.bindDouble(index, value);
    }

    public void bindNull(int index) {
        st.bindNull(index);
    }

    public long executeInsert() {
        return st.executeInsert();
    }

    public long simpleQueryForLong() {
        return st.simpleQueryForLong();
    }

    public void clearBindings() {
        st.clearBindings();
    }

    public void execute() {
        st.execute();
    }

    public int executeUpdateDelete() {
        return st.executeUpdateDelete();
    }

    public void close() {
        st.close();
    }
}
