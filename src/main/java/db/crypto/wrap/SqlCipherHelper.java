package db.crypto.wrap;

import android.content.Context;

import com.alibaba.sqlcrypto.DatabaseErrorHandler;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;
import com.alibaba.sqlcrypto.sqlite.SQLiteOpenHelper;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfigLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import db.crypto.OpenHelper;

/**
 * Open helper over the encrypted SQLite engine. Lifecycle hooks go to the OpenHelper callback with the
 * database wrapped as Database2; ORMLite reaches the same database through its connection source.
 * A config file or stream holds ORMLite table configs (the same format as OrmLiteSqliteOpenHelper's).
 */
public class SqlCipherHelper extends SQLiteOpenHelper {
    private final OpenHelper callback;
    private ConnectionSource connectionSource;

    public SqlCipherHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version,
                           DatabaseErrorHandler errorHandler, OpenHelper callback) {
        super(context, dbName, factory, version, errorHandler);
        this.callback = callback;
    }

    public SqlCipherHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version,
                           OpenHelper callback) {
        this(context, dbName, factory, version, (DatabaseErrorHandler) null, callback);
    }

    public SqlCipherHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version,
                           File configFile, OpenHelper callback) {
        this(context, dbName, factory, version, openConfig(configFile), callback);
    }

    public SqlCipherHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version,
                           InputStream configStream, OpenHelper callback) {
        this(context, dbName, factory, version, (DatabaseErrorHandler) null, callback);
        if (configStream == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(configStream), 4096);
            DaoManager.addCachedDatabaseConfigs(DatabaseTableConfigLoader.loadDatabaseConfigFromReader(reader));
            reader.close();
        } catch (Exception e) {
            throw new IllegalStateException("Could not load object config file", e);
        }
    }

    private static InputStream openConfig(File configFile) {
        if (configFile == null) {
            return null;
        }
        try {
            return new FileInputStream(configFile);
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not open config file " + configFile, e);
        }
    }

    public synchronized ConnectionSource obtainConnectionSource() {
        if (connectionSource == null) {
            connectionSource = new AndroidConnectionSource(getWritableDatabase().unwrap());
        }
        return connectionSource;
    }

    public <D extends Dao<T, ?>, T> D obtainDao(Class<T> cls) {
        try {
            return DaoManager.createDao(obtainConnectionSource(), cls);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("Could not create dao for " + cls, e);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        callback.onConfigure(new DatabaseImpl(db));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The database is still being opened: ORMLite works on this very handle.
        callback.onCreate(new DatabaseImpl(db), new AndroidConnectionSource(db.unwrap()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(new DatabaseImpl(db), new AndroidConnectionSource(db.unwrap()), oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onDowngrade(new DatabaseImpl(db), oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        callback.onOpen(new DatabaseImpl(db));
    }

    @Override
    public synchronized void close() {
        if (connectionSource != null) {
            connectionSource.closeQuietly();
            connectionSource = null;
        }
        super.close();
    }
}
