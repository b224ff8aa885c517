/*
 * Bridges OpenHelper onto a SqlCipherHelper. Data access, the password, WAL and close go to that
 * helper, while lifecycle callbacks go to the delegate OpenHelper passed in, which SqlCipherHelper
 * also receives. The four constructors differ only in the extra argument given to SqlCipherHelper:
 * an error handler from a RealHolder, a File, an InputStream, or nothing. Each one first unwraps
 * the optional Wrapped into a cursor factory.
 */
package db.crypto.wrap;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.alibaba.sqlcrypto.DatabaseErrorHandler;
import com.alibaba.sqlcrypto.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;

import db.crypto.Database2;
import db.crypto.OpenHelper;
import db.crypto.RealHolder;

public class OpenHelperImpl implements OpenHelper {
    /**
     * Receives the lifecycle callbacks; if it is null, the first forwarded callback throws
     * NullPointerException.
     */
    private OpenHelper delegate;
    private SqlCipherHelper helper;

    public OpenHelperImpl(Context context, String dbName, Database2.Wrapped wrapped, int version, RealHolder realHolder, OpenHelper openHelper) {
        SQLiteDatabase.CursorFactory factory;

        this.delegate = openHelper;
        // A null Wrapped gives a null factory; otherwise getReal must return a CursorFactory, or
        // the cast throws ClassCastException.
        factory = wrapped == null ? null : (SQLiteDatabase.CursorFactory) wrapped.getReal();
        // The same rule applies to the error handler: a missing holder gives null, and any object
        // that is not a DatabaseErrorHandler makes the cast throw.
        DatabaseErrorHandler errorHandler = realHolder != null ? (DatabaseErrorHandler) realHolder.getReal() : null;

        this.helper = new SqlCipherHelper(context, dbName, factory, version, errorHandler, openHelper);
    }

    /**
     * Same unwrapping, but a File goes to SqlCipherHelper where the first constructor passes an
     * error handler.
     */
    public OpenHelperImpl(Context context, String dbName, Database2.Wrapped wrapped, int version, File file, OpenHelper openHelper) {
        SQLiteDatabase.CursorFactory factory;

        this.delegate = openHelper;
        factory = wrapped == null ? null : (SQLiteDatabase.CursorFactory) wrapped.getReal();

        this.helper = new SqlCipherHelper(context, dbName, factory, version, file, openHelper);
    }

    /**
     * Passes an InputStream in that same position.
     */
    public OpenHelperImpl(Context context, String dbName, Database2.Wrapped wrapped, int version, InputStream inputStream, OpenHelper openHelper) {
        SQLiteDatabase.CursorFactory factory;

        this.delegate = openHelper;
        factory = wrapped == null ? null : (SQLiteDatabase.CursorFactory) wrapped.getReal();

        this.helper = new SqlCipherHelper(context, dbName, factory, version, inputStream, openHelper);
    }

    /**
     * Passes neither and uses the shorter SqlCipherHelper constructor.
     */
    public OpenHelperImpl(Context context, String dbName, Database2.Wrapped wrapped, int version, OpenHelper openHelper) {
        SQLiteDatabase.CursorFactory factory;

        this.delegate = openHelper;
        factory = wrapped == null ? null : (SQLiteDatabase.CursorFactory) wrapped.getReal();
        this.helper = new SqlCipherHelper(context, dbName, factory, version, openHelper);
    }

    @Override
    public void close() {
        this.helper.close();
    }

    @Override
    public ConnectionSource getConnectionSource() {
        return this.helper.obtainConnectionSource();
    }

    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> cls) {
        return this.helper.obtainDao(cls);
    }

    @Override
    public String getDatabaseName() {
        return this.helper.getDatabaseName();
    }

    /**
     * Wraps the helper's database in a new DatabaseImpl on every call, so two calls return
     * distinct wrapper objects.
     */
    @Override
    public Database2 getReadableDatabase() {
        return new DatabaseImpl(this.helper.getReadableDatabase());
    }

    /**
     * Returns the SqlCipherHelper itself, not the delegate.
     */
    @Override
    public Object getReal() {
        return this.helper;
    }

    @Override
    public Database2 getWritableDatabase() {
        return new DatabaseImpl(this.helper.getWritableDatabase());
    }

    @Override
    public void onConfigure(Database2 db) {
        this.delegate.onConfigure(db);
    }

    @Override
    public void onCreate(Database2 db, ConnectionSource connectionSource) {
        this.delegate.onCreate(db, connectionSource);
    }

    @Override
    public void onDowngrade(Database2 db, int oldVersion, int newVersion) {
        this.delegate.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(Database2 db) {
        this.delegate.onOpen(db);
    }

    @Override
    public void onUpgrade(Database2 db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        this.delegate.onUpgrade(db, connectionSource, oldVersion, newVersion);
    }

    @Override
    public void setPassword(String password) {
        this.helper.setPassword(password);
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean value) {
        this.helper.setWriteAheadLoggingEnabled(value);
    }
}
