/*
 * Static helpers for an enterprise address-book add-in. They resolve content Uris to file paths,
 * pick and create a camera directory, and open SMS and other activities. They also read the
 * signed-in account from the shared RCSAppContext singleton and query settings and the enterprise
 * address-book DAO. The class keeps no state of its own: the account getters read
 * RCSAppContext.getInstance().mAccount, and get_own_dept builds on get_own_lid. Both SMS methods
 * pass recipients through getMobile so the separator suits the device model.
 */
package com.obvalin.enterprise.addin.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvalin.enterprise.addin.addressbook.adapter_cells.DeptInfor;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.application.RCSApplication;
import com.obvalin.teatalk.manager.InternationalManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper {

	/**
	 * Queries the MediaStore DATA column for the Uri. It falls back to the Uri's own path when the
	 * resolver gives no cursor, and returns "" when the column is missing or any exception is
	 * thrown.
	 */
	public static String getPath(Activity act, Uri u) {

		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.getContentResolver().query(u, projection, null, null, null);

			if (cursor == null)
				return u.getPath();

			// The activity manages the cursor only while the first row is read; it is released and
			// closed before the value is returned.
			act.startManagingCursor(cursor);
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index < 0)
				return "";
			cursor.moveToFirst();
			String ret = cursor.getString(column_index);
			act.stopManagingCursor(cursor);
			cursor.close();

			return ret;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns true if the directory already exists or if mkdirs creates it along with any missing
	 * parents, and false when creation fails.
	 */
	public static boolean dir_exist(final String dir) {
		File dir_obj = new File(dir);
		if (dir_obj.exists() == false) {
			return dir_obj.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * Uses the fixed SD card camera path when external storage is mounted, otherwise a Camera
	 * folder under the app's private files path. Returns null when that directory cannot be
	 * created.
	 */
	public static String get_dir() {
		String temp_dir = "";
		String res = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {

			temp_dir = "/sdcard/DCIM/Camera";
		} else {
			temp_dir = "/data/data/"
					+ RCSAppContext.getInstance().getContext().getPackageName()
					+ "/files/Camera";
		}

		if (dir_exist(temp_dir) == false) {
			res = null;
		} else {
			res = temp_dir;
		}

		return res;
	}

	/**
	 * Joins recipients with commas, so ["123","456"] becomes "123,456". getMobile may then turn
	 * this into "123;456" before the smsto: Uri is built, with the body attached as the sms_body
	 * extra.
	 */
	public static void send_sms_ofGroupAndSmsBody(List<String> srcs,
			Activity act, String body) {
		String result = "";
		for (int i = 0; i < srcs.size(); i++) {
			if (i == 0)
				result += srcs.get(i);
			else
				result = result + "," + srcs.get(i);
		}

		String mobile = getMobile(result);

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ mobile));
		intent.putExtra("sms_body", body);
		act.startActivity(intent);

	}

	public static void send_sms(final String phone, Activity act) {
		// A null number, or one of three characters or fewer, returns without opening the SMS
		// screen.
		if (phone == null || phone.length() <= 3)
			return;

		String mobile = getMobile(phone);

		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ mobile));
		act.startActivity(intent);
	}

	public static String getMobile(final String phones) {
		String mobile = phones;
		// A null input becomes "", so callers always get a non-null string.
		if (mobile == null) {
			mobile = "";
		}
		String model = android.os.Build.MODEL;
		// these device models expect ';' as the recipient separator
		if (model.contains("HTC")) {
			mobile = mobile.replaceAll(",", ";");
		}
		// Both checks are substring tests on Build.MODEL, so any model name containing "MI" also
		// gets semicolons.
		if (model.contains("MI")) {
			mobile = mobile.replaceAll(",", ";");
		}
		return mobile;
	}

	public static void showTips(Activity act, String msg) {
		Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean hasSim(Activity act) {
		TelephonyManager telephonyManager = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A SIM is taken to be present when the SIM serial number is non-null.
		String device_id = telephonyManager.getSimSerialNumber();
		return (device_id != null) ? true : false;
	}

	public static boolean is_chinese() {
		boolean res = false;
		// Compares the language code for the configured language index with Locale.CHINA's
		// language, "zh".
		int language_index = RCSAppContext.getInstance().getSettingManager()
				.getCommonSetting().getLanguageIndex();
		String language = InternationalManager.getInstance().getLanguageCode(
				language_index);
		String chinese_language = Locale.CHINA.getLanguage();
		if (language.equals(chinese_language)) {
			res = true;
		}
		return res;
	}

	public static boolean isOpenPermission() {
		boolean isValid = true;
		return isValid;
	}

	public static long get_own_lid() {
		// -2 means no account is loaded; the other own-account getters read mAccount directly
		// without this check.
		long lid = -2;
		if (RCSAppContext.getInstance().mAccount == null) {
			return lid;
		}
		return RCSAppContext.getInstance().mAccount.userId;
	}

	public static String get_own_id() {
		return Long.toString(RCSAppContext.getInstance().mAccount.userId);
	}

	public static String get_own_name() {
		return RCSAppContext.getInstance().mAccount.name;
		
	}

	public static String get_own_phone() {
		return RCSAppContext.getInstance().mAccount.mobileNum;
	}

	public static String get_own_email() {
		return "";
	}

	public static String get_own_dept() {
		// Looks up the parent department of the current user's id, which is -2 when no account is
		// loaded. Returns null when no department is found.
		DeptInfor dept = EnterprizeAddrbookDAO.getParentDetp(RCSApplication
				.getInstance().getContentResolver(), get_own_lid());
		if (dept != null) {
			return dept.name;
		}
		return null;
	}

	public static EnterprizeAddrbookDAO.CompanyInfor get_compay_indb() {
		return EnterprizeAddrbookDAO.getCompany(RCSAppContext.getInstance()
				.getContext().getContentResolver());
	}

	public static boolean hasEnterprise() {
		// The enterprise counts as added only when this setting equals exactly 1.
		return RCSAppContext.getInstance().getSettingManager().getUserSetting()
				.getEnterprizeAdded() == 1;

	}

	public static boolean hasLocalEnterprizeAddrbook() {
		// A local address book is assumed whenever the stored version is non-zero.
		return RCSAppContext.getInstance().getSettingManager().getUserSetting()
				.getEnterprizeVersion() != 0;

	}

	public static boolean isEmail(String data) {
		if (TextUtils.isEmpty(data)) {
			return false;
		}
		String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(data);
		return matcher.matches();
	}

	public static String getStringFormRes(Context context, int resId) {
		Resources res = context.getResources();
		return res.getString(resId);
	}

	public static void showActivity(Context context,Class<?> cls,Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// NEW_TASK lets this start an activity from a non-Activity Context, such as the
		// application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
