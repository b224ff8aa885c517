/*
 * Records a contact version per phone number, each row holding phone_number, contact_id and
 * contact_version. insert creates the phone_version table when needed before writing. update
 * rewrites the rows matched by phone number and reports whether any changed. getSingleEntity finds
 * one row by contact id or, failing that, by the phone number with and without an area code. The
 * non-local branch logs with Trace.T and returns null or false, so callers of getAll and
 * getSingleEntity must handle null.
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.table.contact.PhoneVersionTable;
import com.obvalin.teatalk.model.sync.PhoneVersionData;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话版本表的接口
 * 
 */
public class PhoneVersionDAO {
	/**
	 * 得到表名对应的Uri
	 * 
	 * @return
	 */
	private static Uri getTableUri() {
		return PhoneVersionTable.CONTENT_URI;
	}

	/**
	 * 得到所有数据
	 * 
	 * @param resolver
	 * @return
	 */
	public static List<PhoneVersionData> getAll(ContentResolver resolver) {
		if (InnerProvider.local_query()) {
			List<PhoneVersionData> list = new ArrayList<PhoneVersionData>();
			Cursor cursor = InnerProvider.query(getTableUri(), null, null,
					null, null);
			try {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Only phone_number is copied into each PhoneVersionData; contact id and
						// version are not read here.
						String phoneNumber = cursor
								.getString(cursor
										.getColumnIndex("phone_number"));
						// Rows with a null or empty number are skipped.
						if (!TextUtils.isEmpty(phoneNumber)) {
							PhoneVersionData data = new PhoneVersionData();
							data.setPhoneNumber(phoneNumber);
							list.add(data);
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				// A failure mid-read closes the cursor and returns the numbers collected so far.
				if (cursor != null) {
					cursor.close();
				}
			}
			return list;
		} else {
			Trace.T("error");
			return null;
		}
	}

	/**
	 * 移除联系人版本数据
	 * 
	 * @param resolver
	 * @param phoneNumber
	 */
	public static void delete(ContentResolver resolver, String phoneNumber) {
		if (InnerProvider.local_query()) {
			// String.valueOf turns a null phoneNumber into the text "null", so a null argument
			// only matches rows holding that text; otherwise every row with the given number is
			// deleted.
			InnerProvider.delete(getTableUri(), "phone_number=?",
					new String[] { String.valueOf(phoneNumber) });
		} else {
			Trace.T("error");
		}

	}

	/**
	 * 插入联系人版本数据
	 * 
	 * @param resolver
	 * @param phoneNumber
	 * @param contactId
	 * @param version
	 */
	public static void insert(ContentResolver resolver, String phoneNumber,
			long contactId, long version) {
		if (InnerProvider.local_query()) {
			// A null or empty number writes nothing.
			if (!TextUtils.isEmpty(phoneNumber)) {
				// tableIsExist is given the CREATE statement itself; when it returns false the
				// statement runs through the application context's resolver, not the caller's, and
				// IF NOT EXISTS stops a repeated run from failing on an existing table.
				if(!ProviderExecSQL.tableIsExist(resolver, "CREATE TABLE IF NOT EXISTS phone_version (phone_number TEXT,contact_id INT64 ,contact_version INT64);")){//寻找当前Provider下是否有这个表 如果找到则不必再调用创建
					ProviderExecSQL.execSQL(CoreContext.getInstance().getContext().getContentResolver(), "CREATE TABLE IF NOT EXISTS phone_version (phone_number TEXT,contact_id INT64 ,contact_version INT64);");// 尝试建表
				}
				ContentValues contentValues = createContentValues(phoneNumber,
						contactId, version);
				InnerProvider.insert(getTableUri(), contentValues);
			}
		} else {
			Trace.T("error");
		}

	}

	/**
	 * 创建contentvalue
	 * 
	 * @param phoneNumber
	 * @param contactId
	 * @param version
	 * @return
	 */
	private static ContentValues createContentValues(String phoneNumber,
			long contactId, long version) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("phone_number", phoneNumber);
		contentValues.put("contact_id", contactId);
		contentValues.put("contact_version", version);
		return contentValues;
	}

	/**
	 * 通过电话更新一条记录
	 * 
	 * @param resolver
	 * @param phoneNumber
	 * @param contactId
	 * @param version
	 * @return
	 */
	public static boolean update(ContentResolver resolver, String phoneNumber,
			long contactId, long version) {
		if (InnerProvider.local_query()) {
			boolean flag = false;
			// All three columns are rewritten, so a matched row also takes the new contact_id;
			// every row with this number is changed, and true means at least one was.
			ContentValues contentValues = createContentValues(phoneNumber,
					contactId, version);
			// 更新数据库
			int updateCount = InnerProvider.update(getTableUri(), contentValues,
					"phone_number=?",
					new String[] { phoneNumber });
			if (updateCount > 0) {
				flag = true;
			}
			return flag;
		} else {
			Trace.T("error");
			return false;
		}

	}

	/**
	 * 得到对象通过电话号码或者contactId
	 * 
	 * @param resolver
	 * @param phoneNumber
	 * @param contactId
	 * @param defaultAreacode
	 * @return
	 */
	public static PhoneVersionData getSingleEntity(ContentResolver resolver,
			String phoneNumber, long contactId, String defaultAreacode) {
		if (InnerProvider.local_query()) {
			PhoneVersionData phoneVersionData = null;
			String whereClause = "";
			String[] selectionArgs = null;
			// A positive contactId takes priority even when phoneNumber is also given: contactId
			// 12 queries contact_id=12 only.
			if (contactId > 0) {
				//contactid有效时按contactId查询
				selectionArgs = new String[] { String.valueOf(contactId) };
				whereClause = "contact_id=?";
			} else if (!TextUtils.isEmpty(phoneNumber)) {
				//只有电话号码有效时，按原号码和加上区号的号码同时查询
				selectionArgs = new String[]{phoneNumber,defaultAreacode+phoneNumber};
				// With phoneNumber "12345678" and defaultAreacode "010", rows storing "12345678"
				// or "01012345678" match; a null defaultAreacode makes the second argument
				// "null12345678".
				whereClause = "phone_number=? OR phone_number=?";
			} else {
				// With no positive contactId and no number, null is returned without any query.
				return phoneVersionData;
			}
			Cursor cursor = InnerProvider.query(getTableUri(), null, whereClause,
					selectionArgs, null);
			try{
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String phoneNumber2 = cursor.getString(cursor
								.getColumnIndex("phone_number"));
						long contactId2 = cursor.getLong(cursor
								.getColumnIndex("contact_id"));
						long version = cursor.getLong(cursor
								.getColumnIndex("contact_version"));
						// Only a row with a non-empty number and a positive contact_id is
						// accepted; the query has no sort order, so which matching row comes first
						// depends on the provider.
						if (!TextUtils.isEmpty(phoneNumber2) && (contactId2 > 0)) {
							phoneVersionData = new PhoneVersionData();
							phoneVersionData.setPhoneNumber(phoneNumber2);
							phoneVersionData.setContactId(contactId2);
							phoneVersionData.setContactVersion(version);
							// 取第一条有效记录
							break;
						}
					}
				}
			}catch(Exception e){
				// 查询异常时返回已读取到的结果
			}finally{
				// The finally block closes the cursor on both the normal path and the exception
				// path.
				if(cursor != null){
					cursor.close();
				}
			}
			return phoneVersionData;
		} else {
			Trace.T("error");
			return null;
		}
	}

}
