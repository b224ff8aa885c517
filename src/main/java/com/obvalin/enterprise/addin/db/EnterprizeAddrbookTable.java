package com.obvalin.enterprise.addin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

/**
 * The enterprise address book: stored in the user db, and copied into the in-memory db for searching.
 * type: 1 enterprise, 2 department, 3 person, 4 alphabet section.
 */
public class EnterprizeAddrbookTable {
    public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("enterprize_addrbook");

    /**
     * The table and its columns, the same in both dbs, as rows are copied column by column. The first five in the
     * order EnterprizeAddrbookDAO.getEmployerById reads them by position (0 id, 1 mobile_num, 2 name, 4 portrait).
     */
    public static final String SCHEMA = "enterprize_addrbook (id INTEGER PRIMARY KEY, mobile_num TEXT, name TEXT, "
            + "parent_id INTEGER DEFAULT 0, portrait TEXT, type INTEGER DEFAULT 0, pinyin TEXT, pinyin_o TEXT, "
            + "email TEXT, duty TEXT, mood TEXT, expression TEXT, gender INTEGER DEFAULT 0, version INTEGER DEFAULT 0, "
            + "activity INTEGER DEFAULT 0)";

    public static final Uri MEM_CONTENT_URI = Uri.parse("content://" + DBMemProvider.AUTHORITY
            + "/enterprize_addrbook?notify=true");

    /** 0 stands for "no id given": such a parent id is not written. */
    public static boolean isValidID(long id) {
        return id != 0;
    }

    public static boolean isValidType(short type) {
        return type >= 1 && type <= 4;
    }

    /** The current row of a query on the user db's table, every column by name. */
    public static ContentValues cursorToContentValuesLocal(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }
}
