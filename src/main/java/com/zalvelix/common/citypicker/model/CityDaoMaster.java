package com.zalvelix.common.citypicker.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvelix.common.track.model.TrackStoreDao;
import com.zalvelix.common.track.model.TrackUploadDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry to the common database: its schema (CITY, TRACK_STORE, TRACK_UPLOAD) and its sessions.
 */
public class CityDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        CityDao.createTable(db, ifNotExists);
        TrackStoreDao.createTable(db, ifNotExists);
        TrackUploadDao.createTable(db, ifNotExists);
    }

    public CityDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CityDao.class);
        registerDaoClass(TrackStoreDao.class);
        registerDaoClass(TrackUploadDao.class);
    }

    @Override
    public CityDaoSession newSession() {
        return new CityDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CityDaoSession newSession(IdentityScopeType type) {
        return new CityDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database is first made; an upgrade adds any table missing.
     */
    public static class CityOpenHelper extends DatabaseOpenHelper {
        public CityOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            createAllTables(db, true);
        }
    }
}
