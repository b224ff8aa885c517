package app.db.ormlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;

import db.crypto.OpenHelper;

/**
 * ORMLite's Android open helper (plain, unencrypted SQLite) whose lifecycle hooks go to an OpenHelper
 * callback, with the database wrapped as Database2. A config file or stream holds ORMLite table configs.
 */
public class AndroidOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {
    private final OpenHelper callback;

    /**
     * ORMLite's helper takes no error handler, so Android's default handling of a corrupt file applies.
     */
    public AndroidOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                          int databaseVersion, DatabaseErrorHandler errorHandler, OpenHelper callback) {
        super(context, databaseName, factory, databaseVersion);
        this.callback = callback;
    }

    public AndroidOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                          int databaseVersion, OpenHelper callback) {
        super(context, databaseName, factory, databaseVersion);
        this.callback = callback;
    }

    public AndroidOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                          int databaseVersion, File configFile, OpenHelper callback) {
        super(context, databaseName, factory, databaseVersion, configFile);
        this.callback = callback;
    }

    public AndroidOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                          int databaseVersion, InputStream configStream, OpenHelper callback) {
        super(context, databaseName, factory, databaseVersion, configStream);
        this.callback = callback;
    }

    public ConnectionSource obtainConnectionSource() {
        return getConnectionSource();
    }

    public <D extends Dao<T, ?>, T> D obtainDao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not create dao for " + clazz, e);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        callback.onConfigure(new SqliteDatabaseWrapper(db));
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        callback.onCreate(new SqliteDatabaseWrapper(db), connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        callback.onUpgrade(new SqliteDatabaseWrapper(db), connectionSource, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onDowngrade(new SqliteDatabaseWrapper(db), oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        callback.onOpen(new SqliteDatabaseWrapper(db));
    }
}
