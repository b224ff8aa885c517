/*
 * Opens the city database through the generated CityOpenHelper. Schema upgrades are left entirely
 * to the parent class, with no migration steps of its own.
 */
package com.zalvelix.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvelix.common.citypicker.model.CityDaoMaster;

import org.greenrobot.greendao.database.Database;

public class CityDbOpenHelper extends CityDaoMaster.CityOpenHelper {
    public CityDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
