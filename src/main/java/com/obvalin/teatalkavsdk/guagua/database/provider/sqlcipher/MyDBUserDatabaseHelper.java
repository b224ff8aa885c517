package com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher;

import android.content.Context;

import com.obvalin.enterprise.addin.db.EnterprizeAddrbookTable;
import com.obvalin.enterprise.addin.log.Trace;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The database of one user (user_p_<id>.db). The message tables (message<session id>) are made as
 * sessions are; phone_version and active_region also by their DAOs.
 */
public class MyDBUserDatabaseHelper extends SQLiteOpenHelper
{
    private static final String EMOTICON_PACKAGE = "id INT64, name TEXT, description TEXT, developers TEXT, price TEXT, "
        + "payType TEXT, version INT64, token TEXT, size INT64, blocksize INTEGER, sequence INTEGER, "
        + "localSequence INTEGER, status INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, downloadIndex INTEGER DEFAULT 0, "
        + "isNew INTEGER DEFAULT 0, isOrdered INTEGER DEFAULT 0, hasUpload INTEGER DEFAULT 0, path TEXT, thumbPath TEXT, "
        + "thumbid TEXT, thumbsize INTEGER, descImgPath TEXT, descProgress INTEGER DEFAULT 0, descimageid TEXT, "
        + "descimagesize INTEGER, panelNorthPath TEXT, panelSelectPath TEXT, panelThumbPath TEXT";

    private static final String SOCIAL_COMMENT = "topic_id INT64, comment_id INT64, comment_type INTEGER, "
        + "comment_content TEXT, comment_time INT64, from_id INT64, to_id INT64, is_read INTEGER DEFAULT 0, "
        + "is_delete INTEGER DEFAULT 0, is_from_server INTEGER DEFAULT 0";

