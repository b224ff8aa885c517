/*
 * Keeps the mapping between md5_key values and contact ids, where one key can map to several
 * contact_id rows. Reads either group the ids by key or list the ids for one key. Writes add rows
 * in bulk or delete by contact id, and truncate wipes the table with a raw SQL statement. Each
 * public method that touches data checks InnerProvider.local_query() first; outside that case
 * getContactIds asks the AIDL manager and the others log "error".
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.contact.PhoneBookMappingTable;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通讯录映射表的接口
 */
public class PhoneBookMappingDAO {

	/**
	 * 得到所有的映射关系
	 * 
	 * @param resolver
	 * @return
	 */
	public static HashMap<String, ArrayList<Long>> getAllPhoneBookCopy(
			ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			HashMap<String, ArrayList<Long>> hashMap = new HashMap<String, ArrayList<Long>>();
			Cursor cursor = InnerProvider.query(
					PhoneBookMappingTable.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				// Column indexes are looked up once, before the loop, and each key's ids are
				// appended in cursor order: rows (k,5), (k,9), (j,3) give {k=[5,9], j=[3]}.
				int index_key = cursor.getColumnIndex("md5_key");
				int index_id = cursor.getColumnIndex("contact_id");
				while (cursor.moveToNext()) {
					String key = cursor.getString(index_key);
					long contactId = cursor.getLong(index_id);
					ArrayList<Long> list = hashMap.get(key);
					if (list == null) {
						list = new ArrayList<Long>();
						hashMap.put(key, list);
					}
					list.add(contactId);
				}
				cursor.close();
			}
			return hashMap;
		} else {
			Trace.F("error");
			return new HashMap<String, ArrayList<Long>>();
		}
	}

	/**
	 * 删除所有数据
	 * 
	 * @param resolver
	 */
	public static void truncate(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			// Runs a DELETE through ProviderExecSQL with the caller's resolver instead of
			// InnerProvider.delete, removing every row of phonebook_mapping.
			ProviderExecSQL.execSQL(resolver, "DELETE FROM phonebook_mapping");
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 获取一个key所对应的所有id
	 * 
	 * @param resolver
	 * @param mappingKey
	 * @return
	 */
	public static ArrayList<Long> getContactIds(ContentResolver resolver, String mappingKey) {
		if(InnerProvider.local_query()){
			ArrayList<Long> contactIds = new ArrayList<Long>();
			// Every row with this md5_key adds its contact_id, so an unknown key gives an empty
			// list rather than null.
			Cursor cursor = InnerProvider.query(
					PhoneBookMappingTable.CONTENT_URI, null, "md5_key=?",
					new String[] { mappingKey }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					contactIds.add(cursor.getLong(cursor.getColumnIndex("contact_id")));
				}
				cursor.close();
			}
			return contactIds;
		}else{
			return (ArrayList<Long>) RCSAppContext.getInstance().getAidlManager().getContactIdsPhoneBookMappingDAO(mappingKey);
		}
	}

	/**
	 * 批量添加数据库
	 * 
	 * @param resolver
	 * @param values
	 */
	public static void batchInsert(ContentResolver resolver, ContentValues[] values) {
		if (InnerProvider.local_query()) {
			// getContentValue builds values in the column layout this table is read back with,
			// contact_id and md5_key.
			InnerProvider.bulkInsert(PhoneBookMappingTable.CONTENT_URI, values);
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 创建一个ContentValues
	 * 
	 * @param contactId
	 * @param mappingKey
	 * @return
	 */
	public static ContentValues getContentValue(Long contactId,
			String mappingKey) {
		ContentValues cv = new ContentValues();
		cv.put("contact_id", contactId);
		cv.put("md5_key", mappingKey);
		return cv;
	}

	/**
	 * 移除一个键值对
	 * 
	 * @param resolver
	 * @param id
	 */
	public static void remove(ContentResolver resolver, Long id) {
		if (InnerProvider.local_query()) {
			// A null id is ignored; otherwise every mapping row for that contact id is deleted,
			// whatever its md5_key.
			if (id != null) {
				InnerProvider.delete(PhoneBookMappingTable.CONTENT_URI, "contact_id=?",
						new String[] { String.valueOf(id) });
			}
		} else {
			Trace.F("error");
		}
	}
}
