/*
 * Maintains group membership as (group_id, user_id) pairs in organize_mapping: adding, removing,
 * counting and listing members, and searching groups by their name or their members' names. Every
 * method except rawInsert and fastDelete branches on InnerProvider.local_query(), working locally
 * when it is true and otherwise reading through the RCSAppContext AIDL manager or just logging for
 * writes. insert and insertBatchMessage call isExist before writing so that a stored pair is not
 * added twice, while rawInsert and fastDelete run one prepared statement repeatedly through
 * InnerProvider.fastInsert. searchOrganize joins groups with contact tables and builds each result
 * from OrganizeDAO.getOrganize.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.OrganizeMappingTable;
import com.obvalin.teatalk.database.table.TagMappingTable;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

public class OrganizeMappingDAO {

	public static String SyncTag = "OrganizeMappingDAO";

	/**
	 * Removes every member row of the group; non-local mode only logs.
	 */
	public static void delete(ContentResolver resolver, long groupId) {
		if (InnerProvider.local_query()) {
			InnerProvider
					.delete(OrganizeMappingTable.CONTENT_URI,
							"group_id=?",
							new String[] { String.valueOf(groupId) });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * Removes the single pair, if present; a missing pair deletes nothing.
	 */
	public static void delete(ContentResolver resolver, long groupId,
			long userId) {
		if (InnerProvider.local_query()) {
			InnerProvider
					.delete(OrganizeMappingTable.CONTENT_URI,
							"group_id=? and user_id=?",
							new String[] { String.valueOf(groupId),
									String.valueOf(userId) });
		} else {
			Trace.F("error");
		}
	}

	// Removes the given members from a group with one prepared statement; zero ids are skipped
	public static void fastDelete(ContentResolver resolver, final long groupId, final List<Long> removed){

		// An empty list returns before any logging or provider call.
		if(removed.isEmpty()) return;

		Trace.T(removed);

		// The group id is a long, so it is appended into the SQL as a number literal; only the
		// user id goes through the single placeholder.
		InnerProvider.fastInsert(TagMappingTable.CONTENT_URI,
				"DELETE FROM organize_mapping WHERE group_id = " + groupId + " and user_id = ? "
				, new InnerProvider.IFastInsert() {
			@Override
			public void onBind(SQLiteStatement statement) {
				// The statement is reused: for each id it binds, executes and clears. For example,
				// removed = [3, 0, 8] deletes (groupId, 3) and (groupId, 8) and skips 0.
				for (int i = 0; i < removed.size(); i++) {
					long userid = removed.get(i).longValue();
					if(userid == 0) {
						continue;
					}

					statement.bindLong(1, userid);
					statement.execute();
					statement.clearBindings();
				}
			}
		});
	}


	/**
	 * DISTINCT lists a user who belongs to several groups only once. If the query throws, the ids
	 * gathered so far are still returned. In non-local mode the AIDL long[] is copied into a List.
	 */
	public static List<Long> getAllUserId(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			List<Long> userIds = new ArrayList<Long>();
			StringBuffer sql = new StringBuffer()
					.append("SELECT DISTINCT ")
					.append("user_id")
					.append(" FROM ")
					.append("organize_mapping");
			Cursor cursor = null;
			try {
				cursor = InnerProvider.rawQuery(
						OrganizeMappingTable.CONTENT_URI, sql.toString());
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long id = cursor
								.getLong(cursor
										.getColumnIndex("user_id"));
						userIds.add(id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return userIds;

		} else {
			long[] userIds = RCSAppContext.getInstance().getAidlManager()
					.getAllUserIdOrganizeMappingDAO();
			List<Long> result = new ArrayList<Long>(userIds.length);
			for (int i = 0; i < userIds.length; i++) {
				result.add(Long.valueOf(userIds[i]));
			}
			return result;
		}
	}

	/**
	 * Counts the rows returned for the group with getCount, so a repeated pair counts twice.
	 * Returns 0 on a null cursor or an exception; non-local mode asks the AIDL manager.
	 */
	public static int getOrganizeMemberCount(ContentResolver resolver,
			long groupId) {
		if (InnerProvider.local_query()) {
			int count = 0;
			Cursor cursor = null;
			try {
				cursor = InnerProvider
						.query(OrganizeMappingTable.CONTENT_URI,
								null,
								"group_id=?",
								new String[] { String.valueOf(groupId) }, null);
				if (cursor != null) {
					count = cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return count;

		} else {
			return RCSAppContext.getInstance().getAidlManager()
					.getOrganizeMemberCountOrganizeMappingDAO(groupId);
		}
	}

	/**
	 * Collects member ids in first-seen order and drops repeats. In non-local mode, a null or
	 * empty AIDL array gives an empty list.
	 */
	public static List<Long> getOrganizeMemberUserId(ContentResolver resolver,
			long groupId) {
		if (InnerProvider.local_query()) {
			List<Long> members = new ArrayList<Long>();
			Cursor cursor = null;
			try {
				cursor = InnerProvider
						.query(OrganizeMappingTable.CONTENT_URI,
								null,
								"group_id=?",
								new String[] { String.valueOf(groupId) }, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						long memberId = cursor.getLong(cursor
								.getColumnIndex("user_id"));
						// contains is a linear scan per row, which keeps the first occurrence
						// only.
						if (!members.contains(memberId)) {
							members.add(memberId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return members;

		} else {
			long[] members = RCSAppContext.getInstance().getAidlManager()
					.getOrganizeMemberUserIdOrganizeMappingDAO(groupId);
			int size = members == null ? 0 : members.length;
			List<Long> result = new ArrayList<Long>(size);
			if (members != null && members.length != 0) {
				for (int i = 0; i < members.length; i++) {
					result.add(Long.valueOf(members[i]));
				}
			} else {
				result = new ArrayList<Long>();
			}
			return result;
		}
	}

	/**
	 * Returns true only when a new pair was written in local mode. It returns false for a zero
	 * group or user id, for a pair already stored, and in non-local mode.
	 */
	public static boolean insert(ContentResolver resolver, long groupId,
			long userId) {
		if (InnerProvider.local_query()) {
			if (groupId == 0 || userId == 0) {
				return false;
			} else {

				boolean isExist = isExist(resolver, groupId, userId);
				if (!isExist) {
					ContentValues values = new ContentValues();
					values.put("group_id", groupId);
					values.put("user_id", userId);
					InnerProvider.insert(OrganizeMappingTable.CONTENT_URI,
							values);
					return true;
				} else {
					return false;
				}
			}
		} else {
			Trace.F("error");
			return false;
		}
	}

	/**
	 * Acts only when users is non-empty and groupId is positive. It removes the first entry equal
	 * to owner from the caller's own list, so that list is changed after the call.
	 */
	public static void insertBatchMessage(ContentResolver resolver,
			long groupId, long owner, List<Long> users) {
		if (InnerProvider.local_query()) {
			if (users.size() > 0 && groupId > 0) {
				for (int i = 0; i < users.size(); i++) {
					if (users.get(i).longValue() == owner) {
						users.remove(i);
						break;
					}
				}
				List<ContentValues> values = new ArrayList<ContentValues>();
				Map<Long, ContentValues> tag = new HashMap<Long, ContentValues>();
				// Skips non-positive ids, pairs already stored, and repeats within this batch
				// (tracked in tag). For example, with owner 5, users [5, 7, 7, 0, 9] and (groupId,
				// 9) already stored, only (groupId, 7) is inserted.
				for (int i = 0; i < users.size(); i++) {
					long userId = users.get(i).longValue();
					if (userId > 0 && !isExist(resolver, groupId, userId)
							&& !tag.containsKey(userId)) {
						ContentValues value = new ContentValues();
						value.put("group_id", groupId);
						value.put("user_id", userId);
						values.add(value);
						tag.put(userId, value);
					}
				}
				// No bulk insert is issued when nothing new remains.
				if (values.size() > 0) {
					ContentValues[] result = new ContentValues[values.size()];
					values.toArray(result);
					InnerProvider.bulkInsert(OrganizeMappingTable.CONTENT_URI,
							result);
				}
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * True when at least one row holds the pair. False when none does, when the query throws, or
	 * in non-local mode.
	 */
	public static boolean isExist(ContentResolver resolver, long groupId,
			long userId) {
		if (InnerProvider.local_query()) {
			Cursor cursor = null;
			try {
				cursor = InnerProvider
						.query(OrganizeMappingTable.CONTENT_URI,
								null,
								"group_id=? and user_id=?",
								new String[] { String.valueOf(groupId),
										String.valueOf(userId) }, null);
				if (cursor != null && cursor.moveToNext()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return false;
		} else {
			Trace.F("error");
		}
		return false;
	}

	/**
	 * Writes every (groupId, member) pair as given, whatever the mode. Unlike insert it does not
	 * skip zero ids, repeats, or pairs already stored.
	 */
	public static void rawInsert(final long groupId, final List<Long> members) {
		String sql = "INSERT INTO " + "organize_mapping" + " ("
				+ "group_id" + ", "
				+ "user_id" + ") VALUES (?, ?)";
		InnerProvider.fastInsert(OrganizeMappingTable.CONTENT_URI, sql,
				new InnerProvider.IFastInsert() {
					@Override
					public void onBind(SQLiteStatement statement) {
						for (int i = 0; i < members.size(); i++) {
							statement.bindLong(1, groupId);
							statement.bindLong(2, members.get(i));
							statement.execute();
							statement.clearBindings();
						}
					}
				});
	}

	public static List<SearchResultInfo> searchOrganize(String cont) {

		if (InnerProvider.local_query()) {
			String content = cont;

			// For each group-and-member combination, type records where the search text matched: 0
			// is the group name, 1 the member's remark name, 2 the phone book name, 3 the rcs
			// name, 4 the mobile number, and content holds that matched text. The outer query
			// groups by groupId, giving one result per group, drops results whose content is NULL
			// because a NULL comparison is not true, and sorts by type so group-name hits come
			// first. Example: searching "anna" in a group whose member has remark name "anna"
			// gives type 1 and content "anna".
			String sql = "SELECT * ,count(*) from (SELECT DISTINCT Organize.group_id, Organize.group_name, organize_mapping.user_id, (case when Organize.group_name LIKE SEARCHCONTENT THEN Organize.group_name when social_contact.user_remarkname LIKE SEARCHCONTENT THEN social_contact.user_remarkname when rcs_contact.phone_book_name LIKE SEARCHCONTENT THEN rcs_contact.phone_book_name when rcs_contact.rcs_name LIKE SEARCHCONTENT THEN rcs_contact.rcs_name when rcs_contact.mobile_num LIKE SEARCHCONTENT THEN rcs_contact.mobile_num end) AS content , (case when Organize.group_name LIKE SEARCHCONTENT THEN 0 when social_contact.user_remarkname LIKE SEARCHCONTENT THEN 1 when rcs_contact.phone_book_name LIKE SEARCHCONTENT THEN 2 when rcs_contact.rcs_name LIKE SEARCHCONTENT THEN 3 when rcs_contact.mobile_num LIKE SEARCHCONTENT THEN 4 end) AS type ,Organize.group_id AS groupId ,Organize.group_name AS groupName ,organize_mapping.user_id AS userId FROM Organize LEFT JOIN organize_mapping ON organize_mapping.group_id = Organize.group_id LEFT JOIN rcs_contact ON organize_mapping.user_id = rcs_contact.user_id LEFT JOIN social_contact ON social_contact.user_id = rcs_contact.user_id WHERE (Organize.group_name LIKE SEARCHCONTENT) or (organize_mapping.group_id = Organize.group_id AND organize_mapping.user_id = rcs_contact.user_id and social_contact.user_id = rcs_contact.user_id and social_contact.user_remarkname LIKE SEARCHCONTENT) or (organize_mapping.group_id = Organize.group_id AND organize_mapping.user_id = rcs_contact.user_id AND (rcs_contact.rcs_name LIKE SEARCHCONTENT OR rcs_contact.mobile_num LIKE SEARCHCONTENT OR rcs_contact.phone_book_name LIKE SEARCHCONTENT))order by Organize.group_id, type DESC) group by groupId having content>=1 order by type";

			// quotes are doubled so the search text stays inside the SQL string literal
			sql = sql.replace("SEARCHCONTENT", "'%" + String.valueOf(content).replace("'", "''") + "%'");

			List<SearchResultInfo> infoList = new ArrayList<SearchResultInfo>();
			Cursor c = InnerProvider.rawQuery(
					OrganizeMappingTable.CONTENT_URI, sql);

			// A null cursor yields an empty result list.
			if (c == null)
				return infoList;
			while (c.moveToNext()) {
				long gid = c.getLong(c.getColumnIndex("groupId"));
				c.getString(c.getColumnIndex("groupName"));
				String searchc = c.getString(c.getColumnIndex("content"));
				int searchType = c.getInt(c.getColumnIndex("type"));
				c.getLong(c.getColumnIndex("userId"));
				// A type-0 hit matched the group name, so no separate matched text is passed on.
				if (searchType == 0) {
					searchc = "";
				}
				// Each hit re-reads its group row through OrganizeDAO.getOrganize, which is one
				// extra query per result.
				SearchResultInfo sri = new SearchResultInfo(
						6,
						2, searchc,
						OrganizeDAO.getOrganize(null, gid), 0,
						-1, 0L,
						"-1");
				infoList.add(sri);
			}
			c.close();

			return infoList;
		} else {
			// Non-local mode passes the original, unquoted search text to the AIDL manager.
			return RCSAppContext.getInstance().getAidlManager()
					.searchOrganize(cont);
		}
	}

}
