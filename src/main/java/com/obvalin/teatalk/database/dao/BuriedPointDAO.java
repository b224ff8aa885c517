/*
 * Stores usage counters in the buried_point table, each identified by module, submodule, function
 * and system ids with a count or value. Every method branches on InnerProvider.local_query(). In
 * local mode the reads, bulk inserts and truncation act on the table through InnerProvider;
 * outside it they only write a trace line. updateBuriedPoint works the other way round and
 * forwards to the AIDL manager in RCSAppContext only when not in local mode. The read methods
 * share convertCursorToList, which maps each row into an RCSBuriedPoint. Only truncate uses the
 * resolver argument; the other methods go through InnerProvider or the AIDL manager.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.BuriedPointTable;
import com.obvalin.teatalk.model.RCSBuriedPoint;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import java.util.ArrayList;

public class BuriedPointDAO {

    /** 默认点击次数 */
    public static final int DEFAULT_CLICK_COUNT = 1;
    /** System ID 长度 */
    private static final int SYSTEM_ID_LENGTH = 10;
    /** ModuleId起始位 */
    private static final int MODULE_ID_START = 0;
    /** Module Id结束位 */
    private static final int MODULE_ID_END = 2;
    /** SubModuleId 起始位 */
    private static final int SUBMODULE_ID_START = 3;
    /** SubModuleId 结束位 */
    private static final int SUBMODULE_ID_END = 5;
    /** 功能Id 起始位 */
    private static final int FUNCTION_ID_START = 6;
    /** 功能Id 结束位 */
    private static final int FUNCTION_ID_END = 9;


    /** 按次数进行统计 */
    public static final int TYPE_COUNT_NUMBER = 0;
    /** 按值进行统计 */
    public static final int TYPE_VALUE = 1;

    /**
     * @param userId user id
     * @param module_id module
     * @param submodule_id sub module
     * @param fuction_id function
     * @param type type_count or type_value
     * @param systemId id
     * @param clickCount click
     * @param description description of user action
     */
    public static void updateBuriedPoint(ContentResolver cr, String apis, long userId, long module_id,
                                         long submodule_id, long fuction_id, int type, long systemId, long clickCount,
                                         String description) {
        // 本地模式下不记录
        if (!InnerProvider.local_query()) {
            // The trace line is written on every non-local call, before forwarding.
            Trace.F("error");
            // All arguments except cr are passed through unchanged.
            RCSAppContext.getInstance().getAidlManager()
                    .updateBuriedPoint(apis, userId, module_id, submodule_id, fuction_id, type, systemId, clickCount,
                            description);
        }
    }

    public static ArrayList<RCSBuriedPoint> getDataByMobileNum(ContentResolver cr, String mobileNumber) {
        ArrayList<RCSBuriedPoint> result = new ArrayList<RCSBuriedPoint>();
        if (InnerProvider.local_query()) {
            // Matches rows by exact mobile_number through a bind argument; a null cursor leaves
            // the list empty.
            Cursor cursor = InnerProvider.query(BuriedPointTable.CONTENT_URI, null, "mobile_number=?",
                    new String[]{mobileNumber}, null);
            if (cursor != null) {
                convertCursorToList(result, cursor);
                cursor.close();
            }
        } else {
            // Outside local mode nothing is read and an empty list is returned.
            Trace.F("error");
        }
        return result;
    }

    public static ArrayList<RCSBuriedPoint> getAllData(ContentResolver cr) {
        ArrayList<RCSBuriedPoint> result = new ArrayList<RCSBuriedPoint>();
        if (InnerProvider.local_query()) {
            Cursor cursor = InnerProvider.query(BuriedPointTable.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                convertCursorToList(result, cursor);
                cursor.close();
            }
        } else {
            Trace.F("error");
        }
        return result;
    }

    private static void convertCursorToList(ArrayList<RCSBuriedPoint> source, Cursor cursor) {
        // Indexes are resolved once before the loop; the function id column is named fuction_id.
        int mobileNumIndex = cursor.getColumnIndex("mobile_number");
        int moduleIdIndex = cursor.getColumnIndex("module_id");
        int submoduleIdIndex = cursor.getColumnIndex("submodule_id");
        int functionIdIndex = cursor.getColumnIndex("fuction_id");
        int systemIdIndex = cursor.getColumnIndex("system_id");
        // The point_value column fills the click count field.
        int clickCountIndex = cursor.getColumnIndex("point_value");
        int createTimeIndex = cursor.getColumnIndex("create_time");
        int userIdIndex = cursor.getColumnIndex("user_id");
        int otherIndex = cursor.getColumnIndex("other");
        // Appends to the caller's list instead of returning a new one, so rows follow any entries
        // already there.
        while (cursor.moveToNext()) {
            RCSBuriedPoint rcsBuriedPoint = new RCSBuriedPoint();
            rcsBuriedPoint.setMobileNumber(cursor.getString(mobileNumIndex));
            rcsBuriedPoint.setModule_id(cursor.getLong(moduleIdIndex));
            rcsBuriedPoint.setSubmodule_id(cursor.getLong(submoduleIdIndex));
            rcsBuriedPoint.setFuction_id(cursor.getLong(functionIdIndex));
            rcsBuriedPoint.setSystem_id(cursor.getLong(systemIdIndex));
            rcsBuriedPoint.setClick_count(cursor.getLong(clickCountIndex));
            rcsBuriedPoint.setCreate_time(cursor.getLong(createTimeIndex));
            rcsBuriedPoint.setUserId(cursor.getLong(userIdIndex));
            rcsBuriedPoint.setOther(cursor.getString(otherIndex));

            source.add(rcsBuriedPoint);
        }
    }

    /**
     * 先根据SystemId 取出原有的Value
     */
    private static long getValueBySystemId(ContentResolver cr, String systemId) {
        // Returns 0 when no row matches, when the cursor is null, or outside local mode; only the
        // first matching row is read.
        long value = 0;
        if (InnerProvider.local_query()) {
            Cursor cursor = InnerProvider.query(BuriedPointTable.CONTENT_URI, null, "system_id=?",
                    new String[]{systemId}, null);
            if (cursor != null) {

                if (cursor.moveToNext()) {
                    value = cursor.getLong(cursor.getColumnIndex("point_value"));
                }
                cursor.close();
            }
        } else {
            Trace.F("error");
        }
        return value;

    }

    // 本地模式下不做删除
    public static void remove(ContentResolver cr, String number, long user_id) {
        // No row is removed in either mode; outside local mode only a trace line is written.
        if (!InnerProvider.local_query()) {
            Trace.F("error");
        }
    }

    // 本地模式下不做删除
    public static void remove(ContentResolver cr, long user_id) {
        // Same as the overload above: nothing is deleted, and only the non-local path writes a
        // trace line.
        if (!InnerProvider.local_query()) {
            Trace.F("error");
        }
    }

    public static void bultInsert(ContentResolver cr, ContentValues[] t) {
        // The array goes to the provider as given, in one call.
        if (InnerProvider.local_query()) {
            InnerProvider.bulkInsert(BuriedPointTable.CONTENT_URI, t);

        } else {
            Trace.F("error");
        }
    }

    public static void truncate(ContentResolver cr) {
        if (InnerProvider.local_query()) {
            // A raw DELETE through the resolver empties the whole table in one statement.
            ProviderExecSQL.execSQL(cr, "DELETE FROM buried_point");
        } else {
            Trace.F("error");
        }
    }
}
