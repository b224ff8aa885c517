/*
 * Reads and writes the signed-in user's account row and a few shared settings, going one of two
 * ways on each call. When InnerProvider.local_query() is true, rows are handled directly through
 * InnerProvider on UserAccountTable and settings through CoreContext. Otherwise the work is handed
 * to RCSAppContext's AIDL manager or setting manager. A single row-to-object mapper
 * (packageActiveUser) and a single object-to-values mapper (packageContextValues) are shared by
 * all reads and writes. The "active" user is any row whose status is non-zero, and updateStatus
 * clears that flag on every row.
 */
package com.obvalin.teatalk.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.UserAccountTable;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import java.util.ArrayList;
import java.util.List;

public class UserAccountDAO {
	
	/**
	 * Not read or written by setChannelID or getChannelID, which go through the setting managers;
	 * the parameter of setChannelID shadows this field.
	 */
	public static String  channelID = "1000";
	
	/**
	 * Deletes through the passed resolver rather than InnerProvider, with the id concatenated into
	 * the selection; returns the number of rows removed, e.g. 1 for an existing user_id and 0 for
	 * an unknown one.
	 */
	public static int deleteUser(ContentResolver resolver,long id){
		return resolver.delete(UserAccountTable.CONTENT_URI,"user_id" + "=" + id , null);
	}
	
	/**
	 * 是否使用本地去调用
	 * @param resolver
	 * @return
	 */
	public static UserAccount getActiveUser(ContentResolver resolver){
		UserAccount account = null;
		// Local mode queries the table directly; remote mode asks the AIDL manager and never
		// touches a cursor.
		if(InnerProvider.local_query()){
			// Selects every row with a non-zero status but keeps only the first one; no sort order
			// is given, so if several rows qualify the one returned is whichever the provider
			// yields first.
			Cursor cursor = InnerProvider.query(UserAccountTable.CONTENT_URI, null, "status!=0", null, null);
			if (cursor != null) {
				if(cursor.moveToNext()){
					account = packageActiveUser(cursor);
				}
				cursor.close();
			}
			Trace.T("local ");
			return account;
		}else{
			Trace.T("remote ");
			return RCSAppContext.getInstance().getAidlManager().readActiveUser();
		}
	}
	

	/**
	 * Goes through the passed resolver rather than InnerProvider, and returns null when no row has
	 * this user_id.
	 */
	public static UserAccount getUserById(ContentResolver resolver, long id){
		Cursor cursor = resolver.query(UserAccountTable.CONTENT_URI, null, "user_id" + "=" + id, null, null);
		UserAccount account = null;
		if(cursor.moveToNext()){
			account = packageActiveUser(cursor);
		}
		cursor.close();
		return account;
	}
	
