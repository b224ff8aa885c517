/*
 * Lazily created singleton over the track_point_db database, opened through CityDbOpenHelper. The
 * DAO-based methods open a new session on each call, to delete all rows, insert one row or load
 * all rows. The other methods run raw SQL on the writable database: one copies every TRACK_STORE
 * row into TRACK_UPLOAD, and the others set the sqlite_sequence counter of TRACK_STORE or
 * TRACK_UPLOAD back to 0.
 */
package com.zalvelix.common.track.db;

import com.zalvelix.common.citypicker.model.CityDaoMaster;
import com.zalvelix.common.database.CityDbOpenHelper;
import com.zalvelix.common.track.model.TrackRecord;
import com.zalvelix.common.track.model.TrackUpload;
import com.zalvelix.common.utils.AppUtils;

import java.util.List;

public class TrackDbManager {
    private CityDbOpenHelper dbHelper;
    private CityDaoMaster daoMaster;

    /**
     * Marked volatile so that a thread reading it without the lock never sees a partly constructed
     * instance.
     */
    private static volatile TrackDbManager instance;

    public static TrackDbManager getInstance() {
        if (instance == null) {
            synchronized (TrackDbManager.class) {
                // Checked a second time inside the lock because another thread may have created
                // the instance between the first check and acquiring the lock.
                if (instance == null) {
                    instance = new TrackDbManager();
                }
            }
        }
        return instance;
    }

    private TrackDbManager() {
        dbHelper = new CityDbOpenHelper(AppUtils.getApp(), "track_point_db", null);
        // Opens the writable database during the first getInstance call, so that call carries the
        // cost of opening it.
        daoMaster = new CityDaoMaster(dbHelper.getWritableDb());
    }

    /**
     * 清空采集埋点数据
     */
    public void clearStore() {
        // Deletes every row through the TrackUpload DAO.
        daoMaster.newSession().getTrackUploadDao().deleteAll();
    }

    /**
     * 清空待上传埋点数据
     */
    public void clearUpload() {
        // Deletes every row through the TrackRecord DAO.
        daoMaster.newSession().getTrackRecordDao().deleteAll();
    }

    /**
     * 插入采集埋点数据
     */
    public long insertPoint(TrackUpload trackUpload) {
        if (trackUpload == null) {
            // A null argument returns -1 without touching the database; otherwise the value
            // returned by the DAO insert is passed back.
            return -1;
        }
        return daoMaster.newSession().getTrackUploadDao().insert(trackUpload);
    }

    /**
     * 加在本地上传记录列表
     */
    public List<TrackRecord> loadUploadRecords() {
        return daoMaster.newSession().getTrackRecordDao().loadAll();
    }

    /**
     * 将TRACK_STORE中的埋点数据复制到TRACK_UPLOAD
     */
    public void copyStoreToUpload() {
        // Both lists name the same 29 columns in the same order and leave out the id, so
        // TRACK_UPLOAD assigns new ids to the copied rows. TRACK_STORE is left unchanged.
        final String sql = "insert into TRACK_UPLOAD(" +
                "TRACK_NAME," +
                "TRACK_PATH," +
                "TRACK_TIME," +
                "DURATION_TIME," +
                "OS_TYPE," +
                "UNIT_TYPE," +
                "SYSTEM_VERSION," +
                "RELEASE_CHANNEL," +
                "LOCATION," +
                "CITY_NAME," +
                "SCREEN_SIZE," +
                "APP_VERSION," +
                "USER_ID," +
                "VIEW_NAME," +
                "VIEW_ITEMTYPE," +
                "VIEW_ITEMNAME," +
                "VIEW_ITEMCONTENT," +
                "PAGE_URL," +
                "PAGE_TITLE," +
                "PAGE_ITEMTYPE," +
                "DEVICE_SIGN," +
                "NET_OPERATE," +
                "PAGE_ITEMNAME," +
                "PAGE_ITEMCONTENT," +
                "ERROR_TYPE," +
                "ERROR_REASON," +
                "ERROR_NAME," +
                "ERROR_CONTENT," +
                "OTHER_CONTENT" +
                ") " +
                "select " +
                "TRACK_NAME," +
                "TRACK_PATH," +
                "TRACK_TIME," +
                "DURATION_TIME," +
                "OS_TYPE," +
                "UNIT_TYPE," +
                "SYSTEM_VERSION," +
                "RELEASE_CHANNEL," +
                "LOCATION," +
                "CITY_NAME," +
                "SCREEN_SIZE," +
                "APP_VERSION," +
                "USER_ID," +
                "VIEW_NAME," +
                "VIEW_ITEMTYPE," +
                "VIEW_ITEMNAME," +
                "VIEW_ITEMCONTENT," +
                "PAGE_URL," +
                "PAGE_TITLE," +
                "PAGE_ITEMTYPE," +
                "DEVICE_SIGN," +
                "NET_OPERATE," +
                "PAGE_ITEMNAME," +
                "PAGE_ITEMCONTENT," +
                "ERROR_TYPE," +
                "ERROR_REASON," +
                "ERROR_NAME," +
                "ERROR_CONTENT," +
                "OTHER_CONTENT " +
                "from TRACK_STORE";
        dbHelper.getWritableDb().execSQL(sql);
    }

    /**
     * 重置采集埋点自增序列
     */
    public void resetStoreSequence() {
        // With seq at 0 and TRACK_STORE empty, the next AUTOINCREMENT id is 1. If rows remain,
        // SQLite continues after the largest existing id.
        final String sql = "UPDATE sqlite_sequence set seq=0 where name='TRACK_STORE'";
        dbHelper.getWritableDb().execSQL(sql);
    }

    /**
     * 重置待上传埋点自增序列
     */
    public void resetUploadSequence() {
        // Does the same reset for TRACK_UPLOAD: its next id restarts at 1 only when the table is
        // empty.
        final String sql = "UPDATE sqlite_sequence set seq=0 where name='TRACK_UPLOAD'";
        dbHelper.getWritableDb().execSQL(sql);
    }
}
