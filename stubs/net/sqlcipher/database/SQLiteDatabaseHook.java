/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: called around keying the database.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
