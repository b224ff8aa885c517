/*
 * Stores social topics in one provider table and converts them between SocialTopicInfo objects,
 * ContentValues and cursor rows. Each public method except fastDelete checks
 * InnerProvider.local_query(), either directly or through the private getTopics. When the check is
 * true, the work runs against the table URI. When it is false, the SocialTopicInfo insert, the
 * delete by message id and the resolver form of getDraftTopics forward to the AIDL manager, while
 * the rest only log and return null, an empty list, zero or nothing. The topic_stats column ties
 * the methods together: listings need 2, the failed-send methods use 3, and retry writes 1.
 */
package com.obvalin.teatalk.database.dao.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.social.SocialTopicInfoTable;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.social.SocialTopicInfoFactory;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class SocialTopicInfoDAO {
	/**
	 * Page size for the paged getTopics query, written into its LIMIT clause, so one call returns
	 * at most 20 rows.
	 */
	private static final int LIMITED_TOPIC_COUNT = 20;

	private static Uri getTableUri() {
		return SocialTopicInfoTable.CONTENT_URI;
	}

	/**
	 * Builds the row from a SocialTopic through createContentValues, so the stored status is 2 and
	 * only id, version and creator are set. Outside local mode nothing is stored.
	 */
	public static void insert(ContentResolver resolver, SocialTopic topic, long createrId) {
		if (InnerProvider.local_query()) {
			Trace.F(topic.topicId + " no detail");
			ContentValues values = createContentValues(topic, createrId);
			InnerProvider.insert(getTableUri(), values);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Writes only the four given columns, so time, message id, content, location and blob stay
	 * unset for this row.
	 */
	public static void insert(ContentResolver resolver, long topicId, long version, int stat, long creatorId) {
		if (InnerProvider.local_query()) {
			Trace.F(topicId);
			ContentValues values = new ContentValues();
			values.put("topic_id", topicId);		
			values.put("topic_version", version);
			values.put("topic_stats", stat);
			values.put("user_id", creatorId);
			InnerProvider.insert(getTableUri(), values);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * The only insert that also works remotely, where the same packaged values go over the AIDL
	 * manager instead of the local provider.
	 */
	public static void insert(ContentResolver resolver, SocialTopicInfo topicInfo) {
		if (InnerProvider.local_query()) {
			Trace.F(topicInfo.topicId);
			ContentValues values = packageContentValues(topicInfo);
			InnerProvider.insert(getTableUri(), values);
		} else {
			RCSAppContext.getInstance().getAidlManager().insertSTIDAO(packageContentValues(topicInfo));
		}
	}

	/**
	 * Inserts the caller's values unchanged, so the keys must already match this table's column
	 * names.
	 */
	public static void insert(ContentResolver resolver, ContentValues values) {
		if (InnerProvider.local_query()) {
			Trace.F("values");
			InnerProvider.insert(getTableUri(), values);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Removes every row with this topic id. The id is passed as a bound argument rather than
	 * spliced into the selection text.
	 */
	public static void delete(ContentResolver resolver, long topicId) {
		if (InnerProvider.local_query()) {
			Trace.F(topicId);
			InnerProvider.delete(getTableUri(), "topic_id" + "=?", new String[] { String.valueOf(topicId) });
		} else {
			Trace.T("error");
		}
	}

	/*
	 * $message_id
	 */
	public static void delete(ContentResolver resolver, String messageId) {
		// In local mode the row is matched on topic_msg_id; otherwise the message id is handed to
		// the AIDL manager, which does the deletion.
		if (InnerProvider.local_query()) {
			Trace.F(messageId);
			InnerProvider.delete(getTableUri(), "topic_msg_id" + "=?", new String[] { messageId });
		} else {
			RCSAppContext.getInstance().getAidlManager().deleteSTIDAO(messageId);
		}
	}

	/**
	 * Deletes rows whose topic id is above topicId. For example, topicId 100 with createrId 0
	 * removes ids 101 and up for all users, while createrId 7 limits the removal to that user's
	 * rows.
	 */
	public static void clearTop(ContentResolver resolver, long topicId, long createrId) {
		if (InnerProvider.local_query()) {
			// Both numbers are concatenated into the SQL text, not bound, and the provider gets
			// null selection args.
			String selection = "topic_id" + ">" + topicId;
			if (createrId > 0) {
				selection += " AND " + "user_id" + "=" + createrId;
			}
			InnerProvider.delete(getTableUri(), selection, null);
			Trace.F(topicId + " " + createrId);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Removes every row with status 3, the value updateStatusForSendFailed writes, so all failed
	 * sends are discarded at once.
	 */
	public static void clearFailedTopics(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			InnerProvider.delete(getTableUri(), "topic_stats" + "=?", new String[] { String.valueOf(3) });
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Asks the provider for a count(*) projection over status-3 rows and reads the first column of
	 * the first row. It returns 0 outside local mode, on an empty cursor or when the query throws.
	 */
	public static int getFailedTopicCount(ContentResolver resolver) {
		int count = 0;
		if (InnerProvider.local_query()) {
			Cursor cursor = null;
			try {
				cursor = InnerProvider.query(getTableUri(), new String[] { "count(*)" }, "topic_stats" + "=?",
						new String[] { String.valueOf(3) }, null);
				if (null != cursor && cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor)
					cursor.close();
			}
			Trace.F(count);
		} else {
			Trace.T("error");
		}
		return count;
	}

	/**
	 * Returns every status-3 row in provider order. The list is empty if the cursor is null, and
	 * the method returns null outside local mode.
	 */
	public static List<SocialTopicInfo> getFailedTopics(ContentResolver resolver, boolean parseBlob) {
		if (InnerProvider.local_query()) {
			List<SocialTopicInfo> topicList = new ArrayList<SocialTopicInfo>();
			final String[] selectionArgs = { String.valueOf(3) };
			Cursor cursor = InnerProvider.query(getTableUri(), null, "topic_stats" + "=?", selectionArgs, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					topicList.add(packageEntity(cursor, parseBlob));
				}
				cursor.close();
			}
			Trace.F(topicList.size());
			return topicList;
		} else {
			Trace.T("error");
			return null;
		}
	}

	/**
	 * Returns rows whose status is anything but 2 and whose topic_time is at or after limitTime,
	 * newest first. For example, limitTime 1000 keeps statuses 1 and 3 with time 1000 or later.
	 */
	public static List<SocialTopicInfo> getDraftTopics(ContentResolver resolver, boolean parseBlob, long limitTime) {
		if (InnerProvider.local_query()) {
			List<SocialTopicInfo> topicList = new ArrayList<SocialTopicInfo>();
			final String[] selectionArgs = { String.valueOf(2), Long.toString(limitTime) };

			Cursor cursor = InnerProvider.query(getTableUri(), null, "topic_stats" + "<>? AND " + "topic_time" + ">=?",
					selectionArgs, "topic_time" + " DESC");
			if (null != cursor) {
				while (cursor.moveToNext()) {
					topicList.add(packageEntity(cursor, parseBlob));
				}
				cursor.close();
			}
			Trace.F(topicList.size() );
			return topicList;
		} else {
			// The remote side returns plain ContentValues, and each one is turned back into a
			// topic by unpackageContentValues, which always parses the blob whatever parseBlob
			// says.
			List<ContentValues> topics = RCSAppContext.getInstance().getAidlManager().getDraftTopicsSocialTopicInfoDAO(limitTime);
			List<SocialTopicInfo> topicList = new ArrayList<SocialTopicInfo>();

			for (ContentValues values : topics) {
				SocialTopicInfo info = unpackageContentValues(values);
				topicList.add(info);
			}

			return topicList;
		}
	}
	
	/**
	 * Same filter and order as the resolver form, but rows stay as ContentValues built by
	 * packageContentValues(Cursor), whose keys match what unpackageContentValues reads.
	 */
	public static List<ContentValues> getDraftTopics( long limitTime){
		if (InnerProvider.local_query()) {
			List<ContentValues> topicList = new ArrayList<ContentValues>();
			final String[] selectionArgs = { String.valueOf(2), Long.toString(limitTime) };

			Cursor cursor = InnerProvider.query(getTableUri(), null, "topic_stats" + "<>? AND " + "topic_time" + ">=?",
					selectionArgs, "topic_time" + " DESC");
			if (null != cursor) {
				while (cursor.moveToNext()) {
					topicList.add(packageContentValues(cursor));
				}
				cursor.close();
			}
			Trace.F(topicList.size() );
			return topicList;
		} else {
			Trace.T("error");
			return new ArrayList<ContentValues>();
		}
	}

	/**
	 * Despite its name, this sets only topic_version on rows with the given topic id.
	 */
	public static void updateStatus(ContentResolver resolver, long topicId, long version) {
		if (InnerProvider.local_query()) {
			Trace.F(topicId + " " + version);
			ContentValues values = new ContentValues();
			values.put("topic_version", version);
			InnerProvider.update(getTableUri(), values, "topic_id" + "=?", new String[] { String.valueOf(topicId) });
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Matches rows by message id and always writes the status. The topic id, time and version are
	 * written only when id is positive; id 0 changes nothing but topic_stats.
	 */
	public static void updateStatus(ContentResolver resolver, String messageUri, int status, long id, long time, long version) {
		if (InnerProvider.local_query()) {
			Trace.F(id + " " + status + " " + version);
			ContentValues values = new ContentValues();
			values.put("topic_stats", status);	
			// A positive id means the caller has values for these columns; otherwise the row's
			// current id, time and version are kept.
			if ( id > 0) {
				values.put("topic_id", id);
				values.put("topic_time", time);
				values.put("topic_version", version);
			}
			InnerProvider.update(getTableUri(), values, "topic_msg_id" + "=?", new String[] { messageUri });
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Sets status 1 on the row for this message id and leaves every other column unchanged.
	 */
	public static void updateStatusForSendRetry(ContentResolver resolver, String messageUri) {
		if (InnerProvider.local_query()) {
			Trace.F(messageUri);
			ContentValues values = new ContentValues();
			values.put("topic_stats", 1);
			String whereClause = "topic_msg_id" + "=?";
			String[] whereArgs = new String[] { messageUri };
			InnerProvider.update(getTableUri(), values, whereClause, whereArgs);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Marks the row as failed with status 3, the value the failed-topic queries select.
	 */
	public static void updateStatusForSendFailed(ContentResolver resolver, String messageUri) {
		if (InnerProvider.local_query()) {
			Trace.F(messageUri);
			ContentValues values = new ContentValues();
			// The failure time is stored in topic_time, so getDraftTopics' limitTime filter and
			// its newest-first order use the moment the send failed.
			values.put("topic_time", System.currentTimeMillis());
			values.put("topic_stats", 3);
			String whereClause = "topic_msg_id" + "=?";
			String[] whereArgs = new String[] { messageUri };
			InnerProvider.update(getTableUri(), values, whereClause, whereArgs);
		} else {
			Trace.T("error");
		}
	}

	public static void updateTypeInList(ContentResolver resolver, long topicId) {
		if (InnerProvider.local_query()) {
			Trace.F(topicId);
			ContentValues values = new ContentValues();
			String whereClause = "topic_id" + "=?";
			String[] whereArgs = new String[] { String.valueOf(topicId) };
			InnerProvider.update(getTableUri(), values, whereClause, whereArgs);
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Passing createrId 0 drops the user filter in the overload below.
	 */
	public static List<SocialTopicInfo> getTopics(ContentResolver resolver, long maxTopicId, boolean parseBlob) {
		return getTopics(resolver, maxTopicId, 0, parseBlob);
	}

	/**
	 * Builds a selection for status-2 rows, optionally below maxTopicId and for one creator. A
	 * zero or negative value for either argument skips that condition.
	 */
	public static List<SocialTopicInfo> getTopics(ContentResolver resolver, long maxTopicId, long createrId, boolean parseBlob) {
		StringBuilder selection = new StringBuilder();
		selection.append("topic_stats").append("=").append(2);

		if (maxTopicId > 0) {
			selection.append(" and ").append("topic_id").append("<").append(maxTopicId);
		}
		if (createrId > 0) {
			selection.append(" and ").append("user_id").append("=").append(createrId);
		}

		// The unbalanced ')' and '(' only form valid SQL if the query layer wraps the selection in
		// parentheses. With maxTopicId 500 and createrId 7 the text is "topic_stats=2 and
		// topic_id<500 and user_id=7) order by topic_id desc limit (20".
		selection.append(") order by ").append("topic_id").append(" desc").append(" limit (").append(LIMITED_TOPIC_COUNT);

		List<SocialTopicInfo> topics = getTopics(resolver, selection.toString(), null, null, parseBlob);
		// Logs the selection and the row count, which is 0 when the private getTopics returns null
		// outside local mode.
		Trace.T(selection.toString() + " --> " + (null == topics ? 0 : topics.size()));
		return topics;
	}

	/**
	 * 获取一段后topic,
	 */
	public static HashMap<Long, Long> getTopics(ContentResolver resolver, long minTopicId, long maxTopicId, long userId) {
		// Maps topic id to version for status-2 rows with ids from minTopicId to maxTopicId
		// inclusive, for one user when userId is positive. A later row with the same id overwrites
		// the earlier entry.
		if (InnerProvider.local_query()) {
			HashMap<Long, Long> versions = new HashMap<Long, Long>();
			StringBuilder selection = new StringBuilder();

			selection.append("topic_id").append(">=").append(minTopicId);
			selection.append(" AND ").append("topic_id").append("<=").append(maxTopicId);

			selection.append(" AND ").append("topic_stats").append("=").append(2);
			if (userId > 0)
				selection.append(" AND ").append("user_id").append("=").append(userId);
			// Any exception from the query or the close is swallowed, and whatever was collected
			// is still returned.
			try {
				Cursor cursor = InnerProvider.query(getTableUri(),
						new String[] { "topic_id", "topic_version" }, selection.toString(), null, null);
				if (null != cursor) {
					while (cursor.moveToNext()) {
						versions.put(cursor.getLong(0), cursor.getLong(1));
					}
				}
				cursor.close();
			} catch (Exception e) {
			}
			return versions;
		} else {
			Trace.F( "error");
			return null;
		}
	}
	
	/**
	 * Loads full topics for one user in the inclusive id range, keyed by topic id. Unlike the
	 * versions map, this applies no status filter and always filters on userId, even when it is 0.
	 */
	public static HashMap<Long, SocialTopicInfo> getUserHash(ContentResolver resolver,long userId,long minTopicId,long maxTopicId, boolean parseBlob) {
		if (InnerProvider.local_query()) {
			HashMap<Long, SocialTopicInfo> versions = new HashMap<Long, SocialTopicInfo>();
			StringBuilder selection = new StringBuilder();

			selection.append("topic_id").append(">=").append(minTopicId);
			selection.append(" and ").append("topic_id").append("<=").append(maxTopicId);
			
			selection.append(" and ");
			selection.append("user_id").append("=").append(userId);

			Cursor cursor = InnerProvider.query(getTableUri(),  null, selection.toString(), null, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					SocialTopicInfo topicInfo = packageEntity(cursor, parseBlob);
					versions.put(topicInfo.topicId, topicInfo);
				}
				cursor.close();
			}
			Trace.F(versions.size());
			return versions;
		} else {
			Trace.T("error");
			return null;
		}
	}


	/**
	 * Shared by the paged getTopics. The caller supplies the selection and optional args and
	 * order, and each row is converted with packageEntity.
	 */
	private static List<SocialTopicInfo> getTopics(ContentResolver resolver, String selection, String[] selectionArgs, String orderBy, boolean parseBlob) {
		if (InnerProvider.local_query()) {
			List<SocialTopicInfo> topicList = new ArrayList<SocialTopicInfo>();
			Cursor cursor = InnerProvider.query(getTableUri(), null, selection, selectionArgs, orderBy);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					topicList.add(packageEntity(cursor, parseBlob));
				}
				cursor.close();
			}
			Trace.F(topicList.size() );
			return topicList;
		} else {
			Trace.T("error");
			return null;
		}
	}

	/**
	 * The loop breaks after the first row, so when several rows share the topic id only the first
	 * one the provider returns is used.
	 */
	public static SocialTopicInfo getSocialTopicInfo(ContentResolver resolver, long topicId,boolean parseBlob) {
		if (InnerProvider.local_query()) {
			SocialTopicInfo entity = null;
			Cursor cursor = InnerProvider.query(getTableUri(), null, "topic_id" + "=?", new String[] { String.valueOf(topicId) }, null);
			if (null != cursor) {
				// Returns null when no row matches, when the cursor is null or outside local mode.
				while (cursor.moveToNext()) {
					entity = packageEntity(cursor, parseBlob);
					break;
				}
				cursor.close();
			}	
			Trace.F( entity == null ? "" : Long.toString(entity.topicId) + ":" + entity.version );
			return entity;
		} else {
			Trace.T("error");
			return null;
		}
	}

	/**
	 * Looks up by message id and, like getSocialTopicInfo, keeps only the first matching row.
	 */
	public static SocialTopicInfo get(ContentResolver resolver, String messageUri, boolean parseBlob) {
		if (InnerProvider.local_query()) {
			SocialTopicInfo entity = null;
			Cursor cursor = InnerProvider.query(getTableUri(), null, "topic_msg_id" + "=?", new String[] { messageUri }, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					entity = packageEntity(cursor, parseBlob);
					break;
				}
				cursor.close();
			}
			Trace.F( entity == null ? "null" : Long.toString(entity.topicId) );
			return entity;
		} else {
			Trace.T("error");
			return null;
		}
	}

	/**
	 * Sets status 2, so topics inserted from a SocialTopic show up in the paged getTopics query.
	 */
	private static ContentValues createContentValues(SocialTopic info, long creatorId) {
		ContentValues values = new ContentValues();
		values.put("topic_id", info.topicId);
		values.put("topic_version", info.version);
		values.put("topic_stats", 2);
		values.put("user_id", creatorId);
		return values;
	}

	/**
	 * Copies every SocialTopicInfo field into its column, with the blob produced by toBlob().
	 */
	private static ContentValues packageContentValues(SocialTopicInfo info) {
		ContentValues values = new ContentValues();
		values.put("topic_id", info.topicId);
		values.put("topic_time", info.dateTime);
		values.put("topic_msg_id", info.messageId);
		values.put("topic_blob", info.toBlob());
		values.put("topic_content", info.content);
		values.put("topic_stats", info.status);
		values.put("user_id", info.userId);
		values.put("topic_version", info.version);

		// Location columns are written only when a location exists. Without one an insert leaves
		// them unset and an update in insertOrUpdateContent keeps their current values.
		if (null != info.location) {
			values.put("topic_location", info.location.address);
			values.put("topic_latitude", info.location.latitude);
			values.put("topic_longitude", info.location.longitude);
		}
		return values;
	}

	/**
	 * Reads each column by name, so column order in the cursor does not matter. The columns must
	 * exist, though, because the queries that call this one use a null projection to fetch all of
	 * them.
	 */
	private static SocialTopicInfo packageEntity(Cursor c, boolean parseBlob) {
		SocialTopicInfo entity = SocialTopicInfoFactory.createTopic();
		entity.messageId = c.getString(c.getColumnIndex("topic_msg_id"));
		entity.topicId = c.getLong(c.getColumnIndex("topic_id"));
		entity.userId = c.getLong(c.getColumnIndex("user_id"));
		entity.dateTime = c.getLong(c.getColumnIndex("topic_time"));
		entity.version = c.getLong(c.getColumnIndex("topic_version"));
		entity.status = c.getInt(c.getColumnIndex("topic_stats"));
		entity.content = c.getString(c.getColumnIndex("topic_content"));

		entity.location.address = c.getString(c.getColumnIndex("topic_location"));
		entity.location.latitude = c.getDouble(c.getColumnIndex("topic_latitude"));
		entity.location.longitude = c.getDouble(c.getColumnIndex("topic_longitude"));

		byte[] blob = c.getBlob(c.getColumnIndex("topic_blob"));
		// When parseBlob is true the bytes are decoded into the entity; otherwise the raw bytes
		// are kept in mBlob for later parsing.
		if(parseBlob){
			entity.parseBlob(blob);
		}else{
			entity.mBlob = blob;
		}
		return entity;
	}
	/**
	 * Mirror of packageContentValues(Cursor). The topic is rebuilt from ContentValues and the blob
	 * is always parsed.
	 */
	private static SocialTopicInfo unpackageContentValues(ContentValues values) {
		SocialTopicInfo entity = SocialTopicInfoFactory.createTopic();
		entity.messageId = values.getAsString("topic_msg_id");
		// getAsLong returns a Long that is unboxed here, so topic_id, user_id, topic_time and
		// topic_version must be present and non-null, and topic_stats and the coordinates likewise
		// for their types.
		entity.topicId = values.getAsLong("topic_id");
		entity.userId = values.getAsLong("user_id");
		entity.dateTime = values.getAsLong("topic_time");
		entity.version = values.getAsLong("topic_version");
		entity.status = values.getAsInteger("topic_stats");
		entity.content = values.getAsString("topic_content");

		entity.location.address =  values.getAsString("topic_location");
		entity.location.latitude =  values.getAsDouble("topic_latitude");
		entity.location.longitude =  values.getAsDouble("topic_longitude");

		byte[] blob =  values.getAsByteArray("topic_blob");
		entity.parseBlob(blob);
		return entity;
	}
	
	/**
	 * Copies one cursor row into ContentValues, including the raw blob bytes, without creating a
	 * SocialTopicInfo.
	 */
	private static ContentValues packageContentValues(Cursor cursor) {
		ContentValues entity = new ContentValues();
		entity.put("topic_msg_id",cursor.getString(cursor.getColumnIndex("topic_msg_id")));
		entity.put("topic_id",cursor.getLong(cursor.getColumnIndex("topic_id")));
		entity.put("user_id",cursor.getLong(cursor.getColumnIndex("user_id")));
		entity.put("topic_time",cursor.getLong(cursor.getColumnIndex("topic_time")));	
		entity.put("topic_version",cursor.getLong(cursor.getColumnIndex("topic_version")));
		entity.put("topic_stats",cursor.getInt(cursor.getColumnIndex("topic_stats")));
		entity.put("topic_content",cursor.getString(cursor.getColumnIndex("topic_content")));
		
		entity.put("topic_location",cursor.getString(cursor.getColumnIndex("topic_location")));
		entity.put("topic_latitude",cursor.getDouble(cursor.getColumnIndex("topic_latitude")));
		entity.put("topic_longitude",cursor.getDouble(cursor.getColumnIndex("topic_longitude")));
		entity.put("topic_blob",cursor.getBlob(cursor.getColumnIndex("topic_blob")));
		
		return entity;
	}
	
	/**
	 * Tries an update keyed by topic id first and falls back to insert when no row was changed. A
	 * topic already stored is therefore rewritten in place rather than duplicated.
	 */
	public static void insertOrUpdateContent(ContentResolver resolver, SocialTopicInfo topicInfo) {
		if (InnerProvider.local_query()) {
			Trace.F(topicInfo.topicId);
			ContentValues values = packageContentValues(topicInfo);
			long result = InnerProvider.update(getTableUri(), values, 
					"topic_id" + "=?",new String[] { String.valueOf(topicInfo.topicId) });
			// A result of zero or less means no row had this topic id. The insert then goes
			// through insert(resolver, topicInfo), which checks local mode again.
			if(result <= 0){
				insert(resolver,topicInfo);
			}
		} else {
			Trace.T("error");
		}
	}
	
	/**
	 * Removes the given topics in one batch by reusing InnerProvider.fastInsert to run a prepared
	 * DELETE once per topic id. Unlike the other methods, this one does not check local_query
	 * first.
	 */
	public static void fastDelete(final ArrayList<SocialTopic> topics){
		Trace.T( topics.size());
		StringBuffer sql = new StringBuffer().append("DELETE FROM ").append("social_topic_info")
				.append(" WHERE ").append("topic_id").append("=?");
		// onBind receives a single compiled statement whose one placeholder is the topic id.
		InnerProvider.fastInsert(getTableUri(), sql.toString(), new InnerProvider.IFastInsert() {			
			@Override
			public void onBind(SQLiteStatement statement) {
				for (int i = 0, m=topics.size(); i < m; i++) {
					statement.bindLong(1, topics.get(i).topicId);
					statement.execute();
					// Bindings are cleared after each execute so the next topic's id is bound to a
					// fresh statement state.
					statement.clearBindings();
				}
			}
		});
	}
	
	
}
