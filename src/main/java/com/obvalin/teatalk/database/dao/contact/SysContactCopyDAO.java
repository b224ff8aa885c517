/*
 * Maps local contact ids (contact_id) to cloud keys (sys_key) in one table, where some rows carry
 * only a sys_key. update and insertOrUpdate rewrite the sys_key of rows matched by contact_id, and
 * the bulkInsert variants write many rows in one provider call. The getters translate in either
 * direction, list every mapping or count rows per sys_key. Every public method checks
 * InnerProvider.local_query(); otherwise it logs "error" with Trace.T and, where a value is
 * expected, returns false, null or -1.
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.database.table.contact.SysContactCopyTable;
import com.obvalin.teatalk.model.sync.CloudContactMapData;
import com.obvalin.teatalk.model.sync.SysContact;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地联系人与云联系人的对应数据库接口类
 * 
 */
public class SysContactCopyDAO {
	/**
	 * Content Uri of the mapping table, used by every query and write in this class; it is public,
	 * so other code can address the same table.
	 */
	public static final Uri TABLE_NAME = SysContactCopyTable.CONTENT_URI;
	
	/**
	 * 更新对应关系
	 * 更新成功返回true，更新数据为0返回false
	 * 
	 * @param resolver
	 * @param contactId
	 * @param syskey
	 * @return
	 */
	public static boolean update(ContentResolver resolver, long contactId, String syskey){
		if(InnerProvider.local_query()){
			boolean result = false;
			ContentValues cv =  packageContentValues(contactId,syskey);
			// contact_id is both the match and a written value, so only sys_key actually changes,
			// and every row with that contact id gets the new key.
			int changeCount = InnerProvider.update(TABLE_NAME, cv, "contact_id=?" , new String[]{String.valueOf(contactId)});
			if(changeCount > 0){
				result = true;
			}
			return result;
		}else{
			Trace.T("error");
			return false;
		}
	}
	
	/**
	 * 打包ContentValues
	 * @param contactId
	 * @param syskey
	 * @return
	 */
	private static ContentValues packageContentValues(long contactId, String syskey){
		ContentValues contentValues = new ContentValues();
		contentValues.put("contact_id", contactId);
		contentValues.put("sys_key", syskey);
		return contentValues;
	}
	
	/**
	 * 插入或者更新数据
	 * 
	 * @param resolver
	 * @param contactId
	 * @param syskey
	 */
	public static void insertOrUpdate(ContentResolver resolver, long contactId, String syskey){
		if(InnerProvider.local_query()){
			// Update comes first: if no row has this contact id, update changes nothing and
			// returns false, and only then is a row inserted. For example, an absent contactId 7
			// gets a fresh (7, syskey) row, while a present one has its key rewritten.
			boolean updateResult = update(resolver,contactId, syskey);
			if(!updateResult){
				ContentValues cv = packageContentValues(contactId, syskey);
				InnerProvider.insert(TABLE_NAME, cv);
			}
		}else{
			Trace.T("error");
		}

	}
	
