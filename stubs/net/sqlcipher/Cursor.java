/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher): the cursor type its
 * SQLiteDatabase.rawQuery returns (greenDAO's encrypted database calls it with this return type).
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
