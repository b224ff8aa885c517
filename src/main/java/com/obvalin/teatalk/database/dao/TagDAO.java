/*
 * Keeps the local RCSTag table in step with a list of tag ids and a parallel list of names, and
 * serves single-tag reads and writes. fastSync compares the incoming ids with getKeyList(). It
 * deletes the local ids that are missing from the list, then inserts the incoming ids that are
 * missing locally. Both batches run through InnerProvider.fastInsert with a callback that binds
 * and executes one reused statement per id. Reads fall back to the AIDL manager when local_query()
 * is false, while writes only log.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.TagTable;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

public class TagDAO {

	/**
	 * Returns the keys in newKeys that are absent from oldKeys, and appends to afterNames the name
	 * at the same index, so the two outputs stay parallel. For example, newKeys [5,7,9], oldKeys
	 * [7] and prevNames [a,b,c] give [5,9] and afterNames [a,c]. prevNames must be at least as
	 * long as newKeys.
	 */
	private static List<Long> diffArray(List<Long> newKeys,List<Long> oldKeys,List<String> prevNames,List<String> afterNames){
		List<Long> diffList = new ArrayList<Long>();
		int count = newKeys.size();
		for (int i = 0; i < count; i++) {
			Long key = newKeys.get(i);
			if(!oldKeys.contains(key)){
				diffList.add(key);
				afterNames.add(prevNames.get(i));
			}
		}
		return diffList;
	}

	/**
	 * Same difference without names, used to find local ids that should be removed.
	 */
	private static List<Long> diffArray(List<Long> newKeys,List<Long> oldKeys){
		List<Long> diffList = new ArrayList<Long>();
		for (Long key:newKeys) {
			if(!oldKeys.contains(key)){
				diffList.add(key);
			}
		}
		return diffList;
	}

	
	/**
	 * 批量插入标签
	 * @param inserted
	 * @param names
	 */
	private static void fastInsert(final List<Long> inserted,final List<String> names){
		// An empty list returns before any SQL is built or run.
		if(inserted.isEmpty()){
			return;
		}
		Trace.T(inserted);
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append("RCSTag").append(" (").append("tag_id")
		.append(", ").append("tag_name").append(") VALUES").append(" (?, ?)");
		// The callback reuses one prepared statement. For each id it binds, executes, then clears
		// the bindings so no value carries over to the next id.
		InnerProvider.fastInsert(TagTable.CONTENT_URI, sql.toString(), new InnerProvider.IFastInsert(){
		@Override
		public void onBind(SQLiteStatement pre) {
				for(int i=0;i<inserted.size();i++){
					long id = inserted.get(i);
					// An id of 0 is skipped. The index i still advances, so names.get(i) stays
					// aligned with its id.
					if(id != 0){
						pre.bindLong(1,id);
						pre.bindString(2,names.get(i));
						pre.execute();
						pre.clearBindings();
					}
				}
			}
		});
	}
	
	/**
	 * Adds only the ids that are not stored yet. Existing tags keep their names and no tag is
	 * removed. When getKeyList returns null, nothing is inserted.
	 */
	public static void insertTags(List<Long> keyArray,List<String> vals){		
		List<Long> keyList = getKeyList();
		if (keyList == null) {
			return;
		}
		List<String> newNames = new ArrayList<String>();
		fastInsert(diffArray(keyArray, keyList,vals,newNames), newNames);
	}

	/** 删除其它标签 */
	private static void fastRemove(final List<Long> removed){
		if(removed.isEmpty()){
			return;
		}
		Trace.T(removed);
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append("RCSTag").append(" WHERE ").
		append("tag_id").append(" = ? ");
		// The same batch call runs a DELETE statement here, binding only the tag id.
		InnerProvider.fastInsert(TagTable.CONTENT_URI, sql.toString(),new InnerProvider.IFastInsert(){
			@Override
			public void onBind(SQLiteStatement insert) {
				for(int i=0;i<removed.size();i++){
					long tid = removed.get(i);
					if(tid != 0){
						insert.bindLong(1,tid);
						insert.execute();
						insert.clearBindings();
					}
				}
			}
		});
	}

	/**
	 * 同步标签：删除本地多余的标签，插入新增的标签
	 * @param keyArray
	 * @param vals
	 * @return 被删除的标签ID
	 */
	public static List<Long> fastSync(List<Long> keyArray,List<String> vals){
		// A null key list means local_query() was false. An empty list is returned and no change
		// is made.
		List<Long> all = getKeyList();
		if (all == null) {
			return new ArrayList<Long>();
		}
		// For example, local [1,2,3] with incoming [2,4] and names [x,y] removes [1,3] and inserts
		// 4 named y. Both differences use the same snapshot taken before any change.
		List<Long> removed = diffArray(all,keyArray);
		fastRemove(removed);
		List<String> newNames = new ArrayList<String>();
		fastInsert(diffArray(keyArray,all,vals,newNames), newNames);
		return removed;
	}
	
	public static void insertOrUpdate(ContentValues cv) {
		if (InnerProvider.local_query()) {
			// cv must hold tag_id, because the Long is unboxed into a primitive.
			long id = cv.getAsLong("tag_id");
			String name = cv.getAsString("tag_name");
			// Renames the tag if a row with this id exists. Otherwise the whole cv is inserted as
			// a new row.
			if (!updateTag(id, name)) {
				InnerProvider.insert(TagTable.CONTENT_URI, cv);
			}
		} else {
			Trace.F("error");
		}
	}
	
	/**
	 * Returns null rather than an empty list when local_query() is false. insertTags and fastSync
	 * check for that null.
	 */
	public static List<Long> getKeyList() {
		if (InnerProvider.local_query()) {
			List<Long> keys = new ArrayList<Long>();
			Cursor cursor = InnerProvider.query(TagTable.CONTENT_URI, new String[] { "tag_id" }, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					keys.add(cursor.getLong(0));
				}
				cursor.close();
			}
			Trace.T(keys);
			return keys;
		} else {
			Trace.T("error");
			return null;
		}
	}
	
	/**
	 * Returns true only when the update changed at least one row. It always returns false when
	 * local_query() is false.
	 */
	public static boolean updateTag(long tag_id, String tag_name) {
		if (InnerProvider.local_query()) {
			ContentValues values = new ContentValues();
			values.put("tag_name", tag_name);
			int rows = InnerProvider.update(TagTable.CONTENT_URI, values, "tag_id=?",
					new String[] { String.valueOf(tag_id) });
			return rows > 0;
		} else {
			return false;
		}
	}
	
	/**
	 * Expects tag_id, tag_name and tag_code columns. The queries that call it pass a null
	 * projection.
	 */
	private static RCSTag createRCSTag(Cursor cursor) {
		RCSTag tag = new RCSTag();
		tag.tagId = cursor.getLong(cursor.getColumnIndex("tag_id"));
		tag.tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
		tag.tagCode = cursor.getString(cursor.getColumnIndex("tag_code"));
		return tag;
	}

	/**
	 * The break keeps only the first matching row. No match gives null.
	 */
	public static RCSTag getTag(Object resolver, String selection, String[] selectionArgs) {
		RCSTag tag = null;
		if (InnerProvider.local_query()) {
			Cursor cursor = InnerProvider.query(TagTable.CONTENT_URI, null, selection, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					tag = createRCSTag(cursor);
					break;
				}
				cursor.close();
			}
		} else {
			return RCSAppContext.getInstance().getAidlManager().getTagTagDAO(selection,selectionArgs);
		}
		return tag;
	}

	public static RCSTag getTag(ContentResolver resolver, long tag_id) {
		return getTag(resolver, "tag_id=?", new String[] { String.valueOf(tag_id) });
	}

	/**
	 * Returns every matching row. A null selection returns all tags, and a null cursor gives an
	 * empty list.
	 */
	public static List<RCSTag> getTags(Object prevResolver, String selection, String[] selectionArgs) {
		if (InnerProvider.local_query()) {
			List<RCSTag> tagList = new ArrayList<RCSTag>();
			Cursor cursor = InnerProvider.query(TagTable.CONTENT_URI, null, selection, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					RCSTag tag = createRCSTag(cursor);
					tagList.add(tag);
				}
				cursor.close();
			}
			Trace.T(tagList.toString());
			return tagList;
		} else {
			return RCSAppContext.getInstance().getAidlManager().getTagsTagDAO(selection,selectionArgs);
		}
	}

	public static List<RCSTag> getTagList(ContentResolver resolver) {
		return getTags(resolver, null, null);
	}

	public static void deleteTagById(long tag_id) {
		if (InnerProvider.local_query()) {
			InnerProvider.delete(TagTable.CONTENT_URI,
					"tag_id=?",
					new String[] { String.valueOf(tag_id) });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * Joins the ids into a comma list, so [3,8] becomes "tag_id in (3,8)". An empty list returns
	 * null rather than an empty result.
	 */
	public static List<RCSTag> getTagsByTDS(ContentResolver resolver, List<Long> tagId) {
		if (tagId.size() <= 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (Long id : tagId) {
			sb.append(id);
			sb.append(",");
		}
		// Removes the trailing comma left by the loop.
		if (sb.toString().endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return getTags(resolver, "tag_id in (" + sb + ")", null);
	}
}
