/*
 * Persists TrackRecord objects in the SQLite table TRACK_UPLOAD by implementing the hooks that
 * greenDAO's AbstractDao calls. createTable defines the schema, and the two bindValues overloads
 * copy an entity's fields into a prepared insert or update statement. readEntity and readKey turn
 * a cursor row back into a record or its key. After an insert, updateKeyAfterInsert stores the
 * generated row id in the entity, and hasKey and getKey report that id from then on. The class
 * holds no state of its own; what its methods share is the fixed column order.
 */
package com.zalvelix.common.track.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zalvelix.common.citypicker.model.CityDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping between TrackRecord entities and the TRACK_UPLOAD table, keyed by a Long id.
 * Four things must agree on one column order: the CREATE TABLE statement, both bindValues
 * overloads, both readEntity methods and the Properties ordinals. Bind indexes are 1-based and
 * cursor offsets and property ordinals are 0-based, so column N sits at bind index N+1. For
 * example, DURATION_TIME is bind index 5, cursor offset+4 and Property ordinal 4.
 */
public class TrackUploadDao extends AbstractDao<TrackRecord, Long> {

    /**
     * Must stay equal to the table name written out literally in createTable, since neither is
     * built from the other.
     */
    public static final String TABLENAME = "TRACK_UPLOAD";

