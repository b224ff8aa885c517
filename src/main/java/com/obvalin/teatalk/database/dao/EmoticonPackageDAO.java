/*
 * Static data access for emoticon packages, stored in two tables addressed by
 * EmoticonPackageTable.CONTENT_URI_MY and CONTENT_URI_SHOP. The My and Shop wrappers only pick the
 * URI and pass it to shared methods that take the URI as a parameter. Most of those shared methods
 * branch on InnerProvider.local_query(). When it is true, they run the operation against
 * InnerProvider and convert rows with the two bean mapping methods; otherwise they forward the
 * request to the AIDL manager from RCSAppContext. updateStatusMy and updateIconPath load a bean by
 * id, change one field and write the whole row back through updateItem.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.EmoticonPackageTable;
import com.obvalin.teatalk.model.EmoticonPackageBean;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-package operations select rows by the id column, matched against the caller's packageId
 * or the bean's id converted to a string.
 */
public class EmoticonPackageDAO {
	public static void deleteMy(ContentResolver cr, long packageId) {
		delete(cr, packageId, EmoticonPackageTable.CONTENT_URI_MY);
	}

	/**
	 * Removes every row in the shop table; the two-argument overload below removes only the rows
	 * with one id.
	 */
	public static void deleteShop(ContentResolver cr) {
		deleteAll(cr, EmoticonPackageTable.CONTENT_URI_SHOP);
	}
	
	public static void deleteShop(ContentResolver cr, long packageId) {
		delete(cr, packageId, EmoticonPackageTable.CONTENT_URI_SHOP);
	}

	public static EmoticonPackageBean getEmoticonPackageFromMy(ContentResolver cr, long packageId) {
		return getEmoticonPackage(cr, packageId, EmoticonPackageTable.CONTENT_URI_MY);
	}

	public static EmoticonPackageBean getEmoticonPackageFromShop(ContentResolver cr, long packageId) {
		return getEmoticonPackage(cr, packageId, EmoticonPackageTable.CONTENT_URI_SHOP);
	}

	public static List<EmoticonPackageBean> getEmoticonPackagesMy(ContentResolver cr) {
		return getEmoticonPackages(cr, EmoticonPackageTable.CONTENT_URI_MY);
	}

	public static List<EmoticonPackageBean> getEmoticonPackagesShop(ContentResolver cr) {
		return getEmoticonPackages(cr, EmoticonPackageTable.CONTENT_URI_SHOP);
	}

	/**
	 * Resets every package in status 2 to status 5.
	 */
	public static void initStatusMy(ContentResolver cr) {
		// The local path writes the table directly; the other path delegates to
		// initStatusMyEmotionPackageDAO on the AIDL manager and does no local work.
		if (InnerProvider.local_query()) {
			Trace.T();
			ContentValues values = new ContentValues();
			values.put("status", 5);
			String selection = "status=?";
			String selectionArgs[] = new String[] {
				String.valueOf(2)
			};
			// Only rows whose status is exactly 2 change to 5; rows with any other status are left
			// as they are.
			InnerProvider.update(EmoticonPackageTable.CONTENT_URI_MY, values, selection, selectionArgs);	
		} else {
			RCSAppContext.getInstance().getAidlManager().initStatusMyEmotionPackageDAO();
		}	
	}

	public static boolean insertMy(ContentResolver cr, EmoticonPackageBean bean) {
		return insert(cr, bean, EmoticonPackageTable.CONTENT_URI_MY);
	}

	public static boolean insertShop(ContentResolver cr, EmoticonPackageBean bean) {
		return insert(cr, bean, EmoticonPackageTable.CONTENT_URI_SHOP);
	}

	public static void updateItemMy(ContentResolver cr, EmoticonPackageBean bean) {
		updateItem(cr, bean, EmoticonPackageTable.CONTENT_URI_MY);
	}

	public static void updateItemShop(ContentResolver cr, EmoticonPackageBean bean) {
		updateItem(cr, bean, EmoticonPackageTable.CONTENT_URI_SHOP);
	}

