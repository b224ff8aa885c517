/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: opens (creating or upgrading) the named
 * database through android.database.sqlite. The password is accepted and not applied (no encryption);
 * the hook is called around that step as SQLCipher does.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        this.version = version;
        this.hook = hook;
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Called each time the database is opened, after any create or upgrade. */
    public void onOpen(SQLiteDatabase db) {
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        java.io.File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase raw = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                file.getPath(), null);
        SQLiteDatabase db = new SQLiteDatabase(raw);
        if (hook != null) {
            hook.preKey(db);
            hook.postKey(db);
        }
        int old = raw.getVersion();
        if (old != version) {
            raw.beginTransaction();
            try {
                if (old == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, old, version);
                }
                raw.setVersion(version);
                raw.setTransactionSuccessful();
            } finally {
                raw.endTransaction();
            }
        }
        onOpen(db);
        database = db;
        return db;
    }

    public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
        return getWritableDatabase(password == null ? null : new String(password));
    }

    public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
        return getWritableDatabase(password);
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getWritableDatabase(password);
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
