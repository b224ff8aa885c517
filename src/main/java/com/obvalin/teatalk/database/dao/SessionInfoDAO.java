package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalnetix.cinclient.entity.ConversionInfo;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

import java.util.List;

/**
 * What the server last reported of each conversation (table "session_info" of the user db, one row per
 * peer id): unread_count, max_sequence and last_time of its newest message, and status, the state of
 * fetching its history (a NOTIFY result code, 0 before any).
 */
public class SessionInfoDAO {

	public static final Uri CONTENT_URI = DBUserProvider.getDataBaseUri("session_info");

	public static void delete(ContentResolver resolver) {
		InnerProvider.delete(CONTENT_URI, null, null);
	}

	/** Replaces the rows of the conversations in list. */
	public static void insertBatch(ContentResolver resolver, List<ConversionInfo> list) {
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ConversionInfo info = list.get(i);
			InnerProvider.delete(CONTENT_URI, "peer_id=?", new String[] { String.valueOf(info.peerId) });
			values[i] = new ContentValues();
			values[i].put("peer_id", info.peerId);
			values[i].put("unread_count", info.unreadCount);
			values[i].put("max_sequence", info.lastSeq);
			values[i].put("last_time", info.lastTime);
			values[i].put("status", 0);
		}
		InnerProvider.bulkInsert(CONTENT_URI, values);
	}

	public static long getMaxSequence(ContentResolver resolver, long peerId) {
		if (InnerProvider.local_query()) {
			return getLong(peerId, "max_sequence");
		} else {
			return RCSAppContext.getInstance().getAidlManager().getMaxSequence(peerId);
		}
	}

	public static int getUnreadCount(ContentResolver resolver, long peerId) {
		if (InnerProvider.local_query()) {
			return (int) getLong(peerId, "unread_count");
		} else {
			return RCSAppContext.getInstance().getAidlManager().getUnreadCountSessionInfoDAO(peerId);
		}
	}

	public static int getMessageStatus(ContentResolver resolver, long peerId) {
		if (InnerProvider.local_query()) {
			return (int) getLong(peerId, "status");
		} else {
			return RCSAppContext.getInstance().getAidlManager().getMessageStatusSessionInfoDAO(peerId);
		}
	}

	public static void updateStatus(ContentResolver resolver, long peerId, int status) {
		if (InnerProvider.local_query()) {
			ContentValues values = new ContentValues();
			values.put("status", status);
			put(peerId, values);
		} else {
			RCSAppContext.getInstance().getAidlManager().updateStatusSessionInfoDAO(peerId, status);
		}
	}

	public static void updateUnreadCount(ContentResolver resolver, long peerId, int count) {
		if (InnerProvider.local_query()) {
			ContentValues values = new ContentValues();
			values.put("unread_count", count);
			put(peerId, values);
		} else {
			RCSAppContext.getInstance().getAidlManager().updateUnreadCountSessionInfoDAO(peerId, count);
		}
	}

	/** Updates the row of peerId, making it first if there is none. */
	private static void put(long peerId, ContentValues values) {
		String[] args = new String[] { String.valueOf(peerId) };
		if (InnerProvider.update(CONTENT_URI, values, "peer_id=?", args) <= 0) {
			values.put("peer_id", peerId);
			InnerProvider.insert(CONTENT_URI, values);
		}
	}

	private static long getLong(long peerId, String column) {
		long result = 0;
		Cursor cursor = InnerProvider.query(CONTENT_URI, new String[] { column }, "peer_id=?",
				new String[] { String.valueOf(peerId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getLong(0);
			}
			cursor.close();
		}
		return result;
	}
}