	/**
	 * Returns every row mapped to an account, or an empty list if the table is empty.
	 */
	public static List<UserAccount> getAllUser(ContentResolver resolver) {
		List<UserAccount> list = new ArrayList<UserAccount>();
		Cursor cursor = resolver.query(UserAccountTable.CONTENT_URI, null, null, null, null);
		while(cursor.moveToNext()){
			list.add(packageActiveUser(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Copies each column of the cursor's current row into a new UserAccount; the caller must have
	 * already moved the cursor onto a row. Column names such as "cardtypr" and "acount" must match
	 * the table exactly, so they are kept as they stand.
	 */
	private static UserAccount packageActiveUser(Cursor cursor) {
		UserAccount account = new UserAccount();
		account.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
		account.pwdStr = cursor.getString(cursor.getColumnIndex("pwd_str"));
		account.mobileNum = cursor.getString(cursor.getColumnIndex("mobile_num"));
		account.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
		account.setToken(cursor.getString(cursor.getColumnIndex("token")));
		account.status = cursor.getInt(cursor.getColumnIndex("status"));
		account.name =cursor.getString(cursor.getColumnIndex("user_name"));
		account.extSystemId = cursor.getString(cursor.getColumnIndex("ext_system_id"));
        account.realname = cursor.getString(cursor.getColumnIndex("realname"));
        account.extSystemEmail= cursor.getString(cursor.getColumnIndex("extsysemail"));
        account.acount= cursor.getString(cursor.getColumnIndex("acount"));
        account.userType= cursor.getString(cursor.getColumnIndex("usertype"));
        account.userLevel= cursor.getLong(cursor.getColumnIndex("userlevel"));
        account.usernum= cursor.getString(cursor.getColumnIndex("usernum"));
        account.remark= cursor.getString(cursor.getColumnIndex("remark"));
        account.cardType= cursor.getString(cursor.getColumnIndex("cardtypr"));
        account.cardnum= cursor.getString(cursor.getColumnIndex("cardnum"));
        account.address= cursor.getString(cursor.getColumnIndex("address"));
        account.label= cursor.getString(cursor.getColumnIndex("label"));
        account.ext_01= cursor.getString(cursor.getColumnIndex("ext_01"));
        account.ext_02= cursor.getString(cursor.getColumnIndex("ext_02"));
        account.ext_03= cursor.getString(cursor.getColumnIndex("ext_03"));
        account.ext_04= cursor.getString(cursor.getColumnIndex("ext_04"));
        account.ext_05= cursor.getString(cursor.getColumnIndex("ext_05"));
        account.company= cursor.getString(cursor.getColumnIndex("company"));
        account.departmentinfo= cursor.getString(cursor.getColumnIndex("department_info"));
        account.position= cursor.getString(cursor.getColumnIndex("position"));
        account.geogPosinfo= cursor.getString(cursor.getColumnIndex("geog_posinfo"));
        account.phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
        account.mood = cursor.getString(cursor.getColumnIndex("mood"));
		return account;
	}
	
	/**
	 * Builds the values used by both insert and updateUser, so any column added to
	 * packageActiveUser must also be added here for it to round-trip.
	 */
	private static ContentValues packageContextValues(UserAccount userAccount){
		ContentValues values = new ContentValues();
		values.put("user_id", userAccount.userId);
		values.put("pwd_str", userAccount.pwdStr);
		// An empty mobile number is left out, so an update keeps whatever mobile_num is already
		// stored instead of blanking it.
		if(!TextUtils.isEmpty(userAccount.mobileNum)){
			values.put("mobile_num", userAccount.mobileNum);
		}
		values.put("pwd",userAccount.getPwdStr());
		values.put("token", userAccount.getTokenStr());
		values.put("user_name", userAccount.name);
		values.put("status", userAccount.status);
		values.put("ext_system_id" , userAccount.extSystemId);
		values.put("realname" , userAccount.realname);
		values.put("extsysemail" , userAccount.extSystemEmail);
		values.put("acount" , userAccount.acount);
		values.put("usertype" , userAccount.userType);
		values.put("userlevel" , userAccount.userLevel);
		values.put("usernum" , userAccount.usernum);
		values.put("remark" , userAccount.remark);
		values.put("cardtypr" , userAccount.cardType);
		values.put("cardnum" , userAccount.cardnum);
		values.put("address" , userAccount.address);
		values.put("label" , userAccount.label);
		values.put("ext_01" , userAccount.ext_01);
		values.put("ext_02" , userAccount.ext_02);
		values.put("ext_03" , userAccount.ext_03);
		values.put("ext_04" , userAccount.ext_04);
		values.put("ext_05" , userAccount.ext_05);
		values.put("company" , userAccount.company);
		values.put("department_info" , userAccount.departmentinfo);
		values.put("position" , userAccount.position);
		values.put("geog_posinfo" , userAccount.geogPosinfo);
		// Same rule as mobile_num: an empty phone number never overwrites a stored one.
		if(!TextUtils.isEmpty(userAccount.phoneNumber))
		{
			values.put("phone_number" , userAccount.phoneNumber);
		}
		values.put("mood" , userAccount.mood);
		return values;
	}
	
	@SuppressLint("NewApi")
	public static void insert(ContentResolver resolver, UserAccount account){
		if(InnerProvider.local_query()){
			Trace.T();
			ContentValues values = packageContextValues(account);
			int count = InnerProvider.update(UserAccountTable.CONTENT_URI, values, "user_id" + "=" + account.userId , null);
			if(count<=0){
				InnerProvider.insert(UserAccountTable.CONTENT_URI, values);
			}
		}else{
			RCSAppContext.getInstance().getAidlManager().insertUserAccountDAO(account);
		}
	}
	
	/**
	 * Only updates an existing row matched on user_id and never inserts; in remote mode it just
	 * logs and changes nothing.
	 */
	public static void updateUser(ContentResolver resolver, UserAccount account) {
		if(InnerProvider.local_query()){
			ContentValues values = packageContextValues(account);
			InnerProvider.update(UserAccountTable.CONTENT_URI, values, "user_id" + "=" + account.userId , null);
		}else{
			Trace.T("error");
		}
	}
	
	/**
	 * Sets status to 0 on every row that has a non-zero status, so afterwards getActiveUser finds
	 * no row in local mode.
	 */
	public static void updateStatus(ContentResolver resolver) {
		if(InnerProvider.local_query()){
			ContentValues values = new ContentValues();
			values.put("status", 0);
			InnerProvider.update(UserAccountTable.CONTENT_URI, values, "status!=0", null);
		}else{
			RCSAppContext.getInstance().getAidlManager().updateStatusUserAccountDAO();
		}
	}

	public static void setChannelID(String channelID) {
		if(InnerProvider.local_query()){
			CoreContext.getInstance().getSettingManager().getCommonSetting().writeChannelID(channelID);
		}else{
			RCSAppContext.getInstance().getAidlManager().setChannelID(channelID);
		}
	}
	
	/**
	 * Both branches read from a setting manager; remote mode uses RCSAppContext's settings instead
	 * of the AIDL manager, unlike setChannelID.
	 */
	public static String getChannelID() {
		if(InnerProvider.local_query()){
			String channelId = CoreContext.getInstance().getSettingManager().getCommonSetting().getChannelID();
			Trace.T(channelId);
			return channelId;
		}else{
			String channelId =RCSAppContext.getInstance().getSettingManager().getCommonSetting().getChannelID();
			Trace.T(channelId);
			return  channelId;
		}
	}

	public static void setOppenID(String oppenID) {
		if(InnerProvider.local_query()){
			CoreContext.getInstance().getSettingManager().getCommonSetting().writeOppenID(oppenID);
		}else{
			RCSAppContext.getInstance().getAidlManager().setOppenID(oppenID);
		}
	}
	
	/**
	 * Mirrors getChannelID: a local read from CoreContext settings or a remote read from
	 * RCSAppContext settings, with the value logged in both cases.
	 */
	public static String getOppenID() {
		if(InnerProvider.local_query()){
			String channelId = CoreContext.getInstance().getSettingManager().getCommonSetting().getOppenID();
			Trace.T(channelId);
			return channelId;
		}else{
			String channelId =RCSAppContext.getInstance().getSettingManager().getCommonSetting().getOppenID();
			Trace.T(channelId);
			return  channelId;
		}
	}
	
}
