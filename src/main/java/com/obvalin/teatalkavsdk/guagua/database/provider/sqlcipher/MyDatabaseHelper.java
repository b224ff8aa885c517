package com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher;

import android.content.Context;

import com.obvalin.enterprise.addin.log.Trace;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The common database (common.db): what is read before a user is logged on. Tables: user_account,
 * common_setting, avatar_index, active_region.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper
{
    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook)
    {
        super(context, name, factory, version, hook);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Trace.T();
        db.execSQL("CREATE TABLE IF NOT EXISTS user_account (user_id INT64 PRIMARY KEY, user_name TEXT, pwd TEXT, "
                + "pwd_str TEXT, token TEXT, status INTEGER DEFAULT 0, mobile_num TEXT, phone_number TEXT, realname TEXT, "
                + "acount TEXT, usertype TEXT, userlevel INT64, usernum TEXT, remark TEXT, cardtypr TEXT, cardnum TEXT, "
                + "address TEXT, label TEXT, ext_01 TEXT, ext_02 TEXT, ext_03 TEXT, ext_04 TEXT, ext_05 TEXT, "
                + "ext_system_id TEXT, extsysemail TEXT, company TEXT, department_info TEXT, position TEXT, "
                + "geog_posinfo TEXT, mood TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS common_setting (setting_key TEXT PRIMARY KEY, setting_value TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS avatar_index (setting_key TEXT PRIMARY KEY, setting_value TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS active_region (region_abbr TEXT,region_name TEXT ,region_name_english TEXT ,region_dial_prefix TEXT,region_isenabled INTEGER );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Trace.T(oldVersion, newVersion);
        onCreate(db);
    }
}
