/*
 * Adapts a platform SQLite open helper to the OpenHelper interface, so callers can work through
 * the Database2 and Statement abstractions. Each constructor unwraps the given factory and error
 * handler into their platform types. It then builds the inner helper, handing it the same callback
 * that this object also stores. Database getters return new adapters around the inner helper's
 * platform database, while lifecycle hooks pass straight to the callback. A password cannot be
 * applied here; setting one only logs a warning.
 */
package app.db.ormlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import db.crypto.Database2;
import db.crypto.Database2.Wrapped;
import db.crypto.OpenHelper;
import db.crypto.RealHolder;

import java.io.File;
import java.io.InputStream;

public class OrmLiteSqliteOpenHelperWrapper implements OpenHelper {
    /**
     * Inner helper, assigned by every constructor and used by all non-lifecycle methods; nothing
     * here reassigns it after construction.
     */
    private AndroidOrmLiteSqliteOpenHelper helper;
    /**
     * Receives the lifecycle calls made on this wrapper; if it is null, onConfigure, onCreate,
     * onDowngrade, onOpen and onUpgrade throw NullPointerException.
     */
    private OpenHelper callback;

    public OrmLiteSqliteOpenHelperWrapper(Context context, String databaseName, Wrapped factory,
                                          int databaseVersion, RealHolder errorHandler, OpenHelper callback) {
        this.callback = callback;
        // A null factory becomes a null cursor factory; otherwise getReal() must return a
        // SQLiteDatabase.CursorFactory, or the cast throws ClassCastException.
        android.database.sqlite.SQLiteDatabase.CursorFactory real = factory == null ? null : (android.database.sqlite.SQLiteDatabase.CursorFactory) factory
                .getReal();
        // The error handler is unwrapped the same way: null stays null, and anything else must be
        // a DatabaseErrorHandler.
        DatabaseErrorHandler eh = errorHandler == null ? null : (DatabaseErrorHandler) errorHandler.getReal();
        helper = new AndroidOrmLiteSqliteOpenHelper(context, databaseName, real, databaseVersion, eh, callback);
    }

    /**
     * This variant takes no error handler, so the inner helper is built without one.
     */
    public OrmLiteSqliteOpenHelperWrapper(Context context, String databaseName, Wrapped factory,
                                          int databaseVersion, OpenHelper callback) {
        this.callback = callback;
        android.database.sqlite.SQLiteDatabase.CursorFactory real = factory == null ? null : (android.database.sqlite.SQLiteDatabase.CursorFactory) factory
                .getReal();
        helper = new AndroidOrmLiteSqliteOpenHelper(context, databaseName, real, databaseVersion, callback);
    }

    /**
     * This variant passes a database file to the inner helper alongside the name.
     */
    public OrmLiteSqliteOpenHelperWrapper(Context context, String databaseName, Wrapped factory,
                                          int databaseVersion, File databaseFile, OpenHelper callback) {
        this.callback = callback;
        android.database.sqlite.SQLiteDatabase.CursorFactory real = factory == null ? null : (android.database.sqlite.SQLiteDatabase.CursorFactory) factory
                .getReal();
        helper = new AndroidOrmLiteSqliteOpenHelper(context, databaseName, real, databaseVersion, databaseFile, callback);
    }

    /**
     * This variant passes an InputStream to the inner helper in place of a file.
     */
    public OrmLiteSqliteOpenHelperWrapper(Context context, String databaseName, Wrapped factory,
                                          int databaseVersion, InputStream stream, OpenHelper callback) {
        this.callback = callback;
        android.database.sqlite.SQLiteDatabase.CursorFactory real = factory == null ? null : (android.database.sqlite.SQLiteDatabase.CursorFactory) factory
                .getReal();
        helper = new AndroidOrmLiteSqliteOpenHelper(context, databaseName, real, databaseVersion, stream, callback);
    }

    @Override
    public void close() {
        helper.close();
    }

    @Override
    public ConnectionSource getConnectionSource() {
        // The connection source and DAOs come from the inner helper, so they share its database
        // rather than one opened through these adapters.
        return helper.obtainConnectionSource();
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        return helper.obtainDao(clazz);
    }

    @Override
    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    @Override
    public Database2 getReadableDatabase() {
        // Each call wraps the platform database in a new SqliteDatabaseWrapper, so two calls give
        // two distinct wrapper objects.
        return new SqliteDatabaseWrapper(helper.getReadableDatabase());
    }

    @Override
    public Object getReal() {
        // Returns the inner helper itself, unwrapped, for callers that need the platform type.
        return helper;
    }

    @Override
    public Database2 getWritableDatabase() {
        return new SqliteDatabaseWrapper(helper.getWritableDatabase());
    }

    @Override
    public void onConfigure(Database2 db) {
        // Lifecycle hooks forward to the callback unchanged, with the Database2 the caller passed
        // in.
        callback.onConfigure(db);
    }

    @Override
    public void onCreate(Database2 db, ConnectionSource connectionSource) {
        callback.onCreate(db, connectionSource);
    }

    @Override
    public void onDowngrade(Database2 db, int oldVersion, int newVersion) {
        callback.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(Database2 db) {
        callback.onOpen(db);
    }

    @Override
    public void onUpgrade(Database2 db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        callback.onUpgrade(db, connectionSource, oldVersion, newVersion);
    }

    @Override
    public void setPassword(String password) {
        // The password is neither stored nor passed on, so the database stays unencrypted; the
        // only effect is this warning.
        LoggerFactory.getTraceLogger().warn("AndroidOrmLiteSqliteOpenHelperWrapper", "can not encrypt android sqlite!!");
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

}
