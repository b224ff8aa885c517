/*
 * Reads and writes one session theme row per user in SessionThemeTable, turning SessionTheme
 * objects into rows and back with two helpers that use the same eight column names. Each public
 * method first checks InnerProvider.local_query(). When it is true, the work goes through
 * InnerProvider query, update and insert calls. When it is false, getSessionThemeByUserId and
 * insert hand the work to the object from RCSAppContext.getAidlManager(), while
 * getGlobalSessionTheme just returns null. The global theme is the row stored under user_id 0.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.SessionThemeTable;
import com.obvalin.teatalk.model.chat.SessionTheme;
import com.obvalin.teatalkavsdk.content.InnerProvider;

public class SessionThemeDAO {

	private static final String TAG = "SessionThemeDAO";

	/**
	 * Looks up the row whose user_id is "0". If several rows match, the loop keeps the last one.
	 * With no rows, or a null cursor, the result is null.
	 */
	public static SessionTheme getGlobalSessionTheme(ContentResolver resolver){
		if (InnerProvider.local_query()) {
			Cursor cursor = InnerProvider.query(SessionThemeTable.CONTENT_URI, null, "user_id=?",
					new String[] { "0" }, null);
			SessionTheme theme = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					theme  = getSessionThemeByCursor(cursor);
				}
				cursor.close();
			}
			return theme;
		} else {
			// When local_query() is false there is no remote lookup: the miss is logged and null
			// is returned.
			Trace.T("error");
			return null;
		}
	}


     /**
      *
      * @param theme
      * @return ContentValues
      */
    private static ContentValues getContentValuesBySessionTheme(SessionTheme theme) {
         // Builds the row written by insert. The boolean is stored as 1 or 0 so
         // getSessionThemeByCursor can read it back with getInt.
         ContentValues values = new ContentValues();
         values.put("theme_id", theme.theme_id);
         values.put("token", theme.token);
         values.put("user_id", theme.userId);
         values.put("name", theme.name);
         values.put("theme_path", theme.themePath);
         values.put("icon_path", theme.iconPath);
         values.put("status", theme.status);
         values.put("is_inner", theme.isInnerResource ? 1 : 0);
         return values;
    }

	/**
	 * Maps the cursor's current row, so the caller must already have moved onto a row. The queries
	 * here pass a null projection, so every column read below is present.
	 */
	private static SessionTheme getSessionThemeByCursor(Cursor cursor) {
		SessionTheme theme = new SessionTheme();
		theme.theme_id = cursor.getInt(cursor.getColumnIndex("theme_id"));
		theme.token = cursor.getString(cursor.getColumnIndex("token"));
		theme.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
		theme.name = cursor.getString(cursor.getColumnIndex("name"));
		theme.themePath = cursor.getString(cursor.getColumnIndex("theme_path"));
		theme.iconPath = cursor.getString(cursor.getColumnIndex("icon_path"));
		theme.status = cursor.getInt(cursor.getColumnIndex("status"));
		// Any nonzero value counts as true, which matches the 1 or 0 written by
		// getContentValuesBySessionTheme.
		theme.isInnerResource = cursor.getInt(cursor
				.getColumnIndex("is_inner")) != 0;
		return theme;
	}
	
    /**
     * 
     * 获取用户会话主题
     * @param resolver
     * @param userId
     * @return SessionTheme
     */
	public static SessionTheme getSessionThemeByUserId(ContentResolver resolver,
			long userId) {
		// Same lookup as getGlobalSessionTheme but for the given user. When several rows share
		// that user_id, the last row read wins.
		if (InnerProvider.local_query()) {
			Cursor cursor = InnerProvider.query(SessionThemeTable.CONTENT_URI, null, "user_id=?",new String[]{String.valueOf(userId)}, null);
			SessionTheme theme = null;
			if(cursor != null)
			{	
				while (cursor.moveToNext()) {
					theme = getSessionThemeByCursor(cursor);
				}
				cursor.close();
			}
			return theme;
		} else {
			// When local_query() is false, the AIDL manager answers the lookup and its result is
			// returned unchanged.
			return RCSAppContext.getInstance().getAidlManager().getSessionThemeByUserId(userId);
		}
	}

    /**
     * 更新单个会话主题数据
     * @param resolver
     * @param theme
     */
    public static void insert(ContentResolver resolver, SessionTheme theme) {
        // Converts the theme to a row and uses theme.userId as the match key for the
        // update-or-insert below.
        insert(resolver, getContentValuesBySessionTheme(theme), theme.userId);
    }

    /**
     * 
     * 如果用户会话主题存在就更新，不存在就插入
     * @param resolver
     * @param values
     * @param userId
     * @return void
     */
	public static void insert(ContentResolver resolver,ContentValues values, long userId) {
		// Counts the existing rows for this user to choose between update and insert. For example,
		// if user 42 already has a row, the count is 1 and the values overwrite every row with
		// user_id 42; otherwise a new row is inserted.
		if (InnerProvider.local_query()) {
			Cursor cursor = InnerProvider.query(SessionThemeTable.CONTENT_URI, null, "user_id=?",
					new String[] { String.valueOf(userId) }, null);
			if (cursor.getCount() > 0) {
				InnerProvider.update(SessionThemeTable.CONTENT_URI, values, "user_id=?",
						new String[] { String.valueOf(userId) });
			} else {
				InnerProvider.insert(SessionThemeTable.CONTENT_URI, values);
			}
			cursor.close();
		} else {
			// When local_query() is false, the row values and user id go to the AIDL manager
			// instead.
			RCSAppContext.getInstance().getAidlManager().insertSessionThemeDAO(values, userId);
		}
	}
}