    private static final String[] TABLES = {
        "user_setting (setting_key TEXT PRIMARY KEY, setting_value TEXT)",
        "session (session_id TEXT PRIMARY KEY, session_type INTEGER, peer_id INT64, mobile_number TEXT, name TEXT, "
            + "user_ids TEXT, is_top INTEGER DEFAULT 0, is_show INTEGER DEFAULT 0, has_history INTEGER DEFAULT 0, "
            + "max_version INT64 DEFAULT 0)",
        "session_info (peer_id INT64 PRIMARY KEY, unread_count INTEGER DEFAULT 0, max_sequence INT64 DEFAULT 0, "
            + "last_time INT64 DEFAULT 0, status INTEGER DEFAULT 0)",
        "rcs_contact (user_id INT64 DEFAULT -1, contact_id INT64 DEFAULT -1, mobile_num TEXT, rcs_name TEXT, "
            + "rcs_pinyin TEXT, rcs_data BLOB, rcs_avatar TEXT, phone_book_name TEXT, phone_book_pinyin TEXT, "
            + "phone_book_data BLOB, active_status INTEGER DEFAULT 0, is_black INTEGER DEFAULT 0)",
        "phone_version (phone_number TEXT,contact_id INT64 ,contact_version INT64)",
        "phonebook_mapping (contact_id INT64, md5_key TEXT)",
        "cloud_contact_copy (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_key TEXT, contact_data BLOB, "
            + "contact_status INTEGER DEFAULT 0)",
        "sys_contact_copy (contact_id INT64, sys_key TEXT)",
        "favor_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_key TEXT, phone_no TEXT, "
            + "sync_status INTEGER DEFAULT 0)",
        "contact_notification (item_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INT64, phone_number TEXT, "
            + "view_state INTEGER DEFAULT 0, time TEXT)",
        "RCSGroup (group_id INT64, group_name TEXT, group_intro TEXT, group_creator_id INT64, "
            + "group_is_top INTEGER DEFAULT 0, group_max_count INTEGER DEFAULT 0, group_message_type INTEGER DEFAULT 0, "
            + "group_version INT64 DEFAULT 0)",
        "group_mapping (group_id INT64, user_id INT64)",
        "Organize (group_id INT64, group_name TEXT, group_introduction TEXT, group_proclamation TEXT, "
            + "group_admin TEXT, group_creator_id INT64, group_is_top INTEGER DEFAULT 0, group_max_count INTEGER DEFAULT 0, "
            + "group_message_type INTEGER DEFAULT 0, group_portraitid TEXT, group_version INT64 DEFAULT 0)",
        "organize_mapping (group_id INT64, user_id INT64)",
        "organize_notify (notify_id INTEGER PRIMARY KEY AUTOINCREMENT, notify_type INTEGER, notify_version INT64, notify_is_read INTEGER DEFAULT 0, "
            + "group_id INT64, group_name TEXT, from_user_id INT64, from_user_name TEXT, approve_user_id INT64)",
        "RCSTag (tag_id INT64, tag_name TEXT, tag_code TEXT)",
        "tag_mapping (tag_id INT64, user_id INT64)",
        "public_account (public_id INT64, public_name TEXT, public_intro TEXT, public_description TEXT, "
            + "public_portrait_id TEXT, public_menu_content BLOB, public_is_attentive INT64 DEFAULT 0, "
            + "public_isreveive_message INT64 DEFAULT 0)",
        "favorite_msg (key INT64, msg_id TEXT, message_value BLOB, insert_time INT64, sync_server INTEGER DEFAULT 0)",
        "emoticon (e_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT, file_size INTEGER, width INTEGER, "
            + "height INTEGER, icon_id TEXT, icon_path TEXT, icon_size INTEGER, local INTEGER DEFAULT 0, "
            + "package_id INT64, package_token TEXT, path TEXT, status INTEGER DEFAULT 0)",
        "emoticon_collect (e_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT, file_size INTEGER, width INTEGER, "
            + "height INTEGER, icon_id TEXT, icon_path TEXT, icon_size INTEGER, local INTEGER DEFAULT 0, "
            + "package_id INT64, package_token TEXT, path TEXT, status INTEGER DEFAULT 0)",
        "emoticon_package_my (" + EMOTICON_PACKAGE + ")",
        "emoticon_package_shop (" + EMOTICON_PACKAGE + ")",
        "emoticon_recent (smile_code TEXT, file_id TEXT, file_size INTEGER, gif_shop INTEGER DEFAULT 0, "
            + "last_use_time INT64, package_token TEXT)",
        "session_theme (theme_id INTEGER, token TEXT, user_id INT64, name TEXT, theme_path TEXT, icon_path TEXT, "
            + "status INTEGER DEFAULT 0, is_inner INTEGER DEFAULT 0)",
        "sms_base_group (group_id INT64, group_name TEXT, has_new INTEGER DEFAULT 0)",
        "sms_base_detail (table_key INTEGER PRIMARY KEY AUTOINCREMENT, sms_id INTEGER, group_id INTEGER, content TEXT)",
        "task_queue (task_id TEXT, task_type INTEGER, task_content BLOB)",
        "buried_point (user_id INT64, mobile_number TEXT, system_id TEXT, module_id TEXT, submodule_id TEXT, "
            + "fuction_id TEXT, point_value INT64 DEFAULT 0, create_time INT64, other TEXT)",
        // Columns 1-5, 7 and 16 are where CallLogBean reads them by position (as in the system call log).
        "call_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INT64, duration INT64, type INTEGER, "
            + "countryiso TEXT, base_call_type INTEGER, geocoded_location TEXT, name TEXT, numbertype INTEGER, "
            + "numberlabel TEXT, lookup_uri TEXT, matched_number TEXT, normalized_number TEXT, photo_id INT64, "
            + "formatted_number TEXT, is_read INTEGER DEFAULT 0, user_id INT64, fetion_id INT64)",
        "social_comment (" + SOCIAL_COMMENT + ")",
        "social_comment_notify (" + SOCIAL_COMMENT + ")",
        "social_contact (user_id INT64, user_cover TEXT, user_remarkname TEXT)",
        "social_contact_notify (message_id TEXT, from_id INT64, rcs_name TEXT, notify_type INTEGER, "
            + "notify_status INTEGER DEFAULT 0, notify_read INTEGER DEFAULT 0, notify_datetime INT64)",
        "social_invite (invite_id INT64, send_datetime INT64, invite_state INTEGER)",
        "social_topic (topic_id INT64, topic_version INT64)",
        "social_user_topic (user_id INT64, topic_id INT64, topic_version INT64)",
        "social_topic_info (topic_id INT64, user_id INT64, topic_content TEXT, topic_blob BLOB, topic_time INT64, "
            + "topic_version INT64, topic_msg_id TEXT, topic_stats INTEGER DEFAULT 0, topic_location TEXT, "
            + "topic_latitude REAL, topic_longitude REAL)",
        EnterprizeAddrbookTable.SCHEMA,
    };

    public MyDBUserDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                                  SQLiteDatabaseHook hook)
    {
        super(context, name, factory, version, hook);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Trace.T();
        for (String table : TABLES)
        {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + ";");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Trace.T(oldVersion, newVersion);
        onCreate(db);
    }
}
