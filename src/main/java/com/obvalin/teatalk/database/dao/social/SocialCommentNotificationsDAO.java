/*
 * Reads and writes rows of the social_comment_notify table, where comments (comment_type 2),
 * praises (3) and @-mentions (1) on topics each take one row, looked up by topic_id and
 * comment_id. Most public methods first ask InnerProvider.local_query(): when it is true the work
 * goes to InnerProvider against SocialCommentNotificationsTable.CONTENT_URI, otherwise some
 * methods forward to the AIDL manager from RCSAppContext and others only write a trace line.
 * Private package* and unpackage* helpers convert between cursor rows, ContentValues and the model
 * classes, so both paths hand back the same kinds of objects. fastSyncComments and fastSyncPraises
 * reconcile one topic's stored rows with a fresh list by diffing ids, then batch-deleting and
 * batch-inserting.
 */
package com.obvalin.teatalk.database.dao.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetix.cinclient.brokers.social.SocialPraiseEntity;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.social.SocialCommentNotificationsTable;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialAt;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class SocialCommentNotificationsDAO {

	public static String TAG = "SocialCommentNotificationsDAO";
	
	
	
	/**
	 * 删除指点那条消息
	 * @param resolver
	 * @param topicId
	 * @param commentId
	 */
	public static void delete(ContentResolver resolver, long topicId,long commentId) {
		// When local_query() is false this deletes nothing and only traces; the row is chosen by
		// both topic_id and comment_id, so a comment id alone does not match rows of other topics.
		if(InnerProvider.local_query()){
			InnerProvider.delete(SocialCommentNotificationsTable.CONTENT_URI
					, "topic_id=? AND comment_id=?"
					, new String[]{String.valueOf(topicId), String.valueOf(commentId)});
		}else{
			Trace.T("error");
		}
	}
	/**
	 * Unlike delete, this matches on comment_id only, across every topic; off the local path the
	 * id is passed unchanged to the AIDL manager.
	 */
	public static void deleteNotify(ContentResolver resolver, long id) {
		if(InnerProvider.local_query()){
			Trace.T(id);
			StringBuffer sb = new StringBuffer("DELETE FROM ");
			sb.append("social_comment_notify");
			// An id of 0 or below adds no WHERE clause, so the statement removes every row:
			// deleteNotify(0) empties the table, while deleteNotify(42) removes only rows whose
			// comment_id is 42.
			if(id>0) {
				sb.append(" WHERE ").append("comment_id").append("=").append(id);
			}
						
			
			InnerProvider.execSQL(SocialCommentNotificationsTable.CONTENT_URI, sb.toString());
		
		}else{
			Trace.T(id);
			RCSAppContext.getInstance().getAidlManager().deleteNotify(id);
		}
		
	}

	/**
	 * Removes every notification row of one topic, whatever its comment_type.
	 */
	public static void deleteTopic(ContentResolver resolver,
			long lastTopicId) {
		if(InnerProvider.local_query()){
			InnerProvider.delete(SocialCommentNotificationsTable.CONTENT_URI, "topic_id=?", new String[]{String.valueOf(lastTopicId)});
		}else{
			Trace.T("error");
		}
		
	}
	
	/**
	 * Returns the praises in base whose praiseId appears nowhere in dest, keeping base order; the
	 * nested scan costs base.size() times dest.size() comparisons. For base ids [1,2,3] and dest
	 * ids [2,4] the result holds 1 and 3; an empty dest gives all of base's elements.
	 */
	private static ArrayList<SocialPraiseEntity> diffPraise(
			ArrayList<SocialPraiseEntity> base, ArrayList<SocialPraiseEntity> dest) {
		ArrayList<SocialPraiseEntity> newarr = new ArrayList<SocialPraiseEntity>();
		int count = base.size();
		int c2 = dest.size();
		for (int i = 0; i < count; i++) {
			SocialPraiseEntity cb = base.get(i);
			int j = 0;
			for (j = 0; j < c2; j++) {
				SocialPraiseEntity cd = dest.get(j);
				if(cd.praiseId == cb.praiseId) break;
			}
			// j only reaches c2 when the inner loop ran to the end without a break, meaning no
			// matching id was found.
			if(j == c2) {
				newarr.add(cb);
			}
		}
		
		return newarr;
	}
	/**
	 * Same set difference as diffPraise, but matching SocialComment objects on commentId.
	 */
	private static ArrayList<SocialComment> diffRange(
			ArrayList<SocialComment> base, ArrayList<SocialComment> dest) {
		ArrayList<SocialComment> newarr = new ArrayList<SocialComment>();
		int count = base.size();
		int c2 = dest.size();
		for (int i = 0; i < count; i++) {
			SocialComment cb = base.get(i);
			int j = 0;
			for (j = 0; j < c2; j++) {
				SocialComment cd = dest.get(j);
				if(cd.commentId == cb.commentId) break;
			}
			if(j == c2) {
				newarr.add(cb);
			}
		}
		
		return newarr;
	}
	/**
	 * Builds a one-line trace summary, for example "5:hi   : 7:ok   : " for ids 5 and 7.
	 */
	private static String dumpComments(ArrayList<SocialComment> commentArray) {
		StringBuffer sb = new StringBuffer();
		int size = commentArray.size();
		for (int i = 0; i < size; i++) {
			SocialComment c = commentArray.get(i);
			sb.append(c.commentId).append(":").append(c.content).append("   : ");
		}
		
		return sb.toString();
	}
	/**
	 * Praise counterpart of dumpComments: ids 3 and 9 give "3:9:".
	 */
	private static String dumpPraises(ArrayList<SocialPraiseEntity> commentArray) {
		StringBuffer sb = new StringBuffer();
		int size = commentArray.size();
		for (int i = 0; i < size; i++) {
			SocialPraiseEntity c = commentArray.get(i);
			sb.append(c.praiseId).append(":");
		}
		
		return sb.toString();
	}
	/**
	 * Deletes the given comments of one topic with one compiled statement: topic_id is written
	 * into the SQL text, while comment_id is the single ? placeholder, rebound for each element.
	 */
	private static void fastDelete(final ArrayList<SocialComment> commentArray, long topicId) {
		if(commentArray.isEmpty()) return;
		
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("social_comment_notify").append(" ")
			.append("WHERE ").append("topic_id").append("=").append(topicId).append(" AND ")
			.append("comment_id").append("=?");
		
		// InnerProvider.fastInsert serves here to obtain a compiled statement and run onBind over
		// it; the statement itself is a DELETE.
		InnerProvider.fastInsert(SocialCommentNotificationsTable.CONTENT_URI,  sb.toString(), new InnerProvider.IFastInsert() {
			
			@Override
			public void onBind(SQLiteStatement statements) {
				int count = commentArray.size();
				for (int i = 0; i < count; i++) {
					SocialComment c = commentArray.get(i);
					statements.bindLong(1, c.commentId);
					statements.execute();
					// Clearing the binding after each execute leaves the statement ready for the
					// next id.
					statements.clearBindings();
				}
			}
		});
	}
	/**
	 * Praise rows keep praiseId in the comment_id column (see packagePraiseValues), so binding
	 * praiseId to comment_id matches them; the filter does not look at comment_type.
	 */
	private static void fastDeletePraise(final ArrayList<SocialPraiseEntity> commentArray, long topicId) {
		if(commentArray.isEmpty()) return;
		
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("social_comment_notify").append(" ")
			.append("WHERE ").append("topic_id").append("=").append(topicId).append(" AND ")
			.append("comment_id").append("=?");
		
		InnerProvider.fastInsert(SocialCommentNotificationsTable.CONTENT_URI,  sb.toString(), new InnerProvider.IFastInsert() {
			
			@Override
			public void onBind(SQLiteStatement statements) {
				int count = commentArray.size();
				for (int i = 0; i < count; i++) {
					SocialPraiseEntity c = commentArray.get(i);
					statements.bindLong(1, c.praiseId);
					statements.execute();
					statements.clearBindings();
				}
			}
		});
	}
	
	/**
	 * 快速删除主题
	 * @param deletedTopicIds
	 */
	public static boolean fastDeleteTopics(final ArrayList<SocialTopic> deletedTopicIds) {
		// An empty list returns false before any statement is built.
		if(deletedTopicIds.isEmpty()) return false;
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("social_comment_notify").append(" ")
			.append("WHERE ")
			.append("topic_id").append("=?");
		// A one-element array lets the anonymous callback record a result, since Java only lets it
		// capture effectively final locals; the returned value reflects the callback only if
		// fastInsert runs onBind before it returns.
		final boolean[] update_flag = new boolean[]{false};
		InnerProvider.fastInsert(SocialCommentNotificationsTable.CONTENT_URI,  sb.toString(), new InnerProvider.IFastInsert() {
			
			@Override
			public void onBind(SQLiteStatement statements) {
				int count = deletedTopicIds.size();
				for (int i = 0; i < count; i++) {
					Trace.T(deletedTopicIds.get(i).topicId);
					statements.bindLong(1, deletedTopicIds.get(i).topicId);
					// executeUpdateDelete returns the number of rows removed, so the flag turns
					// true once any listed topic had at least one row.
					int r = statements.executeUpdateDelete();
					if(r > 0) update_flag[0] = true;
					statements.clearBindings();
				}
			}
		});
		return update_flag[0];
	}
	/**
	 * Array form of fastDeleteTopics with no early exit and no result; an empty array simply binds
	 * nothing.
	 */
	public static void fastDeleteTopics(final long[] deletedTopicIds) {
		
		StringBuffer sb = new StringBuffer("DELETE FROM ");
		sb.append("social_comment_notify").append(" ")
			.append("WHERE ")
			.append("topic_id").append("=?");
		
		InnerProvider.fastInsert(SocialCommentNotificationsTable.CONTENT_URI,  sb.toString(), new InnerProvider.IFastInsert() {
			
			@Override
			public void onBind(SQLiteStatement statements) {
				for (long tp : deletedTopicIds) {
					Trace.T(tp);
					statements.bindLong(1, tp);
					statements.execute();
					statements.clearBindings();
				}
			}
		});
	}
	/**
	 * Loads only comment_id and is_read for one topic and comment_type, which is all the diff in
	 * fastSyncComments needs; the other fields of the returned objects keep their defaults. Both
	 * numbers are written straight into the SQL text.
	 */
	private static ArrayList<SocialComment> getTopicComments(long topicId, int commentType)  {
		StringBuffer sb = new StringBuffer("SELECT ");
		
		sb.append("comment_id").append(",")
			.append("is_read")
			.append(" ").append("FROM ")
			.append("social_comment_notify").append(" ")
			.append("WHERE ").append("topic_id").append("=").append(topicId).append(" AND ")
			.append("comment_type").append("=").append(commentType);
		
		ArrayList<SocialComment> commentArray = new ArrayList<SocialComment>();
		
		Cursor cursor = null;
		cursor = InnerProvider.rawQuery(SocialCommentNotificationsTable.CONTENT_URI,  sb.toString());
		
		// A null cursor ends the loop at once and yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			
			SocialComment entity = new SocialComment();
			entity.commentId = cursor.getLong(0);
			entity.isRead = (cursor.getInt(1) == 1);
			commentArray.add(entity);
		}
		if(cursor != null) cursor.close();
		return commentArray;
	}
	
	/**
	 * Praise version of getTopicComments: comment_id is read into praiseId, because praise rows
	 * store their id in that column.
	 */
	private static ArrayList<SocialPraiseEntity> getTopicPraises(long topicId, int commentType)  {
		StringBuffer sb = new StringBuffer("SELECT ");
		
		sb.append("comment_id")
			.append(" ").append("FROM ")
			.append("social_comment_notify").append(" ")
			.append("WHERE ").append("topic_id").append("=").append(topicId).append(" AND ")
			.append("comment_type").append("=").append(commentType);
		
		ArrayList<SocialPraiseEntity> commentArray = new ArrayList<SocialPraiseEntity>();
		
		Cursor cursor = null;
		cursor = InnerProvider.rawQuery(SocialCommentNotificationsTable.CONTENT_URI,  sb.toString());
		
		while (cursor != null && cursor.moveToNext()) {
			
			SocialPraiseEntity entity = new SocialPraiseEntity();
			entity.praiseId = cursor.getLong(0);
			commentArray.add(entity);
		}
		if(cursor != null) cursor.close();
		return commentArray;
		
	}
	/**
	 * Turns each comment into a full type-2 row and inserts them with one bulkInsert; each row's
	 * topic_id comes from the comment object through packageCommentValues.
	 */
	private static void fastInsert(final ArrayList<SocialComment> commentArray, long topicId) {
		if(commentArray.isEmpty()) return;
		ArrayList<ContentValues> cvArray = new ArrayList<ContentValues>();
		
		int count = commentArray.size();
		for (int i = 0; i < count; i++) {
			SocialComment c = commentArray.get(i);
			ContentValues cv = packageCommentValues(c);
			cvArray.add(cv);
		}
		InnerProvider.bulkInsert(SocialCommentNotificationsTable.CONTENT_URI, cvArray);
		
	}
	/**
	 * Each praise row takes topic_id from the argument, and packagePraiseValues marks it unread
	 * and not deleted.
	 */
	private static void fastInsertPraise(final ArrayList<SocialPraiseEntity> commentArray, long topicId) {
		if(commentArray.isEmpty()) return;
		
		ArrayList<ContentValues> cvArray = new ArrayList<ContentValues>();
		
		int count = commentArray.size();
		for (int i = 0; i < count; i++) {
			SocialPraiseEntity c = commentArray.get(i);
			ContentValues cv = packagePraiseValues(c.praiseId, topicId, c.userId, c.dateTime);
			cvArray.add(cv);
		}
		InnerProvider.bulkInsert(SocialCommentNotificationsTable.CONTENT_URI, cvArray);
		
	}
	/**
	 * Makes the stored type-2 rows of a topic match commentArray by id: ids missing from the new
	 * list are deleted, new ids inserted, and ids present in both left untouched, so their stored
	 * is_read and content stay as they were. Example: stored 1,2,3 and incoming 2,4 delete 1 and 3
	 * and insert 4. No local_query() check is made here.
	 */
	public static void fastSyncComments(long topicId, ArrayList<SocialComment> commentArray) {
		
		Trace.T(commentArray.size());
		ArrayList<SocialComment> dbCurrentArray = getTopicComments(topicId, 2);
		
		
		// Both diffs are computed before any change, so the delete cannot alter which ids count as
		// new.
		ArrayList<SocialComment> deleteArray = diffRange(dbCurrentArray, commentArray);
		ArrayList<SocialComment> insertArray = diffRange(commentArray, dbCurrentArray);
		
		Trace.T("delete " + topicId + " " + dumpComments(deleteArray));
		Trace.T("insert " + topicId + " " + dumpComments(insertArray));
		
		fastDelete(deleteArray, topicId);
		fastInsert(insertArray, topicId);
		
	}
	/**
	 * Same reconciliation for type-3 praise rows, matched on praiseId.
	 */
	public static void fastSyncPraises(long topicId, ArrayList<SocialPraiseEntity> commentArray) {
		
		Trace.T(commentArray.size());
		ArrayList<SocialPraiseEntity> dbCurrentArray = getTopicPraises(topicId, 3);
		
		
		ArrayList<SocialPraiseEntity> deleteArray = diffPraise(dbCurrentArray, commentArray);
		ArrayList<SocialPraiseEntity> insertArray = diffPraise(commentArray, dbCurrentArray);
		
		Trace.T("delete " + topicId + " " + dumpPraises(deleteArray));
		Trace.T("insert " + topicId + " " + dumpPraises(insertArray));
		
		fastDeletePraise(deleteArray, topicId);
		fastInsertPraise(insertArray, topicId);
		
	}

	/**
	 * Returns the first row matching both ids as a SocialComment, SocialPraise or SocialAt
	 * according to its comment_type, or null when nothing matches or local_query() is false.
	 */
	public static BaseComment findBaseComment(ContentResolver resolver, long topicId, long commentId) {
		if(InnerProvider.local_query()){
			BaseComment comment = null;

			final String strLimit = "topic_id=" + topicId
					+ " and comment_id=" + commentId;
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null, strLimit, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					comment = packageBaseComment(cursor);
				}
				cursor.close();
			}
			return comment;
		}else{
			Trace.T("error");
		}


		return null;
	}

	/**
	 * Shared reader for the public list queries: each row becomes the subclass its comment_type
	 * selects; off the local path it returns an empty list rather than null.
	 */
	private static List<BaseComment> getBaseComments(ContentResolver resolver, String strLimit, String[] values, String sort) {
		if(InnerProvider.local_query()){
			List<BaseComment> comments = new ArrayList<BaseComment>();
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null, strLimit, values, sort);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					BaseComment baseComment = packageBaseComment(cursor);
					comments.add(baseComment);
				}
				cursor.close();
			}
			return comments;
		}else{
			Trace.T("error");
			return new ArrayList<BaseComment>();
		}

	}

	/**
	 * Same lookup as findBaseComment; the finally block closes the cursor even when the match
	 * returns from inside the try.
	 */
	public static BaseComment getCommentByTopicIdAndCommentId(
            ContentResolver resolver, long topicId, long commentId) {
        if(InnerProvider.local_query()){
            String selection =  "topic_id="+topicId+" AND comment_id="+commentId;
            Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null,selection, null, null);
            if(cursor != null){
                try {
                    if(cursor.moveToNext()){
                        BaseComment baseComment = packageBaseComment(cursor);
                        return baseComment;
                    }
                }finally{
                    cursor.close();
                }
            }
        }
        return null;
    }
    
	/**
	 * Pages through notifications newest first: with lastTopicId above 0 only rows whose topic_id
	 * is below it are kept, and at most limit rows come back.
	 */
	public static List<BaseComment> getComments(ContentResolver resolver, long lastTopicId, int limit) {
        StringBuilder strLimit = new StringBuilder();
        if(lastTopicId > 0) {
            strLimit.append("topic_id").append("<").append(lastTopicId).append(" and ");
        }
        // The selection closes a parenthesis and leaves "limit (" open so ORDER BY and LIMIT
        // travel inside the selection text; this only forms valid SQL if the provider wraps the
        // selection in parentheses, which is also why sort is null. With lastTopicId 50 and limit
        // 20 the text reads "topic_id<50 and is_delete=0) order by comment_time desc limit (20".
        strLimit.append("is_delete").append("=").append(0)
                .append(")");
        strLimit.append(" order by ").append("comment_time").append(" desc")
                .append(" limit (").append(limit);
        return getBaseComments(resolver, strLimit.toString(), null, null);
    }

	/**
	 * Returns from_id of the newest unread row, using the same parenthesis pattern as getComments
	 * to add ORDER BY and LIMIT 1; it gives 0 when no row is unread, when the query throws, or off
	 * the local path.
	 */
	public static long getLastUnreadCommentUserId(ContentResolver resolver) {
		long userId = 0;
		if(InnerProvider.local_query()){
			String strLimit = "is_read=" + 0
					+ " ) order by comment_time DESC"
					+ " limit (" + String.valueOf(1);
			String[] limitColumn = { "from_id" };
			Cursor cursor = null;
			try {
				cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, limitColumn, strLimit, null, null);
				if (cursor != null && cursor.moveToNext()) {
					userId = cursor.getLong(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return userId;
		}else{
			Trace.T("error");
		}
		return 0;
	}

	/**
	 * Builds SocialPraise objects from every matching row with packagePraise, which reads praise
	 * columns whatever the row's comment_type.
	 */
	private static List<SocialPraise> getPraises(ContentResolver resolver, String strLimit, String[] values, String sort) {
		if(InnerProvider.local_query()){
			List<SocialPraise> commentList = new ArrayList<SocialPraise>();
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null, strLimit, values, sort);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SocialPraise entity = packagePraise(cursor);
					commentList.add(entity);
				}
				cursor.close();
			}
			return commentList;
		}else{
			Trace.T("error");
			return new ArrayList<SocialPraise>();
		}

	}

	/**
	 * Type-2 rows of one topic in ascending comment_id order, mapped through packageEntity.
	 */
	public static List<SocialComment> getSocialComments(ContentResolver resolver, long topicId) {
		return getComments(resolver, "topic_id=" + topicId + " and " +
				"comment_type=2", null, "comment_id asc");
	}

	/**
	 * Maps each type-3 row of the topic by the praising user's id; if one user has two rows, the
	 * one read last wins. The remote path builds the same map from the list the AIDL manager
	 * returns.
	 */
	public static HashMap<Long, SocialPraise> getSocialPraiseMap(ContentResolver resolver, long topicId) {
		if(InnerProvider.local_query()){
			HashMap<Long, SocialPraise> entityMap = new HashMap<Long, SocialPraise>();
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null,
					"topic_id=" + topicId + " and " +
					"comment_type=3", null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SocialPraise entity = packagePraise(cursor);
					entityMap.put(entity.userId, entity);
				}
				cursor.close();
			}
			return entityMap;
		}else{
			List<SocialPraise> socialPraiseMap = RCSAppContext.getInstance().getAidlManager().getSocialPraiseMap(topicId);
			HashMap<Long, SocialPraise> entityMap = new HashMap<Long, SocialPraise>();
			for(SocialPraise praise : socialPraiseMap) {
				entityMap.put(praise.userId, praise);
			}
			
			return entityMap;
		}
	}

	/**
	 * Counts rows with is_read 0 through a count(*) projection; a failed query is printed and
	 * gives 0.
	 */
	public static int getUnreadCommentCount(ContentResolver resolver) {
		if(InnerProvider.local_query()){
			int count = 0;
			String[] limitColumn = { "count(*)" };
			String strLimit = "is_read=" + 0;
			Cursor cursor = null;
			try {
				cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, limitColumn, strLimit, null, null);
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
			return count;
		}else{
			return RCSAppContext.getInstance().getAidlManager().getUnreadCommentCount();
		}
	}

	/**
	 * isUnreadFirst does not reorder: when true only unread rows are returned. In both cases
	 * deleted rows are skipped and the newest comment_time comes first. Off the local path the
	 * AIDL manager returns ContentValues rows, which unpackageBaseComment turns back into model
	 * objects.
	 */
	public static List<BaseComment> getUnreadComments(ContentResolver resolver, boolean isUnreadFirst) {
		if(InnerProvider.local_query()){
			StringBuilder strLimit = new StringBuilder();
			strLimit.append("is_delete").append("=").append(0);
			if(isUnreadFirst) {
				strLimit.append(" AND ").append("is_read").append("=").append(0);
			}
			return getBaseComments(resolver, strLimit.toString(), null,  
					 "comment_time desc");
		}else{
			List<ContentValues> unpackedList = RCSAppContext.getInstance().getAidlManager().getUnreadCommentsPacked(isUnreadFirst);
			List<BaseComment> packedList = new ArrayList<>();
			for(ContentValues cv : unpackedList) {
				packedList.add(unpackageBaseComment(cv));
			}
			return packedList;
		}
	}

	/**
	 * 获取点赞，评论，@的通知
	 * @param resolver
	 * @param isUnreadFirst
	 */
	public static List<BaseComment> getUnreadCommentsNotify(ContentResolver resolver, boolean isUnreadFirst) {
		if(InnerProvider.local_query()){
			StringBuilder strLimit = new StringBuilder();
			strLimit.append("is_delete").append("=").append(0);
			// is_from_server=1 narrows the list to rows whose flag was stored from the entity's
			// isFromServer.
			strLimit.append(" AND ").append("is_from_server").append("=").append(1);
	
	
			if(isUnreadFirst) {
				strLimit.append(" AND ").append("is_read").append("=").append(0);
			}
			return getBaseComments(resolver, strLimit.toString(), null,  
					 "comment_time desc");
		}else{
			List<ContentValues> unpackedList = RCSAppContext.getInstance().getAidlManager().
					getUnreadCommentsPackedNotify(isUnreadFirst);
			List<BaseComment> packedList = new ArrayList<>();
			// A null remote list yields an empty result instead of failing in the loop.
			if(unpackedList != null) {
				for(ContentValues cv : unpackedList) {
					packedList.add(unpackageBaseComment(cv));
				}
			}
			
			return packedList;
		}
	}
	
	/**
	 * 获取rcs端的所有互动的数据
	 * @param isUnreadFirst
	 * @return
	 */

	public static List<ContentValues> getUnreadCommentsPacked(ContentResolver resolver, boolean isUnreadFirst) {
		// Same filter and order as getUnreadComments, but each row stays a ContentValues with the
		// keys unpackageBaseComment reads; off the local path it returns null.
		if(InnerProvider.local_query()){
			StringBuilder strLimit = new StringBuilder();
			strLimit.append("is_delete").append("=").append(0);
			if(isUnreadFirst) {
				strLimit.append(" AND ").append("is_read").append("=").append(0);
			}
	
	
			List<ContentValues> values = new ArrayList<ContentValues>();
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null, strLimit.toString(), null, "comment_time desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContentValues cv = packageBaseCommentCV(cursor);
					values.add(cv);
				}
				cursor.close();
			}
			Trace.F(values.size());
			return values;
		}else{
			Trace.F("error");
			return null;
		}
	}
	/**
	 * 获取所有点赞，评论，@的通知
	 * @param isUnreadFirst
	 * @return
	 */
	public static List<ContentValues> getUnreadCommentsPackedNotify(ContentResolver resolver, boolean isUnreadFirst) {
		// Same as getUnreadCommentsPacked plus the is_from_server=1 filter; it returns null when
		// local_query() is false.
		if(InnerProvider.local_query()){
			StringBuilder strLimit = new StringBuilder();
			strLimit.append("is_delete").append("=").append(0);
			strLimit.append(" AND ").append("is_from_server").append("=").append(1);
	
	
	
			if(isUnreadFirst) {
				strLimit.append(" AND ").append("is_read").append("=").append(0);
			}
			List<ContentValues> values = new ArrayList<ContentValues>();
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null, strLimit.toString(), null, "comment_time desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ContentValues cv = packageBaseCommentCV(cursor);
					values.add(cv);
				}
				cursor.close();
			}
			Trace.F(values.size());
			return values;
		}else{
			Trace.F("error");
			return null;
		}
	}
	
	
	/**
	 * Stores the comment as a full type-2 row via packageCommentValues.
	 */
	public static void insert(ContentResolver resolver, SocialComment comment) {
		if(InnerProvider.local_query()){
			ContentValues cv = packageCommentValues(comment);
			InnerProvider.insert(SocialCommentNotificationsTable.CONTENT_URI, cv);
		}else{
			Trace.T("error");
		}
	}

	/**
	 * 插入或更新
	 * @param resolver
	 * @param comment
	 */
	public static void insertOrUpdateComment(ContentResolver resolver, SocialComment comment) {
		if(InnerProvider.local_query()){
			ContentValues cv = packageCommentValues(comment);
			
			String where = "topic_id=? AND comment_id=?";
			// Update comes first and insert only runs when no row matched the topic_id and
			// comment_id pair; the update rewrites every column packageCommentValues fills,
			// is_read included.
			int r = InnerProvider.update(SocialCommentNotificationsTable.CONTENT_URI, cv, 
					where, new String[]{String.valueOf(comment.topicId), String.valueOf(comment.commentId)});
			if(r <= 0) {
				InnerProvider.insert(SocialCommentNotificationsTable.CONTENT_URI, cv);
			}
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * Same update-then-insert pattern for a praise; because packagePraiseValues sets is_read and
	 * is_delete to 0, updating an existing row also resets both flags.
	 */
	public static void insertOrUpdatePraise(ContentResolver resolver, long topicId, SocialPraiseEntity entity) {
		if(InnerProvider.local_query()){
			ContentValues cv = packagePraiseValues(entity.praiseId, topicId, entity.userId, entity.dateTime);
			String where = "topic_id=? AND comment_id=?";
			int r = InnerProvider.update(SocialCommentNotificationsTable.CONTENT_URI, cv, where, new String[]{String.valueOf(topicId), String.valueOf(entity.praiseId)});
			if(r <= 0) {
				InnerProvider.insert(SocialCommentNotificationsTable.CONTENT_URI, cv);
			}
		}else{
			Trace.T("error");
		}
		
	}

	/**
	 * Unlike insertOrUpdatePraise, stores the praise already marked read by overriding is_read
	 * after packagePraiseValues.
	 */
	public static void insertPraise(ContentResolver resolver, long praiseId, long topicId, long userId, long dateTime) {
		if(InnerProvider.local_query()){
			ContentValues cv = packagePraiseValues(praiseId, topicId, userId, dateTime);
			cv.put("is_read", 1);
			InnerProvider.insert(SocialCommentNotificationsTable.CONTENT_URI, cv);
		}else{
			Trace.T("error");
		}
	}

	/**
	 * comment_type must be 1, 2 or 3: it picks SocialAt, SocialComment or SocialPraise, and no
	 * other value gets an object. Common columns are read first, then the type-specific ones;
	 * from_id fills SocialComment.from but userId for the other two.
	 */
	private static BaseComment packageBaseComment(Cursor cursor) {
		BaseComment entity = null;
		int type = cursor.getInt(cursor.getColumnIndex("comment_type"));

		if (type == 2) {
			entity = new SocialComment();
		} else if (type == 3) {
			entity = new SocialPraise();
		} else if (type == 1) {
			entity = new SocialAt();
		}

		// common parts
		entity.topicId = cursor.getLong(cursor.getColumnIndex("topic_id"));
		entity.commentId = cursor.getLong(cursor.getColumnIndex("comment_id"));
		entity.dateTime = cursor.getLong(cursor.getColumnIndex("comment_time"));
		entity.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) != 0;
		entity.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) != 0;
		entity.type = type;
		if (type == 2) {
			SocialComment _entity = (SocialComment) entity;
			_entity.from = cursor.getLong(cursor.getColumnIndex("from_id"));
			_entity.to = cursor.getLong(cursor.getColumnIndex("to_id"));
			_entity.content = cursor.getString(cursor.getColumnIndex("comment_content"));
		} else if (type == 3) {
			SocialPraise _entity = (SocialPraise) entity;
			_entity.userId = cursor.getLong(cursor.getColumnIndex("from_id"));
		} else if (type == 1) {
			SocialAt _entity = (SocialAt)entity;
			_entity.userId = cursor.getLong(cursor.getColumnIndex("from_id"));
		} 
		return entity;
	}
	/**
	 * Copies a row into ContentValues with the same keys and type rules as packageBaseComment, so
	 * unpackageBaseComment can rebuild the object; to_id and comment_content are copied only for
	 * type 2.
	 */
	private static ContentValues packageBaseCommentCV(Cursor cursor) {
		ContentValues cv = new ContentValues();
		int type = cursor.getInt(cursor.getColumnIndex("comment_type"));
		// common parts
		
		cv.put("topic_id", cursor.getLong(cursor.getColumnIndex("topic_id")));
		cv.put("comment_id", cursor.getLong(cursor.getColumnIndex("comment_id")));
		cv.put("comment_time", cursor.getLong(cursor.getColumnIndex("comment_time")));
		cv.put("is_delete", cursor.getInt(cursor.getColumnIndex("is_delete")));
		cv.put("is_read", cursor.getInt(cursor.getColumnIndex("is_read")));
		cv.put("comment_type", type);
		if (type == 2) {
			cv.put("from_id", cursor.getLong(cursor.getColumnIndex("from_id")));
			cv.put("to_id", cursor.getLong(cursor.getColumnIndex("to_id")));
			cv.put("comment_content", cursor.getString(cursor.getColumnIndex("comment_content")));
		} else if (type == 3) {
			cv.put("from_id", cursor.getLong(cursor.getColumnIndex("from_id")));
		} else if (type == 1) {
			cv.put("from_id", cursor.getLong(cursor.getColumnIndex("from_id")));
		}
		return cv;
	}
	/**
	 * Writes any BaseComment back to column form; every type other than 2 or 3 is cast to
	 * SocialAt, so such an object must really be one.
	 */
	private static ContentValues packageBaseCommentValues(BaseComment entity) {
		ContentValues cv = new ContentValues();

		// common parts
		cv.put("topic_id", entity.topicId);
		cv.put("comment_id", entity.commentId);
		cv.put("comment_time", entity.dateTime);
		cv.put("comment_type", entity.type);

		cv.put("is_read", entity.isRead ? 1 : 0);
		cv.put("is_delete", entity.isDelete ? 1 : 0);
		cv.put("is_from_server", entity.isFromServer ? 1 : 0);
		
		if (entity.type == 2) {
			SocialComment _entity = (SocialComment) entity;
			cv.put("from_id", _entity.from);
			cv.put("to_id", _entity.to);
			cv.put("comment_content", _entity.content);
		} else if (entity.type == 3) {
			SocialPraise _entity = (SocialPraise) entity;
			cv.put("from_id", _entity.userId);
		} else {
			SocialAt _entity = (SocialAt) entity;
			cv.put("from_id", _entity.userId);
		}

		return cv;
	}
	/**
	 * Always writes comment_type 2, whatever entity.type holds.
	 */
	private static ContentValues packageCommentValues(SocialComment entity) {
		ContentValues cv = new ContentValues();

		// common parts
		cv.put("topic_id", entity.topicId);
		cv.put("comment_id", entity.commentId);
		cv.put("from_id", entity.from);
		cv.put("to_id", entity.to);
		cv.put("comment_content", entity.content);
		cv.put("comment_time", entity.dateTime);
		
		cv.put("comment_type", 2);

		cv.put("is_read", entity.isRead ? 1 : 0);
		cv.put("is_delete", entity.isDelete ? 1 : 0);
		cv.put("is_from_server", entity.isFromServer ? 1 : 0);

		return cv;
	}

	/**
	 * Reads a row as a SocialComment and sets type 2 without checking the stored comment_type.
	 */
	private static SocialComment packageEntity(Cursor cursor) {
		SocialComment entity = new SocialComment();
		entity.topicId = cursor.getLong(cursor.getColumnIndex("topic_id"));
		entity.commentId = cursor.getLong(cursor.getColumnIndex("comment_id"));
		entity.from = cursor.getLong(cursor.getColumnIndex("from_id"));
		entity.to = cursor.getLong(cursor.getColumnIndex("to_id"));
		entity.dateTime = cursor.getLong(cursor.getColumnIndex("comment_time"));
		entity.content = cursor.getString(cursor.getColumnIndex("comment_content"));
		entity.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) != 0;
		entity.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) != 0;
		entity.type = 2;
		return entity;
	}

	private static SocialPraise packagePraise(Cursor cursor) {
		SocialPraise entity = new SocialPraise();
		entity.topicId = cursor.getLong(cursor.getColumnIndex("topic_id"));
		entity.commentId = cursor.getLong(cursor.getColumnIndex("comment_id"));
		entity.userId = cursor.getLong(cursor.getColumnIndex("from_id"));
		entity.dateTime = cursor.getLong(cursor.getColumnIndex("comment_time"));
		entity.isDelete = cursor.getInt(cursor.getColumnIndex("is_delete")) != 0;
		entity.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) != 0;
		entity.type = 3;
		return entity;
	}

	/**
	 * praiseId goes into comment_id, which is why praise rows are found and deleted by comment_id
	 * elsewhere; new praise rows start unread and not deleted, and is_from_server is not set.
	 */
	private static ContentValues packagePraiseValues(long praiseId, long topicId, long userId, long dateTime) {
		ContentValues cv = new ContentValues();

		cv.put("topic_id", topicId);
		cv.put("comment_id", praiseId);
		cv.put("from_id", userId);
		cv.put("comment_time", dateTime);

		cv.put("comment_type", 3);

		cv.put("is_read", 0);
		cv.put("is_delete", 0);

		return cv;
	}

	/**
	 * Marks every unread row read with one update; the remote path asks the AIDL manager to do the
	 * same.
	 */
	public static void readAll(ContentResolver resolver) {
		if(InnerProvider.local_query()){
			Trace.F();
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			String[] whereArgs = { String.valueOf(0) };
			InnerProvider.update(SocialCommentNotificationsTable.CONTENT_URI, cv, "is_read=?", whereArgs);
		}else{
			RCSAppContext.getInstance().getAidlManager().readAllSCDAO();
		}
	}
	/**
	 * Inverse of packageBaseCommentCV: comment_type must be 1, 2 or 3, and every key read here
	 * must be present, since getAsInteger and getAsLong return null for a missing key and unboxing
	 * that null throws.
	 */
	private static BaseComment unpackageBaseComment(ContentValues values) {
		BaseComment entity = null;
		int type = values.getAsInteger("comment_type");

 		if (type == 2) {
			entity = new SocialComment();
		} else if (type == 3) {
			entity = new SocialPraise();
		} else if (type == 1) {
			entity = new SocialAt();
		}

		// common parts
		entity.topicId = values.getAsLong("topic_id");
		entity.commentId = values.getAsLong("comment_id");
		entity.dateTime = values.getAsLong("comment_time");
		entity.isDelete = 0 != values.getAsInteger("is_delete");
		entity.isRead = 0 != values.getAsInteger("is_read");
		entity.type = type;
		if (type == 2) {
			SocialComment _entity = (SocialComment) entity;
			_entity.from = values.getAsLong("from_id");
			_entity.to = values.getAsLong("to_id");
			_entity.content = values.getAsString("comment_content");
		} else if (type == 3) {
			SocialPraise _entity = (SocialPraise) entity;
			_entity.userId = values.getAsLong("from_id");
		} else if (type == 1) {
			SocialAt _entity = (SocialAt)entity;
			_entity.userId = values.getAsLong("from_id");
		}
		return entity;
	}
	
	
	/**
	 * Generic insert for any BaseComment subclass through packageBaseCommentValues, which, unlike
	 * packageCommentValues, keeps entity.type.
	 */
	public static void insert(ContentResolver resolver, BaseComment comment) {
		if(InnerProvider.local_query()){
			Trace.T(comment.topicId + " " + comment.commentId);
			ContentValues cv = packageBaseCommentValues(comment);
			InnerProvider.insert(SocialCommentNotificationsTable.CONTENT_URI, cv);
		}else{
			Trace.T("error");
		}
		
	}
	/**
	 * Praise-entity overload of insertPraise; the row is stored already read.
	 */
	public static void insertPraise(ContentResolver resolver, long topicId, SocialPraiseEntity entity) {
		if(InnerProvider.local_query()){
			ContentValues cv = packagePraiseValues(entity.praiseId, topicId, entity.userId, entity.dateTime);
			cv.put("is_read", 1);
			InnerProvider.insert(SocialCommentNotificationsTable.CONTENT_URI, cv);
		}else{
			Trace.T("error");
		}
		
	}
	/**
	 * Runs an arbitrary selection and maps every row with packageEntity; off the local path the
	 * where text, arguments and order go unchanged to the AIDL manager.
	 */
	public static List<SocialComment> getComments(ContentResolver resolver, String where, String[] selectionArgs, String orders) {
		if(InnerProvider.local_query()){
			List<SocialComment> commentList = new ArrayList<SocialComment>();
			Cursor cursor = InnerProvider.query(SocialCommentNotificationsTable.CONTENT_URI, null, where, selectionArgs, orders);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					SocialComment entity = packageEntity(cursor);
					commentList.add(entity);
				}
				cursor.close();
			}
			return commentList;
		}else{
			return RCSAppContext.getInstance().getAidlManager().getComments(where, selectionArgs, orders);
		}
		
	}
}
