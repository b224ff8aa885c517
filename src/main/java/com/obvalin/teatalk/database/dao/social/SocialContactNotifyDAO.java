/*
 * Stores social contact notifications (message id, sender id, type, status, read flag, name and
 * time). It looks them up by message id, by sender id, or by sender, type and status. Each public
 * method branches on InnerProvider.local_query(). In local mode it works on the table through
 * InnerProvider, using the URI from getTableUri. Otherwise some operations forward to the AIDL
 * manager from RCSAppContext, and the rest log an error and return null, 0 or nothing.
 * createContentValues and packageEntity convert between SocialContactNotify and the same seven
 * columns, with the read flag stored as 1 or 0.
 */
package com.obvalin.teatalk.database.dao.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.social.SocialContactNotifyTable;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Social Contact Notify Table
 * 
 */
public class SocialContactNotifyDAO {
	private static ContentValues createContentValues(SocialContactNotify entity) {
		final ContentValues values = new ContentValues();
		values.put("message_id", entity.messageId);
		values.put("from_id", entity.fromId);
		values.put("notify_type", entity.type);
		values.put("notify_status", entity.status);
		// isRead is stored as 1 or 0. packageEntity treats any nonzero value as read, and
		// getUnreadNotifyCount counts rows equal to 0.
		values.put("notify_read", entity.isRead ? 1 : 0);
		values.put("rcs_name", entity.rcsName);
		values.put("notify_datetime", entity.dateTime);
		return values;
	}

