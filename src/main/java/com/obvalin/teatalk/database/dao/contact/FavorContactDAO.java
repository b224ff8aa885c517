/*
 * Stores favourite contacts keyed by contact_key, each row carrying an optional phone_no and a
 * sync_status, and serves both local reads and the upload cycle. Every public method first checks
 * InnerProvider.local_query(). When that is false, most just log "error" through Trace and return
 * an empty collection, while getAllContact gets its answer from the AIDL manager instead. Reads go
 * through InnerProvider.query and turn each row into a FavorContact with packageContentValue. The
 * sync flow works through status values: getListToUpload picks every row whose status is not 1,
 * updateNeedToUpload moves status 2 to 1, deleteNeedToDel removes status 3 rows, and getAllContact
 * and getAllGroupByContact skip status 3.
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.contact.FavorContactTable;
import com.obvalin.teatalk.model.sync.FavorContact;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 收藏联系人表
 * 
 */

public class FavorContactDAO {

	/**
	 * Single place for the table's content Uri, so every query, insert, update and delete here
	 * targets the same table.
	 */
	private static Uri getTableUri() {
		return FavorContactTable.CONTENT_URI;
	}

	/**
	 * 通过id删除
	 * 
	 * @param resolver
	 * @param id
	 */
	public static void delete(ContentResolver resolver, int id) {
		// Matches rows by _id, passing the id as a bound argument rather than as text in the
		// clause.
		if (InnerProvider.local_query()) {
			Trace.F(id);
			InnerProvider.delete(getTableUri(), "_id=?",
					new String[] { String.valueOf(id) });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 将同步状态为2的数据更新为1
	 * 
	 * @param resolver
	 */
	public static void updateNeedToUpload(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			ContentValues values = new ContentValues();
			// Only sync_status is written, and the literal clause sync_status=2 selects the rows,
			// so rows in any other status keep theirs.
			values.put("sync_status", 1);
			InnerProvider.update(getTableUri(), values,
					"sync_status=2", null);
		} else {
			Trace.F("error");
		}

	}

	/**
	 * 删除需要删除的数据
	 * 
	 * @param resolver
	 */
	public static void deleteNeedToDel(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			// Removes every row whose sync_status is 3; getAllContact and getAllGroupByContact
			// already hide such rows from their results.
			InnerProvider.delete(getTableUri(), "sync_status=3", null);
		} else {
			Trace.F("error");
		}

	}

	/**
	 * 插入数据
	 * 
	 * @param resolver
	 * @param md5
	 * @param mobile
	 * @param status
	 */
	public static void insert(ContentResolver resolver, String md5,
			String mobile, int status) {
		if (InnerProvider.local_query()) {
			Trace.F(md5 + " " + status);
			ContentValues contentValues = createContentValues(md5, mobile,
					status);
			InnerProvider.insert(getTableUri(), contentValues);
		} else {
			Trace.F("error");
		}
	}
	
