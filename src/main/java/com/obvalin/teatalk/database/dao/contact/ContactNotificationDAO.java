/*
 * Stores per-user contact notifications keyed by user_id, each with a phone number and a
 * view_state flag (1 unread, 0 read), and reads them back along with their item_id and time. All
 * access goes through InnerProvider and only happens when InnerProvider.local_query() is true.
 * Non-local calls silently do nothing, or return false, 0 or null. Rows are added as unread,
 * viewAll marks them all read, and getUnReadCount and getAll read them back newest item_id first.
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.teatalk.database.table.contact.ContactNotificationTable;
import com.obvalin.teatalk.model.sync.ContactNotification;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

public class ContactNotificationDAO {
	public static final Uri TABLE_NAME = ContactNotificationTable.CONTENT_URI;

	private static final int VIEW_STATE_UNREAD = 0x01;
	private static final int VIEW_STATE_READ = 0x00;

	/**
	 * The values are built first, but nothing is written unless local mode is on; item_id and time
	 * are not set here.
	 */
	public static void insert(ContentResolver conetntResovler, long userId, String phone) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("phone_number", phone);
		values.put("view_state", VIEW_STATE_UNREAD);
		if(InnerProvider.local_query()){
			InnerProvider.insert(TABLE_NAME, values);
		}
		
	}

	/**
	 * Removes every notification for this user, not just one.
	 */
	public static void delete(ContentResolver conetntResovler, long userId) {
		if(InnerProvider.local_query()){
			InnerProvider.delete(TABLE_NAME, "user_id" + "=?",
					new String[] { String.valueOf(userId) });
		}
		
	}

	public static void clear(ContentResolver conetntResovler) {
		if(InnerProvider.local_query()){
			InnerProvider.delete(TABLE_NAME, null, null);
		}
	
	}

	/**
	 * Closes the cursor on both the normal path and the exception path; if an exception occurs,
	 * the result stays false.
	 */
	public static boolean isContain(ContentResolver conetntResovler, long userId) {
		if(InnerProvider.local_query()){
			boolean contains = false;
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, "user_id" + "=?",
					new String[] { String.valueOf(userId) }, null);
			if (cursor != null) {
				try {
					boolean moved = cursor.moveToNext();
					cursor.close();
					contains = moved;
				} catch (Exception e) {
					cursor.close();
				}
			}
			return contains;
		}else{
			return false;
		}
		
	}

	/**
	 * Updates only rows that are not already read, e.g. three unread rows become read and the
	 * method touches nothing when all are read.
	 */
	public static void viewAll(ContentResolver conetntResovler) {
		ContentValues values = new ContentValues();
		values.put("view_state", VIEW_STATE_READ);
		if(InnerProvider.local_query()){
			InnerProvider.update(TABLE_NAME, values, "view_state" + "!=" + VIEW_STATE_READ,
					null);
		}
		
	}

	/**
	 * Counts the rows by stepping through the whole cursor; the DESC ordering does not affect the
	 * count, and an exception part-way returns the count reached so far.
	 */
	public static int getUnReadCount(ContentResolver conetntResovler) {
		int mCount = 0;
		if(InnerProvider.local_query()){
			String[] columns = { "user_id" };
			Cursor cursor = InnerProvider.query(TABLE_NAME, columns, "view_state" + "="
					+ VIEW_STATE_UNREAD, null, "item_id" + " DESC");
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						mCount++;
					}
					cursor.close();
				} catch (Exception e) {
					cursor.close();
				}
			}
		}

		return mCount;
	}

	/**
	 * Returns an empty list when the cursor is null, a partial list if mapping fails part-way, and
	 * null in non-local mode.
	 */
	public static List<ContactNotification> getAll(ContentResolver conetntResovler) {
		if(InnerProvider.local_query()){
			List<ContactNotification> datas = new ArrayList<ContactNotification>();
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, null, null, "item_id" + " DESC");
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						ContactNotification contactNotification = packageContentValues(cursor);
						datas.add(contactNotification);
					}
					cursor.close();
				} catch (Exception e) {
					cursor.close();
				}
			}
			return datas;
		}else{
			return null;
		}
		
	}

	/**
	 * Maps the current cursor row; time is read as a string, and item_id is read as an int.
	 */
	private static ContactNotification packageContentValues(Cursor cursor) {
		ContactNotification notification = new ContactNotification();
		notification.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
		notification.setPhoneNo(cursor.getString(cursor.getColumnIndex("phone_number")));
		notification.setViewState(cursor.getInt(cursor.getColumnIndex("view_state")));
		notification.setItemId(cursor.getInt(cursor.getColumnIndex("item_id")));
		notification.setTime(cursor.getString(cursor.getColumnIndex("time")));
		return notification;
	}
}
