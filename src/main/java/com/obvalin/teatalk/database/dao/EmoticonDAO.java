/*
 * Stores and reads emoticon records in two tables, the main one at EmoticonTable.CONTENT_URI and a
 * collection at COLLECT_URI. Every public operation checks InnerProvider.local_query(): when true
 * it works on InnerProvider directly, otherwise it forwards the request to the AIDL manager from
 * RCSAppContext. Beans become ContentValues through getContentValuesByEmoticonBean and come back
 * through getEmoticonBeanByCursor, so the two must agree on column names. Upserts and updates find
 * rows by the pair package_id and file_id; single lookups use file_id alone.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.table.EmoticonTable;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonDAO {
	/**
	 * On the local path an empty list issues no call at all; the remote path forwards the list
	 * whatever its size.
	 */
	public static void bulkInsert(ContentResolver resolver,List<EmoticonBean> emoticons){
        if(InnerProvider.local_query()) {
		    if (emoticons.size() > 0) {
			    // One ContentValues per bean, in list order, sent as a single bulk insert.
			    ContentValues[] values = new ContentValues[emoticons.size()];
			    for (int i = 0; i < emoticons.size(); i++) {
                    values[i] = getContentValuesByEmoticonBean(emoticons.get(i));
			    }
			    InnerProvider.bulkInsert(EmoticonTable.CONTENT_URI, values);
		    }
        }else{
            RCSAppContext.getInstance().getAidlManager().bulkInsertEmoticon(emoticons);
        }
	}

    /**
     * Writes to the main table; addToCollect runs the same upsert against the collection table.
     */
    public static void insert(ContentResolver resolver, EmoticonBean emoticonBean) {
        insert(resolver, emoticonBean, EmoticonTable.CONTENT_URI);
    }

    public static void addToCollect(ContentResolver resolver, EmoticonBean emoticonBean) {
        insert(resolver, emoticonBean, EmoticonTable.COLLECT_URI);
    }

	public static void insert(ContentResolver resolver, EmoticonBean emoticonBean,Uri uri) {
        if(InnerProvider.local_query()) {
		    // Looks for a row with the same package_id and file_id first, so repeated calls
		    // replace it rather than add a second.
		    Cursor cursor = InnerProvider.query(uri, null, "package_id"
				    + "=? " + "and" + " " + "file_id" + "=?", new String[]{String.valueOf(emoticonBean.getPackageId()),
				    emoticonBean.getFileId()}, null);
		    ContentValues values = getContentValuesByEmoticonBean(emoticonBean);
		    // Any match, even several, updates all matching rows; no match inserts a new one.
		    if (cursor.getCount() > 0) {
			    InnerProvider.update(uri, values, "package_id"
					    + "=? " + "and" + " " + "file_id" + "=?", new String[]{String.valueOf(emoticonBean.getPackageId()),
					    emoticonBean.getFileId()});
			    AppLogger.info("EmoticonDAO", "update.....");
		    } else {
			    InnerProvider.insert(uri, values);
			    AppLogger.info("EmoticonDAO", "insert.....");
		    }
		    cursor.close();
        }else{
            RCSAppContext.getInstance().getAidlManager().insertEmoticon(emoticonBean, uri);
        }
	}

	/**
	 * The bean id is not written, so inserts and updates never set e_id; local is stored as 1 or
	 * 0.
	 */
	private static ContentValues getContentValuesByEmoticonBean(EmoticonBean emoticonBean) {
		ContentValues values = new ContentValues();
		values.put("width", emoticonBean.getWidth());
		values.put("height", emoticonBean.getHeight());
		values.put("status", emoticonBean.getStatus());

        values.put("local", emoticonBean.isLocal() ? 1 : 0);

		values.put("package_id", emoticonBean.getPackageId());
		values.put("file_id", emoticonBean.getFileId());
		values.put("file_size", emoticonBean.getFileSize());
		values.put("package_token", emoticonBean.getPackageToken());
		values.put("path", emoticonBean.getPath());
		values.put("icon_path", emoticonBean.getIconPath());
        values.put("icon_id", emoticonBean.getIconId());
		values.put("icon_size", emoticonBean.getIconSize());
		return values;
	}

	/**
	 * Reads every column written above plus e_id; the cursor must already sit on a row that has
	 * all these columns, since getColumnIndex gives -1 for a missing one.
	 */
	private static EmoticonBean getEmoticonBeanByCursor(Cursor cursor) {
		EmoticonBean emoticonBean = new EmoticonBean();
		emoticonBean.setId(cursor.getInt(cursor.getColumnIndex("e_id")));
		emoticonBean.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
		emoticonBean.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
		emoticonBean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		emoticonBean.setPackageId(cursor.getLong(cursor.getColumnIndex("package_id")));
		emoticonBean.setPath(cursor.getString(cursor.getColumnIndex("path")));
		emoticonBean.setFileId(cursor.getString(cursor.getColumnIndex("file_id")));
		emoticonBean.setFileSize(cursor.getInt(cursor.getColumnIndex("file_size")));
		emoticonBean.setIconPath(cursor.getString(cursor.getColumnIndex("icon_path")));
        emoticonBean.setIconId(cursor.getString(cursor.getColumnIndex("icon_id")));
		emoticonBean.setIconSize(cursor.getInt(cursor.getColumnIndex("icon_size")));
		emoticonBean.setPackageToken(cursor.getString(cursor.getColumnIndex("package_token")));

        // Any nonzero value reads as true, matching the 1 or 0 written above.
        emoticonBean.setLocal(cursor.getInt(cursor.getColumnIndex("local")) != 0);

		return emoticonBean;
	}

	public static Map<String,EmoticonBean> getEmoticonByPackageId(ContentResolver resolver,long packageId) {
        if(InnerProvider.local_query()) {
		    // Keyed by file_id, so two rows sharing a file id leave only the later one in the map.
		    Map<String, EmoticonBean> map = new HashMap<String, EmoticonBean>();
		    Cursor cursor = InnerProvider.query(EmoticonTable.CONTENT_URI, null, "package_id"
				    + "=?", new String[]{String.valueOf(packageId)}, null);
		    try {
			    while (cursor.moveToNext()) {
				    EmoticonBean emoticonBean = getEmoticonBeanByCursor(cursor);
				    map.put(emoticonBean.getFileId(), emoticonBean);
			    }
		    } catch (Exception e) {
			    // A failure mid-read still returns the rows gathered so far.
			    AppLogger.error("EmoticonDAO", "query error........");
		    } finally {
			    if (cursor != null) cursor.close();
		    }
		    return map;
        }else{
            return  RCSAppContext.getInstance().getAidlManager().getEmoticonByPackageId(packageId);
        }
	}

    public static EmoticonBean getEmoticon(ContentResolver resolver,String fileId) {
        if(InnerProvider.local_query()) {
		    EmoticonBean emoticonBean = null;
		    Cursor cursor = InnerProvider.query(EmoticonTable.CONTENT_URI, null, "file_id"
				    + "=?", new String[]{fileId}, null);
		    try {
			    // Walks every match and keeps the last one; the result stays null when nothing
			    // matches.
			    while (cursor.moveToNext()) {
				    emoticonBean = getEmoticonBeanByCursor(cursor);
			    }
		    } catch (Exception e) {
			    AppLogger.error("EmoticonDAO", "query error........");
		    } finally {
			    if (cursor != null) cursor.close();
		    }
		    return emoticonBean;
        }else{
            return  RCSAppContext.getInstance().getAidlManager().getEmoticon(fileId);
        }
	}

    public static EmoticonBean getCollectEmoticon(ContentResolver resolver,String fileId) {
        if(InnerProvider.local_query()) {
		    // Same lookup as getEmoticon, but against the collection table.
		    EmoticonBean emoticonBean = null;
		    Cursor cursor = InnerProvider.query(EmoticonTable.COLLECT_URI, null, "file_id"
				    + "=?", new String[]{fileId}, null);
		    try {
			    while (cursor.moveToNext()) {
				    emoticonBean = getEmoticonBeanByCursor(cursor);
			    }
		    } catch (Exception e) {
			    AppLogger.error("EmoticonDAO", "query error........");
		    } finally {
			    if (cursor != null) cursor.close();
		    }
		    return emoticonBean;
        }else{
            return  RCSAppContext.getInstance().getAidlManager().getCollectEmoticon(fileId);
        }
	}

    public static int update(ContentResolver resolver,EmoticonBean emoticonBean,Uri uri) {
        if(InnerProvider.local_query()) {
		    ContentValues values = getContentValuesByEmoticonBean(emoticonBean);
		    // Returns how many rows share the bean's package_id and file_id; the bean's other
		    // fields overwrite their columns.
		    return InnerProvider.update(uri, values, "package_id"
				    + "=? " + "and" + " " + "file_id" + "=?", new String[]{String.valueOf(emoticonBean.getPackageId()),
				    emoticonBean.getFileId()});
        }else{
            return RCSAppContext.getInstance().getAidlManager().updateEmoticon(emoticonBean, uri);
        }
	}

    /**
     * The current row is read from the main table through getEmoticon, then written with the new
     * status to the collection row that shares its package_id and file_id; a fileId absent from
     * the main table returns 0.
     */
    public static int updateCollectStatus(ContentResolver resolver,String fileId, int status) {
        EmoticonBean emoticonBean = getEmoticon(resolver, fileId);
		if (emoticonBean != null) {
			emoticonBean.setStatus(status);
            return update(resolver,emoticonBean, EmoticonTable.COLLECT_URI);
		}
		return 0;
	}

    /**
     * Reads the main-table row, changes its status and writes it back there; returns 0 when no row
     * has that fileId.
     */
    public static int updateStatus(ContentResolver resolver,String fileId, int status) {
        EmoticonBean emoticonBean = getEmoticon(resolver, fileId);
		if (emoticonBean != null) {
			emoticonBean.setStatus(status);
            return update(resolver,emoticonBean, EmoticonTable.CONTENT_URI);
		}
		return 0;
	}

	/**
	 * Removes every main-table row of the package.
	 */
	public static void delete(ContentResolver resolver,long packageId) {
        if(InnerProvider.local_query()) {
            InnerProvider.delete(EmoticonTable.CONTENT_URI,"package_id" + "=?", new String[]{String.valueOf(packageId)});
        }else{
            RCSAppContext.getInstance().getAidlManager().deleteEmoticonsOfPackage(packageId);
        }
	}

    public static void delete(ContentResolver resolver,List<EmoticonBean> emoticons){
         delete(resolver,emoticons,EmoticonTable.CONTENT_URI);
    }
    public static void delete(ContentResolver resolver,List<EmoticonBean> emoticons,Uri uri){
        if(InnerProvider.local_query()) {
        // A null or empty list deletes nothing on the local path.
        if(emoticons != null && emoticons.size() > 0){
            // Only the first bean's package id is read; packages of later beans do not enter the
            // where clause.
            long  packageId = emoticons.get(0).getPackageId();
            // file ids are bound as arguments, one placeholder each
            StringBuilder fileIdSb = new StringBuilder();
            List<String> fileIds = new ArrayList<String>();
            for(EmoticonBean deleteBean : emoticons){
                fileIdSb.append("?");
                fileIdSb.append(",");
                fileIds.add(String.valueOf(deleteBean.getFileId()));
            }
            // Drops the trailing comma, so three beans give ?,?,?.
            fileIdSb.delete(fileIdSb.length() - 1, fileIdSb.length());
            StringBuilder whereClause = new StringBuilder();
            if(uri.equals(EmoticonTable.CONTENT_URI)){
                // For the main table the clause is package_id=? or (package_id=? and file_id in
                // (...)); beans f1 and f2 of package 7 bind ["7","-1","f1","f2"], removing all of
                // package 7 plus rows of package -1 with those file ids.
                whereClause.append("package_id")
                        .append("=?")
                        .append(" or (").append("package_id")
                        .append("=?")
                        .append(" and ").append("file_id")
                        .append(" in (").append(fileIdSb.toString()).append(")")
                        .append(")");
                List<String> whereArgs = new ArrayList<String>();
                whereArgs.add(String.valueOf(packageId));
                whereArgs.add("-1");
                whereArgs.addAll(fileIds);
                InnerProvider.delete(uri, whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]));
            }else{
                // Other tables are matched on file_id alone, whatever the package.
                whereClause.append("file_id")
                        .append(" in (").append(fileIdSb.toString()).append(")");
                InnerProvider.delete(uri,whereClause.toString(), fileIds.toArray(new String[fileIds.size()]));
            }
        }
    }else{
        RCSAppContext.getInstance().getAidlManager().deleteEmoticons(emoticons, uri);
    }
    }

    public static void deleteFromCollect(ContentResolver resolver, List<EmoticonBean> bean) {
        delete(resolver,bean,EmoticonTable.COLLECT_URI);
    }

    public static void deleteFromCollect(ContentResolver resolver,String fileId) {
          if(InnerProvider.local_query()) {
              // Removes collection rows with this file id, whatever their package.
              InnerProvider.delete(EmoticonTable.COLLECT_URI,"file_id" + "=?", new String[]{fileId});
          }else{
              RCSAppContext.getInstance().getAidlManager().deleteFromCollect(fileId);
          }
    }

	public static List<EmoticonBean> getEmoticons(ContentResolver resolver,Uri uri) {
        if(InnerProvider.local_query()) {
		    List<EmoticonBean> carMessages = new ArrayList<EmoticonBean>();
		    // Newest e_id first; a null cursor yields an empty list.
		    Cursor cursor = InnerProvider.query(uri, null, null, null, "e_id" + " " + "DESC");
		    try {
			    while (null != cursor && cursor.moveToNext()) {
				    EmoticonBean emoticonBean = getEmoticonBeanByCursor(cursor);
				    carMessages.add(emoticonBean);
			    }
		    } finally {
			    if (cursor != null) cursor.close();
		    }
		    return carMessages;
        }else{
            return RCSAppContext.getInstance().getAidlManager().getEmoticons(uri);
        }
	}

    /**
     * Lists the collection table; on the local path the newest e_id comes first.
     */
    public static List<EmoticonBean> getCollectEmoticons() {
        return getEmoticons(null, EmoticonTable.COLLECT_URI);
    }

	public static void resetStatus(ContentResolver resolver) {
        if(InnerProvider.local_query()) {
            // every emoticon with status 1 is set to status 3
            ContentValues values = new ContentValues();
            values.put("status", 3);
            InnerProvider.update(EmoticonTable.CONTENT_URI, values,
                    "status"
				    + "=?", new String[]{String.valueOf(1)});
        }else{
             // The remote side performs its own reset; no arguments are passed.
             RCSAppContext.getInstance().getAidlManager().resetStatusEmoticonDAO();
        }
	}
}
