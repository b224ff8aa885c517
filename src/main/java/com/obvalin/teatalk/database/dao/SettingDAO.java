/*
 * Stores string settings as setting_key/setting_value rows in whatever table the caller's Uri
 * names, so the same two methods can serve several settings tables. Each method uses InnerProvider
 * when local_query() is true and otherwise passes the Uri and key to the AIDL manager.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.content.InnerProvider;

public class SettingDAO {
	
	/**
	 * 获取参数
	 * @param key
	 * @return 
	 */
    public static String get(ContentResolver resolver, Uri uri, String key) {
        String result = null;
        if (InnerProvider.local_query()) {
			// Only the setting_value column is asked for, so column 0 below is that value.
			Cursor cursor = InnerProvider.query(uri, new String[] { "setting_value" }, "setting_key=?",
					new String[] { String.valueOf(key) }, null);
			if (cursor != null) {
				// Only the first matching row is read. A missing key or a null cursor gives null.
				if (cursor.moveToNext()) {
					result = cursor.getString(0);
				}
				cursor.close();
			}
			return result;
		} else {
			return RCSAppContext.getInstance().getAidlManager().GetSetting(uri, key);
		}
    }

    /**
     * 保存参数
     * @param key
     * @param value
     * 
     */
    public static void put(ContentResolver resolver, Uri uri, String key, String value) {
		if (InnerProvider.local_query()) {
	        ContentValues values = new ContentValues();
	        values.put("setting_key", key);
	        values.put("setting_value", value);
	        // Tries an update first and inserts only when no row changed, so calling put again
	        // with the same key rewrites that row instead of adding another.
	        if (InnerProvider.update(uri, values, "setting_key=?", new String[] { String.valueOf(key) }) <= 0) {
	        	InnerProvider.insert(uri, values);
	        }
		} else {
			// When local_query() is false, the key and value go to the AIDL manager to be written.
			RCSAppContext.getInstance().getAidlManager().PutSettingDAO(uri, key, value);
		}
    }

}
