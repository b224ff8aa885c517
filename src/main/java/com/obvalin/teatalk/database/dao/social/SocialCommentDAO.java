/*
 * Caches social topic comments, praises and @-mentions in the one social_comment table, telling
 * rows apart by comment_type (2 comment, 3 praise, 1 mention), with a praise storing its praiseId
 * in the comment_id column. Most public methods first ask InnerProvider.local_query(); only when
 * it is true do they read or write the table through InnerProvider, and otherwise they forward to
 * the AIDL manager from RCSAppContext or log "error" and return an empty, zero or null default.
 * Rows read back become model objects through packageBaseComment, packageEntity or packagePraise.
 * packageBaseCommentCV flattens rows into ContentValues with the keys that unpackageBaseComment
 * reads back when a list arrives through the AIDL manager. The fastSync methods reconcile a
 * topic's cached ids with a fresh list by a two-way diff, deleting stale rows and bulk-inserting
 * new ones, while deleteNotify hides rows by setting is_delete instead of removing them.
 */
package com.obvalin.teatalk.database.dao.social;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.dalnetix.cinclient.brokers.social.SocialPraiseEntity;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.social.SocialCommentTable;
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

/**
 * 话题评论数据表操作
 */
public class SocialCommentDAO
{
	public static String TAG = "SocialCommentDAO";