    /**
     * Passes the configuration and session straight to AbstractDao; nothing else is stored here.
     */
    public TrackUploadDao(DaoConfig config, CityDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
     * database that already has the table does nothing. With false, SQLite reports an error if the
     * table exists.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so it is SQLite's row id: inserting NULL there makes
        // SQLite choose the id, and AUTOINCREMENT keeps each new id above every id the table has
        // handed out before, even after deletes. Ten columns are NOT NULL (TRACK_NAME to
        // TRACK_TIME and OS_TYPE to APP_VERSION), and every other column accepts NULL. The
        // ITEMTYPE, ITEMNAME and ITEMCONTENT names have no inner underscore, and Properties spells
        // them the same way, so renaming one means renaming both.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK_UPLOAD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TRACK_NAME\" TEXT NOT NULL ," +
                "\"TRACK_PATH\" TEXT NOT NULL ," +
                "\"TRACK_TIME\" TEXT NOT NULL ," +
                "\"DURATION_TIME\" TEXT," +
                "\"OS_TYPE\" TEXT NOT NULL ," +
                "\"UNIT_TYPE\" TEXT NOT NULL ," +
                "\"SYSTEM_VERSION\" TEXT NOT NULL ," +
                "\"LOCATION\" TEXT NOT NULL ," +
                "\"CITY_NAME\" TEXT NOT NULL ," +
                "\"SCREEN_SIZE\" TEXT NOT NULL ," +
                "\"APP_VERSION\" TEXT NOT NULL ," +
                "\"RELEASE_CHANNEL\" TEXT," +
                "\"DEVICE_SIGN\" TEXT," +
                "\"NET_OPERATE\" TEXT," +
                "\"USER_ID\" TEXT," +
                "\"VIEW_NAME\" TEXT," +
                "\"VIEW_ITEMTYPE\" TEXT," +
                "\"VIEW_ITEMNAME\" TEXT," +
                "\"VIEW_ITEMCONTENT\" TEXT," +
                "\"PAGE_URL\" TEXT," +
                "\"PAGE_TITLE\" TEXT," +
                "\"PAGE_ITEMTYPE\" TEXT," +
                "\"PAGE_ITEMNAME\" TEXT," +
                "\"PAGE_ITEMCONTENT\" TEXT," +
                "\"ERROR_TYPE\" TEXT," +
                "\"ERROR_REASON\" TEXT," +
                "\"ERROR_NAME\" TEXT," +
                "\"ERROR_CONTENT\" TEXT," +
                "\"OTHER_CONTENT\" TEXT," +
                "\"SPARE_TXT1\" TEXT," +
                "\"SPARE_TXT2\" TEXT," +
                "\"SPARE_TXT3\" TEXT," +
                "\"SPARE_TXT4\" TEXT," +
                "\"SPARE_TXT5\" TEXT);");
    }

    /**
     * Clears all parameters to NULL first because a prepared statement keeps its previous
     * bindings. Without this, an optional field that is null here would be written with the value
     * from the entity bound before it.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TrackRecord track) {
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so SQLite generates the key. A set id such as 7
        // writes the row with _id 7.
        Long track_id = track.getTrackId();
        if (track_id != null) {
            stmt.bindLong(1, track_id);
        }
        // Required columns are bound without a null check, so the entity must have trackName,
        // trackPath and trackTime set, matching their NOT NULL columns.
        stmt.bindString(2, track.getTrackName());
        stmt.bindString(3, track.getTrackPath());
        stmt.bindString(4, track.getTrackTime());

        // DURATION_TIME is the only optional column among the first twelve, so it alone in that
        // range gets a null check.
        String duration_time = track.getDurationTime();
        if (duration_time != null) {
            stmt.bindString(5, duration_time);
        }
        // Indexes 6 to 12 are the remaining required columns, bound unconditionally for the same
        // reason as indexes 2 to 4.
        stmt.bindString(6, track.getOsType());
        stmt.bindString(7, track.getUnitType());
        stmt.bindString(8, track.getSystemVersion());
        stmt.bindString(9, track.getLocation());
        stmt.bindString(10, track.getCityName());
        stmt.bindString(11, track.getScreenSize());
        stmt.bindString(12, track.getAppVersion());

        // From index 13 to 35 every column is optional and follows one pattern: bind the value
        // when it is non-null, otherwise leave the NULL set by clearBindings.
        String release_channel = track.getReleaseChannel();
        if (release_channel != null) {
            stmt.bindString(13, release_channel);
        }

        String device_sign = track.getDeviceSign();
        if (device_sign != null) {
            stmt.bindString(14, device_sign);
        }

        String net_operate = track.getNetOperate();
        if (net_operate != null) {
            stmt.bindString(15, net_operate);
        }

        String user_id = track.getUserId();
        if (user_id != null) {
            stmt.bindString(16, user_id);
        }

        String view_name = track.getViewName();
        if (view_name != null) {
            stmt.bindString(17, view_name);
        }

        String view_itemtype = track.getViewItemType();
        if (view_itemtype != null) {
            stmt.bindString(18, view_itemtype);
        }

        String view_itemname = track.getViewItemName();
        if (view_itemname != null) {
            stmt.bindString(19, view_itemname);
        }

        String view_itemcontent = track.getViewItemContent();
        if (view_itemcontent != null) {
            stmt.bindString(20, view_itemcontent);
        }

        String page_url = track.getPageUrl();
        if (page_url != null) {
            stmt.bindString(21, page_url);
        }

        String page_title = track.getPageTitle();
        if (page_title != null) {
            stmt.bindString(22, page_title);
        }

        String page_itemtype = track.getPageItemType();
        if (page_itemtype != null) {
            stmt.bindString(23, page_itemtype);
        }

        String page_itemname = track.getPageItemName();
        if (page_itemname != null) {
            stmt.bindString(24, page_itemname);
        }

        String page_itemcontent = track.getPageItemContent();
        if (page_itemcontent != null) {
            stmt.bindString(25, page_itemcontent);
        }

        String error_type = track.getErrorType();
        if (error_type != null) {
            stmt.bindString(26, error_type);
        }

        String error_reason = track.getErrorReason();
        if (error_reason != null) {
            stmt.bindString(27, error_reason);
        }

        String error_name = track.getErrorName();
        if (error_name != null) {
            stmt.bindString(28, error_name);
        }

        String error_content = track.getErrorContent();
        if (error_content != null) {
            stmt.bindString(29, error_content);
        }

        String other_content = track.getOtherContent();
        if (other_content != null) {
            stmt.bindString(30, other_content);
        }

        String spare_txt1 = track.getSpareTxt1();
        if (spare_txt1 != null) {
            stmt.bindString(31, spare_txt1);
        }

        String spare_txt2 = track.getSpareTxt2();
        if (spare_txt2 != null) {
            stmt.bindString(32, spare_txt2);
        }

        String spare_txt3 = track.getSpareTxt3();
        if (spare_txt3 != null) {
            stmt.bindString(33, spare_txt3);
        }

        String spare_txt4 = track.getSpareTxt4();
        if (spare_txt4 != null) {
            stmt.bindString(34, spare_txt4);
        }

        // Index 35 is the last of the 35 columns. A new column would need index 36 here and in the
        // other overload, offset+35 in both readEntity methods, and a Properties entry with
        // ordinal 35.
        String spare_txt5 = track.getSpareTxt5();
        if (spare_txt5 != null) {
            stmt.bindString(35, spare_txt5);
        }
    }

    /**
     * Same binding sequence for greenDAO's own DatabaseStatement type. The two bodies must stay
     * identical index for index, so that an entity bound through either one lands in the same
     * columns.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TrackRecord track) {
        // Cleared for the same reason as in the SQLiteStatement overload, so that skipped optional
        // values become NULL.
        stmt.clearBindings();

        // Key handling matches the other overload: a null id is left unbound for SQLite to fill.
        Long track_id = track.getTrackId();
        if (track_id != null) {
            stmt.bindLong(1, track_id);
        }
        stmt.bindString(2, track.getTrackName());
        stmt.bindString(3, track.getTrackPath());
        stmt.bindString(4, track.getTrackTime());

        String duration_time = track.getDurationTime();
        if (duration_time != null) {
            stmt.bindString(5, duration_time);
        }
        stmt.bindString(6, track.getOsType());
        stmt.bindString(7, track.getUnitType());
        stmt.bindString(8, track.getSystemVersion());
        stmt.bindString(9, track.getLocation());
        stmt.bindString(10, track.getCityName());
        stmt.bindString(11, track.getScreenSize());
        stmt.bindString(12, track.getAppVersion());

        String release_channel = track.getReleaseChannel();
        if (release_channel != null) {
            stmt.bindString(13, release_channel);
        }

        String device_sign = track.getDeviceSign();
        if (device_sign != null) {
            stmt.bindString(14, device_sign);
        }

        String net_operate = track.getNetOperate();
        if (net_operate != null) {
            stmt.bindString(15, net_operate);
        }

        String user_id = track.getUserId();
        if (user_id != null) {
            stmt.bindString(16, user_id);
        }

        String view_name = track.getViewName();
        if (view_name != null) {
            stmt.bindString(17, view_name);
        }

        String view_itemtype = track.getViewItemType();
        if (view_itemtype != null) {
            stmt.bindString(18, view_itemtype);
        }

        String view_itemname = track.getViewItemName();
        if (view_itemname != null) {
            stmt.bindString(19, view_itemname);
        }

        String view_itemcontent = track.getViewItemContent();
        if (view_itemcontent != null) {
            stmt.bindString(20, view_itemcontent);
        }

        String page_url = track.getPageUrl();
        if (page_url != null) {
            stmt.bindString(21, page_url);
        }

        String page_title = track.getPageTitle();
        if (page_title != null) {
            stmt.bindString(22, page_title);
        }

        String page_itemtype = track.getPageItemType();
        if (page_itemtype != null) {
            stmt.bindString(23, page_itemtype);
        }

        String page_itemname = track.getPageItemName();
        if (page_itemname != null) {
            stmt.bindString(24, page_itemname);
        }

        String page_itemcontent = track.getPageItemContent();
        if (page_itemcontent != null) {
            stmt.bindString(25, page_itemcontent);
        }

        String error_type = track.getErrorType();
        if (error_type != null) {
            stmt.bindString(26, error_type);
        }

        String error_reason = track.getErrorReason();
        if (error_reason != null) {
            stmt.bindString(27, error_reason);
        }

        String error_name = track.getErrorName();
        if (error_name != null) {
            stmt.bindString(28, error_name);
        }

        String error_content = track.getErrorContent();
        if (error_content != null) {
            stmt.bindString(29, error_content);
        }

        String other_content = track.getOtherContent();
        if (other_content != null) {
            stmt.bindString(30, other_content);
        }

        String spare_txt1 = track.getSpareTxt1();
        if (spare_txt1 != null) {
            stmt.bindString(31, spare_txt1);
        }

        String spare_txt2 = track.getSpareTxt2();
        if (spare_txt2 != null) {
            stmt.bindString(32, spare_txt2);
        }

        String spare_txt3 = track.getSpareTxt3();
        if (spare_txt3 != null) {
            stmt.bindString(33, spare_txt3);
        }

        String spare_txt4 = track.getSpareTxt4();
        if (spare_txt4 != null) {
            stmt.bindString(34, spare_txt4);
        }

        // Last parameter, matching index 35 in the SQLiteStatement overload.
        String spare_txt5 = track.getSpareTxt5();
        if (spare_txt5 != null) {
            stmt.bindString(35, spare_txt5);
        }
    }

    /**
     * Returns null for a null entity instead of failing. It also returns null for a record not yet
     * inserted, because trackId is still unset.
     */
    @Override
    public Long getKey(TrackRecord entity) {
        if (entity != null) {
            return entity.getTrackId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the entity without a null check, so it needs a non-null entity. It
     * is true only once trackId has been set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(TrackRecord entity) {
        return entity.getTrackId() != null;
    }

    /**
     * offset is the cursor column where this table's columns begin, so the method also works when
     * they follow other columns in the same row. With offset 3, for example, _id is read from
     * cursor column 3 and TRACK_NAME from column 4.
     */
    @Override
    public TrackRecord readEntity(Cursor cursor, int offset) {
        // The key and the optional columns go through isNull so that SQL NULL becomes a Java null,
        // while the ten required columns are read directly. getLong returns a primitive that is
        // boxed into the Long parameter.
        TrackRecord entity = new TrackRecord(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // track_id
                cursor.getString(offset + 1), // track_name
                cursor.getString(offset + 2), // track_path
                cursor.getString(offset + 3), // track_time
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // duration_time
                cursor.getString(offset + 5), // os_type
                cursor.getString(offset + 6), // unit_type
                cursor.getString(offset + 7), // system_version
                cursor.getString(offset + 8), // location
                cursor.getString(offset + 9), // city_name
                cursor.getString(offset + 10), // screen_size
                cursor.getString(offset + 11), // app_version
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // release_channel
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // device_sign
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // net_operate
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_id
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // view_name
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // view_itemtype
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // view_itemname
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // view_itemcontent
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // page_url
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // page_title
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // page_itemtype
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // page_itemname
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // page_itemcontent
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // error_type
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // error_reason
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // error_name
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // error_content
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // other_content
                cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // spare_txt1
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // spare_txt2
                cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // spare_txt3
                cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // spare_txt4
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34) // spare_txt5
        );
        return entity;
    }

    /**
     * Refills an existing record from a row instead of creating one. Every field is set, trackId
     * included, so nothing from the record's earlier state remains. Offsets are the same as in the
     * constructor-based readEntity and must change together with it.
     */
    @Override
    public void readEntity(Cursor cursor, TrackRecord entity, int offset) {
        // A NULL _id sets trackId to null rather than 0, which keeps hasKey false for such a
        // record.
        entity.setTrackId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackName(cursor.getString(offset + 1));
        entity.setTrackPath(cursor.getString(offset + 2));
        entity.setTrackTime(cursor.getString(offset + 3));
        entity.setDurationTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOsType(cursor.getString(offset + 5));
        entity.setUnitType(cursor.getString(offset + 6));
        entity.setSystemVersion(cursor.getString(offset + 7));
        entity.setLocation(cursor.getString(offset + 8));
        entity.setCityName(cursor.getString(offset + 9));
        entity.setScreenSize(cursor.getString(offset + 10));
        entity.setAppVersion(cursor.getString(offset + 11));
        entity.setReleaseChannel(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceSign(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNetOperate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setViewName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setViewItemType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setViewItemName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setViewItemContent(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPageUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPageTitle(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPageItemType(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPageItemName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPageItemContent(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setErrorType(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setErrorReason(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setErrorName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setErrorContent(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setOtherContent(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSpareTxt1(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSpareTxt2(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setSpareTxt3(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSpareTxt4(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setSpareTxt5(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
    }

    /**
     * rowId is the id SQLite assigned to the inserted row, and storing it in the entity lets later
     * updates or deletes of the same object find that row. For instance, an entity inserted with a
     * null id into a fresh table comes back with trackId 1, and hasKey turns true.
     */
    @Override
    protected final Long updateKeyAfterInsert(TrackRecord entity, long rowId) {
        entity.setTrackId(rowId);
        return rowId;
    }

    /**
     * Reads only the key column, with the same offset and NULL rule as readEntity, so the key can
     * be had without building a whole record.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reports to AbstractDao that records of this type can be updated; the answer is fixed for the
     * type, not checked per entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column metadata for building queries, one Property per column. Each ordinal equals the
     * cursor offset read in readEntity and is one less than the bind index, and each last argument
     * is the exact column name from createTable.
     */
    public static class Properties {

        /**
         * Only Track_id is flagged as the primary key, and its column is _id rather than a name
         * derived from the field.
         */
        public final static Property Track_id = new Property(0, Long.class, "track_id", true, "_id");
        public final static Property Track_name = new Property(1, String.class, "track_name", false, "TRACK_NAME");
        public final static Property Track_path = new Property(2, String.class, "track_path", false, "TRACK_PATH");
        public final static Property Track_time = new Property(3, String.class, "track_time", false, "TRACK_TIME");
        /**
         * Duration_time sits between required columns but, like every property from ordinal 12 on,
         * maps to a nullable column.
         */
        public final static Property Duration_time = new Property(4, String.class, "duration_time", false, "DURATION_TIME");
        public final static Property Os_type = new Property(5, String.class, "os_type", false, "OS_TYPE");
        public final static Property Unit_type = new Property(6, String.class, "unit_type", false, "UNIT_TYPE");
        public final static Property System_version = new Property(7, String.class, "system_version", false, "SYSTEM_VERSION");
        public final static Property Location = new Property(8, String.class, "location", false, "LOCATION");
        public final static Property City_name = new Property(9, String.class, "city_name", false, "CITY_NAME");
        public final static Property Screen_size = new Property(10, String.class, "screen_size", false, "SCREEN_SIZE");
        public final static Property App_version = new Property(11, String.class, "app_version", false, "APP_VERSION");
        public final static Property Release_channel = new Property(12, String.class, "release_channel", false, "RELEASE_CHANNEL");
        public final static Property Device_sign = new Property(13, String.class, "device_sign", false, "DEVICE_SIGN");
        public final static Property Net_operate = new Property(14, String.class, "net_operate", false, "NET_OPERATE");
        public final static Property User_id = new Property(15, String.class, "user_id", false, "USER_ID");
        public final static Property View_name = new Property(16, String.class, "view_name", false, "VIEW_NAME");
        public final static Property View_itemtype = new Property(17, String.class, "view_itemtype", false, "VIEW_ITEMTYPE");
        public final static Property View_itemname = new Property(18, String.class, "view_itemname", false, "VIEW_ITEMNAME");
        public final static Property View_itemcontent = new Property(19, String.class, "view_itemcontent", false, "VIEW_ITEMCONTENT");
        public final static Property Page_url = new Property(20, String.class, "page_url", false, "PAGE_URL");
        public final static Property Page_title = new Property(21, String.class, "page_title", false, "PAGE_TITLE");
        public final static Property Page_itemtype = new Property(22, String.class, "page_itemtype", false, "PAGE_ITEMTYPE");
        public final static Property Page_itemname = new Property(23, String.class, "page_itemname", false, "PAGE_ITEMNAME");
        public final static Property Page_itemcontent = new Property(24, String.class, "page_itemcontent", false, "PAGE_ITEMCONTENT");
        public final static Property Error_type = new Property(25, String.class, "error_type", false, "ERROR_TYPE");
        public final static Property Error_reason = new Property(26, String.class, "error_reason", false, "ERROR_REASON");
        public final static Property Error_name = new Property(27, String.class, "error_name", false, "ERROR_NAME");
        public final static Property Error_content = new Property(28, String.class, "error_content", false, "ERROR_CONTENT");
        public final static Property Other_content = new Property(29, String.class, "other_content", false, "OTHER_CONTENT");
        public final static Property Spare_txt1 = new Property(30, String.class, "spare_txt1", false, "SPARE_TXT1");
        public final static Property Spare_txt2 = new Property(31, String.class, "spare_txt2", false, "SPARE_TXT2");
        public final static Property Spare_txt3 = new Property(32, String.class, "spare_txt3", false, "SPARE_TXT3");
        public final static Property Spare_txt4 = new Property(33, String.class, "spare_txt4", false, "SPARE_TXT4");
        /**
         * Ordinal 34 is the last, matching offset+34 in readEntity and bind index 35 in
         * bindValues.
         */
        public final static Property Spare_txt5 = new Property(34, String.class, "spare_txt5", false, "SPARE_TXT5");
    }

}
