/*
 * Manages a local copy of cloud contacts, where each row has an _id, a cloud_key string, an
 * optional contact_data blob and a contact_status int. Every operation works only when
 * InnerProvider.local_query() is true; otherwise it logs "error" and returns a neutral result
 * (null, false or an empty list). packageContentValues builds rows for insert, bulkInsert and
 * update, and packageLog turns cursor rows back into SyncContactLog objects for getAllContactList
 * and selectMd5.
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.database.table.contact.CloudContactCopyTable;
import com.obvalin.teatalk.model.sync.SyncContactLog;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 云端联系人副本表的操作类
 */
public class  CloudContactCopyDAO {
	public static final Uri TABLE_NAME = CloudContactCopyTable.CONTENT_URI;

	/**
	 * Deletes every row in the copy table, since there is no selection.
	 */
	public static void clear(ContentResolver resolver) {
		if(InnerProvider.local_query()){
			InnerProvider.delete(TABLE_NAME, null, null);
		}else{
			Trace.T("error");
		}
	}

	public static void insert(ContentResolver resolver, ContentValues contactValues) {
		if(InnerProvider.local_query()){
			InnerProvider.insert(TABLE_NAME, contactValues);
		}else{
			Trace.T("error");
		}
		
	}

	public static void bulkInsert(ContentResolver resolver, ContentValues[] contactValues) {
		if(InnerProvider.local_query()){
			InnerProvider.bulkInsert(TABLE_NAME, contactValues);
		}else{
			Trace.T("error");
		}
		
	}

	/**
	 * Matches the row by its integer _id, not by cloud_key.
	 */
	public static void update(ContentResolver resolver, ContentValues contactValue, int id) {
		if(InnerProvider.local_query()){
			InnerProvider.update(TABLE_NAME, contactValue, "_id" + "=?",
					new String[] { String.valueOf(id) });
		}else{
			Trace.T("error");
		}
		
	}

	public static void deleteByKey(ContentResolver resolver, String key) {
		if(InnerProvider.local_query()){
			InnerProvider.delete(TABLE_NAME, "cloud_key" + "=?", new String[] { key });
		}else{
			Trace.T("error");
		}
		
	}

	/**
	 * Returns null if the cursor is null or in remote mode, but an empty list if the table has no
	 * rows; rows whose cloud_key is null are skipped, and duplicate keys are kept.
	 */
	public static List<String> getAllKeys(ContentResolver resolver) {
		if(InnerProvider.local_query()){
			List<String> keys = null;
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, null, null, null);
			if (cursor != null) {
				keys = new ArrayList<String>();
				final int keyindex = cursor.getColumnIndexOrThrow("cloud_key");
				while (cursor.moveToNext()) {
					String k = cursor.getString(keyindex);
					if (k != null) {
						keys.add(k);
					}
				}
				cursor.close();
			}
			return keys;
		}else{
			Trace.T("error");
		}
		return null;
	}

	/**
	 * True as soon as one row with this cloud_key exists; the row data is never read.
	 */
	public static boolean contains(ContentResolver resolver, String key) {
		if(InnerProvider.local_query()){
			boolean contains = false;
			String[] selectionArgs = { key };
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, "cloud_key" + "=?",
					selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					contains = true;
				}
				cursor.close();
			}
			return contains;
		}else{
			Trace.T("error");
		}
		return false;
	}

	/**
	 * 删除与该 key 匹配的第一条记录
	 * @param resolver
	 * @param key
	 */
	public static void removeTop(ContentResolver resolver, String key) {
		// Looks up the matching rows, takes the _id of the first one in cursor order (no sort is
		// given), and deletes only that _id, so other rows sharing the key stay. The delete goes
		// through the passed resolver while the lookup goes through InnerProvider.
		if(InnerProvider.local_query()){
			String whereClause = "cloud_key" + "=?";
			String[] selectionArgs = { key };
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, whereClause, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int i = cursor.getInt(cursor.getColumnIndex("_id"));
					String selection = "_id" + "=?";
					String[] selectionArgs1 = { String.valueOf(i) };
					resolver.delete(TABLE_NAME, selection, selectionArgs1);
				}
				cursor.close();
			}
		}else{
			Trace.T("error");
		}
		
	}

	/**
	 * A null value leaves contact_data out of the values, so an update keeps the stored blob and
	 * an insert leaves the column unset.
	 */
	public static ContentValues packageContentValues(String md5, byte[] value, int status) {
		ContentValues mData = new ContentValues();
		mData.put("cloud_key", md5);
		if (value != null) {
			mData.put("contact_data", value);
		}
		mData.put("contact_status", status);
		return mData;
	}

	public static ContentValues packageContentValues(SyncContactLog log) {
		return packageContentValues(log.md5, log.value, log.status);
	}

	public static LinkedList<SyncContactLog> getAllContactList(ContentResolver resolver) {
		if(InnerProvider.local_query()){
			Cursor mCursor = InnerProvider.query(CloudContactCopyTable.CONTENT_URI, null, null, null, null);
			LinkedList<SyncContactLog> contactList = new LinkedList<SyncContactLog>();
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					SyncContactLog pcontact = packageLog(mCursor);
					contactList.add(pcontact);
				}
				mCursor.close();
			}
			return contactList;
		}else{
			Trace.T("error");
		}
		return new LinkedList<SyncContactLog>();
	}

	/**
	 * Returns at most one entry even when several rows share the key, because only the first
	 * cursor row is read.
	 */
	public static List<SyncContactLog> selectMd5(ContentResolver resolver, String key) {
		if(InnerProvider.local_query()){
			List<SyncContactLog> log = new ArrayList<SyncContactLog>();
			Cursor c = InnerProvider.query(CloudContactCopyTable.CONTENT_URI, null, "cloud_key" + "=?",
					new String[] { key }, null);
			if (c != null) {
				if (c.moveToNext()) {
					SyncContactLog pcontact = packageLog(c);
					log.add(pcontact);
				}
				c.close();
			}
			return log;
		}else{
			Trace.T("error");
		}
		return new LinkedList<SyncContactLog>();
	}
	
	/**
	 * Column indexes are looked up again for each row; the caller must have the cursor positioned
	 * on a row.
	 */
	public static SyncContactLog packageLog(Cursor cursor) {
		final int idIndex = cursor.getColumnIndex("_id");
		final int md5Index = cursor.getColumnIndex("cloud_key");
		final int data_colmun = cursor.getColumnIndex("contact_data");
		final int status_colmun = cursor.getColumnIndex("contact_status");
		int id = cursor.getInt(idIndex);
		String md5 = cursor.getString(md5Index);
		byte[] value = cursor.getBlob(data_colmun);
		int status = cursor.getInt(status_colmun);
		SyncContactLog log = new SyncContactLog(id, md5, value, status);
		return log;
	}
}