	/**
	 * Looks up one row of any comment_type by topic and comment id, with both ids written into the
	 * selection as literals; the first matching row is mapped by packageBaseComment, and null
	 * comes back when nothing matches or when local_query() is false.
	 */
	public static BaseComment findBaseComment(ContentResolver resolver, long topicId, long commentId)
	{
		if(InnerProvider.local_query())
		{
			BaseComment baseComment = null;
			// No projection is given, so every column is returned, which packageBaseComment needs
			// because it looks columns up by name.
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, "topic_id" + "=" + topicId + " and " + "comment_id" + "=" + commentId, null, null);
			if (c != null)
			{
				if (c.moveToNext())
				{
					baseComment = packageBaseComment(c);
				}
				c.close();
			}
			return baseComment;
		}
		else
		{
			Trace.T("error");
			return null;
		}
	}

	/**
	 * 删除缓存的话题帖子数据
	 * 
	 * @param resolver
	 * @param topicId
	 * @param commentId
	 */
	public static void delete(ContentResolver resolver, long topicId, long commentId)
	{
		if(InnerProvider.local_query())
		{
			InnerProvider.delete(SocialCommentTable.CONTENT_URI, "comment_id" + "=?", new String[] { String.valueOf(commentId) });
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * 删除指定的帖子对应的所有评论
	 * 
	 * @param resolver
	 * @param topicId
	 */
	public static void deleteTopic(ContentResolver resolver, long topicId)
	{
		if(InnerProvider.local_query())
		{
			InnerProvider.delete(SocialCommentTable.CONTENT_URI, "topic_id" + "=?", new String[] { String.valueOf(topicId) });
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * 比较两个PRAISE集合,返回一个新的PRAISE 集合，集合里为list1中有而list2中没有的元素
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	private static ArrayList<SocialPraiseEntity> diffPraise(ArrayList<SocialPraiseEntity> list1, ArrayList<SocialPraiseEntity> list2)
	{
		ArrayList<SocialPraiseEntity> diffs = new ArrayList<SocialPraiseEntity>();

		// Sizes are read once before the loops; neither list is changed inside them.
		int m = list1.size();
		int n = list2.size();
		for (int i = 0; i < m; i++)
		{
			SocialPraiseEntity pre = list1.get(i);
			int j;
			for (j = 0; j < n; j++)
			{
				SocialPraiseEntity now = list2.get(j);
				if (now.praiseId == pre.praiseId)
				{
					break;
				}
			}

			// j reaches n only when the inner loop ran to the end without a break, which means no
			// element of list2 had the same id.
			if (j == n)
			{
				diffs.add(pre);
			}
		}

		return diffs;
	}

	/**
	 * 比较两个列表，返回仅在list1中有的元素集合
	 * 
	 * @param list1
	 * @param list2
	 * @return
	 */
	private static ArrayList<SocialComment> diffRange(ArrayList<SocialComment> list1, ArrayList<SocialComment> list2)
	{
		ArrayList<SocialComment> diff = new ArrayList<SocialComment>();

		int m = list1.size();
		int n = list2.size();
		for (int i = 0; i < m; i++)
		{
			BaseComment ent = list1.get(i);
			int j;
			for (j = 0; j < n; j++)
			{
				BaseComment old = list2.get(j);
				if (old.commentId == ent.commentId)
					break;
			}

			if (j == n)
				diff.add((SocialComment) ent);
		}
		return diff;
	}

	/**
	 * Builds a log line of "id:content   : " pairs, such as "10:hi   : 11:ok   : ", and returns an
	 * empty string for an empty list.
	 */
	private static String dumpComments(ArrayList<SocialComment> list)
	{
		StringBuffer sb = new StringBuffer();
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			SocialComment comment = list.get(i);
			sb.append(comment.commentId);
			sb.append(":");
			sb.append(comment.content);
			sb.append("   : ");
		}

		return sb.toString();
	}

	/**
	 * Builds a log line of praise ids each followed by ":", such as "5:7:".
	 */
	private static String dumpPraises(ArrayList<SocialPraiseEntity> list)
	{
		StringBuffer sb = new StringBuffer();
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			sb.append(list.get(i).praiseId);
			sb.append(":");
		}

		return sb.toString();
	}

	/**
	 * Deletes the given comments of one topic with a single compiled statement, run once per
	 * entry. The topic id is written into the SQL as a literal and the comment id is bound per
	 * row.
	 */
	private static void fastDelete(final ArrayList<SocialComment> ents, final long topicId)
	{
		// Returning early on an empty list avoids compiling and opening a statement that would
		// never run.
		if (ents.isEmpty())
		{
			return;
		}

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("DELETE FROM ");
		sbSql.append("social_comment");
		sbSql.append(" WHERE ");
		sbSql.append("topic_id");
		sbSql.append("=");
		sbSql.append(topicId);
		sbSql.append(" AND ");
		sbSql.append("comment_id");
		sbSql.append("=?");

		// InnerProvider.fastInsert is given a DELETE here; onBind receives the statement compiled
		// from this SQL, so its one placeholder is index 1.
		InnerProvider.fastInsert(SocialCommentTable.CONTENT_URI, sbSql.toString(), new InnerProvider.IFastInsert() {
			@Override
			public void onBind(SQLiteStatement statement)
			{
				final int size = ents.size();
				for (int i = 0; i < size; i++)
				{
					SocialComment ent = ents.get(i);
					statement.bindLong(1, ent.commentId);
					statement.execute();
					// Bindings are cleared after each execute so no value from the previous entry
					// stays bound.
					statement.clearBindings();
				}
			}
		});
	}

	/**
	 * Praises sit in the same table as comments, so the praise id is matched against the
	 * comment_id column of the given topic.
	 */
	private static void fastDeletePraise(final ArrayList<SocialPraiseEntity> ents, final long topicId)
	{
		if (ents.isEmpty())
		{
			return;
		}

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("DELETE FROM ");
		sbSql.append("social_comment");
		sbSql.append(" WHERE ");
		sbSql.append("topic_id");
		sbSql.append("=");
		sbSql.append(topicId);
		sbSql.append(" AND ");
		sbSql.append("comment_id");
		sbSql.append("=?");

		InnerProvider.fastInsert(SocialCommentTable.CONTENT_URI, sbSql.toString(), new InnerProvider.IFastInsert() {
			@Override
			public void onBind(SQLiteStatement statement)
			{
				final int size = ents.size();
				for (int i = 0; i < size; i++)
				{
					SocialPraiseEntity ent = ents.get(i);
					statement.bindLong(1, ent.praiseId);
					statement.execute();
					statement.clearBindings();
				}
			}
		});
	}

	/**
	 * Removes every cached row, of any comment_type, for each topic in the list, executing one
	 * bound DELETE per topic and logging each topic id first.
	 */
	public static void fastDeleteTopics(final ArrayList<SocialTopic> ents)
	{
		if (ents.isEmpty())
		{
			return;
		}

		StringBuffer sbSql = new StringBuffer();
		sbSql.append("DELETE FROM ");
		sbSql.append("social_comment");
		sbSql.append(" WHERE ");
		sbSql.append("topic_id");
		sbSql.append("=?");

		InnerProvider.fastInsert(SocialCommentTable.CONTENT_URI, sbSql.toString(), new InnerProvider.IFastInsert() {
			@Override
			public void onBind(SQLiteStatement statement)
			{
				final int size = ents.size();
				for (int i = 0; i < size; i++)
				{
					Trace.T(ents.get(i).topicId);
					statement.bindLong(1, ents.get(i).topicId);
					statement.execute();
					statement.clearBindings();
				}
			}
		});
	}

	/**
	 * Converts each comment with packageCommentValues and writes them all with one bulkInsert
	 * call. The stored topic_id comes from each comment's own topicId field, and comment_type is
	 * always 2.
	 */
	private static void fastInsert(ArrayList<SocialComment> list, long topicId)
	{
		if (list.isEmpty())
		{
			return;
		}
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			cvs.add(packageCommentValues(list.get(i)));
		}

		InnerProvider.bulkInsert(SocialCommentTable.CONTENT_URI, cvs);
	}

	/**
	 * Builds praise rows for the given topic; packagePraiseValues marks each new praise unread
	 * (is_read 0) and not deleted.
	 */
	private static void fastInsertPraise(ArrayList<SocialPraiseEntity> list, long topicId)
	{
		if (list.isEmpty())
		{
			return;
		}
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			SocialPraiseEntity ent = list.get(i);
			cvs.add(packagePraiseValues(ent.praiseId, topicId, ent.userId, ent.dateTime));
		}

		InnerProvider.bulkInsert(SocialCommentTable.CONTENT_URI, cvs);
	}

	/**
	 * Brings the cached type-2 rows of a topic in line with newComments. With cached ids
	 * {10,11,12} and new ids {11,12,13}, row 10 is deleted and 13 is inserted. Rows present on
	 * both sides are not rewritten, so they keep their cached is_read and content.
	 */
	public static void fastSyncComments(long topicId, ArrayList<SocialComment> newComments)
	{
		Trace.T(newComments.size());
		// Only comment_id and is_read are loaded, which is all the diff needs.
		ArrayList<SocialComment> comments = SocialCommentDAO.getTopicComments(topicId, 2);
		ArrayList<SocialComment> commentDeletes = SocialCommentDAO.diffRange(comments, newComments);
		ArrayList<SocialComment> commentInserts = SocialCommentDAO.diffRange(newComments, comments);
		Trace.T("delete " + topicId + " " + SocialCommentDAO.dumpComments(commentDeletes));
		Trace.T("insert " + topicId + " " + SocialCommentDAO.dumpComments(commentInserts));
		// The delete runs before the insert, so an id cannot be inserted and then removed in the
		// same pass.
		SocialCommentDAO.fastDelete(commentDeletes, topicId);
		SocialCommentDAO.fastInsert(commentInserts, topicId);
	}

	/**
	 * Same reconciliation as fastSyncComments for praise rows (comment_type 3), matched on praise
	 * ids stored in comment_id; newly inserted praises are marked unread.
	 */
	public static void fastSyncPraises(long topicId, ArrayList<SocialPraiseEntity> newPraises)
	{
		// 比较点赞缓存
		Trace.T(newPraises.size());
		ArrayList<SocialPraiseEntity> praises = SocialCommentDAO.getTopicPraises(topicId, 3);
		ArrayList<SocialPraiseEntity> praiseDeletes = SocialCommentDAO.diffPraise(praises, newPraises);
		ArrayList<SocialPraiseEntity> praiseInserts = SocialCommentDAO.diffPraise(newPraises, praises);

		Trace.T("delete " + topicId + " " + SocialCommentDAO.dumpPraises(praiseDeletes));
		Trace.T("insert " + topicId + " " + SocialCommentDAO.dumpPraises(praiseInserts));

		SocialCommentDAO.fastDeletePraise(praiseDeletes, topicId);
		SocialCommentDAO.fastInsertPraise(praiseInserts, topicId);
	}

	/**
	 * 获取缓存的评论
	 * 
	 * @param resolver
	 * @param topicId
	 * @param count
	 * @return
	 */
	public static List<BaseComment> getComments(ContentResolver resolver, long topicId, int count)
	{
		StringBuilder queryBuilder = new StringBuilder();
		if (topicId > 0)
		{
			queryBuilder.append("topic_id").append("<").append(topicId).append(" and ");
		}
		queryBuilder.append("is_delete").append("=").append("0");
		// The selection closes a parenthesis before ORDER BY and leaves one open after LIMIT, so
		// it forms valid SQL only when it is placed between an outer pair of parentheses by the
		// query. With count 20 the text ends "limit (20".
		queryBuilder.append(") order by ").append("comment_time").append(" desc").append(" limit (").append(count);

		return getBaseComments(resolver, queryBuilder.toString(), null, null);
	}

	/**
	 *  获取未读评论最后一评论人
	 *
	 * @param resolver
	 * @return
	 */
	public static long getLastUnreadCommentUserId(ContentResolver resolver)
	{
		if(InnerProvider.local_query())
		{
			long user_id = 0;
			// The ORDER BY and LIMIT 1 are carried inside the selection, relying on the same outer
			// parentheses as getComments.
			String whereClause = "is_read=0 ) order by comment_time DESC limit (" + String.valueOf(1);
			Cursor c = null;
			try
			{
				c = InnerProvider.query(SocialCommentTable.CONTENT_URI, new String[] { "from_id" }, whereClause, null, null);
				if (c != null && c.moveToNext())
				{
					user_id = c.getLong(0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The finally block closes the cursor on both the success and the exception path.
				if (c != null)
				{
					c.close();
				}
			}
			return user_id;
		}
		else
		{
			Trace.T("error");
			return 0;
		}

	}

	/**
	 * Same lookup as findBaseComment, except that it returns null without logging when
	 * local_query() is false.
	 */
	public static BaseComment getCommentByTopicIdAndCommentId(ContentResolver resolver, long topicId, long commentId)
	{
		if(InnerProvider.local_query())
		{
			String selection = "topic_id" + "=" + topicId + " AND " + "comment_id" + "=" + commentId;
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, selection, null, null);
			BaseComment b = null;
			if (c != null)
			{
				if (c.moveToNext())
				{
					b = packageBaseComment(c);
				}
				c.close();
			}

			return b;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 通过查询条件获取评论
	 * @param resolver
	 * @param queryBuilder
	 * @return
	 */
	private static List<BaseComment> getBaseComments(ContentResolver resolver, String queryBuilder, String[] params, String orderBy)
	{
		if(InnerProvider.local_query())
		{
			List<BaseComment> comments = new ArrayList<BaseComment>();
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, queryBuilder, params, orderBy);
			if (c != null)
			{
				while (c.moveToNext())
				{
					comments.add(packageBaseComment(c));
				}
				c.close();
			}
			return comments;
		}
		else
		{
			Trace.T("error");
			return new ArrayList<BaseComment>();
		}
	}

	/**
	 * 按条件查询
	 * @param resolver
	 * @param appendSelection
	 * @param appendSelectionArgs
	 * @param appendSortOrder
	 * @return
	 */
	public static List<SocialComment> getComments(ContentResolver resolver, String appendSelection, String[] appendSelectionArgs, String appendSortOrder)
	{
		if(InnerProvider.local_query())
		{
			List<SocialComment> comments = new ArrayList<SocialComment>();
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, appendSelection, appendSelectionArgs, appendSortOrder);
			if (c != null)
			{
				while (c.moveToNext())
				{
					comments.add(packageEntity(c));
				}
				c.close();
			}
			return comments;
		}
		else
		{
			return RCSAppContext.getInstance().getAidlManager().getComments(appendSelection,appendSelectionArgs,appendSortOrder);
		}
	}

	/**
	 * 获取缓存的点赞
	 * 
	 * @param resolver
	 * @param queryBuilder
	 * @return
	 */
	private static List<SocialPraise> getPraises(ContentResolver resolver, String queryBuilder, String[] params, String orderBy)
	{
		if(InnerProvider.local_query())
		{
			List<SocialPraise> praises = new ArrayList<SocialPraise>();
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, queryBuilder, params, orderBy);
			if (c != null)
			{
				while (c.moveToNext())
				{
					praises.add(packagePraise(c));
				}
				c.close();
			}
			return praises;
		}
		else
		{
			Trace.T("error");
			return new ArrayList<SocialPraise>();
		}
	}

	/**
	 * 获取指定帖子的所有评论
	 * 
	 * @param resolver
	 * @param topicId
	 * @return
	 */
	public static List<SocialComment> getSocialComments(ContentResolver resolver, long topicId)
	{
		return getComments(resolver, "topic_id" + "=" + topicId + " and " + "comment_type" + "=" + 2, null,
		        "comment_id" + " asc");
	}

	/**
	 * 获取主题的 所有赞列表
	 * 
	 * @param resolver
	 * @param topicId
	 * @return
	 */
	public static HashMap<Long, SocialPraise> getSocialPraiseMap(ContentResolver resolver, long topicId)
	{
		if(InnerProvider.local_query())
		{
			HashMap<Long, SocialPraise> praises = new HashMap<Long, SocialPraise>();
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, "topic_id" + "=" + topicId + " and " + "comment_type" + "=" + 3, null, null);
			if (c != null)
			{
				while (c.moveToNext())
				{
					SocialPraise v = packagePraise(c);
					praises.put(v.userId, v);
				}
				c.close();
			}
			return praises;
		}
		else
		{
			// The remote path receives a list and builds the same userId-keyed map from it.
			List<SocialPraise> temp = RCSAppContext.getInstance().getAidlManager().getSocialPraiseMap(topicId);
			HashMap<Long, SocialPraise> praises = new HashMap<Long, SocialPraise>();
			for(SocialPraise s : temp){
				praises.put(s.userId, s);
			}
			return praises;
		}
	}

	/**
	 * Reads only comment_id and is_read into bare SocialComment objects; the other fields stay at
	 * their defaults, so these objects serve the sync diff and are not for display.
	 */
	private static ArrayList<SocialComment> getTopicComments(long topicId, int commentType)
	{
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT ");
		sbSql.append("comment_id");
		sbSql.append(",");
		sbSql.append("is_read");
		sbSql.append(" FROM ");
		sbSql.append("social_comment");
		sbSql.append(" WHERE ");
		sbSql.append("topic_id");
		sbSql.append("=");
		sbSql.append(topicId);
		sbSql.append(" AND ");
		sbSql.append("comment_type");
		sbSql.append("=");
		sbSql.append(commentType);

		ArrayList<SocialComment> rets = new ArrayList<SocialComment>();
		// rawQuery is used directly, with no local_query() check.
		Cursor c = InnerProvider.rawQuery(SocialCommentTable.CONTENT_URI, sbSql.toString());
		while (c != null && c.moveToNext())
		{
			SocialComment comment = new SocialComment();
			comment.commentId = c.getLong(0);
			comment.isRead = c.getInt(1) == 1;
			rets.add(comment);
		}
		if (c != null)
			c.close();
		return rets;
	}

	/**
	 * Reads only the comment_id column, which holds the praise id for praise rows.
	 */
	private static ArrayList<SocialPraiseEntity> getTopicPraises(long topicId, int commentType)
	{
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("SELECT ");
		sbSql.append("comment_id");
		sbSql.append(" FROM ");
		sbSql.append("social_comment");
		sbSql.append(" WHERE ");
		sbSql.append("topic_id");
		sbSql.append("=");
		sbSql.append(topicId);
		sbSql.append(" AND ");
		sbSql.append("comment_type");
		sbSql.append("=");
		sbSql.append(commentType);

		ArrayList<SocialPraiseEntity> rets = new ArrayList<SocialPraiseEntity>();
		Cursor c = InnerProvider.rawQuery(SocialCommentTable.CONTENT_URI, sbSql.toString());
		while (c != null && c.moveToNext())
		{
			SocialPraiseEntity praise = new SocialPraiseEntity();
			praise.praiseId = c.getLong(0);
			rets.add(praise);
		}
		if (c != null)
			c.close();
		return rets;
	}

	/** 获取未读评论个数 */
	public static int getUnreadCommentCount(ContentResolver resolver)
	{
		if(InnerProvider.local_query())
		{
			int count = 0;
			Cursor c = null;
			try
			{
				c = InnerProvider.query(SocialCommentTable.CONTENT_URI, new String[] { "count(*)" }, "is_read" + "=" + 0, null, null);
				if (c != null && c.moveToNext())
				{
					count = c.getInt(0);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			return count;
		}
		else
		{
			return RCSAppContext.getInstance().getAidlManager().getUnreadCommentCount();
		}
	}

	/** 获取所有评论 */
	public static List<BaseComment> getUnreadComments(ContentResolver resolver, boolean unreadOnly)
	{
		if(InnerProvider.local_query())
		{
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("is_delete").append("=").append(0);
			if (unreadOnly)
				queryBuilder.append(" AND ").append("is_read").append("=").append(0);

			return getBaseComments(resolver, queryBuilder.toString(), null, "comment_time" + " desc");
		}
		else
		{
			List<ContentValues> list = RCSAppContext.getInstance().getAidlManager().getUnreadCommentsPacked(unreadOnly);
			List<BaseComment> ret = new ArrayList<BaseComment>();
			for(ContentValues val : list){
				ret.add(SocialCommentDAO.unpackageBaseComment(val));
			}
			return ret;
		}
	}

	/** 获取所有评论 */
	public static List<BaseComment> getUnreadCommentsNotify(ContentResolver resolver, boolean unreadOnly)
	{
		if(InnerProvider.local_query())
		{
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("is_delete").append("=").append(0).append(" AND ").append("is_from_server").append("=").append(1);
			if (unreadOnly)
				queryBuilder.append(" AND ").append("is_read").append("=").append(0);

			return getBaseComments(resolver, queryBuilder.toString(), null, "comment_time" + " desc");
		}
		else
		{
			List<ContentValues> list = RCSAppContext.getInstance().getAidlManager().getUnreadCommentsPackedNotify(unreadOnly);
			List<BaseComment> ret = new ArrayList<BaseComment>();
			for(ContentValues val : list){
				ret.add(SocialCommentDAO.unpackageBaseComment(val));
			}
			return ret;
		}
	}

	/** 获取所有评论 */
	public static List<ContentValues> getUnreadCommentsPacked(ContentResolver resolver, boolean unreadOnly)
	{
		if(InnerProvider.local_query())
		{
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("is_delete").append("=").append(0);
			if (unreadOnly)
				queryBuilder.append(" AND ").append("is_read").append("=").append(0);
			List<ContentValues> rtn = new ArrayList<ContentValues>();
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, queryBuilder.toString(), null, "comment_time" + " desc");
			if (c != null)
			{
				while (c.moveToNext())
				{
					rtn.add(packageBaseCommentCV(c));
				}
				c.close();
			}
			Trace.F(rtn.size());
			return rtn;
		}
		Trace.F("error");
		return null;
	}

	/** 获取所有评论 */
	public static List<ContentValues> getUnreadCommentsPackedNotify(ContentResolver resolver, boolean unreadOnly)
	{
		if(InnerProvider.local_query())
		{
			StringBuilder queryBuilder = new StringBuilder();
			queryBuilder.append("is_delete").append("=").append(0).append(" AND ").append("is_from_server").append("=").append(1);
			if (unreadOnly)
				queryBuilder.append(" AND ").append("is_read").append("=").append(0);
			List<ContentValues> rtn = new ArrayList<ContentValues>();
			Cursor c = InnerProvider.query(SocialCommentTable.CONTENT_URI, null, queryBuilder.toString(), null, "comment_time" + " desc");
			if (c != null)
			{
				while (c.moveToNext())
				{
					rtn.add(packageBaseCommentCV(c));
				}
				c.close();
			}
			Trace.F(rtn.size());
			return rtn;
		}
		Trace.F("error");
		return null;
	}

	/**
	 * 插入评论到数据库
	 * @param resolver
	 * @param comment
	 */
	public static void insert(ContentResolver resolver, SocialComment comment)
	{
		if(InnerProvider.local_query())
		{
			ContentValues cv = packageCommentValues(comment);
			InnerProvider.insert(SocialCommentTable.CONTENT_URI, cv);
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * 插入或者更新评论
	 * @param resolver
	 * @param comment
	 */
	public static void insertOrUpdateComment(ContentResolver resolver, SocialComment comment)
	{
		if(InnerProvider.local_query())
		{
			ContentValues cv = packageCommentValues(comment);
			int ret = InnerProvider.update(SocialCommentTable.CONTENT_URI, cv, "topic_id" + "=? AND " + "comment_id" + "=?", new String[] {
			        String.valueOf(comment.topicId), String.valueOf(comment.commentId) });
			if (ret <= 0)
			{
				InnerProvider.insert(SocialCommentTable.CONTENT_URI, cv);
			}
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * 插入或者更新赞
	 * @param resolver
	 * @param topicId
	 * @param praise
	 */
	public static void insertOrUpdatePraise(ContentResolver resolver, long topicId, SocialPraiseEntity praise)
	{
		if(InnerProvider.local_query())
		{
			ContentValues cv = packagePraiseValues(praise.praiseId, topicId, praise.userId, praise.dateTime);
			int ret = InnerProvider.update(SocialCommentTable.CONTENT_URI, cv, "topic_id" + "=? AND " + "comment_id" + "=?", new String[] {
			        String.valueOf(topicId), String.valueOf(praise.praiseId) });
			if (ret <= 0)
			{
				InnerProvider.insert(SocialCommentTable.CONTENT_URI, cv);
			}
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * 插入收到的点赞
	 * @param resolver
	 * @param praiseId
	 * @param topicId
	 * @param userId
	 * @param dateTime
	 */
	public static void insertPraise(ContentResolver resolver, long praiseId, long topicId, long userId, long dateTime)
	{

		if(InnerProvider.local_query())
		{
			ContentValues cv = packagePraiseValues(praiseId, topicId, userId, dateTime);
			cv.put("is_read", 1);
			InnerProvider.insert(SocialCommentTable.CONTENT_URI, cv);
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * Chooses the model class from comment_type (2 SocialComment, 3 SocialPraise, 1 SocialAt),
	 * fills the shared fields, then the type-specific ones, reading from_id into from or userId
	 * depending on the type.
	 */
	private static BaseComment packageBaseComment(Cursor c)
	{
		BaseComment baseComment = null;
		int mcommentType = c.getInt(c.getColumnIndex("comment_type"));
		if (mcommentType == 2)
		{
			baseComment = new SocialComment();
		}
		else if (mcommentType == 3)
		{
			baseComment = new SocialPraise();
		}
		else if (mcommentType == 1)
		{
			baseComment = new SocialAt();
		}
		baseComment.topicId = c.getLong(c.getColumnIndex("topic_id"));
		baseComment.commentId = c.getLong(c.getColumnIndex("comment_id"));
		baseComment.dateTime = c.getLong(c.getColumnIndex("comment_time"));
		// Any non-zero stored value counts as true for both flags.
		baseComment.isDelete = c.getInt(c.getColumnIndex("is_delete")) == 0 ? false : true;
		baseComment.isRead = c.getInt(c.getColumnIndex("is_read")) == 0 ? false : true;
		baseComment.type = mcommentType;
		if (mcommentType == 2)
		{
			((SocialComment) baseComment).from = c.getLong(c.getColumnIndex("from_id"));
			((SocialComment) baseComment).to = c.getLong(c.getColumnIndex("to_id"));
			((SocialComment) baseComment).content = c.getString(c.getColumnIndex("comment_content"));
		}
		else if (mcommentType == 3)
		{
			((SocialPraise) baseComment).userId = c.getLong(c.getColumnIndex("from_id"));
		}
		else if (mcommentType == 1)
		{
			((SocialAt) baseComment).userId = c.getLong(c.getColumnIndex("from_id"));
		}
		return baseComment;
	}

	/**
	 * Copies the shared columns and the type-specific ones into ContentValues, mirroring
	 * packageBaseComment; is_from_server is not copied.
	 */
	private static ContentValues packageBaseCommentCV(Cursor c)
	{
		ContentValues cv = new ContentValues();
		int type = c.getInt(c.getColumnIndex("comment_type"));
		cv.put("topic_id", c.getLong(c.getColumnIndex("topic_id")));
		cv.put("comment_id", c.getLong(c.getColumnIndex("comment_id")));
		cv.put("comment_time", c.getLong(c.getColumnIndex("comment_time")));
		cv.put("is_delete", c.getInt(c.getColumnIndex("is_delete")));
		cv.put("is_read", c.getInt(c.getColumnIndex("is_read")));
		cv.put("comment_type", type);
		if (type == 2)
		{
			cv.put("from_id", c.getLong(c.getColumnIndex("from_id")));
			cv.put("to_id", c.getLong(c.getColumnIndex("to_id")));
			cv.put("comment_content", c.getString(c.getColumnIndex("comment_content")));
		}
		else if (type == 3)
		{
			cv.put("from_id", c.getLong(c.getColumnIndex("from_id")));
		}
		else if (type == 1)
		{
			cv.put("from_id", c.getLong(c.getColumnIndex("from_id")));
		}
		return cv;
	}

	/**
	 * Writes all shared columns including is_from_server, then the type-specific ones;
	 * comment_type 1 and any other value take the SocialAt branch.
	 */
	private static ContentValues packageBaseCommentValues(BaseComment ent)
	{
		ContentValues cv = new ContentValues();

		cv.put("topic_id", ent.topicId);
		cv.put("comment_id", ent.commentId);
		cv.put("comment_time", ent.dateTime);
		cv.put("comment_type", ent.type);
		cv.put("is_read", ent.isRead ? 1 : 0);
		cv.put("is_delete", ent.isDelete ? 1 : 0);
		cv.put("is_from_server", ent.isFromServer ? 1 : 0);
		switch (ent.type)
		{
		case 2:
			cv.put("from_id", ((SocialComment) ent).from);
			cv.put("to_id", ((SocialComment) ent).to);
			cv.put("comment_content", ((SocialComment) ent).content);
			break;

		case 3:
			cv.put("from_id", ((SocialPraise) ent).userId);
			break;
		case 1:
		default:
			cv.put("from_id", ((SocialAt) ent).userId);
			break;
		}

		return cv;
	}

	/** 打包评论对象为 ContentValues */
	private static ContentValues packageCommentValues(SocialComment comment)
	{
		ContentValues cv = new ContentValues();
		cv.put("topic_id", comment.topicId);
		cv.put("comment_id", comment.commentId);
		cv.put("from_id", comment.from);
		cv.put("to_id", comment.to);
		cv.put("comment_content", comment.content);
		cv.put("comment_time", comment.dateTime);
		cv.put("comment_type", 2);
		cv.put("is_read", comment.isRead ? 1 : 0);
		cv.put("is_delete", comment.isDelete ? 1 : 0);
		cv.put("is_from_server", comment.isFromServer ? 1 : 0);
		return cv;
	}

	/**
	 * Maps a row as a SocialComment and sets type to 2 without reading comment_type.
	 */
	private static SocialComment packageEntity(Cursor c)
	{
		SocialComment entity = new SocialComment();
		entity.topicId = c.getLong(c.getColumnIndex("topic_id"));
		entity.commentId = c.getLong(c.getColumnIndex("comment_id"));
		entity.from = c.getLong(c.getColumnIndex("from_id"));
		entity.to = c.getLong(c.getColumnIndex("to_id"));
		entity.dateTime = c.getLong(c.getColumnIndex("comment_time"));
		entity.content = c.getString(c.getColumnIndex("comment_content"));
		entity.isDelete = c.getInt(c.getColumnIndex("is_delete")) == 0 ? false : true;
		entity.isRead = c.getInt(c.getColumnIndex("is_read")) == 0 ? false : true;
		entity.type = 2;
		return entity;
	}

	/**
	 * Maps a row as a SocialPraise, taking userId from the from_id column and setting type to 3.
	 */
	private static SocialPraise packagePraise(Cursor c)
	{
		SocialPraise socialPraise = new SocialPraise();
		socialPraise.topicId = c.getLong(c.getColumnIndex("topic_id"));
		socialPraise.commentId = c.getLong(c.getColumnIndex("comment_id"));
		socialPraise.userId = c.getLong(c.getColumnIndex("from_id"));
		socialPraise.dateTime = c.getLong(c.getColumnIndex("comment_time"));
		socialPraise.isDelete = c.getInt(c.getColumnIndex("is_delete")) == 0 ? false : true;
		socialPraise.isRead = c.getInt(c.getColumnIndex("is_read")) == 0 ? false : true;
		socialPraise.type = 3;
		return socialPraise;
	}

	/**
	 * The praise id goes into comment_id, with is_read and is_delete both set to 0; is_from_server
	 * is not set.
	 */
	private static ContentValues packagePraiseValues(long commentId, long topicId, long userId, long dateTime)
	{
		ContentValues cv = new ContentValues();
		cv.put("topic_id", topicId);
		cv.put("comment_id", commentId);
		cv.put("from_id", userId);
		cv.put("comment_time", dateTime);
		cv.put("comment_type", 3);
		cv.put("is_read", 0);
		cv.put("is_delete", 0);
		return cv;
	}

	/**
	 * Marks every unread row of any type as read, or asks the AIDL manager to do so when
	 * local_query() is false.
	 */
	public static void readAll(ContentResolver resolver)
	{
		if(InnerProvider.local_query())
		{
			Trace.F();
			ContentValues cv = new ContentValues();
			cv.put("is_read", 1);
			String selection = "is_read" + "=?";
			String[] selectionArgs = { String.valueOf(0) };
			InnerProvider.update(SocialCommentTable.CONTENT_URI, cv, selection, selectionArgs);
		}
		else
		{
			RCSAppContext.getInstance().getAidlManager().readAllSCDAO();
		}
	}

	/**
	 * Rebuilds a model from ContentValues using the same type switch as packageBaseComment; the
	 * Integer and Long values are unboxed, so each key read here has to be present.
	 */
	private static BaseComment unpackageBaseComment(ContentValues val)
	{
		BaseComment baseComment = null;
		int mcommentType = val.getAsInteger("comment_type");
		if (mcommentType == 2)
		{
			baseComment = new SocialComment();
		}
		else if (mcommentType == 3)
		{
			baseComment = new SocialPraise();
		}
		else if (mcommentType == 1)
		{
			baseComment = new SocialAt();
		}
		baseComment.topicId = val.getAsLong("topic_id");
		baseComment.commentId = val.getAsLong("comment_id");
		baseComment.dateTime = val.getAsLong("comment_time");
		baseComment.isDelete = val.getAsInteger("is_delete") == 0 ? false : true;
		baseComment.isRead = val.getAsInteger("is_read") == 0 ? false : true;
		baseComment.type = mcommentType;
		if (mcommentType == 2)
		{
			((SocialComment) baseComment).from = val.getAsLong(("from_id"));
			((SocialComment) baseComment).to = val.getAsLong(("to_id"));
			((SocialComment) baseComment).content = val.getAsString(("comment_content"));
		}
		else if (mcommentType == 3)
		{
			((SocialPraise) baseComment).userId = val.getAsLong(("from_id"));
		}
		else if (mcommentType == 1)
		{
			((SocialAt) baseComment).userId = val.getAsLong(("from_id"));
		}
		return baseComment;
	}

	/**
	 * Unlike insert(ContentResolver, SocialComment), this keeps the object's own type and also
	 * stores is_from_server through packageBaseCommentValues.
	 */
	public static void insert(ContentResolver resolver, BaseComment comment)
	{
		if(InnerProvider.local_query())
		{
			ContentValues cv = packageBaseCommentValues(comment);
			InnerProvider.insert(SocialCommentTable.CONTENT_URI, cv);
		}
		else
		{
			Trace.T("error");
		}
	}

	/**
	 * Same as the id-based insertPraise but takes the fields from a SocialPraiseEntity; the row is
	 * stored as read.
	 */
	public static void insertPraise(ContentResolver resolver, long topicId, SocialPraiseEntity praise)
	{
		if(InnerProvider.local_query())
		{
			ContentValues cv = packagePraiseValues(praise.praiseId, topicId, praise.userId, praise.dateTime);
			cv.put("is_read", 1);
			InnerProvider.insert(SocialCommentTable.CONTENT_URI, cv);
		}
		else
		{
			Trace.T("error");
		}
	}

	/** delete notify */
	public static void deleteNotify(ContentResolver resolver, long srcCommentId)
	{
		if(InnerProvider.local_query())
		{
			ContentValues cv = new ContentValues();
			cv.put("is_delete", 1);
			cv.put("is_read", 1);
			if (srcCommentId > 0)
			{
				// The is_delete=0 condition limits the update to rows not yet flagged, across all
				// topics and types.
				InnerProvider.update(SocialCommentTable.CONTENT_URI, cv, "comment_id" + "<=? and " + "is_delete" + "=0",
				        new String[] { String.valueOf(srcCommentId) });
			}
			else
			{
				InnerProvider.update(SocialCommentTable.CONTENT_URI, cv, "is_delete" + "=" + 0, null);
			}
		}
		else
		{
			RCSAppContext.getInstance().getAidlManager().deleteNotify(srcCommentId);
		}
	}
}
