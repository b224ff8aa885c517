/*
 * Caches SMS template groups in SmsBaseGroupTable through the ContentResolver the caller passes
 * in. Rows are keyed by group_id. insert does an update-or-insert, and getAll returns every group.
 * deleteLocalCacheData loads all group ids with getAllGroupIds and deletes each id that is not in
 * the keep list, one delete call per row.
 */
package com.obvalin.teatalk.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.teatalk.database.table.SmsBaseGroupTable;
import com.obvalin.teatalk.model.chat.SmsBaseGroup;

import java.util.ArrayList;

public class SmsBaseGroupDAO {

	/**
	 * 插入或更新模板分组数据
	 * @param group
	 */
	@SuppressLint("NewApi")
	public static void insert(ContentResolver resolver, SmsBaseGroup group) {
		ContentValues values = new ContentValues();
		values.put("group_id", group.groupId);
		values.put("group_name", group.groupName);
		// hasNew is stored as 1 or 0. getAll treats only 1 as true.
		values.put("has_new", group.hasNew ? 1 : 0);
		// The group id is written into the selection text. When no row is updated, the values are
		// inserted as a new row.
		if (resolver.update(SmsBaseGroupTable.CONTENT_URI, values,
				"group_id=" + group.groupId, null) <= 0) {
			resolver.insert(SmsBaseGroupTable.CONTENT_URI, values);
		}
	}

	/**
	 * 删除模板分组
	 * @param resolver
	 * @param groupId
	 */
	public static void delete(ContentResolver resolver,long groupId){
		resolver.delete(SmsBaseGroupTable.CONTENT_URI, "group_id=" + groupId, null);
	}
	/**
	 * 获取全部模板
	 * @param resolver
	 */
	public static ArrayList<SmsBaseGroup> getAll(ContentResolver resolver) {
		Cursor cursor = resolver.query(SmsBaseGroupTable.CONTENT_URI, null, null, null, null);
		ArrayList<SmsBaseGroup> groupList = new ArrayList<SmsBaseGroup>();
		while (cursor.moveToNext()) {
			SmsBaseGroup group = new SmsBaseGroup();
			group.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
			group.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
			// Only the exact value 1 reads back as true, which matches the values written by
			// insert.
			group.hasNew = cursor.getInt(cursor.getColumnIndex("has_new")) == 1;
			groupList.add(group);
		}
		cursor.close();
		return groupList;
	}
	
	/**
	 * 删除本地多余的模版缓存
	 * @param resolver
	 * @param exepts
	 */
	public static void deleteLocalCacheData(ContentResolver resolver, ArrayList<Long> exepts) {
		// For example, with groups 10, 20 and 30 stored and exepts [10, 30], only group 20 is
		// deleted. An empty exepts removes every group.
		ArrayList<Long> smslist = getAllGroupIds(resolver);
		for (Long id : smslist) {
			if (!exepts.contains(id)) {
				delete(resolver, id);
			}
		}
	}
	
	/**
	 * 获取SMS 所有分组ID
	 * @param resolver
	 * @return
	 */
	private static ArrayList<Long> getAllGroupIds(ContentResolver resolver) {
		Cursor cursor = resolver.query(SmsBaseGroupTable.CONTENT_URI, null, null, null, null);
		ArrayList<Long> SmsGrouptList = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
			SmsGrouptList.add(groupId);
		}
		cursor.close();
		return SmsGrouptList;
	}
}
