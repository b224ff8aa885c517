package db.crypto;

/**
 * A compiled SQL statement of a Database2; bind indexes start at 1.
 */
public interface Statement {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);

    void close();

    void execute();

    long executeInsert();

    long simpleQueryForLong();
}