	/**
	 * 插入一组云id
	 * 
	 * @param resolver
	 * @param keys
	 */
	public static void bulkInsert(ContentResolver resolver,ArrayList<String> keys){
		if(InnerProvider.local_query()){
			// Each row holds only sys_key and leaves contact_id unset; the array is sized to the
			// list, so an empty list sends a zero-length array.
			ContentValues[] cvs = new ContentValues[keys.size()];
			int index = 0;
			for (String key : keys) {
				cvs[index] = new ContentValues();
				cvs[index].put("sys_key", key);
				index++;
			}
			InnerProvider.bulkInsert(TABLE_NAME, cvs);
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * 插入一批数据
	 * @param resolver
	 * @param datas
	 */
	public static void bulkInsert(ContentResolver resolver, List<CloudContactMapData> datas){
		if(InnerProvider.local_query()){
			ContentValues[] cvs = new ContentValues[datas.size()];
			int index = 0;
			int size = datas.size();
			// Fills cvs in list order, and each entry becomes a row with both contact_id and
			// sys_key.
			while(index < size){
				CloudContactMapData data = datas.get(index);
				cvs[index] = packageContentValues(data.getSysContactId(), data.getCloudCotactId());
				index++;
			}
			InnerProvider.bulkInsert(TABLE_NAME, cvs);
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * 批量插入云号码
	 * @param resolver
	 * @param datas
	 */
	public static void bulkInsertWithSysContact(ContentResolver resolver, ArrayList<SysContact> datas){
		if(InnerProvider.local_query()){
			ContentValues[] cvs = new ContentValues[datas.size()];
			int index = 0;
			for (SysContact sysContact : datas) {
				cvs[index] = new ContentValues();
				// The contact's md5 key is stored as sys_key; contact_id is not written.
				cvs[index].put("sys_key", sysContact.getMd5Key());
				index++;
			}
			
			InnerProvider.bulkInsert(TABLE_NAME, cvs);
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * 清除所有的对应关系
	 * 
	 * @param resolver
	 */
	public static void clear(ContentResolver resolver){
		if(InnerProvider.local_query()){
			// A null selection matches every row, removing all mappings.
			InnerProvider.delete(TABLE_NAME, null, null);
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * 通过本地id删除对应数据
	 * 
	 * @param resolver
	 * @param contactId
	 */
	public static void deleteByContactId(ContentResolver resolver, long contactId){
		if(InnerProvider.local_query()){
			// Removes every row for the contact id, not just the first one.
			InnerProvider.delete(TABLE_NAME, "contact_id=?", new String[]{String.valueOf(contactId)});
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * 通过云数据id删除对应数据
	 * 
	 * @param resolver
	 * @param syskey
	 */
	public static void deleteByCloudId(ContentResolver resolver, String syskey){
		if(InnerProvider.local_query()){
			InnerProvider.delete(TABLE_NAME, "sys_key=?", new String[]{syskey});
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * 通过联系人Id获取云id
	 * 
	 * @param resolver
	 * @param contactId
	 * @return
	 */
	public static String getCloudIdByContactId(ContentResolver resolver, String contactId){
		if(InnerProvider.local_query()){
			String id = null;
			// contactId comes in as a String for the bound argument; only the first matching row
			// is read, and no match or a null cursor returns null.
			Cursor cursor = InnerProvider.query(TABLE_NAME, new String[]{"sys_key"}, "contact_id=?", new String[]{contactId}, null);
			if(cursor != null){
				if(cursor.moveToNext()){
					id = cursor.getString(0);
				}
				cursor.close();
			}
			return id;
		}else{
			Trace.T("error");
			return null;
		}

	}
	
	/**
	 * 通过云id得到联系人id
	 * 
	 * @param resolver
	 * @param syskey
	 * @return
	 */
	public static long getContactIdByCloudId(ContentResolver resolver, String syskey){
		if(InnerProvider.local_query()){
			// -1 means no mapping: it is returned when no row matches, when the cursor is null, or
			// when the call is not local. With several matching rows, the first row's contact_id
			// is used.
			long contactId = -1l;
			Cursor cursor = InnerProvider.query(TABLE_NAME, new String[]{"contact_id"}, "sys_key=?", new String[]{syskey}, null);
			if(cursor != null){
				if(cursor.moveToNext()){
					contactId = cursor.getLong(0);
				}
				cursor.close();
			}
			return contactId;
			
		}else{
			Trace.T("error");
			return -1;
		}
	}
	
	/**
	 * 获取所有的映射
	 * 
	 * @param resolver
	 * @return
	 */
	public static List<CloudContactMapData> getAll(ContentResolver resolver){
		if(InnerProvider.local_query()){
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, null, null, null);
			// A null cursor gives null, while a query with no rows gives an empty list, so callers
			// must check for both.
			List<CloudContactMapData> result = null;
			if(cursor != null){
				result = new ArrayList<CloudContactMapData>();
				while(cursor.moveToNext()){
					CloudContactMapData data = packageContent(cursor);
					if(data != null){
						result.add(data);
					}
				}
				cursor.close();
			}
			return result;
		}else{
			Trace.T("error");
			return null;
		}

	}
	
	/**
	 * 获取所有的组合分布
	 * 
	 * @param resolver
	 * @return
	 */
	public static HashMap<String, Integer> getCountHash(ContentResolver resolver){
		if(InnerProvider.local_query()){
			HashMap<String, Integer> map = new HashMap<String,Integer>();
			Cursor cursor = InnerProvider.query(TABLE_NAME, null, null, null, null);
			if(cursor != null){
				// Counts rows per sys_key: keys a, a, b give {a=2, b=1}. Rows without a sys_key
				// are counted under a null key, which HashMap allows.
				int columnIndex = cursor.getColumnIndex("sys_key");
				while(cursor.moveToNext()){
					String key = cursor.getString(columnIndex);
					Integer count = map.get(key);
					if(count == null){
						map.put(key,1);
					}else {
						map.put(key,++count);
					}
				}
				cursor.close();
				return map;
			}
			// A null cursor returns null rather than an empty map.
			return null;
		}else{
			Trace.T("error");
			return null;
		}
	}
	/**
	 * 通过封装cursor得到对象实体
	 * 
	 * @param cursor
	 * @return
	 */
	private static CloudContactMapData packageContent(Cursor cursor) {
		CloudContactMapData data = new CloudContactMapData();
		// Reads by column name, which relies on the null projection in getAll returning both
		// sys_key and contact_id.
		data.setCloudCotactId(cursor.getString(cursor.getColumnIndex("sys_key")));
		data.setSysContactId(cursor.getLong(cursor.getColumnIndex("contact_id")));
		return data;
	}
}
