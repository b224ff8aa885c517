/*
 * Keeps the list of recently used emoticons in EmoticonRecentTable through a ContentResolver. Rows
 * are keyed by file_id for GIF emoticons and by smile_code otherwise. insertOrUpdate upserts the
 * emoticon just used, then deletes the entry the caller passes as deleteEmoticon. The read methods
 * map rows back to EmoticonModel, and the full list comes back ordered newest first.
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.obvalin.teatalk.database.table.EmoticonRecentTable;
import com.obvalin.teatalk.model.EmoticonModel;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class EmoticonRecentDAO {

    private static final String TAG = EmoticonRecentDAO.class.getSimpleName();

    private static ContentValues getContentValuesByEmoticonModel(EmoticonModel emoj) {
        ContentValues values = new ContentValues();
        // Stores 0 for a GIF emoticon and 1 otherwise, and getEmoticonModelByCursor inverts this.
        // For example, isGifEmoticon true writes 0, and 0 == 0 reads back as true.
        values.put("gif_shop", emoj.isGifEmoticon ? 0 : 1);
        values.put("last_use_time", emoj.lastUseTime);
        values.put("file_id", emoj.fileId);
        values.put("file_size", emoj.fileSize);
        values.put("package_token", emoj.packageToken);
        values.put("smile_code", emoj.smileyCode);
        return values;
    }

    /**
     * Returns the models sorted by last_use_time, newest first. An exception while reading is
     * printed and the rows read so far are returned; a null cursor gives an empty list.
     */
    public static List<EmoticonModel> getAllRecentUseEmoticon(ContentResolver cr) {
        Cursor c = null;
        c = cr.query(EmoticonRecentTable.CONTENT_URI, null, null, null,
                "last_use_time DESC");
        ArrayList<EmoticonModel> list = new ArrayList<EmoticonModel>();
        try {
            while (c != null && c.moveToNext()) {
                EmoticonModel emoticonModel = getEmoticonModelByCursor(c);
                list.add(emoticonModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;

    }

    private static EmoticonModel getEmoticonModelByCursor(Cursor c) {
        EmoticonModel item = new EmoticonModel();
        item.lastUseTime = c.getLong(c.getColumnIndex("last_use_time"));
        item.fileId = c.getString(c.getColumnIndex("file_id"));
        item.fileSize = c.getInt(c.getColumnIndex("file_size"));
        item.packageToken = c.getString(c.getColumnIndex("package_token"));
        item.smileyCode = c.getString(c.getColumnIndex("smile_code"));
        item.isGifEmoticon = c.getInt(c.getColumnIndex("gif_shop")) == 0;
        return item;
    }

    /**
     * 从最近使用表插入或更新emoj
     */
    public static void insertOrUpdate(ContentResolver resolever, EmoticonModel emoticon,
            EmoticonModel deleteEmoticon) {
        Cursor cursor = null;
        // The key depends on the type: a GIF is matched by fileId and any other emoticon by
        // smileyCode. The same selection then picks the rows to update.
        String selection = emoticon.isGifEmoticon ? "file_id=?" : "smile_code=?";
        String[] selectionArgs = new String[] { emoticon.isGifEmoticon ? emoticon.fileId
                : emoticon.smileyCode };
        cursor = resolever.query(EmoticonRecentTable.CONTENT_URI, null,
                selection, selectionArgs, null);
        ContentValues values = getContentValuesByEmoticonModel(emoticon);
        // An existing match is updated in place with a new last_use_time and the other columns;
        // otherwise a new row is inserted.
        if (cursor != null && cursor.getCount() > 0) {
            resolever.update(EmoticonRecentTable.CONTENT_URI, values,
                    selection, selectionArgs);
            AppLogger.info(TAG,"update.....");
        } else {
            resolever.insert(EmoticonRecentTable.CONTENT_URI, values);
            AppLogger.info(TAG,"insert.....");
        }
        // Trimming runs after the write, whether that write was an update or an insert.
        deleteBeyondRecentEmoj(resolever, deleteEmoticon);
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * The ascending query result is only checked for null and then closed. The delete runs only
     * when that query returned a cursor and deleteEmoticon is not null, keyed the same way as
     * insertOrUpdate.
     */
    private static void deleteBeyondRecentEmoj(ContentResolver resolver,
            EmoticonModel deleteEmoticon) {
        Cursor cursor = resolver.query(EmoticonRecentTable.CONTENT_URI, null,
                null, null, "last_use_time ASC");
        if (cursor != null) {
            if (deleteEmoticon != null) {
                String selection = deleteEmoticon.isGifEmoticon ? "file_id=?"
                        : "smile_code=?";
                String[] selectionArgs = new String[] { deleteEmoticon.isGifEmoticon ? deleteEmoticon.fileId
                        : deleteEmoticon.smileyCode };
                resolver.delete(EmoticonRecentTable.CONTENT_URI, selection,
                        selectionArgs);
                AppLogger.debug(TAG, "delete beyond recent emoj..");
            }
            cursor.close();
        }
    }

    /**
     * Matches on file_id and returns the last matching row, or null when none matches. A null
     * cursor throws inside the try block; the exception is caught and logged, and null is
     * returned.
     */
    public static EmoticonModel getEmoticon(ContentResolver resolver,
            String fileId) {
        Cursor cursor = null;
        EmoticonModel emoticon = null;
        String selection = "file_id=?";
        String[] selectionArgs = new String[] { fileId };
        cursor = resolver.query(EmoticonRecentTable.CONTENT_URI, null,
                selection, selectionArgs, null);
        try {
            while (cursor.moveToNext()) {
                emoticon = getEmoticonModelByCursor(cursor);
            }
        } catch (Exception e) {
            AppLogger.error(TAG,"query error........");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emoticon;
    }

    /**
     * Counts all rows by the size of the query result, returning 0 when the resolver gives no
     * cursor.
     */
    public static int getRecentEmojCount(ContentResolver resolver) {
        Cursor cursor = null;
        cursor = resolver.query(EmoticonRecentTable.CONTENT_URI, null, null,
                null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
