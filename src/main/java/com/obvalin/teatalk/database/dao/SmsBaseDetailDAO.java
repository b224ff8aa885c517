/*
 * Caches SMS detail rows in SmsBaseDetailTable through the ContentResolver the caller passes in.
 * Rows are keyed by table_key, whose value comes from getGroupSMSId(). insert does an
 * update-or-insert on that key. getList reads the details of one group. deleteLocalCacheData loads
 * every key with getAllDetailIds, then calls delete once for each key that is not in the caller's
 * keep list.
 */
package com.obvalin.teatalk.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.teatalk.database.table.SmsBaseDetailTable;
import com.obvalin.teatalk.model.chat.SmsBaseDetail;

import java.util.ArrayList;

public class SmsBaseDetailDAO {

	/**
	 * 插入或更新SMS详情
	 * @param resolver
	 * @param detail
	 */
	@SuppressLint("NewApi")
	public static void insert(ContentResolver resolver, final SmsBaseDetail detail) {
		ContentValues values = new ContentValues();
		values.put("table_key", detail.getGroupSMSId());
		values.put("group_id", detail.groupId);
		values.put("sms_id", detail.smsId);
		values.put("content", detail.content);
		// The key is placed straight into the selection text, with no selection args. When the
		// update changes no row, the same values are inserted as a new row.
		if (resolver.update(SmsBaseDetailTable.CONTENT_URI, values,
				 "table_key=" + detail.getGroupSMSId(), null) <= 0) {
			resolver.insert(SmsBaseDetailTable.CONTENT_URI, values);
		}
	}

	/**
	 * 删除SMS详情
	 * @param resolver
	 * @param key
	 */
	public static void delete(ContentResolver resolver,long key){
		resolver.delete(SmsBaseDetailTable.CONTENT_URI, "table_key=" + key, null);
	}
	
	/**
	 * 从数据库获取SMS详情列表
	 * @param resolver
	 * @param group_id
	 * @return
	 */
	public static ArrayList<SmsBaseDetail> getList(ContentResolver resolver,long group_id) {
		// The group id is written into the selection text, and all columns are returned.
		Cursor cursor = resolver.query(SmsBaseDetailTable.CONTENT_URI, null, "group_id=" + group_id, null, null);
		ArrayList<SmsBaseDetail> detailList = new ArrayList<SmsBaseDetail>();
		while (cursor.moveToNext()) {
			SmsBaseDetail detail = new SmsBaseDetail();
			// table_key is not read back, so each returned detail carries only its group id, SMS
			// id and content.
			detail.groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
			detail.smsId = cursor.getInt(cursor.getColumnIndex("sms_id"));
			detail.content = cursor.getString(cursor.getColumnIndex("content"));
			detailList.add(detail);
		}
		cursor.close();
		return detailList;
	}
	
	/**
	 * 删除本地多余的缓存数据
	 * @param resolver
	 * @param exepts
	 */
	public static void deleteLocalCacheData(ContentResolver resolver, ArrayList<Long> exepts) {
		// For example, if the table holds keys 1, 2 and 3 and exepts is [2], rows 1 and 3 are
		// deleted. An empty exepts deletes every row.
		ArrayList<Long> smslist = getAllDetailIds(resolver);
		for (Long id : smslist) {
			// List.contains compares with equals, so boxed Long keys match by value.
			if (!exepts.contains(id)) {
				delete(resolver, id);
			}
		}
	}
	
	/**
	 * 获取SMS 所有详情ID
	 * @param resolver
	 * @return
	 */
	private static ArrayList<Long> getAllDetailIds(ContentResolver resolver) {
		Cursor cursor = resolver.query(SmsBaseDetailTable.CONTENT_URI, null, null, null, null);
		ArrayList<Long> SmsDetailList = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			// Reads only table_key, which is the same key that delete matches on.
			long detail = cursor.getLong(cursor.getColumnIndex("table_key"));
			SmsDetailList.add(detail);
		}
		cursor.close();
		return SmsDetailList;
	}
}