	/**
	 * 插入数据
	 * 
	 * @param resolver
	 * @param md5
	 * @param status
	 */
	public static void insert(ContentResolver resolver, String md5,
			int status) {
		if (InnerProvider.local_query()) {
			Trace.F(md5 + " " + status);
			// Same as the four-argument insert with no phone number, so this call gives the row no
			// phone_no value.
			ContentValues contentValues = createContentValues(md5,
					null, status);
			InnerProvider.insert(getTableUri(), contentValues);
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 创建contentvalue
	 * 
	 * @param md5
	 * @param mobile
	 * @param status
	 * @return
	 */
	private static ContentValues createContentValues(String md5,
			String mobile, int status) {
		Trace.F(md5 + " " + mobile + " " + status);
		ContentValues contentValues = new ContentValues();
		// Null and empty numbers both become "", which the check below treats as empty: for mobile
		// null or "" phone_no is left out of the values, while for "123" it is written.
		if(TextUtils.isEmpty(mobile)){
			mobile ="";
		}
		contentValues.put("contact_key", md5);
		//号码可能为空，为空时不写入号码列
		if (!TextUtils.isEmpty(mobile)) {
			contentValues.put("phone_no", mobile);
		}
		contentValues.put("sync_status", status);
		return contentValues;
	}

	/**
	 * 通过md5得到所对应的数据
	 * 
	 * @param resolver
	 * @param md5
	 * @return
	 */
	public static ArrayList<FavorContact> getAllList(ContentResolver resolver,
			String md5) {
		if (InnerProvider.local_query()) {
			Trace.F(md5);
			ArrayList<FavorContact> list = new ArrayList<FavorContact>();
			String whereClause = "contact_key=?";
			String[] selectionArgs = new String[] { md5 };
			// Each matching row becomes a FavorContact, and the cursor is closed after the loop; a
			// null cursor yields an empty list rather than null.
			Cursor cursor = InnerProvider.query(getTableUri(), null,
					whereClause, selectionArgs, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(packageContentValue(cursor));
				}
				cursor.close();
			}
			return list;
		} else {
			Trace.F("error");
			return new ArrayList<FavorContact>();
		}
	}

	/**
	 * 通过cursor填充数据
	 * 
	 * @param cursor
	 * @return
	 */
	private static FavorContact packageContentValue(Cursor cursor) {
		FavorContact favorContact = new FavorContact();
		// Columns are found by name, so the query must return _id, contact_key, phone_no and
		// sync_status; the callers here pass a null projection, which asks for all columns.
		favorContact.id = cursor.getInt(cursor
				.getColumnIndex("_id"));
		favorContact.md5 = cursor.getString(cursor
				.getColumnIndex("contact_key"));
		favorContact.mobile = cursor.getString(cursor
				.getColumnIndex("phone_no"));
		favorContact.status = cursor.getInt(cursor
				.getColumnIndex("sync_status"));
		return favorContact;
	}

	/**
	 * 得到所有的收藏联系人
	 * 
	 * @param resolver
	 * @return
	 */
	public static LinkedList<FavorContact> getAllList(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			LinkedList<FavorContact> list = new LinkedList<FavorContact>();
			// No selection or sort order, so every row comes back in provider order, including
			// status 3 rows that getAllContact hides.
			Cursor cursor = InnerProvider.query(getTableUri(), null, null, null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(packageContentValue(cursor));
				}
				cursor.close();
			}
			return list;
		} else {
			Trace.F("error");
			return new LinkedList<FavorContact>();
		}
	}

	/**
	 * 获取需要同步到服务端的数据
	 * 
	 * @param resolver
	 * @return
	 */
	public static ArrayList<FavorContact> getListToUpload(
			ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			ArrayList<FavorContact> list = new ArrayList<FavorContact>();
			// Any status other than 1 counts as pending, so rows with status 2 or 3, or any other
			// value except 1, are returned for upload.
			String whereClause = "sync_status!=1";
			Cursor cursor = InnerProvider.query(getTableUri(), null,
					whereClause, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(packageContentValue(cursor));
				}
				cursor.close();
			}
			return list;
		} else {
			Trace.F("error");
			return new ArrayList<FavorContact>();
		}
	}

	/**
	 * 得到所有收藏的md5
	 * 
	 * @param resolver
	 * @return
	 */
	public static List<String> getAllContact(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			List<String> al = new ArrayList<String>();
			Cursor cursor = null;
			// Rows with status 3, which deleteNeedToDel later removes, are left out of the result.
			String whereClause = "sync_status!=3";
			try {
				cursor = InnerProvider.query(getTableUri(),
						new String[] { "contact_key" }, whereClause,
						null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String md5 = cursor.getString(0);
						// A contact_key can occur on several rows, such as one per phone number,
						// so repeats are dropped and first-seen order is kept.
						if (!al.contains(md5)) {
							al.add(md5);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
			}
			return al;
		} else {
			// Outside the local case the list comes from the AIDL manager, and nothing is logged
			// here.
			return RCSAppContext.getInstance().getAidlManager()
					.getAllContactFavorContactDAO();
		}
	}

	/**
	 * 获取所有联系人，并且每个联系人的所有号码存放在一个list里
	 * 
	 * @param resolver
	 * @return
	 */
	public static Map<String, List<String>> getAllGroupByContact(
			ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			Map<String, List<String>> map = new HashMap<String, List<String>>();
			Cursor cursor = null;
			String whereClause = "sync_status!=3";
			try {
				cursor = InnerProvider.query(getTableUri(), new String[] {
						"contact_key", "phone_no" },
						whereClause, null, "contact_key");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String md5 = cursor.getString(0);
						String mobile = cursor.getString(1);
						List<String> al = null;
						// Groups numbers under their key: rows (a,"1"), (a,"2"), (b,NULL) give
						// {a=["1","2"], b=[null]}, because a row without phone_no still adds a
						// null entry.
						if (!map.containsKey(md5)) {
							al = new ArrayList<String>();
							map.put(md5, al);
						} else {
							al = map.get(md5);
						}
						al.add(mobile);
					}
					cursor.close();
				}
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
			}
			return map;
		} else {
			Trace.F("error");
			return new HashMap<String, List<String>>();
		}
	}

	/**
	 * 更新同步状态
	 * 
	 * @param resolver
	 * @param id
	 * @param status
	 */
	public static void update(ContentResolver resolver, int id, int status) {
		if (InnerProvider.local_query()) {
			Trace.F(id + " " + status);
			ContentValues contentValues = new ContentValues();
			// Only sync_status changes; contact_key and phone_no keep their values.
			contentValues.put("sync_status", status);
			String whereClause = "_id=?";
			String[] selectionArgs = new String[] { String.valueOf(id) };
			InnerProvider.update(getTableUri(), contentValues, whereClause,
					selectionArgs);
		} else {
			Trace.F("error");
		}

	}

	/**
	 * 清空数据
	 * 
	 * @param resolver
	 */
	public static void clear(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			// A null selection with null arguments matches every row, which empties the table.
			InnerProvider.delete(getTableUri(), null, null);
		} else {
			Trace.F("error");
		}
	}
}
