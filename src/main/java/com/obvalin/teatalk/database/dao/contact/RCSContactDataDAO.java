/*
 * Reads and writes the rcs_contact table, where each row ties a phone book entry (contact_id,
 * mobile_num, phone_book_name, phone book blob) to a platform user (user_id, active_status,
 * rcs_name, rcs_avatar, rcs_data card blob) plus a black-list flag. Most methods first ask
 * InnerProvider.local_query(): when it returns true they work on InnerProvider directly; otherwise
 * some readers delegate to the AIDL manager from RCSAppContext, and the rest log Trace.F and
 * return null, false or nothing. Rows come back through convertCursorToList, which also computes
 * an MD5 cloud key, or through convertCursorToListNoParse, which hands the raw blobs to the
 * contact. Writes use update-then-insert, or batches run through InnerProvider.fastInsert with an
 * IFastInsert.onBind callback.
 */
package com.obvalin.teatalk.database.dao.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.contact.RCSContactDataTable;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalkavsdk.contacts.PhoneBookContact;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import app.common.util.text.pinyin.PinyinConverter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Holds only static members and no per-instance state, so callers use it without constructing it.
 */
public class RCSContactDataDAO {

	public static String TAG = "RCSContactDataDAO";

	/**
	 * 根据用户id获取联系人
	 * 
	 * @param contentResolver
	 * @param uid
	 * @return
	 */
	public static TUser getUserByUserId(ContentResolver contentResolver, long uid) {
		// 根据用户id从数据库获取一条记录Cursor
		Cursor cursor = contentResolver.query(RCSContactDataTable.CONTENT_URI, null, "user_id =? AND rcs_data IS NOT NULL", new String[] { String.valueOf(uid) }, null);
		// Unlike most readers here, this uses the caller's ContentResolver rather than
		// InnerProvider and has no local_query branch. Only the first matching row is used. The
		// result is null when the cursor is null or no row for uid has a non-null rcs_data;
		// otherwise it is a TUser with uid set and the rest filled by parseRcsCardFromServer.
		TUser user = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				user = new TUser();
				user.setUserId(uid);
				byte[] data = cursor.getBlob(cursor.getColumnIndex("rcs_data"));
				user.parseRcsCardFromServer(data);
			}
			cursor.close();
		}
		return user;
	}

	/**
	 * 根据用户id获取联系人，没有名片数据时只带用户id
	 * 
	 * @param contentResolver
	 * @param uid
	 * @return
	 */
	public static TUser getContactByUserId(ContentResolver contentResolver, long uid) {
		// On the local path a TUser carrying uid is returned even when no row with card data
		// matches, so callers cannot test for null to detect absence; isFound only reaches the
		// trace. Off the local path the result is null.
		if (InnerProvider.local_query()) {
			boolean isFound = false;
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "user_id =? AND rcs_data IS NOT NULL", new String[] { String.valueOf(uid) }, null);
			TUser user = new TUser();
			user.setUserId(uid);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					user.parseRcsCardFromServer(cursor.getBlob(cursor.getColumnIndex("rcs_data")));
					isFound = true;
				}
				cursor.close();
			}
			Trace.T(uid + " " + isFound);
			return user;
		} else {
			Trace.F("error");
			return null;
		}
	}

	/**
	 * 根据用户ID判断用户是否存在
	 * 
	 * @param contentResolver
	 * @param uid
	 * @return
	 */
	public static boolean hasContactByUserId(ContentResolver contentResolver, long uid) {
		boolean isMember = false;
		if (InnerProvider.local_query()) {
			// Any row with this user id counts, with or without rcs_data, unlike
			// getContactByUserId, which needs the card blob. Off the local path the answer is
			// false.
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "user_id=?", new String[] { String.valueOf(uid) }, null);
			if (cursor != null) {
				isMember = cursor.moveToNext();// 存在
				cursor.close();
			}
			Trace.T("" + isMember);
		} else {
			Trace.F("error");
		}

		return isMember;
	}

	/** 手机号码是否对应的是一个真实活跃的用户(是平台用户，但是没有被删除) */
	public static boolean isActiveByPhoneNumber(ContentResolver contentResolver, String mobileNumber) {
		boolean isMember = false;
		if (InnerProvider.local_query()) {
			// Both conditions must hold: a row with the number but user_id 0 or less, or
			// active_status other than 1, gives false.
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "mobile_num=? AND user_id>0 AND active_status=1", new String[] { mobileNumber }, null);
			if (cursor != null) {
				isMember = cursor.moveToNext();// 存在
				cursor.close();
			}
			Trace.T(mobileNumber + " " + isMember);
		} else {
			Trace.F("error");
		}

		return isMember;
	}

	/** 设置黑名单 */
	public static boolean updateBlackStateByUserId(ContentResolver contentResolver, long uid, boolean isBlack) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_black", isBlack ? 1 : 0);
			int index = 0;
			// 如果是-1，就更新所有记录的is_black项
			if (uid == -1) {
				index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, null, null);
			} else {
				index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "user_id=?", new String[] { String.valueOf(uid) });
			}
			// update returns the number of rows changed, so an unknown uid gives false even on the
			// local path.
			if (index > 0) {
				isUpdate = true;
			}
			Trace.T(uid + " " + isBlack);
		} else {
			Trace.F("error");
		}

		return isUpdate;
	}

	/** 清除黑名单 */
	public static void clearBlackList(ContentResolver contentResolver) {
		if (InnerProvider.local_query()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_black", 0);
			// Has the same effect as updateBlackStateByUserId with uid -1 and false, but reports
			// nothing back.
			InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, null, null);
			Trace.T();
		} else {
			Trace.F("error");
		}
	}

	/** 设置黑名单 */
	public static boolean updateBlackStateByPhoneNumber(ContentResolver contentResolver, String phoneNumber, boolean isBlack) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_black", isBlack ? 1 : 0);
			// Every row holding this exact number string is flagged, so a number stored under
			// several phone book entries is changed on all of them.
			int index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "mobile_num=?", new String[] { phoneNumber });
			if (index > 0) {
				isUpdate = true;
			}
			Trace.T(phoneNumber + " " + isBlack);
		} else {
			Trace.F("error");
		}

		return isUpdate;
	}

	/** 根据手机号码更新用户id和激活状态 */
	public static void updateUserId(ContentResolver contentResolver, long userId, String phoneNumber, int activeState) {
		if (InnerProvider.local_query()) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("user_id", userId);
			contentValues.put("active_status", activeState);
			// Only existing rows with this number are changed; if none match, nothing is inserted
			// and the caller is not told.
			InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "mobile_num=?", new String[] { phoneNumber });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 获取所有联系人
	 * 
	 * @param contentResolver
	 * @return
	 */
	public static List<TContact> getAllData(ContentResolver contentResolver) {
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			// Reads the whole table without a sort order. Each row goes through
			// convertCursorToList, which hashes any phone book data and parses any card.
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				convertCursorToList(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			// The remote path returns whatever List the AIDL manager supplies.
			return RCSAppContext.getInstance().getAidlManager().getAllDataRCSContactDataDAO();
		}
	}

	/**
	 * 获取所有联系人
	 * 
	 * @return
	 */
	public static synchronized ArrayList<TContact> getAllDataNoParse() {
		// The method is synchronized on the class, so concurrent calls to it run one at a time. No
		// other method here is synchronized, so they are not excluded. If conversion throws part
		// way, the rows already added are still returned and the cursor is closed in finally.
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				try {
					convertCursorToListNoParse(datas, cursor);
				} catch (Exception e) {
					Trace.T("getAllDataNoParse error:" + (e.getMessage() == null ? "null" : e.getMessage()));
				} finally {
					cursor.close();
				}
			}
			Trace.T(datas.size());
			return datas;
		} else {
			Trace.F("error");
			return null;
		}
	}

	/**
	 * 获取所有黑名单
	 * 
	 * @param contentResolver
	 * @return
	 */
	public static ArrayList<Long> getBlackList(ContentResolver contentResolver) {
		if (InnerProvider.local_query()) {
			ArrayList<Long> datas = new ArrayList<Long>();
			// Returns contact_id values, not user ids, of rows with is_black = 1. A contact_id can
			// appear more than once when several of its rows are black. A null cursor gives an
			// empty list, and the non-local path gives null.
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, new String[] { "contact_id" }, "is_black =? ", new String[] { "1" }, null);
			if (cursor == null) {
				Trace.T("null");
				return datas;
			}
			while (cursor.moveToNext()) {
				// Index 0 is safe because the projection holds only contact_id.
				datas.add(cursor.getLong(0));
			}
			cursor.close();
			Trace.T(datas);
			return datas;
		} else {
			Trace.F("error");
			return null;
		}

	}

	/**
	 * 根据用户id获取第一条联系人
	 * 
	 * @param contentResolver
	 * @param activeId
	 * @return
	 */
	public static TContact getSingleDataByUserId(ContentResolver contentResolver, long activeId) {
		TContact contact = null;
		// Delegates to getDataByUserId, so the remote path applies here too. "First" follows the
		// provider's row order, since no sort order is passed. The result is null for an empty or
		// null list.
		ArrayList<TContact> list = getDataByUserId(contentResolver, activeId);
		if (list != null && list.size() > 0) {
			contact = list.get(0);
		}
		return contact;
	}

	/**
	 * 根据用户id获取联系人
	 * 
	 * @param contentResolver
	 * @param activeId
	 * @return
	 */
	public static ArrayList<TContact> getDataByUserId(ContentResolver contentResolver, long activeId) {
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "user_id =? ", new String[] { String.valueOf(activeId) }, null);
			if (cursor != null) {
				convertCursorToList(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			// The cast requires the AIDL manager's list to be an ArrayList at run time.
			return (ArrayList<TContact>) RCSAppContext.getInstance().getAidlManager().getDataByUserId(activeId);
		}
	}

	/**
	 * 根据用户id获取联系人
	 * 
	 * @param activeId
	 * @return
	 */
	public static ArrayList<TContact> getDataByUserIdNoParse(long activeId) {
		// NoParse variant: rows go through convertCursorToListNoParse and there is no remote
		// fallback, so off the local path the result is null.
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "user_id =? ", new String[] { String.valueOf(activeId) }, null);
			Trace.T("cursor is not null");
			if (cursor != null) {
				Trace.T("cursor is not null");
				convertCursorToListNoParse(datas, cursor);
				cursor.close();
			} else {
				Trace.T("cursor is null");
			}
			Trace.T(datas.size());
			return datas;
		} else {
			Trace.F("error");
			return null;
		}
	}

	/**
	 * 根据用户id或手机号码获取联系人
	 * 
	 * @param contentResolver
	 * @param activeIds
	 * @param mobiles
	 * @return
	 */
	public static ArrayList<TContact> getDataByDummyUserIdMobile(ContentResolver contentResolver, List<Long> activeIds, List<String> mobiles) {
		if (InnerProvider.local_query()) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			boolean isFirst = true;
			// Ids are appended as bare numbers inside the parentheses, so no quoting is needed.
			// For ids 5 and 7 the text becomes "(5,7)".
			for (Long id : activeIds) {
				if (!isFirst)
					sb.append(",");
				sb.append(id);
				isFirst = false;
			}
			sb.append(")");
			StringBuilder sb2 = new StringBuilder();
			sb2.append("(");
			isFirst = true;
			// String.valueOf turns a null entry into the text null, so it only matches a row whose
			// number is literally that word. For numbers "138" and "O'B" the list becomes
			// ('138','O''B').
			for (String id : mobiles) {
				if (!isFirst)
					sb2.append(",");
				// 转义单引号，避免号码破坏SQL语句
				sb2.append("'" + String.valueOf(id).replace("'", "''") + "'");
				isFirst = false;
			}
			sb2.append(")");
			// Returns rows whose user_id or number is listed, plus every row that shares a
			// contact_id with such a row, skipping contact_id -1. Example: rows A (user 5, contact
			// 12, number X) and B (user 0, contact 12, number Y); asking for user 5 returns both A
			// and B. SQLite accepts an empty "()" list, which matches nothing, so either list may
			// be empty.
			String selection = "SELECT * FROM rcs_contact " + "WHERE user_id IN " + sb + " OR mobile_num IN " + sb2 + " OR (contact_id != -1 AND " + "contact_id IN " + " "
					+ "(SELECT DISTINCT contact_id FROM rcs_contact " + "WHERE user_id IN " + sb + " OR mobile_num IN " + sb2 + " )" + ")";
			ArrayList<TContact> datas = new ArrayList<TContact>();
			// The raw SQL runs through rawQuery, so no selection arguments are used; all values
			// are already inlined in the text.
			Cursor cursor = InnerProvider.rawQuery(RCSContactDataTable.CONTENT_URI, selection);

			if (cursor != null) {
				convertCursorToListNoParse(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			return (ArrayList<TContact>) RCSAppContext.getInstance().getAidlManager().getDataByDummyUserIdMobile(activeIds, mobiles);
		}
	}

	/**
	 * 根据手机号码获取联系人
	 * 
	 * @param contentResolver
	 * @param mobile
	 * @return
	 */
	public static ArrayList<TContact> getDataByMobileNum(ContentResolver contentResolver, String mobile) {
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			// The match is on the exact stored string with no normalisation, so "+8613..." and
			// "13..." are different keys.
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "mobile_num =? ", new String[] { mobile }, null);
			if (cursor != null) {
				convertCursorToList(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			return (ArrayList<TContact>) RCSAppContext.getInstance().getAidlManager().getDataByMobileNum(mobile);
		}
	}

	/**
	 * 根据手机号码获取联系人
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static ArrayList<TContact> getDataByMobileNumNoParse(String phoneNum) {
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "mobile_num =? ", new String[] { phoneNum }, null);
			if (cursor != null) {
				convertCursorToListNoParse(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			Trace.F("error");
			return null;
		}
	}

	/**
	 * 根据通讯录id获取所有联系人
	 * 
	 * @param contentResolver
	 * @param activeId
	 * @return
	 */
	public static ArrayList<TContact> getDataByContactId(ContentResolver contentResolver, long activeId) {
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			// One phone book entry can own several rows, one per number, and this returns all of
			// them.
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "contact_id =? ", new String[] { String.valueOf(activeId) }, null);
			if (cursor != null) {
				convertCursorToList(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			return (ArrayList<TContact>) RCSAppContext.getInstance().getAidlManager().getDataByContactId(activeId);
		}
	}

	/**
	 * 根据通讯录id获取所有联系人
	 * 
	 * @param activeId
	 * @return
	 */
	public static ArrayList<TContact> getDataByContactIdNoParse(long activeId) {
		if (InnerProvider.local_query()) {
			ArrayList<TContact> datas = new ArrayList<TContact>();
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "contact_id =? ", new String[] { String.valueOf(activeId) }, null);
			if (cursor != null) {
				convertCursorToListNoParse(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			Trace.F("error");
			return null;
		}
	}

	/**
	 * 根据用户id（list）获取联系人List
	 * 
	 * @param contentResolver
	 * @param activeIds
	 * @return
	 */
	public static ArrayList<TContact> getDataByUserIds(ContentResolver contentResolver, List<Long> activeIds) {
		if (InnerProvider.local_query()) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			boolean isFirst = true;
			for (Long id : activeIds) {
				if (!isFirst)
					sb.append(",");
				sb.append(id);
				isFirst = false;
			}
			sb.append(")");
			// Same expansion as getDataByDummyUserIdMobile without the number list: rows for the
			// ids, plus every row sharing their contact_id, skipping contact_id -1.
			String selection = "SELECT * FROM rcs_contact " + "WHERE user_id IN " + sb + " OR (contact_id != -1 AND " + "contact_id IN " + " "
					+ "(SELECT DISTINCT contact_id FROM rcs_contact " + "WHERE user_id IN " + sb + " )" + ")";
			ArrayList<TContact> datas = new ArrayList<TContact>();
			Cursor cursor = InnerProvider.rawQuery(RCSContactDataTable.CONTENT_URI, selection);
			if (cursor != null) {
				convertCursorToListNoParse(datas, cursor);
				cursor.close();
			}
			Trace.T(datas.size());
			return datas;
		} else {
			return (ArrayList<TContact>) RCSAppContext.getInstance().getAidlManager().getDataByUserIds(activeIds);
		}
	}

	public static Map<String, TUser> getAllGroupByPhoneNumner(ContentResolver contentResolver) {
		if (InnerProvider.local_query()) {
			// Rows are reduced by packageContact to user id, name, black flag and number.
			Cursor cursor = InnerProvider.query(getTableUri(), null, null, null, null);
			Map<String, TUser> map = new HashMap<String, TUser>();
			if (null != cursor) {
				try {
					while (cursor.moveToNext()) {
						TUser contactInfo = packageContact(cursor);
						String mum = contactInfo.getPhoneNumber();
						// Rows with an empty or null number are skipped, and for a duplicated
						// number the first row read wins. If reading throws, the cursor is closed
						// and the entries gathered so far are returned.
						if (!TextUtils.isEmpty(mum) && !map.containsKey(mum)) {
							map.put(mum, contactInfo);
						}
					}
					cursor.close();
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return map;
		} else {
			Trace.F("error");
			return null;
		}

	}

	public static Map<Long, TUser> getAllContacts(ContentResolver contentResolver) {
		// There is no local_query branch here, so there is no remote fallback and never a null
		// result. put overwrites, so for rows sharing a user id the last one read is kept.
		Cursor cursor = InnerProvider.query(RCSContactDataDAO.getTableUri(), null, null, null, null);
		Map<Long, TUser> map = new HashMap<Long, TUser>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					TUser contactInfo = packageContact(cursor);
					map.put(contactInfo.getUserId(), contactInfo);
				}
				cursor.close();
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return map;
	}

	/**
	 * Fills only four fields. The black flag is true for any positive is_black, whereas the list
	 * converters accept only 1.
	 */
	private static TUser packageContact(Cursor cursor) {
		TUser user = new TUser();
		user.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
		user.setName(cursor.getString(cursor.getColumnIndex("rcs_name")));
		user.setBlack(cursor.getInt(cursor.getColumnIndex("is_black")) > 0);
		user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("mobile_num")));
		return user;
	}

	/**
	 * 简单检查号码是否合法
	 *
	 */
	private static boolean simpleCheckMobile(String mobile) {
		// Only the first character is checked: "+8613" and "1abc" pass, while null, "" and "a1"
		// fail. The result decides whether updateRCSCard also matches on mobile_num.
		if (mobile != null && 0 != mobile.length()) {
			char c = mobile.charAt(0);
			if (c == '+' || Character.isDigit(c))
				return true;
		}
		return false;
	}

	/**
	 * Builds the values for a phone book row only; user and card columns are left out so an update
	 * built from them keeps those columns. phone_book_pinyin is the pinyin of the name, or SQL
	 * NULL when the name is null or empty.
	 */
	public static ContentValues getContentValue(long contactId, String mobile, String phoneBookName, byte[] phoneBookData, boolean isBlack) {
		ContentValues value = new ContentValues();
		value.put("contact_id", contactId);
		value.put("mobile_num", mobile);
		value.put("phone_book_name", phoneBookName);
		value.put("phone_book_data", phoneBookData);
		value.put("is_black", isBlack);
		if (!TextUtils.isEmpty(phoneBookName)) {
			value.put("phone_book_pinyin", PinyinConverter.getInstance().toPinyin(phoneBookName));
		} else {
			value.putNull("phone_book_pinyin");
		}
		return value;
	}

	public static void insert(ContentResolver contentResolver, ContentValues contentValues) {
		if (InnerProvider.local_query()) {
			Trace.T(contentValues.toString());
			// Inserts the given values as they are, with no duplicate check and no result returned
			// to the caller.
			InnerProvider.insert(RCSContactDataTable.CONTENT_URI, contentValues);
		} else {
			Trace.F("error");
		}
	}

	public static void bultInsert(ContentResolver contentResolver, ContentValues[] values) {
		if (InnerProvider.local_query()) {
			Trace.T();
			// Hands the whole array to the provider in one call; the values follow the same layout
			// as getContentValue.
			InnerProvider.bulkInsert(RCSContactDataTable.CONTENT_URI, values);
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 清空
	 * 
	 * @param contentResolver
	 */
	public static void truncate(ContentResolver contentResolver) {
		if (InnerProvider.local_query()) {
			Trace.F();
			// Goes through ProviderExecSQL with the caller's resolver and removes every row,
			// card-only rows included.
			ProviderExecSQL.execSQL(contentResolver, "DELETE FROM rcs_contact");
		} else {
			Trace.F("error");
		}
	}

	/**
	 * contact_id = ?
	 * 
	 * @param contentResolver
	 * @param contentValues
	 */
	public static boolean updateValue(ContentResolver contentResolver, ContentValues contentValues, long id, boolean isBlack) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			Trace.T(id);
			// Matches on contact_id. A true result means at least one row changed, and the
			// matching insertOrUpdate relies on that.
			int index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "contact_id=?", new String[] { String.valueOf(id) });
			if (index > 0) {
				isUpdate = true;
			}
		} else {
			Trace.F("error");
		}
		return isUpdate;
	}

	public static void insertOrUpdate(ContentResolver contentResolver, ContentValues contentValues, long id, boolean isBlack) {
		if (InnerProvider.local_query()) {
			Trace.T(id);
			// The id is used only in the WHERE clause. If nothing matched, the same contentValues
			// are inserted as they are, so the key must also be inside contentValues for the new
			// row to carry it.
			boolean isUpdate = updateValue(contentResolver, contentValues, id, isBlack);
			if (!isUpdate) {
				InnerProvider.insert(RCSContactDataTable.CONTENT_URI, contentValues);
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * mobile_num = ?
	 * 
	 * @param contentResolver
	 * @param contentValues
	 */
	public static boolean updateValue(ContentResolver contentResolver, ContentValues contentValues, String mobile) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			Trace.T(mobile);
			int index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "mobile_num=?", new String[] { mobile });
			if (index > 0) {
				isUpdate = true;
			}
		} else {
			Trace.F("error");
		}
		return isUpdate;
	}

	public static void insertOrUpdate(ContentResolver contentResolver, ContentValues contentValues, String mobile) {
		if (InnerProvider.local_query()) {
			Trace.T(mobile);
			// Update-then-insert keyed on mobile_num. Every row with the number is updated; a new
			// row is added only when none exists.
			boolean isUpdate = updateValue(contentResolver, contentValues, mobile);
			if (!isUpdate) {
				InnerProvider.insert(RCSContactDataTable.CONTENT_URI, contentValues);
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * [user_id =?] [参数contentValues]
	 * 
	 * @param contentResolver
	 * @param contentValues
	 */
	public static boolean updateValue(ContentResolver contentResolver, ContentValues contentValues, long id) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			Trace.T(id);
			// Matches on user_id; all rows of the user receive the values.
			int index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "user_id =? ", new String[] { String.valueOf(id) });
			if (index > 0) {
				isUpdate = true;
			}
		} else {
			Trace.F("error");
		}
		return isUpdate;
	}

	public static void insertOrUpdate(ContentResolver contentResolver, ContentValues contentValues, long id) {
		if (InnerProvider.local_query()) {
			Trace.T(id + " " + contentValues.toString());
			// If no row has this user id, the values are inserted as given, so they should hold
			// user_id for the new row to be found again.
			boolean isUpdate = updateValue(contentResolver, contentValues, id);
			if (!isUpdate) {
				InnerProvider.insert(RCSContactDataTable.CONTENT_URI, contentValues);
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * (contact_id = ? OR contact_id < 0) AND mobile_num = ?
	 * 
	 * @param contentResolver
	 * @param contentValues
	 */
	public static boolean updateValue(ContentResolver contentResolver, ContentValues contentValues, String mobile, long id) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			Trace.T(mobile);
			// Besides the row of this phone book entry, a row with the same number whose
			// contact_id is negative is also updated. A row of another entry with the same number
			// is left alone. Example: id 12, number X updates rows (12, X) and (-1, X) but not
			// (30, X).
			int index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "(contact_id =? OR contact_id < 0 ) AND mobile_num =? ",
					new String[] { String.valueOf(id), mobile });
			if (index > 0) {
				isUpdate = true;
			}
		} else {
			Trace.F("error");
		}
		return isUpdate;
	}

	public static void insertOrUpdate(ContentResolver contentResolver, ContentValues contentValues, String mobile, long id) {
		if (InnerProvider.local_query()) {
			Trace.T(mobile);
			boolean isUpdate = updateValue(contentResolver, contentValues, mobile, id);
			if (!isUpdate) {
				InnerProvider.insert(RCSContactDataTable.CONTENT_URI, contentValues);
			}
		} else {
			Trace.F("error");
		}
	}

	public static boolean updateValue(ContentResolver contentResolver, ContentValues contentValues, String mobile, long id, boolean isBlack) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			Trace.T(mobile);
			// Matches on mobile_num alone, in the same way as the three-argument updateValue keyed
			// by number.
			int index = InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "mobile_num =? ", new String[] { mobile });
			if (index > 0) {
				isUpdate = true;
			}
		} else {
			Trace.F("error");
		}
		return isUpdate;
	}

	public static void insertOrUpdate(ContentResolver contentResolver, ContentValues contentValues, String mobile, long id, boolean isBlack) {
		if (InnerProvider.local_query()) {
			Trace.T(mobile);
			boolean isUpdate = updateValue(contentResolver, contentValues, mobile, id, isBlack);
			if (!isUpdate) {
				InnerProvider.insert(RCSContactDataTable.CONTENT_URI, contentValues);
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * update rcs_contact set rcs_avatar = ? where user_id = ?
	 * 
	 * @param contentResolver
	 * @param user_id
	 * @param avatar
	 */
	public static void updateAvatarId(ContentResolver contentResolver, long user_id, String avatar) {
		if (InnerProvider.local_query()) {
			Trace.T(user_id);
			ContentValues contentValues = new ContentValues();
			contentValues.put("rcs_avatar", avatar);
			// Changes every row of the user. If the user has no row, nothing is inserted.
			InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "user_id =? ", new String[] { String.valueOf(user_id) });
		} else {
			Trace.F("error");
		}
	}

	/**
	 * update rcs_contact set rcs_name = ? where user_id = ?
	 * 
	 * @param contentResolver
	 * @param user_id
	 * @param rcsName
	 */
	public static void updateRCSName(ContentResolver contentResolver, long user_id, String rcsName) {
		if (InnerProvider.local_query()) {
			Trace.T(user_id);
			ContentValues contentValues = new ContentValues();
			contentValues.put("rcs_name", rcsName);
			InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "user_id =? ", new String[] { String.valueOf(user_id) });
		} else {
			Trace.F("error");
		}

	}

	/**
	 * 删除本地好友
	 * 
	 * @param contentResolver
	 * @param contactId
	 */
	public static void remove(ContentResolver contentResolver, Long contactId) {
		if (InnerProvider.local_query()) {
			// A null contactId is ignored without logging.
			if (null != contactId) {
				Trace.T(contactId.longValue());
				InnerProvider.delete(RCSContactDataTable.CONTENT_URI, "contact_id=?", new String[] { String.valueOf(contactId) });
			}
		} else {
			Trace.F("error");
		}
	}

	/**
	 * 插入用户信息
	 * 
	 * @param contentResolver
	 * @param user_id
	 * @param mobileNum
	 * @param RCS_Name
	 * @param RCS_AVATARID
	 * @param rcs_data
	 */
	public static void insertRCSData(ContentResolver contentResolver, final long user_id, String mobileNum, final String RCS_Name, final String RCS_AVATARID,
			final byte[] rcs_data) {
		if (InnerProvider.local_query()) {
			ContentValues value = new ContentValues();
			value.put("user_id", user_id);
			// The new row is marked active and carries no contact_id, so it is not tied to any
			// phone book entry. The pinyin follows the name, or is SQL NULL for an empty name.
			value.put("active_status", 1);
			value.put("mobile_num", mobileNum);
			value.put("rcs_data", rcs_data);
			value.put("rcs_name", RCS_Name);
			if (!TextUtils.isEmpty(RCS_Name)) {
				value.put("rcs_pinyin", PinyinConverter.getInstance().toPinyin(RCS_Name));
			} else {
				value.putNull("rcs_pinyin");
			}
			value.put("rcs_avatar", RCS_AVATARID);
			Trace.T(value.toString());
			InnerProvider.insert(getTableUri(), value);
			// The queries after the insert feed only the trace log; the method returns nothing.
			Trace.T("getDataByUserIdNoParse" + getDataByUserIdNoParse(user_id).size());
			if (1 == getDataByUserIdNoParse(user_id).size()) {
				Trace.T("getDataByUserIdNoParse" + getDataByUserIdNoParse(user_id).get(0).getRcsName());
			}

		} else {
			Trace.F("error");
		}
	}

	/**
	 * 更新用户名片 where user_id = ? (号码合法时 OR mobile_num = ?)
	 * 
	 * @param contentResolver
	 * @return
	 */
	public static boolean updateRCSCard(ContentResolver contentResolver, final String RCS_Name, final long user_id, String mobileNum, final String RCS_NAME_FOR_PINYIN,
			final String RCS_AVATARID, final byte[] rcs_data) {
		boolean isUpdate = false;
		if (InnerProvider.local_query()) {
			String where = "";
			String[] mArgs = null;
			// With a plausible number, phone book rows holding it are also claimed. Example: user
			// 5 and "+8613..." give WHERE user_id = 5 OR mobile_num = '+8613...', so those rows
			// receive user_id 5 and the card. With "" only rows with user_id 5 are changed.
			if (!simpleCheckMobile(mobileNum)) {
				where = "user_id =? ";
				mArgs = new String[] { String.valueOf(user_id) };
			} else {
				where = "user_id =? " + "OR " + "mobile_num =? ";
				mArgs = new String[] { String.valueOf(user_id), mobileNum };
			}
			ContentValues value = new ContentValues();
			value.put("user_id", user_id);
			value.put("rcs_data", rcs_data);
			// Both rcs_name and rcs_pinyin are derived from RCS_NAME_FOR_PINYIN.
			value.put("rcs_name", RCS_NAME_FOR_PINYIN);

			value.put("rcs_avatar", RCS_AVATARID);
			if (!TextUtils.isEmpty(RCS_NAME_FOR_PINYIN)) {
				value.put("rcs_pinyin", PinyinConverter.getInstance().toPinyin(RCS_NAME_FOR_PINYIN));
			} else {
				value.putNull("rcs_pinyin");
			}
			int index = InnerProvider.update(getTableUri(), value, where, mArgs);
			Trace.T("return:" + index + " id:" + user_id + " mobile:" + mobileNum + " values" + value.toString());
			// Nothing is inserted when no row matches; a false result tells the caller that no row
			// held this user or number.
			if (index > 0) {
				isUpdate = true;
			}
		} else {
			Trace.F("error");
			Log.e("error", "error");
		}

		return isUpdate;
	}

	/**
	 * 更新名片数据中的在线状态
	 * 
	 * @param contentResolver
	 * @param user_id
	 * @param onlinestate
	 */
	public static void updateOnlineStatus(ContentResolver contentResolver, long user_id, byte onlinestate) {
		if (InnerProvider.local_query()) {
			CinMessage cinMessage = null;
			// 根据用户id从数据库获取一条记录Cursor
			Cursor cursor = InnerProvider.query(RCSContactDataTable.CONTENT_URI, null, "user_id =? AND rcs_data IS NOT NULL", new String[] { String.valueOf(user_id) }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					cinMessage = CinMessageReader.parse(cursor.getBlob(cursor.getColumnIndex("rcs_data")));

					// 在线状态头
					if (cinMessage.containsHeader((byte) -128)) {
						// The status is stored as a one-byte value. An existing header is
						// overwritten in place, so repeated calls do not add duplicate headers.
						cinMessage.getHeader((byte) -128).setValue(new byte[] { onlinestate });
					} else {
						CinHeader headerRCS_ONLINE_STATUS = new CinHeader((byte) -128, onlinestate);
						cinMessage.addHeader(headerRCS_ONLINE_STATUS);
					}
				}
				cursor.close();
			}
			if (cinMessage != null) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("rcs_data", cinMessage.toBytes());
				// The rewritten blob goes to every row with this user id, including rows that had
				// no rcs_data, so all of them end up with the first row's card.
				InnerProvider.update(RCSContactDataTable.CONTENT_URI, contentValues, "user_id=?", new String[] { String.valueOf(user_id) });
			}

		} else {
			Trace.F("error");
		}
	}

	/**
	 * 将Cursor转换为联系人列表，并解析通讯录和名片数据
	 * 
	 * @param contacts
	 * @param cursor
	 */
	private static void convertCursorToList(ArrayList<TContact> contacts, Cursor cursor) {
		// Column indexes are looked up once, before the loop, and reused for every row.
		int CONTACT_ID1 = cursor.getColumnIndex("contact_id");
		int MOBILE_NUM1 = cursor.getColumnIndex("mobile_num");
		int USER_ID1 = cursor.getColumnIndex("user_id");
		int RCS_NAME1 = cursor.getColumnIndex("rcs_name");
		int RCS_AVATAR1 = cursor.getColumnIndex("rcs_avatar");
		int PHONEBOOK_NAME1 = cursor.getColumnIndex("phone_book_name");
		int ACTIVE_STATUS1 = cursor.getColumnIndex("active_status");
		int IS_BLACK1 = cursor.getColumnIndex("is_black");
		int RCS_DATA1 = cursor.getColumnIndex("rcs_data");
		int SYS_DATA1 = cursor.getColumnIndex("phone_book_data");
		int RCS_PINYIN1 = cursor.getColumnIndex("rcs_pinyin");
		int PHONEBOOK_PINYIN1 = cursor.getColumnIndex("phone_book_pinyin");
		while (cursor.moveToNext()) {
			TContact contact = new TContact();
			contact.setContactId(cursor.getLong(CONTACT_ID1));
			contact.setMobileNum(cursor.getString(MOBILE_NUM1));
			contact.setUserId(cursor.getLong(USER_ID1));
			contact.setRcsName(cursor.getString(RCS_NAME1));
			contact.setRcsAvatarId(cursor.getString(RCS_AVATAR1));
			contact.setPhonebookName(cursor.getString(PHONEBOOK_NAME1));
			contact.setActiveStatus(cursor.getInt(ACTIVE_STATUS1));
			// Only the value 1 counts as black; any other value gives false.
			contact.setBlack(cursor.getInt(IS_BLACK1) == 1 ? true : false);
			contact.setPinyin(cursor.getString(PHONEBOOK_PINYIN1));
			contact.setRcsPinyin(cursor.getString(RCS_PINYIN1));
			contact.setRcsData(cursor.getBlob(RCS_DATA1));
			contact.setSysData(cursor.getBlob(SYS_DATA1));

			try {
				if (contact.getSysContact() != null) {
					// The cloud key is the MD5 digest of the phone book contact's serialized
					// CinMessage, turned into a string by CinHelper.bytes2Hex. It is stored both
					// on that contact and on the row's contact. If MD5 is unavailable the
					// exception is caught and the key stays unset.
					String syskey = CinHelper.bytes2Hex(MessageDigest.getInstance("MD5").digest(contact.getSysContact().toCinMessage().toBytes()));
					contact.getSysContact().setMd5Key(syskey);
					contact.setCloudKey(syskey);
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			TUser user = new TUser();
			user.setUserId(contact.getUserId());
			try {
				// A throwaway TUser parses the card only to read its online status. A parse
				// failure is logged and the contact is still added, without an online status set.
				byte[] data = cursor.getBlob(cursor.getColumnIndex("rcs_data"));

				if (data != null) {
					user.parseRcsCardFromServer(data);
					contact.setOnLineStatus(user.getOnLineStatus());
				}
			} catch (Exception e) {
				Trace.T("parseRcsCardFromServer error:" + (e.getMessage() == null ? "null" : e.getMessage()));
			}
			contacts.add(contact);
		}
	}

	/**
	 * 将Cursor转换为联系人列表，原始数据交给联系人自行处理
	 * 
	 * @param contacts
	 * @param cursor
	 */
	private static void convertCursorToListNoParse(ArrayList<TContact> contacts, Cursor cursor) {
		// Differs from convertCursorToList in that the blobs go to setInnerData and no MD5 cloud
		// key is computed.
		Trace.T("convertCursorToListNoParse");
		int CONTACT_ID1 = cursor.getColumnIndex("contact_id");
		int MOBILE_NUM1 = cursor.getColumnIndex("mobile_num");
		int USER_ID1 = cursor.getColumnIndex("user_id");
		int RCS_NAME1 = cursor.getColumnIndex("rcs_name");
		int RCS_AVATAR1 = cursor.getColumnIndex("rcs_avatar");
		int PHONEBOOK_NAME1 = cursor.getColumnIndex("phone_book_name");
		int ACTIVE_STATUS1 = cursor.getColumnIndex("active_status");
		int IS_BLACK1 = cursor.getColumnIndex("is_black");
		int RCS_DATA1 = cursor.getColumnIndex("rcs_data");
		int SYS_DATA1 = cursor.getColumnIndex("phone_book_data");
		int RCS_PINYIN1 = cursor.getColumnIndex("rcs_pinyin");
		int PHONEBOOK_PINYIN1 = cursor.getColumnIndex("phone_book_pinyin");
		while (cursor.moveToNext()) {
			String rcsNameColumn = cursor.getString(RCS_NAME1);
			Trace.T("rcsNameColumn" + rcsNameColumn);
			TContact contact = new TContact();
			contact.setContactId(cursor.getLong(CONTACT_ID1));
			contact.setMobileNum(cursor.getString(MOBILE_NUM1));
			contact.setUserId(cursor.getLong(USER_ID1));
			contact.setRcsName(cursor.getString(RCS_NAME1));
			contact.setRcsAvatarId(cursor.getString(RCS_AVATAR1));
			contact.setPhonebookName(cursor.getString(PHONEBOOK_NAME1));
			contact.setActiveStatus(cursor.getInt(ACTIVE_STATUS1));
			contact.setBlack(cursor.getInt(IS_BLACK1) == 1 ? true : false);
			contact.setPinyin(cursor.getString(PHONEBOOK_PINYIN1));
			contact.setRcsPinyin(cursor.getString(RCS_PINYIN1));
			// The raw blobs are handed over unparsed; the card is parsed too, as createFromParcel
			// does, since on this (local) path the contact never goes through a parcel.
			contact.setInnerData(cursor.getBlob(RCS_DATA1), cursor.getBlob(SYS_DATA1));
			contact.setRcsData(cursor.getBlob(RCS_DATA1));

			Trace.T("getContactId:" + contact.getContactId() + "setMobileNum:" + contact.getMobileNum() + "setUserId:" + contact.getUserId() + "setRcsName:"
					+ contact.getRcsName() + "setRcsAvatarId:" + contact.getRcsAvatarId() + "setPhonebookName:" + contact.getPhonebookName() + "setActiveStatus:"
					+ contact.getActiveStatus() + "setBlack:" + contact.isBlack() + "setPinyin:" + contact.getPinyin());
			TUser user = new TUser();
			user.setUserId(contact.getUserId());
			try {
				byte[] data = cursor.getBlob(cursor.getColumnIndex("rcs_data"));

				if (data != null) {
					user.parseRcsCardFromServer(data);
					contact.setOnLineStatus(user.getOnLineStatus());
				}
			} catch (Exception e) {
				Trace.T("parseRcsCardFromServer error:" + (e.getMessage() == null ? "null" : e.getMessage()));
			}
			contacts.add(contact);
		}
	}

	/**
	 * Unlike most methods here, the non-local path returns an empty list rather than null.
	 */
	public static ArrayList<PhoneBookContact> readPhoneBooks() {

		ArrayList<PhoneBookContact> phoneBooks = new ArrayList<PhoneBookContact>();
		if (!InnerProvider.local_query()) {
			Trace.T("error");
			return phoneBooks;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append("user_id");
		sb.append(",").append("mobile_num");
		sb.append(",").append("phone_book_name");
		sb.append(",").append("contact_id");
		sb.append(" FROM ").append("rcs_contact");
		String sql = sb.toString();
		// The SELECT fixes the column order, which is why indexes 0 to 3 are read directly.
		Cursor c = InnerProvider.rawQuery(getTableUri(), sql);
		if (null != c) {
			while (c.moveToNext()) {
				PhoneBookContact contact = new PhoneBookContact();
				contact.userId = c.getLong(0);
				contact.mobile = c.getString(1);
				contact.name = c.getString(2);
				contact.contactId = c.getLong(3);
				phoneBooks.add(contact);
			}
			c.close();
		}
		return phoneBooks;

	}

	/**
	 * There is no local_query check here. One prepared INSERT is rebound and run once per entry. A
	 * null number or name is stored as "", and a null name gives "" pinyin, whereas
	 * getContentValue writes NULL.
	 */
	public static void fastInsertPhoneBooks(final ArrayList<PhoneBookContact> all) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append("rcs_contact").append(" (");

		sb.append("contact_id").append(",");
		sb.append("mobile_num").append(",");
		sb.append("phone_book_name").append(",");
		sb.append("phone_book_data").append(",");
		sb.append("is_black").append(",");
		sb.append("phone_book_pinyin");
		sb.append(")  VALUES (?, ?, ?, ?, ?, ?)");
		InnerProvider.fastInsert(getTableUri(), sb.toString(), new InnerProvider.IFastInsert() {

			@Override
			public void onBind(SQLiteStatement sqLiteStatement) {

				int size = all.size();
				PhoneBookContact contact;
				for (int i = 0; i < size; ++i) {
					contact = all.get(i);
					sqLiteStatement.bindLong(1, contact.contactId);
					sqLiteStatement.bindString(2, contact.mobile == null ? "" : contact.mobile);
					sqLiteStatement.bindString(3, contact.name == null ? "" : contact.name);
					sqLiteStatement.bindBlob(4, contact.bytes);
					sqLiteStatement.bindLong(5, contact.isBlack ? 1 : 0);
					sqLiteStatement.bindString(6, contact.name != null ? PinyinConverter.getInstance().toPinyin(contact.name) : "");
					sqLiteStatement.execute();
					sqLiteStatement.clearBindings();
				}

			}

		});

	}

	/**
	 * 批量更新成员的名称和头像，未更新到的成员再插入
	 * 
	 * @param members
	 * @param names
	 * @param portraits
	 */
	public static void fastInsert(final List<Long> members, final List<String> names, final List<String> portraits) {
		// members, names and portraits are parallel lists read by the same index, so names and
		// portraits need at least members.size() entries. First each member's row is updated by
		// user_id; members that changed no row are then inserted. Example: members [5, 9] where
		// only user 5 has a row: 5 is updated and 9 is inserted with active_status 1.
		Trace.T(members.size());
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("rcs_contact").append(" SET ");
		sb.append("rcs_name").append(" = ?, ");
		sb.append("active_status").append(" = 1, ");
		sb.append("rcs_avatar").append(" = ? ");
		sb.append(" WHERE ").append("user_id").append(" = ? ");
		// These lists are filled inside onBind and read as soon as the first fastInsert call
		// returns. They hold the misses only if onBind has run by then.
		final ArrayList<Long> inertIDs = new ArrayList<Long>();
		final ArrayList<String> inertNames = new ArrayList<String>();
		final ArrayList<String> inertPortraits = new ArrayList<String>();
		InnerProvider.fastInsert(RCSContactDataTable.CONTENT_URI, sb.toString(), new InnerProvider.IFastInsert() {

			@Override
			public void onBind(SQLiteStatement sqLiteStatement) {
				for (int i = 0; i < members.size(); i++) {
					sqLiteStatement.bindString(1, names.get(i));
					sqLiteStatement.bindString(2, portraits.get(i));
					sqLiteStatement.bindLong(3, members.get(i));
					// 没有更新到记录的成员稍后插入
					if (sqLiteStatement.executeUpdateDelete() <= 0) {
						inertIDs.add(members.get(i));
						inertNames.add(names.get(i));
						inertPortraits.add(portraits.get(i));
					}
					sqLiteStatement.clearBindings();
				}
			}
		});
		// Every member matched an existing row, so the insert pass is skipped.
		if (inertIDs.isEmpty()) {
			return;
		}
		Trace.T(inertIDs.size());
		StringBuilder sb1 = new StringBuilder();
		sb1.append("INSERT INTO ").append("rcs_contact").append(" (");
		sb1.append("user_id").append(", ");
		sb1.append("rcs_name").append(", ");
		sb1.append("active_status").append(", ");
		sb1.append("rcs_avatar");
		// Inserted rows set only user_id, rcs_name, active_status and rcs_avatar; all other
		// columns take their table defaults.
		sb1.append(") VALUES (?, ?, 1, ?)");
		InnerProvider.fastInsert(RCSContactDataTable.CONTENT_URI, sb1.toString(), new InnerProvider.IFastInsert() {

			@Override
			public void onBind(SQLiteStatement sqLiteStatement) {
				for (int i = 0; i < inertIDs.size(); i++) {
					sqLiteStatement.bindLong(1, inertIDs.get(i));
					sqLiteStatement.bindString(2, inertNames.get(i));
					sqLiteStatement.bindString(3, inertPortraits.get(i));
					sqLiteStatement.execute();
					sqLiteStatement.clearBindings();
				}
			}
		});
	}

	/**
	 * 批量更新成员的名称，未更新到的成员再插入
	 * 
	 * @param members
	 * @param names
	 */
	public static void fastInsert(final List<Long> members, final List<String> names) {
		// Same two-pass scheme without avatars: rcs_avatar is not touched on updated rows and is
		// not set on inserted ones. names needs at least members.size() entries.
		Trace.T(members.size());
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("rcs_contact").append(" SET ");
		sb.append("rcs_name").append(" = ?, ");
		sb.append("active_status").append(" = 1 ");
		sb.append(" WHERE ").append("user_id").append(" = ? ");
		final ArrayList<Long> inertIDs = new ArrayList<Long>();
		final ArrayList<String> inertNames = new ArrayList<String>();
		InnerProvider.fastInsert(RCSContactDataTable.CONTENT_URI, sb.toString(), new InnerProvider.IFastInsert() {

			@Override
			public void onBind(SQLiteStatement sqLiteStatement) {
				for (int i = 0; i < members.size(); i++) {
					sqLiteStatement.bindString(1, names.get(i));
					sqLiteStatement.bindLong(2, members.get(i));
					// 没有更新到记录的成员稍后插入
					if (sqLiteStatement.executeUpdateDelete() <= 0) {
						inertIDs.add(members.get(i));
						inertNames.add(names.get(i));
					}
					sqLiteStatement.clearBindings();
				}
			}
		});
		if (inertIDs.isEmpty()) {
			return;
		}
		Trace.T(inertIDs.size());
		StringBuilder sb1 = new StringBuilder();
		sb1.append("INSERT INTO ").append("rcs_contact").append(" (");
		sb1.append("user_id").append(", ");
		sb1.append("rcs_name").append(", ");
		sb1.append("active_status");
		sb1.append(") VALUES (?, ?, 1)");
		InnerProvider.fastInsert(RCSContactDataTable.CONTENT_URI, sb1.toString(), new InnerProvider.IFastInsert() {

			@Override
			public void onBind(SQLiteStatement sqLiteStatement) {
				for (int i = 0; i < inertIDs.size(); i++) {
					sqLiteStatement.bindLong(1, inertIDs.get(i));
					sqLiteStatement.bindString(2, inertNames.get(i));
					sqLiteStatement.execute();
					sqLiteStatement.clearBindings();
				}
			}
		});
	}

	/**
	 * 按通讯录id批量删除
	 * 
	 * @param all
	 */
	public static void removeAll(final ArrayList<PhoneBookContact> all) {

		// Deleting by contact_id removes every row of the entry, one per number it holds.
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		sb.append("rcs_contact");
		sb.append(" WHERE ").append("contact_id").append("=? ");

		if (InnerProvider.local_query()) {
			// The statement handed to fastInsert here is a DELETE, run once per entry inside
			// onBind with executeUpdateDelete.
			InnerProvider.fastInsert(getTableUri(), sb.toString(), new InnerProvider.IFastInsert() {

				@Override
				public void onBind(SQLiteStatement sqLiteStatement) {

					int size = all.size();
					PhoneBookContact contact;
					for (int i = 0; i < size; ++i) {
						contact = all.get(i);
						sqLiteStatement.bindLong(1, contact.contactId);
						sqLiteStatement.executeUpdateDelete();
						sqLiteStatement.clearBindings();
					}

				}

			});
		} else {
			Trace.T("error");
		}
	}

	/**
	 * Returns the same CONTENT_URI that other methods use directly, so both forms reach the same
	 * table.
	 */
	private static Uri getTableUri() {
		return RCSContactDataTable.CONTENT_URI;
	}

}