	/**
	 * 根据From id 删除所有已接受的
	 */
	public static void delectAdded(ContentResolver resolver, long fromId) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			// Matches only rows from this sender with notify_status 1; rows with any other status
			// stay.
			final String where = "from_id=? and notify_status=?";
			final String[] whereArgs = new String[] { String.valueOf(fromId), String.valueOf(1) };
			InnerProvider.delete(uri, where, whereArgs);
		} else {
			// The remote path has no filtered delete. It fetches every notification, filters by
			// sender and status 1 here, then deletes the matches one message id at a time. Entries
			// without a message id cannot be addressed that way and are skipped.
			final List<SocialContactNotify> all = RCSAppContext.getInstance().getAidlManager().getAllSocialContactNotify();
			if (all != null) {
				for (SocialContactNotify notify : all) {
					if (notify.fromId == fromId && notify.status == 1 && notify.messageId != null) {
						RCSAppContext.getInstance().getAidlManager().deleteSCNDAO(notify.messageId);
					}
				}
			}
		}

	}

	/**
	 * 删除全部
	 */
	public static void delete(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			// A null selection deletes every row in the table.
			InnerProvider.delete(uri, null, null);
		} else {
			// The remote delete is called with a null message id.
			RCSAppContext.getInstance().getAidlManager().deleteSCNDAO(null);
		}

	}

	/**
	 * 查询全部
	 */
	public static List<SocialContactNotify> getAllSocialContactNotify(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			final List<SocialContactNotify> result = new ArrayList<SocialContactNotify>();
			// The first entry carries DISTINCT, which in SQL applies to the whole selected column
			// list, so only rows identical in all seven columns collapse. The seven columns cover
			// everything packageEntity reads.
			final String projection[] = { " DISTINCT from_id", "message_id", "notify_type", "notify_status", "notify_datetime",
					"rcs_name", "notify_read" };
			Cursor c = null;
			try {
				// Newest first by notify_datetime.
				c = InnerProvider.query(uri, projection, null, null, "notify_datetime desc");
				if (c != null) {
					while (c.moveToNext()) {
						result.add(packageEntity(c));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			Trace.F(result.size());
			return result;
		} else {
			return RCSAppContext.getInstance().getAidlManager().getAllSocialContactNotify();
		}

	}

	/**
	 * 根据From id查找记录
	 */
	public static SocialContactNotify getSocialContactNotify(ContentResolver resolver, long id) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			SocialContactNotify entity = null;
			// Several rows can share a sender. With no sort order given, the first row the
			// provider returns is used, or null if there is none.
			Cursor c = InnerProvider.query(uri, null, "from_id=?", new String[] { String.valueOf(id) },
					null);
			if (c != null) {
				if (c.moveToNext()) {
					entity = packageEntity(c);
				}
				c.close();
			}
			return entity;
		} else {
			Trace.T("error");
			return null;
		}

	}

	/**
	 * 根据MessageId查找记录
	 */
	public static SocialContactNotify getSocialContactNotify(ContentResolver resolver, String id) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			SocialContactNotify entity = null;
			// Looks up by message id, the key that update uses; returns null when the id is absent
			// or outside local mode.
			Cursor c = InnerProvider.query(uri, null, "message_id=?", new String[] { id }, null);
			if (c != null) {
				if (c.moveToNext()) {
					entity = packageEntity(c);
				}
				c.close();
			}
			return entity;
		} else {
			Trace.T("error");
			return null;
		}

	}

	/**
	 * 获取dao的位置
	 */
	private static Uri getTableUri() {
		return SocialContactNotifyTable.CONTENT_URI;
	}

	/**
	 * 获取为读的通知数目
	 */
	public static int getUnreadNotifyCount(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			int count = 0;
			final String projection[] = { "count(*)" };
			// Unread rows are the ones written with isRead false, which createContentValues stores
			// as 0.
			final String where = "notify_read=0";
			Cursor cursor = null;
			try {
				cursor = InnerProvider.query(uri, projection, where, null, null);
				if (cursor != null && cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			Trace.F(count);
			return count;
		} else {
			return RCSAppContext.getInstance().getAidlManager().getUnreadNotifyCount();
		}

	}

	/**
	 * 添加数据
	 */
	public static void insert(ContentResolver resolver, SocialContactNotify entity) {
		// Inserts only in local mode; elsewhere the entity is dropped and an error is logged.
		if (InnerProvider.local_query()) {
			Trace.F();
			final Uri uri = getTableUri();
			final ContentValues values = createContentValues(entity);
			InnerProvider.insert(uri, values);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * insert or update
	 */
	// 当更新失败目标不存在时插入
	public static boolean insertOrUpdate(ContentResolver resolver, SocialContactNotify entity) {
		// Matching goes through updateNew, by sender, status and type rather than by message id.
		// Returns true when the insert path ran and false when at least one row was updated.
		// Outside local mode updateNew always returns 0, so this takes the insert path.
		if (updateNew(resolver, entity) <= 0) {
			insert(resolver, entity);
			return true;
		}
		return false;
	}

	/**
	 * database to entity
	 */
	private static SocialContactNotify packageEntity(Cursor c) {
		final SocialContactNotify entity = new SocialContactNotify();
		entity.messageId = c.getString(c.getColumnIndex("message_id"));
		entity.fromId = c.getLong(c.getColumnIndex("from_id"));
		entity.type = c.getInt(c.getColumnIndex("notify_type"));
		entity.status = c.getInt(c.getColumnIndex("notify_status"));
		entity.isRead = c.getInt(c.getColumnIndex("notify_read")) != 0;
		entity.rcsName = c.getString(c.getColumnIndex("rcs_name"));
		entity.dateTime = c.getLong(c.getColumnIndex("notify_datetime"));
		return entity;
	}

	/**
	 * 所有置为已读
	 */
	public static void readAll(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			final ContentValues values = new ContentValues();
			final String where = "notify_read=0";
			// Sets notify_read to 1, only on rows that are currently unread.
			values.put("notify_read", 1);
			InnerProvider.update(uri, values, where, null);
		} else {
			RCSAppContext.getInstance().getAidlManager().readAll();
		}

	}

	/**
	 * Update social contact.
	 * 
	 * @return update count.
	 */
	public static int update(ContentResolver resolver, SocialContactNotify entity) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			int rows = 0;
			final ContentValues values = createContentValues(entity);
			// Keyed by message id. Every column is rewritten from the entity, and the result is
			// the number of matched rows, 0 if the message id is not stored.
			final String where = "message_id=?";
			final String[] whereArgs = { entity.messageId };
			rows = InnerProvider.update(uri, values, where, whereArgs);
			Trace.F(rows);

			return rows;
		} else {
			return RCSAppContext.getInstance().getAidlManager().updateSCNDAO(entity);
		}

	}

	/**
	 * 根据From id ,Type ,status 跟新记录
	 */
	public static int updateNew(ContentResolver resolver, SocialContactNotify entity) {
		int rows = 0;
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			final ContentValues values = createContentValues(entity);
			// All columns, message_id included, are overwritten on every row matching the three
			// values. For example, fromId 7, status 0 and type 2 updates each such row, possibly
			// several, and all of them take the entity's message id.
			final String where = "from_id=? and notify_status=? and notify_type=?";
			final String[] whereArgs = new String[] { String.valueOf(entity.fromId), String.valueOf(entity.status),
					String.valueOf(entity.type) };
			rows = InnerProvider.update(uri, values, where, whereArgs);
			Trace.F(rows);
			return rows;
		} else {
			Trace.T("error");
			return rows;
		}

	}

	/**
	 * Deletes the row with this message id; in remote mode the id is forwarded to the AIDL
	 * manager.
	 */
	public static void delete(ContentResolver resolver, String messageId) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			final String where = "message_id=?";
			final String[] whereArgs = new String[] { messageId };
			InnerProvider.delete(uri, where, whereArgs);
		} else {
			RCSAppContext.getInstance().getAidlManager().deleteSCNDAO(messageId);
		}
	}

	/**
	 * 根据From id type status 查询记录
	 */
	public static SocialContactNotify getSocialContactNotify(ContentResolver resolver, long fromId, int type, int status) {
		if (InnerProvider.local_query()) {
			final Uri uri = getTableUri();
			SocialContactNotify entity = null;
			// Same condition as updateNew with the terms in a different order; returns the first
			// matching row or null.
			final String where = "from_id=? and notify_type=? and notify_status=?";
			final String[] whereArgs = { String.valueOf(fromId), String.valueOf(type), String.valueOf(status) };
			Cursor c = InnerProvider.query(uri, null, where, whereArgs, null);
			if (c != null) {
				if (c.moveToNext()) {
					entity = packageEntity(c);
				}
				c.close();
			}
			return entity;
		} else {
			Trace.T("error");
			return null;
		}
	}

}
