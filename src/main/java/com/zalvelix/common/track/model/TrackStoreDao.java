/*
 * Maps TrackUpload objects to rows of the SQLite table TRACK_STORE through greenDAO's AbstractDao,
 * keyed by a Long stored in the "_id" column. createTable builds the 35-column schema. The two
 * bindValues overloads write an entity into a prepared statement using 1-based bind indexes.
 * readKey and both readEntity methods read a cursor row using 0-based offsets, so schema position
 * k is bind index k+1 and cursor column offset+k. Properties, the CREATE TABLE text, the binders
 * and the readers list the columns in the same order, and changing one without the others shifts
 * values into the wrong columns.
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
 * DAO for table "TRACK_STORE".
*/
public class TrackStoreDao extends AbstractDao<TrackUpload, Long> {

    /**
     * The CREATE TABLE string in createTable repeats this name as a literal instead of reading
     * this constant, so renaming the table means changing both places.
     */
    public static final String TABLENAME = "TRACK_STORE";

    /**
     * Properties of entity TrackUpload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's ordinal, which equals its cursor offset in
         * readEntity. Only this property has the primary-key flag set to true, and it maps the
         * track_id field to the "_id" column that createTable declares as INTEGER PRIMARY KEY.
         */
        public final static Property Track_id = new Property(0, Long.class, "track_id", true, "_id");
        public final static Property Track_name = new Property(1, String.class, "track_name", false, "TRACK_NAME");
        public final static Property Track_path = new Property(2, String.class, "track_path", false, "TRACK_PATH");
        public final static Property Track_time = new Property(3, String.class, "track_time", false, "TRACK_TIME");
        /**
         * Duration_time is the first property whose column allows NULL. The ten columns before it
         * apart from "_id", and the seven after it up to App_version, are NOT NULL in the schema.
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
        /**
         * From ordinal 12 (Release_channel) to the end, every column is nullable TEXT, so the
         * binders bind them only when non-null and the readers check isNull first.
         */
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
         * The last ordinal is 34, so there are 35 columns. This matches the highest bind index of
         * 35 in bindValues and the highest cursor offset of offset + 34 in readEntity.
         */
        public final static Property Spare_txt5 = new Property(34, String.class, "spare_txt5", false, "SPARE_TXT5");
    }


    /**
     * Both arguments go unchanged to AbstractDao. The session is typed as CityDaoSession, which
     * ties this DAO to that session class.
     */
    public TrackStoreDao(DaoConfig config, CityDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " matters because the text is concatenated directly
        // before the quoted table name. With ifNotExists false, the statement is a plain CREATE
        // TABLE, and SQLite raises an error if TRACK_STORE already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on "_id" makes SQLite assign ids that are not reused after deletions. Ten
        // columns besides "_id" are NOT NULL: TRACK_NAME, TRACK_PATH, TRACK_TIME, OS_TYPE,
        // UNIT_TYPE, SYSTEM_VERSION, LOCATION, CITY_NAME, SCREEN_SIZE and APP_VERSION. Inserting a
        // row without one of them fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACK_STORE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: track_id
                "\"TRACK_NAME\" TEXT NOT NULL ," + // 1: track_name
                "\"TRACK_PATH\" TEXT NOT NULL ," + // 2: track_path
                "\"TRACK_TIME\" TEXT NOT NULL ," + // 3: track_time
                "\"DURATION_TIME\" TEXT," + // 4: duration_time
                "\"OS_TYPE\" TEXT NOT NULL ," + // 5: os_type
                "\"UNIT_TYPE\" TEXT NOT NULL ," + // 6: unit_type
                "\"SYSTEM_VERSION\" TEXT NOT NULL ," + // 7: system_version
                "\"LOCATION\" TEXT NOT NULL ," + // 8: location
                "\"CITY_NAME\" TEXT NOT NULL ," + // 9: city_name
                "\"SCREEN_SIZE\" TEXT NOT NULL ," + // 10: screen_size
                "\"APP_VERSION\" TEXT NOT NULL ," + // 11: app_version
                "\"RELEASE_CHANNEL\" TEXT," + // 12: release_channel
                "\"DEVICE_SIGN\" TEXT," + // 13: device_sign
                "\"NET_OPERATE\" TEXT," + // 14: net_operate
                "\"USER_ID\" TEXT," + // 15: user_id
                "\"VIEW_NAME\" TEXT," + // 16: view_name
                "\"VIEW_ITEMTYPE\" TEXT," + // 17: view_itemtype
                "\"VIEW_ITEMNAME\" TEXT," + // 18: view_itemname
                "\"VIEW_ITEMCONTENT\" TEXT," + // 19: view_itemcontent
                "\"PAGE_URL\" TEXT," + // 20: page_url
                "\"PAGE_TITLE\" TEXT," + // 21: page_title
                "\"PAGE_ITEMTYPE\" TEXT," + // 22: page_itemtype
                "\"PAGE_ITEMNAME\" TEXT," + // 23: page_itemname
                "\"PAGE_ITEMCONTENT\" TEXT," + // 24: page_itemcontent
                "\"ERROR_TYPE\" TEXT," + // 25: error_type
                "\"ERROR_REASON\" TEXT," + // 26: error_reason
                "\"ERROR_NAME\" TEXT," + // 27: error_name
                "\"ERROR_CONTENT\" TEXT," + // 28: error_content
                "\"OTHER_CONTENT\" TEXT," + // 29: other_content
                "\"SPARE_TXT1\" TEXT," + // 30: spare_txt1
                "\"SPARE_TXT2\" TEXT," + // 31: spare_txt2
                "\"SPARE_TXT3\" TEXT," + // 32: spare_txt3
                "\"SPARE_TXT4\" TEXT," + // 33: spare_txt4
                "\"SPARE_TXT5\" TEXT);"); // 34: spare_txt5
    }

    /**
     * Fills an insert or update statement in greenDAO's Database abstraction. Bind index i
     * receives the column at schema position i-1, so index 1 is "_id" and index 35 is SPARE_TXT5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TrackUpload entity) {
        // The same compiled statement is reused for many entities. Clearing first makes every
        // index skipped below for a null field bind as SQL NULL, rather than keeping the value
        // from the previous entity.
        stmt.clearBindings();
 
        Long track_id = entity.getTrack_id();
        // A null id leaves index 1 as NULL. For an INTEGER PRIMARY KEY, SQLite then assigns a new
        // row id, which updateKeyAfterInsert copies back into the entity.
        if (track_id != null) {
            stmt.bindLong(1, track_id);
        }
        // Indexes 2 to 4 are bound without a null check because their columns are NOT NULL. The
        // entity must therefore supply track_name, track_path and track_time before it is saved.
        stmt.bindString(2, entity.getTrack_name());
        stmt.bindString(3, entity.getTrack_path());
        stmt.bindString(4, entity.getTrack_time());
 
        // Example: a null duration_time skips index 5, so the column stores NULL. A value of "30"
        // is bound at index 5 and stored as TEXT.
        String duration_time = entity.getDuration_time();
        if (duration_time != null) {
            stmt.bindString(5, duration_time);
        }
        // Indexes 6 to 12 map to the NOT NULL columns OS_TYPE through APP_VERSION, so these fields
        // are also bound directly without a null check.
        stmt.bindString(6, entity.getOs_type());
        stmt.bindString(7, entity.getUnit_type());
        stmt.bindString(8, entity.getSystem_version());
        stmt.bindString(9, entity.getLocation());
        stmt.bindString(10, entity.getCity_name());
        stmt.bindString(11, entity.getScreen_size());
        stmt.bindString(12, entity.getApp_version());
 
        // Every field from release_channel onward follows the same rule: it is bound only when
        // non-null, and otherwise the cleared index leaves the column NULL.
        String release_channel = entity.getRelease_channel();
        if (release_channel != null) {
            stmt.bindString(13, release_channel);
        }
 
        String device_sign = entity.getDevice_sign();
        if (device_sign != null) {
            stmt.bindString(14, device_sign);
        }
 
        String net_operate = entity.getNet_operate();
        if (net_operate != null) {
            stmt.bindString(15, net_operate);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(16, user_id);
        }
 
        String view_name = entity.getView_name();
        if (view_name != null) {
            stmt.bindString(17, view_name);
        }
 
        String view_itemtype = entity.getView_itemtype();
        if (view_itemtype != null) {
            stmt.bindString(18, view_itemtype);
        }
 
        String view_itemname = entity.getView_itemname();
        if (view_itemname != null) {
            stmt.bindString(19, view_itemname);
        }
 
        String view_itemcontent = entity.getView_itemcontent();
        if (view_itemcontent != null) {
            stmt.bindString(20, view_itemcontent);
        }
 
        String page_url = entity.getPage_url();
        if (page_url != null) {
            stmt.bindString(21, page_url);
        }
 
        String page_title = entity.getPage_title();
        if (page_title != null) {
            stmt.bindString(22, page_title);
        }
 
        String page_itemtype = entity.getPage_itemtype();
        if (page_itemtype != null) {
            stmt.bindString(23, page_itemtype);
        }
 
        String page_itemname = entity.getPage_itemname();
        if (page_itemname != null) {
            stmt.bindString(24, page_itemname);
        }
 
        String page_itemcontent = entity.getPage_itemcontent();
        if (page_itemcontent != null) {
            stmt.bindString(25, page_itemcontent);
        }
 
        String error_type = entity.getError_type();
        if (error_type != null) {
            stmt.bindString(26, error_type);
        }
 
        String error_reason = entity.getError_reason();
        if (error_reason != null) {
            stmt.bindString(27, error_reason);
        }
 
        String error_name = entity.getError_name();
        if (error_name != null) {
            stmt.bindString(28, error_name);
        }
 
        String error_content = entity.getError_content();
        if (error_content != null) {
            stmt.bindString(29, error_content);
        }
 
        String other_content = entity.getOther_content();
        if (other_content != null) {
            stmt.bindString(30, other_content);
        }
 
        String spare_txt1 = entity.getSpare_txt1();
        if (spare_txt1 != null) {
            stmt.bindString(31, spare_txt1);
        }
 
        String spare_txt2 = entity.getSpare_txt2();
        if (spare_txt2 != null) {
            stmt.bindString(32, spare_txt2);
        }
 
        String spare_txt3 = entity.getSpare_txt3();
        if (spare_txt3 != null) {
            stmt.bindString(33, spare_txt3);
        }
 
        String spare_txt4 = entity.getSpare_txt4();
        if (spare_txt4 != null) {
            stmt.bindString(34, spare_txt4);
        }
 
        // Index 35 is the final column, SPARE_TXT5. Adding a column means adding a bind at 36
        // here, in the other overload, in createTable and in both readers.
        String spare_txt5 = entity.getSpare_txt5();
        if (spare_txt5 != null) {
            stmt.bindString(35, spare_txt5);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement directly.
     * The two bodies must keep identical indexes and null checks, or rows would differ depending
     * on which statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TrackUpload entity) {
        // Clearing bindings here also turns indexes skipped for null fields into NULL instead of
        // stale values.
        stmt.clearBindings();
 
        Long track_id = entity.getTrack_id();
        // A null id again leaves index 1 NULL so that SQLite generates the key on insert.
        if (track_id != null) {
            stmt.bindLong(1, track_id);
        }
        // Android's SQLiteStatement.bindString rejects a null argument, so these NOT NULL fields
        // must be set on the entity before binding.
        stmt.bindString(2, entity.getTrack_name());
        stmt.bindString(3, entity.getTrack_path());
        stmt.bindString(4, entity.getTrack_time());
 
        String duration_time = entity.getDuration_time();
        if (duration_time != null) {
            stmt.bindString(5, duration_time);
        }
        stmt.bindString(6, entity.getOs_type());
        stmt.bindString(7, entity.getUnit_type());
        stmt.bindString(8, entity.getSystem_version());
        stmt.bindString(9, entity.getLocation());
        stmt.bindString(10, entity.getCity_name());
        stmt.bindString(11, entity.getScreen_size());
        stmt.bindString(12, entity.getApp_version());
 
        // Release_channel through spare_txt5 (indexes 13 to 35) are optional and bound only when
        // present.
        String release_channel = entity.getRelease_channel();
        if (release_channel != null) {
            stmt.bindString(13, release_channel);
        }
 
        String device_sign = entity.getDevice_sign();
        if (device_sign != null) {
            stmt.bindString(14, device_sign);
        }
 
        String net_operate = entity.getNet_operate();
        if (net_operate != null) {
            stmt.bindString(15, net_operate);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(16, user_id);
        }
 
        String view_name = entity.getView_name();
        if (view_name != null) {
            stmt.bindString(17, view_name);
        }
 
        String view_itemtype = entity.getView_itemtype();
        if (view_itemtype != null) {
            stmt.bindString(18, view_itemtype);
        }
 
        String view_itemname = entity.getView_itemname();
        if (view_itemname != null) {
            stmt.bindString(19, view_itemname);
        }
 
        String view_itemcontent = entity.getView_itemcontent();
        if (view_itemcontent != null) {
            stmt.bindString(20, view_itemcontent);
        }
 
        String page_url = entity.getPage_url();
        if (page_url != null) {
            stmt.bindString(21, page_url);
        }
 
        String page_title = entity.getPage_title();
        if (page_title != null) {
            stmt.bindString(22, page_title);
        }
 
        String page_itemtype = entity.getPage_itemtype();
        if (page_itemtype != null) {
            stmt.bindString(23, page_itemtype);
        }
 
        String page_itemname = entity.getPage_itemname();
        if (page_itemname != null) {
            stmt.bindString(24, page_itemname);
        }
 
        String page_itemcontent = entity.getPage_itemcontent();
        if (page_itemcontent != null) {
            stmt.bindString(25, page_itemcontent);
        }
 
        String error_type = entity.getError_type();
        if (error_type != null) {
            stmt.bindString(26, error_type);
        }
 
        String error_reason = entity.getError_reason();
        if (error_reason != null) {
            stmt.bindString(27, error_reason);
        }
 
        String error_name = entity.getError_name();
        if (error_name != null) {
            stmt.bindString(28, error_name);
        }
 
        String error_content = entity.getError_content();
        if (error_content != null) {
            stmt.bindString(29, error_content);
        }
 
        String other_content = entity.getOther_content();
        if (other_content != null) {
            stmt.bindString(30, other_content);
        }
 
        String spare_txt1 = entity.getSpare_txt1();
        if (spare_txt1 != null) {
            stmt.bindString(31, spare_txt1);
        }
 
        String spare_txt2 = entity.getSpare_txt2();
        if (spare_txt2 != null) {
            stmt.bindString(32, spare_txt2);
        }
 
        String spare_txt3 = entity.getSpare_txt3();
        if (spare_txt3 != null) {
            stmt.bindString(33, spare_txt3);
        }
 
        String spare_txt4 = entity.getSpare_txt4();
        if (spare_txt4 != null) {
            stmt.bindString(34, spare_txt4);
        }
 
        // This is the last bind, index 35, mirroring the end of the other overload.
        String spare_txt5 = entity.getSpare_txt5();
        if (spare_txt5 != null) {
            stmt.bindString(35, spare_txt5);
        }
    }

    /**
     * The offset is where this entity's columns begin in the cursor, which lets greenDAO read
     * entities from joined queries. The key is the column at offset + 0, and it returns null when
     * that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TrackUpload readEntity(Cursor cursor, int offset) {
        // The arguments are positional and must follow the TrackUpload constructor's parameter
        // order exactly. Offsets 1 to 3 and 5 to 11 are read without an isNull check because the
        // schema forbids NULL there. Example: with offset 0 and a NULL at column 4, duration_time
        // becomes null while track_time comes from column 3.
        TrackUpload entity = new TrackUpload( //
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
        // A new object is returned for each call, and filling it does not touch any entity
        // instance that already exists.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TrackUpload entity, int offset) {
        // Overwrites all 35 fields of an existing entity from the row. Nullable columns set the
        // field to null when the column is NULL, so no values from an earlier state survive the
        // refresh.
        entity.setTrack_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrack_name(cursor.getString(offset + 1));
        entity.setTrack_path(cursor.getString(offset + 2));
        entity.setTrack_time(cursor.getString(offset + 3));
        // Column offset + 4 is the first nullable column after the key, so it needs the isNull
        // guard, unlike the three setters above it.
        entity.setDuration_time(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOs_type(cursor.getString(offset + 5));
        entity.setUnit_type(cursor.getString(offset + 6));
        entity.setSystem_version(cursor.getString(offset + 7));
        entity.setLocation(cursor.getString(offset + 8));
        entity.setCity_name(cursor.getString(offset + 9));
        entity.setScreen_size(cursor.getString(offset + 10));
        entity.setApp_version(cursor.getString(offset + 11));
        // The isNull guards from here on match the nullable columns 12 to 34 in createTable.
        entity.setRelease_channel(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDevice_sign(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNet_operate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUser_id(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setView_name(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setView_itemtype(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setView_itemname(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setView_itemcontent(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPage_url(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPage_title(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPage_itemtype(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPage_itemname(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPage_itemcontent(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setError_type(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setError_reason(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setError_name(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setError_content(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setOther_content(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setSpare_txt1(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setSpare_txt2(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setSpare_txt3(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setSpare_txt4(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        // Offset + 34 is the last column, matching ordinal 34 in Properties.
        entity.setSpare_txt5(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TrackUpload entity, long rowId) {
        // For a table whose "_id" is INTEGER PRIMARY KEY, the rowId returned by SQLite is the
        // "_id" value itself. Storing it on the entity lets later updates and deletes find the row
        // by key.
        entity.setTrack_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TrackUpload entity) {
        // A null entity yields a null key instead of an exception. An entity not yet inserted also
        // returns null, because its track_id is still unset.
        if(entity != null) {
            return entity.getTrack_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrackUpload entity) {
        // Unlike getKey, this dereferences the entity with no null check. It reports false for an
        // entity that has no id yet.
        return entity.getTrack_id() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update operations on this table, and they locate
        // rows by the "_id" key.
        return true;
    }
    
}
