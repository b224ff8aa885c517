/*
 * Reads and writes group rows, one per group id, in the table behind OrganizeTable.CONTENT_URI
 * through InnerProvider. Every public method first checks InnerProvider.local_query(). When it is
 * true the method works on the local table. Otherwise reads go through the AIDL manager from
 * RCSAppContext, and writes never reach the local table, only logging through Trace.F or making an
 * AIDL lookup. createContentValues and createOrganize are the paired mapping between Organize
 * fields and column names, so a new column must be added to both to survive a write followed by a
 * read.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.OrganizeTable;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizeDAO {

	/**
	 * Deletes every row whose group_id equals the given id; in non-local mode nothing is deleted
	 * and only an error is logged.
	 */
	public static void delete(ContentResolver resolver, long groupId) {
		if (InnerProvider.local_query()) {
			InnerProvider.delete(OrganizeTable.CONTENT_URI,
					"group_id=?",
					new String[] { String.valueOf(groupId) });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * Loads every row into a map keyed by groupId; if two rows share a groupId, the row read later
	 * replaces the earlier one. A null cursor gives an empty map, but non-local mode returns null,
	 * so callers must handle both results.
	 */
	public static HashMap<Long,Organize> getGroupsHash(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			HashMap<Long,Organize> list = new HashMap<Long, Organize>();
			Cursor cursor = InnerProvider.query(OrganizeTable.CONTENT_URI, null,
					null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Organize gm = createOrganize(cursor);
					list.put(gm.groupId, gm);
				}
				cursor.close();
			}
			return list;
		} else {
			Trace.F("error");
			return null;
		}
	}

	/**
	 * Delegates to the selection-based overload, so the result is null when no row has this group
	 * id.
	 */
	public static Organize getOrganize(ContentResolver resolver, long groupId) {
		return getOrganize(resolver, "group_id=?",
				new String[] { String.valueOf(groupId) });
	}

	/**
	 * Null selection and arguments select every row of the table.
	 */
	public static List<Organize> getOrganizeList(ContentResolver resolver) {
		return getOrganizes(resolver, null, null);
	}

	/**
	 * Yields group_message_type from the first row for the group, or -1 when no row matches, the
	 * cursor is null, or reading throws. Non-local mode returns 0 rather than -1, so the two modes
	 * report "no state" differently.
	 */
	public static int getOrganizeState(ContentResolver resolver, long groupId) {
		if (InnerProvider.local_query()) {
			Cursor cursor = InnerProvider.query(OrganizeTable.CONTENT_URI, null,
					"group_id=?",
					new String[] { String.valueOf(groupId) }, null);
			int message_type = -1;
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						message_type = cursor.getInt(cursor
								.getColumnIndex("group_message_type"));
						long creator = cursor.getLong(cursor
								.getColumnIndex("group_creator_id"));
						// a group without a creator has no state
						if (creator == 0l) {
							message_type = -1;
						}
					}
					cursor.close();
				} catch (Exception e) {
					// The close in the try block is skipped when a read throws before it, so the
					// cursor is closed here instead.
					if (cursor != null)
						cursor.close();
				}
			}
			return message_type;
		} else {
			Trace.F("error");
			return 0;
		}
	}

	/**
	 * Locally the list follows cursor order and is empty when nothing matches or the cursor is
	 * null. In non-local mode the same selection string and arguments are handed unchanged to the
	 * AIDL manager.
	 */
	public static List<Organize> getOrganizes(ContentResolver resolver,
			String selection, String[] selectionArgs) {
		if (InnerProvider.local_query()) {
			List<Organize> list = new ArrayList<Organize>();
			Cursor cursor = InnerProvider.query(OrganizeTable.CONTENT_URI, null,
					selection, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Organize gm = createOrganize(cursor);
					list.add(gm);
				}
				cursor.close();
			}
			return list;
		} else {
			return RCSAppContext.getInstance().getAidlManager()
					.getOrganizesOrganizeDAO(selection, selectionArgs);
		}
	}

	/**
	 * Reads group_version from the first row for the id, or 0 when there is none. Non-local mode
	 * also returns 0 without logging, so 0 does not tell a missing group from the remote mode.
	 */
	public static long getVersion(long id) {
		if (InnerProvider.local_query()) {
			Cursor cursor = InnerProvider.query(OrganizeTable.CONTENT_URI,
					null, "group_id=?",
					new String[] { String.valueOf(id) }, null);

			long version = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					version = cursor.getLong(cursor
							.getColumnIndex("group_version"));
				}
				cursor.close();
			}
			return version;
		} else {
			return 0;
		}
	}

	/**
	 * Writes a full row from createContentValues. Any exception from the provider is printed and
	 * swallowed, so the caller gets no sign that the insert failed.
	 */
	public static void insert(ContentResolver resolver, Organize gm) {
		if (InnerProvider.local_query()) {
			try {
				InnerProvider.insert(OrganizeTable.CONTENT_URI,
						createContentValues(gm));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * Overwrites every mapped column, including creator, message type and top flag, on rows
	 * matching gm.groupId. Use updateInfo when those three must keep their stored values.
	 */
	public static void update(ContentResolver resolver, Organize gm) {
		if (InnerProvider.local_query()) {
			InnerProvider.update(OrganizeTable.CONTENT_URI,
					createContentValues(gm), "group_id=?",
					new String[] { String.valueOf(gm.groupId) });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * Only these seven profile columns are written, so group_creator_id, group_message_type and
	 * group_is_top keep their stored values. The group id appears only in the where clause.
	 */
	public static void updateInfo(ContentResolver resolver, Organize gm) {
		if (InnerProvider.local_query()) {
			ContentValues cv = new ContentValues();
			cv.put("group_name", gm.groupName);
			cv.put("group_max_count", gm.groupMaxCount);
			cv.put("group_version", gm.version);
			cv.put("group_admin", gm.admin);
			cv.put("group_introduction", gm.groupIntroduction);
			cv.put("group_portraitid", gm.groupPortraitid);
			cv.put("group_proclamation", gm.groupProclamation);
			InnerProvider.update(OrganizeTable.CONTENT_URI, cv,
					"group_id=?",
					new String[] { String.valueOf(gm.groupId) });
		} else {
			Trace.F("error");
		}
	}

	public static void updateInfo(ContentResolver resolver, long groupId,
			String groupName, String groupPortraitid, String groupProclamation,
			String groupIntroduction, long version) {
		String[] selectionArgs = { String.valueOf(groupId) };
		// In local mode these five columns are updated for the group; max count, admin, creator,
		// message type and top flag stay as stored.
		ContentValues cv = new ContentValues();
		cv.put("group_name", groupName);
		cv.put("group_version", version);
		cv.put("group_portraitid", groupPortraitid);
		cv.put("group_proclamation", groupProclamation);
		cv.put("group_introduction", groupIntroduction);
		if (InnerProvider.local_query()) {
			InnerProvider.update(OrganizeTable.CONTENT_URI, cv,
					"group_id=?", selectionArgs);
		} else {
			Trace.F("error");
			RCSAppContext
					.getInstance()
					.getAidlManager()
					.getOrganizeOrganizeDAO("group_id=?",
							selectionArgs);
		}
	}

	/**
	 * Changes only group_message_type, the column that getOrganizeState reads back.
	 */
	public static void updateMessageType(ContentResolver resolver,
			long groupId, int message_type) {
		if (InnerProvider.local_query()) {
			String[] selectionArgs = { String.valueOf(groupId) };

			ContentValues cv = new ContentValues();
			cv.put("group_message_type", message_type);

			InnerProvider.update(OrganizeTable.CONTENT_URI, cv,
					"group_id=?", selectionArgs);
		} else {
			Trace.F("error");
		}
	}

	public static void updateName(ContentResolver resolver, long groupId,
			String groupName, long version) {
		String[] selectionArgs = { String.valueOf(groupId) };
		// Name and version are written in one update, so a later getVersion reflects the rename.
		ContentValues cv = new ContentValues();
		cv.put("group_name", groupName);
		cv.put("group_version", version);

        if (InnerProvider.local_query()) {
            InnerProvider.update(OrganizeTable.CONTENT_URI, cv, "group_id=?", selectionArgs);
        } else {
            Trace.F("error");
            RCSAppContext.getInstance().getAidlManager().getOrganizeOrganizeDAO("group_id=?", selectionArgs);
        }
	}

	public static void updateProclamation(ContentResolver resolver,
			long groupId, String proclamation, long version) {
		String[] selectionArgs = { String.valueOf(groupId) };
		// Proclamation and version are written in one update, like updateName.
		ContentValues cv = new ContentValues();
		cv.put("group_proclamation", proclamation);
		cv.put("group_version", version);
		if (InnerProvider.local_query()) {
			InnerProvider.update(OrganizeTable.CONTENT_URI, cv,
					"group_id=?", selectionArgs);
		} else {
			Trace.F("error");
			RCSAppContext
					.getInstance()
					.getAidlManager()
					.getOrganizeOrganizeDAO("group_id=?",
							selectionArgs);
		}
	}

	/**
	 * Maps all eleven Organize fields to columns, using the same names that createOrganize reads.
	 * The boolean isTop is stored as the integer 1 or 0.
	 */
	private static ContentValues createContentValues(Organize gm) {
		ContentValues values = new ContentValues();
		values.put("group_id", gm.groupId);
		values.put("group_name", gm.groupName);
		values.put("group_max_count", gm.groupMaxCount);
		values.put("group_version", gm.version);
		values.put("group_creator_id", gm.creatorId);
		values.put("group_message_type", gm.msgType);
		values.put("group_is_top", gm.isTop ? 1 : 0);
		values.put("group_admin", gm.admin);
		values.put("group_introduction", gm.groupIntroduction);
		values.put("group_portraitid", gm.groupPortraitid);
		values.put("group_proclamation", gm.groupProclamation);

		return values;
	}

	/**
	 * Reads the row under the cursor, so the caller must already have moved the cursor onto a row.
	 * Columns are found by name, so their order in the query result does not matter.
	 */
	private static Organize createOrganize(Cursor cursor) {
		Organize gm = new Organize();
		gm.groupId = cursor.getLong(cursor
				.getColumnIndex("group_id"));
		gm.groupName = cursor.getString(cursor
				.getColumnIndex("group_name"));
		gm.groupMaxCount = cursor.getInt(cursor
				.getColumnIndex("group_max_count"));
		gm.version = cursor.getLong(cursor
				.getColumnIndex("group_version"));
		gm.creatorId = cursor.getLong(cursor
				.getColumnIndex("group_creator_id"));
		gm.msgType = cursor.getInt(cursor
				.getColumnIndex("group_message_type"));
		// Any non-zero stored value reads as true; createContentValues only ever writes 1 or 0.
		gm.isTop = cursor.getInt(cursor
				.getColumnIndex("group_is_top")) == 0 ? false : true;
		gm.admin = cursor.getLong(cursor
				.getColumnIndex("group_admin"));
		gm.groupIntroduction = cursor.getString(cursor
				.getColumnIndex("group_introduction"));
		gm.groupPortraitid = cursor.getString(cursor
				.getColumnIndex("group_portraitid"));
		gm.groupProclamation = cursor.getString(cursor
				.getColumnIndex("group_proclamation"));
		return gm;
	}

	/**
	 * Returns only the first matching row, and null when none matches or the cursor is null.
	 * Non-local mode passes the selection to the AIDL manager instead.
	 */
	public static Organize getOrganize(ContentResolver resolver,
			String selection, String[] selectionArgs) {
		if (InnerProvider.local_query()) {
			Organize gm = null;
			Cursor cursor = InnerProvider.query(OrganizeTable.CONTENT_URI,
					null, selection, selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					gm = createOrganize(cursor);
				}
				cursor.close();
			}
			return gm;
		} else {
			return RCSAppContext.getInstance().getAidlManager()
					.getOrganizeOrganizeDAO(selection, selectionArgs);
		}
	}
}