	/**
	 * A missing id makes this a no-op. updateItem writes every column, so the rest of the row is
	 * rewritten from the bean that was just read.
	 */
	public static void updateStatusMy(ContentResolver cr, long packageId, int status) {
		EmoticonPackageBean bean = getEmoticonPackage(cr, packageId, EmoticonPackageTable.CONTENT_URI_MY);
		if (bean != null) {
			bean.setCurrentStatus(status);
			updateItem(cr, bean, EmoticonPackageTable.CONTENT_URI_MY);
		}
	}

	/**
	 * Counts rows in the My table whose status is not 0 by taking the size of the query result. It
	 * queries InnerProvider directly, without the local_query branch.
	 */
	public int getDownloadEmoticonPackageTotal(ContentResolver cr) {
		Cursor c = null;
		String where = "status!=?";
		String[] whereArgs = new String[] { String.valueOf(0) };
		try {
			c = InnerProvider.query(
					EmoticonPackageTable.CONTENT_URI_MY, null, where, whereArgs, null);
			int count = c.getCount();
			return count;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns the largest localSequence in the My table, or -1 when the query gives no cursor or
	 * no row. The aggregate is aliased as ls so that its column can be found by name.
	 */
	public int getMaxLocalSequence(ContentResolver cr){
		Cursor c = null;
		Uri uri = EmoticonPackageTable.CONTENT_URI_MY;
		String projection[] = new String[] { "max(localSequence) as ls" };
		int ls = -1;
		try {
			c = InnerProvider.query(
					uri, projection, null, null, null);
			// The aggregate without grouping yields at most one row, so the loop reads at most one
			// value.
			while(c != null && c.moveToNext()) {
				int index = c.getColumnIndex("ls");
				ls = c.getInt(index);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ls;
	}

	/**
	 * Returns the bean for the row whose id equals packageId, or null when no local row matches.
	 * The remote branch returns whatever the AIDL manager gives, bypassing the local bean
	 * variable.
	 */
	public static EmoticonPackageBean getEmoticonPackage(ContentResolver cr, long packageId, Uri uri) {
		Cursor c = null;
		String selection = "id=?";
		String selectionArgs[] = new String[] { String.valueOf(packageId) };
		EmoticonPackageBean bean = null;
		if (InnerProvider.local_query()) {
			try {
				c = InnerProvider.query(
						uri, null, selection, selectionArgs, null);
				// If several rows share the id, each overwrites bean, so the last row read is
				// returned.
				while (c != null && c.moveToNext()) {
					bean = getEmoticonPackageBeanByCursor(c);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}	
		} else {
			return RCSAppContext.getInstance().getAidlManager().getEmoticonPackage(packageId, uri);
		}					
		return bean;
	}

	/**
	 * Only panelThumbPath is projected, so the value sits at index 0. With no matching row, the
	 * initial empty path is returned; the remote branch returns the AIDL manager's answer instead.
	 */
	public static String getEmoticonPackageTabIconPath(ContentResolver cr, long packageId) {
		Cursor c = null;
		String selection = "id=?";
		String selectionArgs[] = new String[] { String.valueOf(packageId) };
		String iconPath = "";
		if (InnerProvider.local_query()) {
			try {
				c = InnerProvider.query(
						EmoticonPackageTable.CONTENT_URI_MY,
						new String[] { "panelThumbPath" }, selection, selectionArgs, null);
				if (c != null && c.moveToNext()) {
					iconPath = c.getString(0);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			return RCSAppContext.getInstance().getAidlManager().getEmoticonPackageTabIconPath(packageId);
		}		
		return iconPath;
	}

	/**
	 * Uses the same read-modify-write pattern as updateStatusMy, changing only panelThumbPath, and
	 * does nothing when the id is not found.
	 */
	public static void updateIconPath(ContentResolver cr, long packageId, String iconPath) {
		EmoticonPackageBean bean = getEmoticonPackage(cr, packageId, EmoticonPackageTable.CONTENT_URI_MY);
		if (bean != null) {
			bean.setPanelThumbPath(iconPath);
			updateItem(cr, bean, EmoticonPackageTable.CONTENT_URI_MY);
		}
	}

	/**
	 * Maps each bean field to its column, with booleans stored as 1 or 0. The column names must
	 * match those read in getEmoticonPackageBeanByCursor, or a written value would not be read
	 * back.
	 */
	private static ContentValues getContentValuesByEmoticonPackageBean(EmoticonPackageBean bean) {
		ContentValues values = new ContentValues();
		values.put("id", bean.getPackageId());
		values.put("version", bean.getPackageVersion());
		values.put("downloadIndex", bean.getPackageIndex());
		values.put("blocksize", bean.getBlocksize());
		values.put("size", bean.getFileSize());
		values.put("progress", bean.getProgress());
		values.put("status", bean.getCurrentStatus());
		values.put("sequence", bean.getSequence());
		values.put("localSequence", bean.getLocalSequence());
		values.put("descProgress", bean.getDescProgress());
		values.put("payType", bean.getPayType());
		values.put("price", bean.getPrice());
		values.put("name", bean.getPackageName());
		values.put("token", bean.getToken());
		values.put("description", bean.getDescription());
		values.put("developers", bean.getDevelopers());
		values.put("thumbPath", bean.getThumbPath());
		values.put("panelNorthPath", bean.getPanelNorthPath());
		values.put("panelSelectPath", bean.getPanelSelectPath());
		values.put("panelThumbPath", bean.getPanelThumbPath());
		values.put("descImgPath", bean.getDescImgPath());
		values.put("path", bean.getPackagePath());
		values.put("isNew", bean.isNew() ? 1 : 0);
		values.put("isOrdered", bean.isOrdered() ? 1 : 0);
		values.put("hasUpload", bean.hasUpload() ? 1 : 0);
		values.put("thumbid", bean.getThumbId());
		values.put("thumbsize", bean.getThumbSize());
		values.put("descimageid", bean.getDescImageId());
		values.put("descimagesize", bean.getDescImageSize());
		return values;
	}

	/**
	 * Deletes the rows matching packageId from whichever table the URI names, either locally or
	 * through the AIDL manager.
	 */
	public static void delete(ContentResolver cr, long packageId, Uri uri) {
		String selection = "id=?";
		String selectionArgs[] = new String[] { String.valueOf(packageId) };
		if (InnerProvider.local_query()) {
			InnerProvider.delete(uri, selection, selectionArgs);
		}else {
			RCSAppContext.getInstance().getAidlManager().deleteEmoticonPackage(packageId, uri);
		}
	}

	/**
	 * Passing a null selection and null args deletes every row of the given table.
	 */
	public static void deleteAll(ContentResolver cr, Uri uri) {
		if (InnerProvider.local_query()) {
			InnerProvider.delete(uri, null, null);
		} else {
			RCSAppContext.getInstance().getAidlManager().deleteAllEmoticonPackages(uri);
		}		
	}

	/**
	 * The cursor must already be positioned on a row. Any nonzero isNew, isOrdered or hasUpload
	 * value becomes true, so the 1 written by getContentValuesByEmoticonPackageBean round-trips to
	 * true.
	 */
	private static EmoticonPackageBean getEmoticonPackageBeanByCursor(Cursor c) {
		EmoticonPackageBean bean = new EmoticonPackageBean();
		bean.setPackageId(c.getLong(c.getColumnIndex("id")));
		bean.setPackageVersion(c.getLong(c.getColumnIndex("version")));
		bean.setPackageIndex(c.getInt(c.getColumnIndex("downloadIndex")));
		bean.setBlocksize(c.getInt(c.getColumnIndex("blocksize")));
		bean.setFileSize(c.getLong(c.getColumnIndex("size")));
		bean.setProgress(c.getInt(c.getColumnIndex("progress")));
		bean.setCurrentStatus(c.getInt(c.getColumnIndex("status")));
		bean.setSequence(c.getInt(c.getColumnIndex("sequence")));
		bean.setLocalSequence(c.getInt(c.getColumnIndex("localSequence")));
		bean.setDescProgress(c.getInt(c.getColumnIndex("descProgress")));
		bean.setPayType(c.getString(c.getColumnIndex("payType")));
		bean.setPrice(c.getString(c.getColumnIndex("price")));
		bean.setPackageName(c.getString(c.getColumnIndex("name")));
		bean.setToken(c.getString(c.getColumnIndex("token")));
		bean.setDescription(c.getString(c.getColumnIndex("description")));
		bean.setDevelopers(c.getString(c.getColumnIndex("developers")));
		bean.setThumbPath(c.getString(c.getColumnIndex("thumbPath")));
		bean.setPanelNorthPath(c.getString(c.getColumnIndex("panelNorthPath")));
		bean.setPanelSelectPath(c.getString(c.getColumnIndex("panelSelectPath")));
		bean.setPanelThumbPath(c.getString(c.getColumnIndex("panelThumbPath")));
		bean.setDescImgPath(c.getString(c.getColumnIndex("descImgPath")));
		bean.setPackagePath(c.getString(c.getColumnIndex("path")));
		bean.setNew(c.getInt(c.getColumnIndex("isNew")) == 0 ? false : true);
		bean.setOrdered(c.getInt(c.getColumnIndex("isOrdered")) == 0 ? false : true);
		bean.setHasUpload(c.getInt(c.getColumnIndex("hasUpload")) == 0 ? false : true);
		bean.setThumbId(c.getString(c.getColumnIndex("thumbid")));
		bean.setThumbSize(c.getInt(c.getColumnIndex("thumbsize")));
		bean.setDescImageId(c.getString(c.getColumnIndex("descimageid")));
		bean.setDescImageSize(c.getInt(c.getColumnIndex("descimagesize")));
		return bean;
	}
	
	/**
	 * The local path builds a new list with one bean per row, in the provider's default order. The
	 * list is empty when the query returns no cursor or no rows.
	 */
	public static List<EmoticonPackageBean> getEmoticonPackages(ContentResolver cr, Uri uri) {
		List<EmoticonPackageBean> beans;		
		if (InnerProvider.local_query()) {
			beans = new ArrayList<EmoticonPackageBean>();
			Cursor c = null;
			try {
				c = InnerProvider.query(
						uri, null, null, null, null);
				while (c != null && c.moveToNext()) {
					EmoticonPackageBean bean = getEmoticonPackageBeanByCursor(c);
					beans.add(bean);
				}			
			} finally {
				if (c != null) {
					c.close();
				}
			}	
		} else {
			beans = RCSAppContext.getInstance().getAidlManager().getEmoticonPackages(uri);
		}
		return beans;
	}

	/**
	 * Inserts the package, or updates it if a row with its id already exists.
	 * Returns true only when a new row was inserted locally.
	 */
	public static boolean insert(ContentResolver cr, EmoticonPackageBean bean, Uri uri) {
		if (InnerProvider.local_query()) {
			Cursor c = null;
			String selection = "id=?";
			String selectionArgs[] = new String[] { String.valueOf(bean.getPackageId()) };
			try {
				c = InnerProvider.query(
						uri, null, selection, selectionArgs, null);
				// If any row with this id exists, the bean goes through updateItem instead of
				// being inserted. The finally block still closes the cursor after either return.
				if (c != null && c.getCount() > 0) {
					updateItem(cr, bean, uri);
					AppLogger.info("EmoticonPackageDAO", "upload..........");
					return false;
				} else {
					ContentValues values = getContentValuesByEmoticonPackageBean(bean);
					InnerProvider.insert(uri, values);
					AppLogger.info("EmoticonPackageDAO", "insert..........");
					return true;
				}	
			} finally {
				if (c != null) {
					c.close();
				}
			}	
		} else {
			return RCSAppContext.getInstance().getAidlManager().insertEmoticonPackage(bean, uri);
		}		
	}

	/**
	 * Every column is replaced with the bean's current values, not only the changed ones, for the
	 * rows whose id matches the bean's package id.
	 */
	public static void updateItem(ContentResolver cr, EmoticonPackageBean bean, Uri uri) {
		if (InnerProvider.local_query()) {
			ContentValues values = getContentValuesByEmoticonPackageBean(bean);
			String selection = "id=?";
			String selectionArgs[] = new String[] { String.valueOf(bean.getPackageId()) };
			InnerProvider.update(uri, values, selection, selectionArgs);	
		} else {
			RCSAppContext.getInstance().getAidlManager().updateEmoticonPackage(bean, uri);
		}		
	}

	/**
	 * In the My table, sets status to 3 on rows whose status is 2 or 3. It always writes through
	 * InnerProvider, without the local_query branch.
	 */
	public void settingPause(ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put("status", 3);
		String where = "status=? or status=?";
		String[] whereArgs = new String[] { String.valueOf(2),
				String.valueOf(3) };
		InnerProvider.update(EmoticonPackageTable.CONTENT_URI_MY, values, where, whereArgs);
	}
}
