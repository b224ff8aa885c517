/*
 * Reads, writes and deletes call-log rows through the app's ContentResolver at
 * CallLogTable.CONTENT_URI, using the Context given at construction for every call. Inserts copy a
 * CallLogBean field by field onto columns of the same name. Queries hand back raw Cursors that the
 * caller must close, except the unread missed-call count, which closes its own cursor. Several
 * selections carry extra text so that ordering and a row limit travel inside the selection string,
 * while the sort-order argument stays null.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvalin.teatalk.database.table.CallLogTable;
import com.obvalin.teatalk.model.calllog.CallLogBean;

public class CallLogDao {
	private static final String TAG = "CallLogDao";
	/**
	 * Held for the object's lifetime; only its ContentResolver is ever used.
	 */
	private Context mContext;
	public CallLogDao(Context context){
		mContext = context;
	}

    /**
     * 插入数据库，记录通话
     * @param callLogBean 通话记录
     */
    public void insertCallLog(CallLogBean callLogBean) {
        // Each bean field goes to the column of the same name; no row id is set here.
        ContentValues cValues = new ContentValues();
        cValues.put("base_call_type", callLogBean.base_call_type);
        cValues.put("number", callLogBean.number);
        cValues.put("duration", callLogBean.duration);
        cValues.put("date", callLogBean.date);
        cValues.put("type", callLogBean.type);
        cValues.put("countryiso", callLogBean.countryiso);
        cValues.put("geocoded_location", callLogBean.geocoded_location);
        cValues.put("name", callLogBean.name);
        cValues.put("numbertype", callLogBean.numbertype);
        cValues.put("numberlabel", callLogBean.numberlabel);
        cValues.put("lookup_uri", callLogBean.lookup_uri);
        cValues.put("matched_number", callLogBean.matched_number);
        cValues.put("normalized_number", callLogBean.normalized_number);
        cValues.put("photo_id", callLogBean.photo_id);
        cValues.put("formatted_number", callLogBean.formatted_number);
        cValues.put("is_read", callLogBean.is_read);
        cValues.put("user_id", callLogBean.user_id);
        // The Uri of the new row is discarded, so callers cannot learn the inserted id from this
        // method.
        mContext.getContentResolver().insert(CallLogTable.CONTENT_URI, cValues);
    }

    /**
     * 从数据库里取数据
     */
    public Cursor queryCallLog() {
        // The selection closes its own parenthesis and opens another, so that once enclosed in a
        // pair of parentheses it reads (date != 0) order by date DESC limit (200), which returns
        // at most the 200 newest rows with a nonzero date.
        Cursor callLogCursor = mContext.getContentResolver().query(
                CallLogTable.CONTENT_URI, null, "date != 0)" + " order by " + "date" + " DESC" + " limit (200", null, null);
        return callLogCursor;
    }


    /**
     * 从数据库里取数据(某种类型的)
     */
    public Cursor queryCallLogByType(int callType, int otherCallType) {
        // Same construction as queryCallLog: rows whose type equals either argument, newest first,
        // capped at 200. Passing the same value twice filters on a single type.
        Cursor callLogCursor = mContext.getContentResolver().query(
                CallLogTable.CONTENT_URI, null, "type=? OR type=?)" + " order by " + "date" + " DESC"
                        + " limit (200", new String[]{String.valueOf(callType), String.valueOf(otherCallType)}, null);
        return callLogCursor;
    }

    /**
     * 从数据库里取数据指定数量
     */
    public Cursor queryCallLogByPhoneNumber(String number, String count) {
        String countStr;
        // An empty or null count adds no ordering or limit, so every row for the number comes back
        // in provider order; a count of "5" yields number=?) order by date DESC limit (5, the five
        // newest rows.
        if (TextUtils.isEmpty(count)) {
            countStr = "";
        } else {
            countStr = ")" + " order by " + "date" + " DESC" + " limit (" + count;
        }
        Cursor callLogCursor = mContext.getContentResolver().query(
                CallLogTable.CONTENT_URI, null, "number=?" + countStr, new String[]{number},
                null);
        return callLogCursor;
    }


    /**
     * 从数据库里取数据指定数量
     */
    public Cursor queryCallLogByUserId(long userId, String count) {
        // Same shape as the number lookup; the long id is bound as its decimal string.
        String countStr;
        if (TextUtils.isEmpty(count)) {
            countStr = "";
        } else {
            countStr = ")" + " order by " + "date" + " DESC" + " limit (" + count;
        }
        Cursor callLogCursor = mContext.getContentResolver().query(
                CallLogTable.CONTENT_URI, null, "user_id=?" + countStr, new String[]{String.valueOf(userId)},
                null);
        return callLogCursor;
    }

    /**
     * 从数据库里取数据指定数量
     */
    public Cursor queryCallLogByUserId(String userId, String count) {
        // Identical to the long overload except the id is bound exactly as given, with no
        // conversion.
        String countStr;
        if (TextUtils.isEmpty(count)) {
            countStr = "";
        } else {
            countStr = ")" + " order by " + "date" + " DESC" + " limit (" + count;
        }
        Cursor callLogCursor = mContext.getContentResolver().query(
                CallLogTable.CONTENT_URI, null, "user_id=?" + countStr, new String[]{userId},
                null);
        return callLogCursor;
    }


    /**
     * 更新通话记录
     */
    public int updateCallLog(ContentValues values, String where, String[] selectionArgs) {
        // Any exception from the provider is printed and reported as 0 rows changed, the same
        // result as a where clause that matched nothing.
        try {
            return mContext.getContentResolver().update(
                    CallLogTable.CONTENT_URI, values, where, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 更新某一条记录
     */
    public int updateCallLogById(ContentValues values, long id) {
        // Unlike updateCallLog, exceptions here reach the caller.
        return mContext.getContentResolver().update(
                CallLogTable.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 获取数据库中未读的 missed call 的最后一条的 _id
     * @return 返回查询的符合条件的MISS_CALL的列表
     */
    public Cursor queryUnReadLastMissedCalls() {
        // Once wrapped in parentheses this selects the single newest unread row of either type,
        // because limit 1 applies after the descending date order.
        String mSelection = "(type=? OR type=? ) AND is_read=?"
                + " )" + " order by " + "date" + " DESC" + " limit (1";

        // 13 和 23 为未接来电的两种类型
        String mSelectionArgs[] = {String.valueOf(13),
                String.valueOf(23), "0"};

        // Only these three columns are fetched, so the caller can read nothing else from the
        // cursor.
        String mProjection[] = { "_id", "name", "base_call_type"};
        Cursor callLogCursor = mContext.getContentResolver().query(CallLogTable.CONTENT_URI,
                mProjection, mSelection, mSelectionArgs, null);
        return callLogCursor;
    }

    /**
     * 从数据库里取数据
     */
    public Cursor queryCallLogById(long id) {
        Cursor callLogCursor = mContext.getContentResolver().query(
                CallLogTable.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(id)}, null);
        return callLogCursor;
    }
    /**
     * 从数据库里删除数据
     */
    public int deleteCallLogById(long id) {
        // Returns the number of rows removed, 0 when no row has that id.
        return mContext.getContentResolver().delete(
                CallLogTable.CONTENT_URI, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 从数据库里删除数据
     * @param ids _id
     */
    public void deleteCallLogByIds(StringBuilder ids) {
        // The builder's text goes between the parentheses as is, so it must already be a
        // comma-separated id list: "3,7" gives _id IN (3,7).
        mContext.getContentResolver().delete(
                CallLogTable.CONTENT_URI, "_id IN (" + ids + ")", null);
    }


    /**
     * 从数据库里删除数据
     */
    public void deleteCallLogByNumberOrUserId(String number, String userId) {

        // With both values set, rows matching either one are removed; with one set, only that one
        // filters; with both empty, nothing is deleted.
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(userId)) {
            mContext.getContentResolver().delete(
                    CallLogTable.CONTENT_URI, "user_id=?" + " OR " + "number=?", new String[]{userId, number});
        } else if (!TextUtils.isEmpty(number) && TextUtils.isEmpty(userId)) {
            mContext.getContentResolver().delete(
                    CallLogTable.CONTENT_URI, "number=?", new String[]{number});
        } else if (TextUtils.isEmpty(number) && !TextUtils.isEmpty(userId)) {
            mContext.getContentResolver().delete(
                    CallLogTable.CONTENT_URI, "user_id=?", new String[]{userId});
        }
    }

    /**
     * 从数据库里删除数据
     * @param id id
     */
    public void deleteCallLogByUserId(long id) {
        // Removes every row carrying this user id, unlike deleteCallLogById, which targets one
        // _id.
        mContext.getContentResolver().delete(
                CallLogTable.CONTENT_URI, "user_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Counts unread rows of the same two missed-call types as queryUnReadLastMissedCalls, with no
     * limit, and closes its cursor; a null cursor counts as 0.
     */
    public int queryUnReadMissedCalls() {
        String mSelection = "(type=? OR type=? ) AND is_read=?";

        String mSelectionArgs[] = {String.valueOf(13),
                String.valueOf(23), "0"};

        Cursor c = mContext.getContentResolver().query(CallLogTable.CONTENT_URI,
                new String[]{"_id"}, mSelection, mSelectionArgs, null);

        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count;
    }

}
