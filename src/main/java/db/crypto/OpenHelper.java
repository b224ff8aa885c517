/*
 * Contract for opening and managing a database: it hands out Database2 handles, an ORMLite
 * connection source and DAOs, takes a password and a WAL setting, and receives lifecycle
 * callbacks. OpenHelperImpl forwards the callbacks to another OpenHelper and everything else to
 * its SqlCipherHelper.
 */
package db.crypto;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

public interface OpenHelper {
    void close();

    ConnectionSource getConnectionSource();

    <D extends Dao<T, ?>, T> D getDao(Class<T> entityClass);

    String getDatabaseName();

    Database2 getReadableDatabase();

    Object getReal();

    Database2 getWritableDatabase();

    void onConfigure(Database2 db2);

    void onCreate(Database2 db2, ConnectionSource connectionSource);

    void onDowngrade(Database2 db2, int oldVersion, int newVersion);

    void onOpen(Database2 db2);

    void onUpgrade(Database2 db2, ConnectionSource connectionSource, int oldVersion, int newVersion);

    void setPassword(String password);

    void setWriteAheadLoggingEnabled(boolean value);
}
