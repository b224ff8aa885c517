/*
 * Stores and reads chat messages kept in one SQLite table per session, named "message" plus the
 * session id, through InnerProvider calls on content URIs built by getTableUri. Most public
 * methods first ask InnerProvider.local_query(). When it is true they run the query here;
 * otherwise they hand the call to the AIDL manager from RCSAppContext, or they return null, an
 * empty result or nothing. Local reads check the table with tableIsExist, then run
 * checkListenColum to add columns the table may lack, while inserts call it with create set so the
 * table exists first. Rows become MessageBase objects or ContentValues through the create*
 * helpers, which share the isOpenBase64 switch for msg_content. Results from the AIDL side arrive
 * as ContentValues and go through createMessageBase(ContentValues).
 */
package com.obvalin.teatalk.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import com.dalnetix.util.CinBase64;
import com.galvenex.xyzw.utils.AppLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageDAO
{
    private final static String TAG = "MessageDAO";

    // 消息内容存库时是否进行base64编码
    private static boolean isOpenBase64 = false;

    /**
     * 确保消息表存在（create为true时）并补齐后加的列
     * 
     * @param resolver
     * @param sessionId
     * @param create
     */
    private static void checkListenColum(ContentResolver resolver, String sessionId, boolean create)
    {
        // The table name is always "message" plus the raw session id, so a session id of
        // "_multiple" yields the table message_multiple, which getMultipleMessageContent reads.
        String tableName = "message" + sessionId;
        // The session id is later formatted straight into raw SQL, so the whole name must pass
        // isTableName first. It may hold only letters, digits, '_', '$' or chars at or above 0x80.
        // An invalid name makes the method do nothing: no table is created and no column is added.
        if (!isTableName(tableName))
        {
            return;
        }
        // With create set and no table yet, one statement creates all 22 columns, so no column
        // patching is needed afterwards. In every other case, including create set on a table that
        // already exists, the else branch checks the five later columns one by one.
        if (create && tableIsExist(resolver, tableName) == false)
        {
            // %s receives the session id already checked above. Table names cannot be passed as
            // bound SQL arguments, so the name goes into the text. The five columns at the end of
            // this statement are the same five the else branch adds to older tables.
            ProviderExecSQL.execSQL(resolver, String.format(
                    "CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                    sessionId));
        }
        else
        {
            // Each column is added only when columnIsExist reports it missing, so this can run
            // before every read. On a table that already has all five columns nothing is altered,
            // and only the five existence queries are spent.
            if (ProviderExecSQL.columnIsExist(resolver, tableName, "message_listen") == false)
            {
                // message_listen and message_at get default 0, as in the create statement, so rows
                // written before the column existed read back as false in createMessageBase.
                ProviderExecSQL.addIntColumInTable(resolver, tableName, "message_listen", 0);
            }
            if (ProviderExecSQL.columnIsExist(resolver, tableName, "message_at") == false)
            {
                ProviderExecSQL.addIntColumInTable(resolver, tableName, "message_at", 0);
            }
            if (ProviderExecSQL.columnIsExist(resolver, tableName, "message_atuserids") == false)
            {
                // message_atuserids and, below, message_channelid are plain text columns with no
                // default, so old rows read back null for them.
                ProviderExecSQL.addTextColumInTable(resolver, tableName, "message_atuserids");
            }
            if (ProviderExecSQL.columnIsExist(resolver, tableName, "message_ROBOT_FLAG") == false)
            {
                ProviderExecSQL.addTextColumInTable(resolver, tableName, "message_ROBOT_FLAG");
            }
            if (ProviderExecSQL.columnIsExist(resolver, tableName, "message_channelid") == false)
            {
                ProviderExecSQL.addTextColumInTable(resolver, tableName, "message_channelid");
            }
        }
    }

    /**
     * 清除@消息
     * 
     * @param resolver
     * @param sessionId
     */
    public static void clearAtMeMessage(ContentResolver resolver, String sessionId)
    {
        // When local_query() is false, the work goes to the AIDL manager instead, the same split
        // used by most public methods here.
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }

            // Only rows still flagged with message_at 1 are touched, and they are set to 0. After
            // this getUnreadMessageWithAt reports false for the session until a new flagged row is
            // written.
            String selection = "message_at=?";
            String[] selectionArgs =
            { "1" };
            ContentValues value = new ContentValues();
            value.put("message_at", 0);
            // A failing update is only logged and the stack trace printed. The caller gets no
            // signal, and the final trace line still reports the flag as cleared.
            try
            {
                InnerProvider.update(getTableUri(tableName), value, selection, selectionArgs);
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "clearAtMe->");
                e.printStackTrace();
            }
            Trace.T(sessionId + " clearAtMe:0");
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().clearAtMeMessage(sessionId);
        }
    }

    /**
     * 创建消息内容
     * 
     * @param message
     */
    private static ContentValues createContentValues(MessageBase message)
    {
        // Builds one value per column for insert and update. The keys must match the column names
        // made in checkListenColum. msg_thumb_status is never included, so an update through this
        // map keeps its stored value.
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getMessageId());
        values.put("msg_direction", message.getDirection());
        values.put("msg_type", message.getType());
        // With isOpenBase64 on, the content is stored as Base64 of its bytes in the platform
        // default charset. A null content leaves the msg_content key out entirely, so an update
        // then keeps the old column value instead of clearing it.
        if (isOpenBase64)
        {
            if (message.getContent() != null)
            {
                values.put("msg_content", CinBase64.encode(message.getContent().getBytes()));
            }
        }
        else
        {
            values.put("msg_content", message.getContent());
        }

        values.put("msg_from", message.getFrom());
        values.put("msg_to", message.getTo());
        values.put("msg_status", message.getMsgStatus());
        values.put("msg_file_status", message.getFileStatus());
        values.put("msg_datatime", message.getDateTime());
        values.put("msg_local_datatime", message.getLocalDatetime());
        // msg_read, msg_delete, message_listen and message_at are stored as 1 or 0.
        // createMessageBase(Cursor) reads any nonzero value as true, while
        // createMessageBase(ContentValues) accepts only exactly 1.
        values.put("msg_read", (message.isRead() ? 1 : 0));
        values.put("msg_sequence", message.getSequence());
        values.put("msg_local_sequence", message.getLocalSequence());
        values.put("msg_delete", message.isDelete() ? 1 : 0);
        values.put("msg_tos", message.getTosByteArray());
        values.put("msg_multimedia", message.getMultimedia());
        values.put("message_listen", message.isListen() ? 1 : 0);
        values.put("message_at", message.isAtMe() ? 1 : 0);
        values.put("message_atuserids", message.getAtUserIds());
        values.put("message_ROBOT_FLAG", message.getIsRobot());
        values.put("message_channelid", message.getChannelId());
        return values;
    }

    /**
     * 由游标创建消息对象
     * 
     * @param cursor
     */
    private static MessageBase createMessageBase(Cursor cursor)
    {
        // MessageFactory picks the concrete message object from msg_type before any field is set,
        // so the cursor must include that column. Every caller here queries all columns, through a
        // null projection or SELECT *.
        MessageBase message = MessageFactory.createMessage(cursor.getInt(cursor.getColumnIndex("msg_type")));
        message.setMessageId(cursor.getString(cursor.getColumnIndex("msg_id")));
        message.setDirection(cursor.getInt(cursor.getColumnIndex("msg_direction")));
        message.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        // Reverses the Base64 step of createContentValues. When the switch is on and the column is
        // null, setContent is never called, so the object keeps whatever content the factory gave
        // it.
        if (isOpenBase64)
        {
            String content = cursor.getString(cursor.getColumnIndex("msg_content"));
            if (content != null)
            {
                message.setContent(new String(CinBase64.decode(content)));
            }
        }
        else
        {
            message.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
        }

        message.setFrom(cursor.getLong(cursor.getColumnIndex("msg_from")));
        message.setTo(cursor.getLong(cursor.getColumnIndex("msg_to")));
        message.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
        message.setFileStatus(cursor.getInt(cursor.getColumnIndex("msg_file_status")));
        message.setDatetime(cursor.getLong(cursor.getColumnIndex("msg_datatime")));
        message.setLocalDatetime(cursor.getLong(cursor.getColumnIndex("msg_local_datatime")));
        // Any nonzero stored value counts as true, so a stored 2 also reads as read. The three
        // flags below follow the same rule.
        message.setRead((cursor.getInt(cursor.getColumnIndex("msg_read")) == 0 ? false : true));
        message.setSequence(cursor.getLong(cursor.getColumnIndex("msg_sequence")));
        message.setLocalSequence(cursor.getLong(cursor.getColumnIndex("msg_local_sequence")));
        message.setDelete(cursor.getInt(cursor.getColumnIndex("msg_delete")) == 0 ? false : true);
        message.setTosByteArray(cursor.getBlob(cursor.getColumnIndex("msg_tos")));
        message.setMultimedia(cursor.getBlob(cursor.getColumnIndex("msg_multimedia")));
        message.setListen(cursor.getInt(cursor.getColumnIndex("message_listen")) == 0 ? false : true);
        message.setAtMe(cursor.getInt(cursor.getColumnIndex("message_at")) == 0 ? false : true);
        message.setAtUserIds(cursor.getString(cursor.getColumnIndex("message_atuserids")));
        // message_ROBOT_FLAG is read with getInt and passed to setIsRobot as a number, the same
        // value createContentValues takes from getIsRobot.
        message.setIsRobot(cursor.getInt(cursor.getColumnIndex("message_ROBOT_FLAG")));
        message.setChannelId(cursor.getString(cursor.getColumnIndex("message_channelid")));

        return message;
    }

    /**
     * Copies one row, column by column, into ContentValues with the keys createContentValues
     * writes. Flags keep their stored integers instead of becoming booleans. All the *Contents
     * methods and the AIDL-facing reads build their results with it.
     */
    private static ContentValues createMessageContent(Cursor cursor)
    {
        ContentValues values = new ContentValues();
        values.put("msg_type", cursor.getInt(cursor.getColumnIndex("msg_type")));
        values.put("msg_id", cursor.getString(cursor.getColumnIndex("msg_id")));
        values.put("msg_direction", cursor.getInt(cursor.getColumnIndex("msg_direction")));
        values.put("msg_type", cursor.getInt(cursor.getColumnIndex("msg_type")));

        // The decode happens here, so the ContentValues always hold plain text when content is
        // present, and createMessageBase(ContentValues) can set it without decoding. A null column
        // leaves the key out when the switch is on.
        if (isOpenBase64)
        {
            String content = cursor.getString(cursor.getColumnIndex("msg_content"));
            if (content != null)
            {
                values.put("msg_content", new String(CinBase64.decode(content)));
            }
        }
        else
        {
            values.put("msg_content", cursor.getString(cursor.getColumnIndex("msg_content")));
        }

        values.put("msg_from", cursor.getLong(cursor.getColumnIndex("msg_from")));
        values.put("msg_to", cursor.getLong(cursor.getColumnIndex("msg_to")));
        values.put("msg_status", cursor.getInt(cursor.getColumnIndex("msg_status")));
        values.put("msg_file_status", cursor.getInt(cursor.getColumnIndex("msg_file_status")));
        values.put("msg_datatime", cursor.getLong(cursor.getColumnIndex("msg_datatime")));
        values.put("msg_local_datatime", cursor.getLong(cursor.getColumnIndex("msg_local_datatime")));
        // msg_read keeps the stored integer. A reader converting these values with
        // createMessageBase(ContentValues) then treats only 1 as read.
        values.put("msg_read", cursor.getInt(cursor.getColumnIndex("msg_read")));
        values.put("msg_sequence", cursor.getLong(cursor.getColumnIndex("msg_sequence")));
        values.put("msg_local_sequence", cursor.getLong(cursor.getColumnIndex("msg_local_sequence")));
        values.put("msg_delete", cursor.getInt(cursor.getColumnIndex("msg_delete")));
        values.put("msg_tos", cursor.getBlob(cursor.getColumnIndex("msg_tos")));
        values.put("msg_multimedia", cursor.getBlob(cursor.getColumnIndex("msg_multimedia")));
        values.put("message_listen", cursor.getInt(cursor.getColumnIndex("message_listen")));
        values.put("message_at", cursor.getInt(cursor.getColumnIndex("message_at")));
        values.put("message_atuserids", cursor.getString(cursor.getColumnIndex("message_atuserids")));
        values.put("message_ROBOT_FLAG", cursor.getInt(cursor.getColumnIndex("message_ROBOT_FLAG")));
        values.put("message_channelid", cursor.getString(cursor.getColumnIndex("message_channelid")));
        return values;
    }

    private static MessageBase createMessageBase(ContentValues values)
    {
        // A null input gives null. An AIDL reply with no row therefore passes through findMessage,
        // getDraftMessage and getLastMessage as a null message.
        if (values == null)
        {
            return null;
        }
        // msg_type, msg_read, msg_delete, message_listen and message_at are unboxed with
        // intValue(), so each of these keys must be present. A missing one throws a
        // NullPointerException, which update(ContentValues, String) catches and turns into 0.
        MessageBase message = MessageFactory.createMessage(values.getAsInteger("msg_type").intValue());
        message.setMessageId(values.getAsString("msg_id"));
        message.setDirection(values.getAsInteger("msg_direction"));
        message.setType(values.getAsInteger("msg_type"));
        // The content is taken as is, with no Base64 decode, because createMessageContent has
        // already decoded it on the way out of the cursor.
        message.setContent(values.getAsString("msg_content"));
        message.setFrom(values.getAsLong("msg_from"));
        message.setTo(values.getAsLong("msg_to"));
        message.setMsgStatus(values.getAsInteger("msg_status"));
        message.setFileStatus(values.getAsInteger("msg_file_status"));
        message.setDatetime(values.getAsLong("msg_datatime"));
        message.setLocalDatetime(values.getAsLong("msg_local_datatime"));
        message.setRead(values.getAsInteger("msg_read").intValue() == 1);
        message.setSequence(values.getAsLong("msg_sequence"));
        message.setLocalSequence(values.getAsLong("msg_local_sequence"));
        message.setDelete(values.getAsInteger("msg_delete").intValue() == 1);
        message.setTosByteArray(values.getAsByteArray("msg_tos"));
        message.setMultimedia(values.getAsByteArray("msg_multimedia"));
        message.setListen(values.getAsInteger("message_listen").intValue() == 1);
        message.setAtMe(values.getAsInteger("message_at").intValue() == 1);
        message.setAtUserIds(values.getAsString("message_atuserids"));
        message.setIsRobot(values.getAsInteger("message_ROBOT_FLAG"));
        message.setChannelId(values.getAsString("message_channelid"));
        return message;
    }

    /**
     * Removes every message of a session. Under the isZhaoHang profile the rows stay and only
     * msg_delete is set to 1, which the list and count queries that filter msg_delete then skip.
     * Otherwise the rows are deleted outright.
     */
    public static void delete(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId);
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }

            if (SDKProfile.inst().isZhaoHang())
            {
                ContentValues value = new ContentValues();
                value.put("msg_delete", 1);
                // A null selection with null arguments applies the update to every row in the
                // table.
                InnerProvider.update(getTableUri(tableName), value, null, null);
            }
            else
            {
                // Only the rows are deleted; the table itself remains, so later reads still pass
                // tableIsExist and return empty results.
                InnerProvider.delete(getTableUri(tableName), null, null);
            }
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().MessageDAOdelete(sessionId);
        }
    }

    /**
     * Deletes only rows with msg_status 4, the same value getDraftMessage and
     * getDraftMessageContent read. Rows with any other status are left alone.
     */
    public static void deleteDraft(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId);
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            String selection = "msg_status=?";
            String[] selectionArgs =
            { String.valueOf(4) };
            // The status value is bound as the text "4" through selectionArgs, the same way the
            // read methods bind it.
            InnerProvider.delete(getTableUri(tableName), selection, selectionArgs);
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().deleteDraft(sessionId);
        }
    }

    /**
     * 只把delete置为1，不修改消息本身的内容
     * 
     * @param resolver
     * @param sessionId
     * @param messageId
     */
    public static void deleteJustChangeIsDelete(ContentResolver resolver, String sessionId, String messageId)
    {
        // Unlike delete(resolver, sessionId, messageId), this soft delete ignores the profile and
        // never removes the row. String.valueOf turns a null messageId into the text "null"
        // instead of throwing.
        if (InnerProvider.local_query())
        {
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            String selection = "msg_id=?";
            String[] selectionArgs =
            { String.valueOf(messageId) };
            ContentValues value = new ContentValues();
            value.put("msg_delete", 1);
            // Only msg_delete is written, so the content, status and sequence of the message stay
            // intact for later reads that do not filter on msg_delete.
            InnerProvider.update(getTableUri(tableName), value, selection, selectionArgs);
        }
        else
        {
            Trace.T("error");
            RCSAppContext.getInstance().getAidlManager().deleteJustChangeIsDelete(sessionId, messageId);
        }
    }

    /**
     * Writes each row's local sequence, content and delete flag to Trace, one call per column. It
     * does nothing when local_query() is false, and it has no AIDL counterpart.
     */
    protected static void dump(String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            // tableIsExist never uses its resolver argument, so passing null is accepted here and
            // in the other methods that lack a resolver.
            if (tableIsExist(null, tableName) == false)
            {
                return;
            }

            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, null, null, null);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        // getString on the integer msg_local_sequence column returns its text form
                        // for the trace. With Base64 on, the content line shows the stored encoded
                        // text, since no decode is done here.
                        Trace.T(cursor.getString(cursor.getColumnIndex("msg_local_sequence")));
                        Trace.T(cursor.getString(cursor.getColumnIndex("msg_content")));
                        Trace.T("isDelete: " + cursor.getInt(cursor.getColumnIndex("msg_delete")));
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getMessageCount->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    /**
     * Looks up one message by msg_id. If several rows share the id, the loop keeps the last one
     * the cursor returns. No match, a missing table or a query error gives null.
     */
    public static MessageBase findMessage(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return null;
            }
            // Runs before the query so that the five later columns exist when createMessageBase
            // reads all 22 columns by name.
            checkListenColum(resolver, sessionId, false);
            String selection = "msg_id=?";
            String[] selectionArgs =
            { messageId };
            Cursor cursor = null;
            MessageBase message = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, null);
                if (cursor != null)
                {

                    // A while loop instead of a single moveToNext: each matching row overwrites
                    // message, so duplicates resolve to the last row in cursor order.
                    while (cursor.moveToNext())
                    {
                        message = createMessageBase(cursor);
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "findMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return message;

        }
        else
        {
            // The AIDL side returns ContentValues, converted here. A null reply becomes a null
            // message through the null check in createMessageBase(ContentValues).
            return createMessageBase(RCSAppContext.getInstance().getAidlManager().findMessageMessageDAO(
                    sessionId, messageId));
        }
    }

    /**
     * Same lookup as findMessage, but it returns the row's raw ContentValues with content decoded.
     * Outside local mode it only logs and returns null instead of forwarding.
     */
    public static ContentValues findMessageContent(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return null;
            }
            checkListenColum(resolver, sessionId, false);
            String selection = "msg_id=?";
            String[] selectionArgs =
            { messageId };
            Cursor cursor = null;
            ContentValues content = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, null);
                if (cursor != null)
                {

                    while (cursor.moveToNext())
                    {
                        content = createMessageContent(cursor);
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "findMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return content;

        }
        else
        {
            Trace.T("error");
            return null;
        }
    }

    /**
     * Returns msg_status of the first row with this msg_id. The result is 0 when not local, when
     * the table is missing, when no row matches, or on a query error, so callers cannot tell "not
     * found" from a stored 0.
     */
    public static int findMessageStatus(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return 0;
        }

        Trace.T();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return 0;
        }
        checkListenColum(resolver, sessionId, false);
        String selection = "msg_id=?";
        String[] selectionArgs =
        { messageId };
        int status = 0;
        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, null);
            if (cursor != null)
            {
                // Only the first matching row is read, unlike findMessage, which keeps the last
                // one.
                if (cursor.moveToNext())
                {
                    status = cursor.getInt(cursor.getColumnIndex("msg_status"));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "findMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return status;
    }

    /**
     * Returns every message of the session that is neither status 4 nor soft-deleted, oldest first
     * by msg_datatime. Both paths return a list, never null; a missing table or a null AIDL reply
     * gives an empty one.
     */
    public static List<MessageBase> getAllSessionMessage(ContentResolver resolver, String sessionId)
    {
        Trace.T();
        if (InnerProvider.local_query())
        {
            List<MessageBase> messages = new ArrayList<MessageBase>();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                Trace.T();
                return messages;
            }
            checkListenColum(resolver, sessionId, false);
            StringBuffer string = new StringBuffer();
            // Produces "msg_status!=? and msg_delete !=1 ", with the ? bound to 4 below. The same
            // filter is shared by getAllSessionMessageCount and the session list reads.
            string.append("msg_status!=? and ").append("msg_delete").append(" !=1 ");
            String[] selectionArgs =
            { String.valueOf(4) };
            String selection = string.toString();
            String orderBy = "msg_datatime ASC";

            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        messages.add(createMessageBase(cursor));
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getSessionMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(messages.size());
            return messages;
        }
        else
        {
            // The AIDL manager returns an array of rows already in its own order, and each row is
            // converted as is.
            ContentValues[] contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getAllSessionMessage(sessionId);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.length; i++)
            {
                messages.add(createMessageBase(contentValues[i]));
            }
            return messages;
        }
    }

    /**
     * Counts the rows getAllSessionMessage would return. count(*) is the only projected column, so
     * the first row's column 0 holds the total; errors or a missing table give 0.
     */
    public static int getAllSessionMessageCount(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                Trace.T();
                return 0;
            }
            String[] projection =
            { "count(*)" };
            StringBuffer string = new StringBuffer();
            string.append("msg_status!=? and ").append("msg_delete").append(" !=1 ");
            String[] selectionArgs =
            { String.valueOf(4) };
            String selection = string.toString();

            Cursor cursor = null;
            int count = 0;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), projection, selection, selectionArgs, null);
                // count(*) always yields one row, so a single moveToNext reads it; a null cursor
                // leaves count at 0.
                if (cursor != null && cursor.moveToNext())
                {
                    count = cursor.getInt(0);
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getSessionMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T("dev count:" + count);
            return count;
        }
        else
        {
            return RCSAppContext.getInstance().getAidlManager().getAllSessionMessageCount(sessionId);
        }
    }

    /**
     * Returns the newest row with msg_status 4, by msg_datatime descending, or null if there is
     * none. Unlike most reads it does not run checkListenColum before createMessageBase reads the
     * later columns.
     */
    public static MessageBase getDraftMessage(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return null;
            }
            String selection = "msg_status=?";
            String[] selectionArgs =
            { String.valueOf(4) };
            String orderBy = "msg_datatime desc";

            Cursor cursor = null;
            MessageBase message = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
                if (cursor != null)
                {
                    // Only the first row of the descending order is used, so when several drafts
                    // exist the one with the largest msg_datatime wins.
                    if (cursor.moveToNext())
                    {
                        message = createMessageBase(cursor);
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getDraftMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return message;
        }
        else
        {
            return createMessageBase(RCSAppContext.getInstance().getAidlManager().getDraftMessage(sessionId));
        }
    }

    /**
     * ContentValues form of getDraftMessage, with the same newest-first pick. Outside local mode
     * it returns null without forwarding.
     */
    public static ContentValues getDraftMessageContent(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return null;
            }
            String selection = "msg_status=?";
            String[] selectionArgs =
            { String.valueOf(4) };
            String orderBy = "msg_datatime desc";

            Cursor cursor = null;
            ContentValues content = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
                if (cursor != null)
                {
                    if (cursor.moveToNext())
                    {
                        content = createMessageContent(cursor);
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getDraftMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return content;
        }
        else
        {
            Trace.T("error");
            return null;
        }
    }

    /**
     * Local-only variant that returns the latest message as raw ContentValues. It gives null when
     * not local, when the table is missing, or when no row qualifies.
     */
    public static ContentValues getLastMessage(String sessionId)
    {
        if (InnerProvider.local_query() == false)
        {
            return null;
        }
        Trace.T();
        String tableName = "message" + sessionId;

        if (tableIsExist(null, tableName) == false)
        {
            return null;
        }
        checkListenColum(null, sessionId, false);
        StringBuffer string = new StringBuffer();
        // The selection closes a parenthesis and carries its own ORDER BY and LIMIT, ending in
        // "limit (1". It is valid SQL only where the selection is placed inside parentheses in the
        // final statement, and orderBy must stay null because the statement already has an ORDER
        // BY.
        string.append("msg_status").append("!=? ").append(") order by ");
        // msg_delete ascending puts live rows (0) before soft-deleted ones (1), then the newest
        // msg_datatime comes first. A soft-deleted message is therefore returned only when no live
        // one exists. Status 4 rows never qualify.
        string.append("msg_delete").append(" asc, ").append("msg_datatime").append(" desc ").append(" limit (")
                .append(String.valueOf(1));

        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4) };
        String orderBy = null;

        Cursor cursor = null;
        ContentValues message = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    message = createMessageContent(cursor);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getLastMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * Returns the largest msg_local_sequence in the session, read through the "ls" alias. It looks
     * at all rows, including status 4 and soft-deleted ones. A missing table or a query error
     * gives 0.
     */
    public static long getMaxLocalSequence(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return 0;
            }
            // The alias lets the value be found with getColumnIndex("ls") instead of relying on
            // the expression's text as a column name.
            String[] projection =
            { "max(msg_local_sequence) as ls" };
            Cursor cursor = null;
            long count = 0;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), projection, null, null, null);
                if (cursor != null)
                {
                    if (cursor.moveToNext())
                    {
                        count = cursor.getLong(cursor.getColumnIndex("ls"));
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getMaxLocalSequence->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return count;
        }
        else
        {
            return RCSAppContext.getInstance().getAidlManager().getMaxLocalSequenceMessageDAO(sessionId);
        }

    }

    /**
     * With containLogic false, only rows with msg_delete 0 are counted. With it true no filter is
     * bound, so soft-deleted rows count too. Status 4 rows are counted in both cases, unlike
     * getAllSessionMessageCount.
     */
    public static int getMessageCount(ContentResolver resolver, String sessionId, boolean containLogic)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return 0;
            }
            String[] projection =
            { "count(*)" };
            String selection = "";
            String[] selectionArgs = null;
            // The empty selection and null arguments stay in place when containLogic is true, so
            // the count then covers the whole table.
            if (containLogic == false)
            {
                selection = "msg_delete=?";
                selectionArgs = new String[] { String.valueOf(0) };
            }
            Cursor cursor = null;
            int count = 0;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), projection, selection, selectionArgs, null);
                if (cursor != null)
                {
                    // count(*) yields a single row, so this loop assigns once.
                    while (cursor.moveToNext())
                    {
                        count = cursor.getInt(0);
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getMessageCount->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return count;
        }
        else
        {
            return RCSAppContext.getInstance().getAidlManager().getMessageCount(sessionId, containLogic);
        }
    }

    /**
     * Returns msg_sequence of the row with this msg_id, the last one if several match. The result
     * is -1 when the table is missing, no row matches, or the query fails. The AIDL path is used
     * when local_query() is false.
     */
    public static long getMessageSequence(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query())
        {
            long sequence = -1;
            String tableName = "message" + sessionId;

            if (tableIsExist(resolver, tableName) == false)
            {
                Trace.T(messageId + " : " + sequence);
                return sequence;
            }

            String selection = "msg_id=?";
            String[] selectionArgs =
            { messageId };
            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, null);
                if (cursor != null)
                {

                    // A row found with a stored sequence of 0 returns 0, which is distinct from
                    // the -1 used for "not found".
                    while (cursor.moveToNext())
                    {
                        sequence = cursor.getLong(cursor.getColumnIndex("msg_sequence"));
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "findMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(messageId + " : " + sequence);
            return sequence;

        }
        else
        {
            Trace.T("error");
            return RCSAppContext.getInstance().getAidlManager().getMessageSequence(sessionId, messageId);
        }

    }

    /**
     * Reads up to 20 entries at or below startSeq from the shared message_multiple table, either
     * locally or from the AIDL manager, and converts each to a MessageBase. A null list gives an
     * empty result.
     */
    public static List<MessageBase> getMultipleMessage(ContentResolver resolver, long startSeq)
    {
        List<ContentValues> contentValues;
        if (InnerProvider.local_query())
        {
            contentValues = getMultipleMessageContent(resolver, startSeq);
        }
        else
        {
            contentValues = RCSAppContext.getInstance().getAidlManager().getMultipleMessage(startSeq);
        }

        List<MessageBase> messages = new ArrayList<MessageBase>();
        if (contentValues == null)
        {
            return messages;
        }
        for (int i = 0; i < contentValues.size(); i++)
        {
            messages.add(createMessageBase(contentValues.get(i)));
        }
        return messages;
    }

    /**
     * Picks rows with msg_status below 3, msg_local_sequence at most startSeq and not
     * soft-deleted, newest msg_datatime first, limited to count. Outside local mode it returns
     * null.
     */
    public static List<ContentValues> getMultipleMessageContent(ContentResolver resolver, long startSeq)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        String tableName = "message_multiple";

        List<ContentValues> messages = new ArrayList<ContentValues>();
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }

        // checkListenColum prefixes "message", so passing "_multiple" patches the message_multiple
        // table read here.
        checkListenColum(resolver, "_multiple", false);
        int count = 20;
        // As in getLastMessage, the ORDER BY and LIMIT ride inside the selection and rely on the
        // surrounding parentheses of the final statement to close "limit (20". orderBy therefore
        // stays null.
        String selection = "msg_status<? and msg_local_sequence<=? and msg_delete !=1 "

        + ") order by msg_datatime DESC limit (" + String.valueOf(count);
        // The bound values are in order: the status bound 3, then startSeq as text, so status 3
        // and above are excluded and startSeq itself is included.
        String[] selectionArgs =
        { String.valueOf(3), String.valueOf(startSeq) };
        String orderBy = null;

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Inserting at index 0 reverses the newest-first cursor, so the list ends
                    // oldest first: rows at times 30, 20 and 10 come out as 10, 20, 30.
                    messages.add(0, createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getMultipleMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Messages whose msg_from equals personId, oldest first. The private overload decides between
     * the local query and the AIDL manager.
     */
    public static List<MessageBase> getPersonSessionMessage(ContentResolver resolver, String sessionId, String personId)
    {
        return getPersonSessionMessage(resolver, sessionId, personId, "ASC");
    }

    /**
     * sord is reduced to "ASC" or "DESC" before it is concatenated into orderBy. Only status 4 is
     * excluded here, so soft-deleted rows from this sender are returned too. Outside local mode it
     * returns null.
     */
    public static List<ContentValues> getPersonSessionMessageContents(ContentResolver resolver, String sessionId, String personId,
            String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        String selection = "msg_status!=? and msg_from =? ";
        // personId is bound as text against msg_from, so a value that is not a plain number
        // matches no row.
        String[] selectionArgs =
        { String.valueOf(4), personId };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessageByDateContents->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Returns rows with direction 0 whose msg_status is 5 or 3, the two values resetStatus works
     * on. No orderBy is passed, so rows come in the provider's default order. It returns null when
     * not local.
     */
    public static List<MessageBase> getSendFailedMessages(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        // The selection has no placeholders, so selectionArgs is null. Soft-deleted rows are not
        // excluded.
        String selection = "msg_direction=0 and (msg_status=5 or msg_status=3)";

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, null, null);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Messages of type 4 or 5, oldest first, through the String sord overload.
     */
    public static List<MessageBase> getSessionFileMessage(ContentResolver resolver, String sessionId)
    {
        return getSessionFileMessage(resolver, sessionId, "ASC");
    }

    /**
     * Returns file-type rows, type 4 or 5 and not status 4, as ContentValues in sord order.
     * Soft-deleted rows are included. Outside local mode it returns null.
     */
    public static List<ContentValues> getSessionFileMessageContents(ContentResolver resolver, String sessionId, String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        StringBuffer string = new StringBuffer();
        string.append("msg_status").append("!=? and (").append("msg_type").append("=? or ").append("msg_type")
                .append("=?)");
        String selection = string.toString();
        // The three arguments bind in order: status 4 excluded, then msg_type 4 or 5. The same
        // number 4 appears twice against different columns.
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(4), String.valueOf(5) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Messages of type 2 or 10, oldest first, through the String sord overload.
     */
    public static List<MessageBase> getSessionImageMessage(ContentResolver resolver, String sessionId)
    {
        return getSessionImageMessage(resolver, sessionId, "ASC");
    }

    /**
     * Returns image-type rows, type 2 or 10 and not status 4, as ContentValues in sord order.
     * Soft-deleted rows are included. Outside local mode it returns null.
     */
    public static List<ContentValues> getSessionImageMessageContents(ContentResolver resolver, String sessionId, String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        StringBuffer string = new StringBuffer();
        string.append("msg_status").append("!=? and (").append("msg_type").append("=? or ").append("msg_type")
                .append("=?)");
        String selection = string.toString();
        // Arguments bind as status 4 excluded, then msg_type 2 or 10.
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(2), String.valueOf(10) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Loads up to count messages at or after local sequence sequence, ascending by
     * msg_local_sequence then msg_id, and prepends each, so the list ends newest first. Locally
     * messageId is only logged, while the AIDL path receives it.
     */
    public static List<MessageBase> getSessionLateMessage(ContentResolver resolver, String sessionId, String messageId, int count,
            long sequence)
    {
        if (InnerProvider.local_query())
        {
            Trace.T("error " + sessionId + " " + messageId + " " + count + " <" + sequence + ">");
            List<MessageBase> messages = new ArrayList<MessageBase>();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                Trace.T();
                return messages;
            }
            checkListenColum(resolver, sessionId, false);

            // The values are appended straight into the SQL. sequence and count are numbers, and
            // tableName already passed isTableName inside tableIsExist.
            StringBuffer selectStatement = new StringBuffer();
            selectStatement.append("SELECT * FROM ");
            selectStatement.append(tableName);
            selectStatement.append(" WHERE ");
            selectStatement.append("msg_status");
            selectStatement.append("!=");
            selectStatement.append(4);
            selectStatement.append(" AND ");
            selectStatement.append("msg_local_sequence");
            selectStatement.append(" >= ");
            selectStatement.append(sequence);
            selectStatement.append(" AND ");
            selectStatement.append("msg_delete");
            selectStatement.append(" !=1 ");
            selectStatement.append(" ORDER BY ");
            selectStatement.append("msg_local_sequence");
            selectStatement.append(" ASC ");
            selectStatement.append(", ");
            selectStatement.append("msg_id");
            selectStatement.append(" ASC ");
            selectStatement.append(" LIMIT ");
            selectStatement.append(count);

            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.rawQuery(getTableUri(tableName), selectStatement.toString());
                if (cursor == null)
                {
                    return messages;
                }
                int readCount = 0;
                // readCount stops at count, matching the LIMIT. With count 0, the LIMIT 0 query
                // returns nothing and the list is empty.
                while (cursor.moveToNext() && readCount < count)
                {
                    messages.add(0, createMessageBase(cursor));
                    readCount += 1;
                }
            }
            catch (Exception e) // Use Exception here to catch all exceptions
            {
                AppLogger.error(TAG, "getSessionMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(messages.size());
            return messages;
        }
        else
        {
            // The AIDL manager returns an array of rows in its own order; a null reply gives an
            // empty list.
            ContentValues[] contentValues = RCSAppContext.getInstance().getAidlManager().getSessionLateMessage(
                    sessionId, messageId, count, sequence);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.length; i++)
            {
                messages.add(createMessageBase(contentValues[i]));
            }
            return messages;
        }
    }

    /**
     * Newer-direction page as ContentValues: first the rows that share sequence and follow
     * messageId, then rows from sequence+1 on, up to count in total. It returns null outside local
     * mode and an empty list for a missing table.
     */
    public static List<ContentValues> getSessionLateMessageContents(String sessionId, String messageId, int count, long sequence)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T(sessionId + " " + messageId + " " + count + " < " + sequence + ">");
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(null, tableName) == false)
        {
            Trace.T();
            return messages;
        }

        checkListenColum(null, sessionId, false);
        // With a messageId, rows sharing its local sequence and coming after it are taken first by
        // getSessionMessageRepeatedLate, and count shrinks by the number it took.
        if (messageId != null)
        {
            int numRepeated = 0;
            numRepeated = getSessionMessageRepeatedLate(sessionId, messageId, count, sequence, messages);
            count -= numRepeated;
            // The helper has already covered the rest of this local sequence, so the main query
            // starts one higher. For example, count 10 and sequence 50 with two later rows found
            // at 50 give count 8 starting from 51.
            sequence += 1;
        }

        // If the helper filled the page, or count was 0 or negative to begin with, the main query
        // is skipped.
        if (count <= 0)
        {
            return messages;
        }
        StringBuffer string = new StringBuffer();
        string.append("SELECT * FROM ");
        string.append(tableName);
        string.append(" WHERE ");
        string.append("msg_status");
        string.append("!=");
        string.append(4);
        string.append(" AND ");
        string.append("msg_local_sequence");
        string.append(" >= ");
        string.append(sequence);
        string.append(" AND ");
        string.append("msg_delete");
        string.append(" !=1 ");
        string.append(" ORDER BY ");
        string.append("msg_local_sequence");
        string.append(" ASC ");
        string.append(", ");
        string.append("msg_id");
        string.append(" ASC ");
        string.append(" LIMIT ");
        string.append(count);
        Trace.T(string.toString());

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.rawQuery(getTableUri(tableName), string.toString());
            if (cursor == null)
            {
                return messages;
            }
            while (cursor.moveToNext())
            {
                // Each row goes to index 0, in front of the helper's rows, so the final list is
                // newest first. Helper rows B and A (msg_id A below B) followed by main rows at 51
                // and 52 give 52, 51, B, A.
                messages.add(0, createMessageContent(cursor));
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(messages.size());
        return messages;
    }

    /**
     * Returns all messages except status 4, newest first, including soft-deleted ones. It queries
     * through the given resolver directly and has no local_query branch.
     */
    public static List<MessageBase> getSessionMessage(ContentResolver resolver, String sessionId)
    {
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            Trace.T();
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String selection = "msg_status!=?";
        String[] selectionArgs =
        { String.valueOf(4) };
        String orderBy = "msg_datatime DESC";

        Cursor cursor = null;
        try
        {
            // Unlike most reads, this goes through resolver.query and not InnerProvider.query; an
            // exception here, including one from a null resolver, ends in the catch with whatever
            // was collected.
            cursor = resolver.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {

                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(messages.size());
        return messages;
    }

    /**
     * Returns the newest count messages that are neither status 4 nor soft-deleted, newest first.
     * The limit rides in orderBy, so count 20 gives "msg_datatime DESC limit 20".
     */
    public static List<MessageBase> getSessionMessageByCount(ContentResolver resolver, String sessionId, int count)
    {
        Trace.T();
        if (InnerProvider.local_query())
        {
            List<MessageBase> messages = new ArrayList<MessageBase>();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                Trace.T();
                return messages;
            }
            checkListenColum(resolver, sessionId, false);
            StringBuffer string = new StringBuffer();
            string.append("msg_status!=? and ").append("msg_delete").append(" !=1 ");
            String orderBy = "msg_datatime DESC limit " + count;
            String[] selectionArgs =
            { String.valueOf(4) };
            String selection = string.toString();

            Cursor cursor = null;
            try
            {
                // Rows are appended in cursor order, so this list stays newest first, unlike
                // getSessionMessageContents(sessionId, count), which reverses the same query.
                cursor = resolver.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        messages.add(createMessageBase(cursor));
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getSessionMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(messages.size());
            return messages;
        }
        else
        {
            ContentValues[] contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionMessageByCount(sessionId, count);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.length; i++)
            {
                messages.add(createMessageBase(contentValues[i]));
            }
            return messages;
        }

    }

    /**
     * Messages whose msg_datatime falls on the given day, oldest first.
     */
    public static List<MessageBase> getSessionMessageByDate(ContentResolver resolver, String sessionId, String date)
    {
        return getSessionMessageByDate(resolver, sessionId, date, "ASC");
    }

    /**
     * Returns the given day's messages, except status 4, as ContentValues in sord order. Outside
     * local mode it returns null, and a date SimpleDateFormat cannot parse also returns null, not
     * an empty list.
     */
    public static List<ContentValues> getSessionMessageByDateContents(ContentResolver resolver, String sessionId, String date,
            String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        Log.e("devlook", "orderBy:" + orderBy);

        // date must be in the form yyyy-MM-dd. The bounds are local midnight and 23:59:59.999 in
        // the default time zone, in milliseconds, and between is inclusive. The window therefore
        // runs from start to start plus 86,399,999 ms.
        String starT = date + " 00:00:00";
        String endT = date + " 23:59:59";
        String starTime;
        String endTime;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            starTime = String.valueOf(sdf.parse(starT).getTime());
            endTime = String.valueOf(sdf.parse(endT).getTime() + 999);
            Trace.T("时间转化前：starT==" + starT + "， endT==" + endT + ", 时间转化后：starTime==" + starTime + ", endTime==" + endTime);
            if (starTime == null || endTime == null)
                return null;
        }
        catch (Exception e)
        {
            return null;
        }

        StringBuffer string = new StringBuffer();
        // Builds "msg_status!=? and (msg_datatime between ? and ?)", bound to 4 and the two
        // millisecond bounds as text. Soft-deleted rows are not excluded.
        string.append("msg_status").append("!=? and (").append("msg_datatime").append(" between ? and ?").append(")");

        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4), starTime, endTime };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessageByDateContents->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Older-direction page as ContentValues: the rows at sequence with msg_id below messageId,
     * then rows at lower local sequences, up to count in total, returned oldest first. Without a
     * messageId it takes the count rows at or below sequence.
     */
    public static List<ContentValues> getSessionMessageContents(String sessionId, String messageId, int count, long sequence)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T(sessionId + " " + messageId + " " + count + " < " + sequence + ">");
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(null, tableName) == false)
        {
            Trace.T();
            return messages;
        }

        checkListenColum(null, sessionId, false);
        if (messageId != null)
        {
            // The helper takes the rows at this sequence that come after messageId in descending
            // msg_id order, that is those with smaller ids. count shrinks by how many it took.
            int numRepeated = getSessionMessageRepeated(sessionId, messageId, count, sequence, messages);
            count -= numRepeated;
            // The main query then starts one lower. For example, count 10 and sequence 50 with
            // three older rows at 50 give count 7 over local sequences up to 49.
            sequence -= 1;
        }

        if (count <= 0)
        {
            return messages;
        }
        StringBuffer string = new StringBuffer();
        string.append("SELECT * FROM ");
        string.append(tableName);
        string.append(" WHERE ");
        string.append("msg_status");
        string.append("!=");
        string.append(4);
        string.append(" AND ");
        string.append("msg_local_sequence");
        string.append(" <= ");
        // Without a messageId, sequence is not lowered, so rows at sequence itself are included
        // here.
        string.append(sequence);
        string.append(" AND ");
        string.append("msg_delete");
        string.append(" !=1 ");
        string.append(" ORDER BY ");
        string.append("msg_local_sequence");
        string.append(" DESC ");
        string.append(", ");
        string.append("msg_id");
        string.append(" DESC ");
        string.append(" LIMIT ");
        string.append(count);
        Trace.T(string.toString());

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.rawQuery(getTableUri(tableName), string.toString());
            if (cursor == null)
            {
                return messages;
            }
            while (cursor.moveToNext())
            {
                // Rows arrive newest first and each is prepended, so the older rows land in front
                // of the helper's rows and the whole list reads oldest first.
                messages.add(0, createMessageContent(cursor));
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(messages.size());
        return messages;
    }

    /**
     * All live messages except status 4. The query sorts oldest first and each row is prepended,
     * so the list ends newest first.
     */
    public static List<ContentValues> getSessionMessageContents(String sessionId)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(null, tableName) == false)
        {
            Trace.T();
            return messages;
        }
        checkListenColum(null, sessionId, false);

        StringBuffer string = new StringBuffer();
        string.append("msg_status!=? and ").append("msg_delete").append(" !=1 ");
        String orderBy = "msg_datatime ASC";
        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(0, createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(messages.size());
        return messages;
    }

    /**
     * Takes the newest count messages through "DESC limit count" in orderBy, then prepends each,
     * so the list holds those messages oldest first.
     */
    public static List<ContentValues> getSessionMessageContents(String sessionId, int count)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(null, tableName) == false)
        {
            Trace.T();
            return messages;
        }
        checkListenColum(null, sessionId, false);

        StringBuffer string = new StringBuffer();
        string.append("msg_status!=? and ").append("msg_delete").append(" !=1 ");
        String orderBy = "msg_datatime DESC limit " + count;
        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(0, createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(messages.size());
        return messages;
    }

    /**
     * 读取与messageId同一本地序号、排在其后的消息
     * 
     * @return 读取到的条数
     */
    private static int getSessionMessageRepeated(String sessionId, String messageId, int count, long sequence,
            List<ContentValues> messages)
    {
        // Reads every live row at exactly sequence, msg_id descending, and skips rows until
        // messageId is seen. Only the rows after it are taken, at most count.
        String tableName = "message" + sessionId;
        StringBuffer string = new StringBuffer();
        string.append("SELECT * FROM ");
        string.append(tableName);
        string.append(" WHERE ");
        string.append("msg_status");
        string.append("!=");
        string.append(4);
        string.append(" AND ");
        string.append("msg_local_sequence");
        string.append(" = ");
        string.append(sequence);
        string.append(" AND ");
        string.append("msg_delete");
        string.append(" !=1 ");
        string.append(" ORDER BY ");
        string.append("msg_id");
        string.append(" DESC ");

        int numRepeated = 0;
        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.rawQuery(getTableUri(tableName), string.toString());
            if (cursor == null)
            {
                return 0;
            }
            boolean isRepeated = false;
            // Rows before messageId are skipped without counting, and the count check stops the
            // scan once count rows are taken.
            while (cursor.moveToNext() && (numRepeated < count))
            {
                if (isRepeated)
                {
                    // Prepending turns the descending scan into ascending order: after messageId
                    // "5", the rows "4" then "3" end up as "3", "4". The caller then prepends its
                    // older rows in front of them.
                    messages.add(0, createMessageContent(cursor));
                    numRepeated++;
                }
                else
                {
                    String itmpId = cursor.getString(cursor.getColumnIndex("msg_id"));
                    // If messageId never appears at this sequence, isRepeated stays false, nothing
                    // is taken and 0 comes back. The caller then lowers sequence all the same.
                    if (itmpId.equals(messageId))
                    {
                        isRepeated = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(numRepeated);
        return numRepeated;
    }

    /**
     * 读取与messageId同一本地序号、msg_id排在其后的较新消息
     * 
     * @return 读取到的条数
     */
    private static int getSessionMessageRepeatedLate(String sessionId, String messageId, int count, long sequence,
            List<ContentValues> messages)
    {
        // Same scan as getSessionMessageRepeated but in ascending msg_id order, so the rows taken
        // are those with ids larger than messageId, up to count.
        String tableName = "message" + sessionId;
        String sql = "SELECT * FROM " + tableName + " WHERE msg_status!=4 AND msg_local_sequence = " + sequence
                + " AND msg_delete !=1  ORDER BY msg_id ASC ";
        int numRepeated = 0;
        boolean isRepeated = false;
        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.rawQuery(getTableUri(tableName), sql);
            // The null check sits in the loop condition, so a null cursor simply returns 0.
            while (cursor != null && cursor.moveToNext() && (numRepeated < count))
            {
                if (isRepeated)
                {
                    // Each taken row is prepended, which leaves them in descending msg_id order;
                    // the caller keeps that newest-first order.
                    messages.add(0, createMessageContent(cursor));
                    numRepeated++;
                }
                else if (messageId.equals(cursor.getString(cursor.getColumnIndex("msg_id"))))
                {
                    isRepeated = true;
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionLateMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return numRepeated;
    }

    /**
     * Returns rows that are unread (msg_read 0), live (msg_delete exactly 0) and not status 4,
     * newest first. It uses resolver.query with no local_query branch.
     */
    public static List<MessageBase> getSessionUnreadMessage(ContentResolver resolver, String sessionId)
    {
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            Trace.T();
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String selection = "msg_status!=? AND msg_read=0 AND msg_delete=0 ";
        String[] selectionArgs =
        { String.valueOf(4) };
        String orderBy = "msg_datatime DESC";

        Cursor cursor = null;
        try
        {
            cursor = resolver.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {

                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(messages.size());
        return messages;
    }

    /**
     * Turns a table name into a provider content URI, with the table as the path segment and
     * notify=true as a query parameter. tableIsExist reaches the Sqlite_master catalog the same
     * way.
     */
    public static Uri getTableUri(String tableName)
    {
        return Uri.parse("content://com.obvalin.teatalkavsdk.guagua.user/" + tableName + "?notify=true");
    }

    /**
     * Counts live rows with direction 0 and status 1, the state syncArrivedStatus moves to 2. It
     * uses resolver.query directly, with no local_query branch.
     */
    public static int getUnArrivedCount(ContentResolver resolver, String sessionId)
    {
        Trace.T();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return 0;
        }
        String[] projection =
        { "count(*)" };
        String selection = "msg_direction=? and msg_status=? and msg_delete=?";
        String[] selectionArgs =
        { String.valueOf(0), String.valueOf(1), String.valueOf(0) };
        Cursor cursor = null;
        int count = 0;
        try
        {
            cursor = resolver.query(getTableUri(tableName), projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToNext())
            {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getUnArrivedCount->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Counts rows with msg_read 0, including status 4 and soft-deleted rows, which
     * getSessionUnreadMessage leaves out.
     */
    public static int getUnreadMessageCount(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return 0;
            }
            String[] projection =
            { "count(*)" };
            String selection = "msg_read=?";
            String[] selectionArgs =
            { String.valueOf(0) };
            Cursor cursor = null;
            int count = 0;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToNext())
                {
                    count = cursor.getInt(0);
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getUnreadMessageCount->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(sessionId + " unread:" + count);
            return count;
        }
        else
        {
            return RCSAppContext.getInstance().getAidlManager().getUnreadMessageCountMessageDAO(sessionId);
        }
    }

    /**
     * Returns true when any row still has message_at 1, whatever its read state. clearAtMeMessage
     * resets those rows to 0.
     */
    public static boolean getUnreadMessageWithAt(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return false;
            }
            String[] projection =
            { "count(*)" };
            String selection = "message_at=?";
            String[] selectionArgs =
            { String.valueOf(1) };
            Cursor cursor = null;
            int count = 0;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToNext())
                {
                    count = cursor.getInt(0);
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getUnreadMessageCount->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(sessionId + " unread:" + count);
            return count > 0;
        }
        else
        {
            return RCSAppContext.getInstance().getAidlManager().getUnreadMessageCountMessageDAOWithAt(sessionId);
        }
    }

    /**
     * Inserts a ready-made row, creating the table if needed. The values must use the column
     * names, as createContentValues and createMessageContent produce them. Outside local mode
     * nothing is written and only a trace line is logged.
     */
    public static void insert(ContentValues values, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            // getAsLong and getAsInteger return null for missing keys; string concatenation prints
            // that as "null" instead of failing.
            Trace.T2(sessionId + ":" + values.getAsLong("msg_sequence") + " isRead:" + values.getAsInteger("msg_read"));
            String tableName = "message" + sessionId;
            // Must run before the insert: it makes the table on first use and, on an existing
            // table, adds any later columns the values may name.
            checkListenColum(null, sessionId, true);
            Trace.T("message  value   " + values.toString());
            InnerProvider.insert(getTableUri(tableName), values);
        }
        else
        {
            Trace.T("error " + values.getAsLong("msg_sequence"));
        }

    }

    /**
     * An empty list returns before the table is touched, so no table is created for it. Otherwise
     * each message is converted and all are sent in one bulkInsert. Outside local mode nothing is
     * written.
     */
    public static void insertBatchMessage(ContentResolver resolver, String sessionId, List<MessageBase> messages)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(messages.size());
            if (messages.size() > 0)
            {
                String tableName = "message" + sessionId;
                checkListenColum(resolver, sessionId, true);
                // The array is sized to the list, so every slot is filled by the loop before
                // bulkInsert.
                ContentValues[] valueArray = new ContentValues[messages.size()];
                for (int i = 0; i < messages.size(); i++)
                {
                    Trace.T2(sessionId + ":" + messages.get(i).getMessageId() + ":" + messages.get(i).getSequence() + " isRead:"
                            + messages.get(i).isRead());
                    valueArray[i] = createContentValues(messages.get(i));
                }
                InnerProvider.bulkInsert(getTableUri(tableName), valueArray);
            }
        }
        else
        {
            Trace.T("error");
        }
    }

    /**
     * Maps a server msg_sequence to its msg_id, projecting only that column. It returns an empty
     * string when not local, when the table is missing or when no row matches, and the last match
     * if several rows share the sequence.
     */
    public static String messageIDFromServerSequence(ContentResolver resolver, String sessionId, long serverSequence)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return "";
        }

        String messageId = "";
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            Trace.T(serverSequence + " not exist ");
            return messageId;
        }

        String selection = "msg_sequence=?";
        String[] selectionArgs =
        { Long.toString(serverSequence) };
        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), new String[] { "msg_id" }, selection, selectionArgs, null);
            if (cursor != null)
            {

                while (cursor.moveToNext())
                {
                    messageId = cursor.getString(0);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "findMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        Trace.T(serverSequence + " : " + messageId);
        return messageId;
    }

    /**
     * Marks every unread row of the session as read with one raw UPDATE. An empty or null
     * sessionId returns before the table lookup.
     */
    public static void read(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            if (TextUtils.isEmpty(sessionId))
            {
                return;
            }

            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            checkListenColum(resolver, sessionId, false);
            // sessionId reaches this format only after tableIsExist has accepted
            // "message"+sessionId, which requires isTableName.
            ProviderExecSQL.execSQL(resolver, String.format("UPDATE message%s SET msg_read=1 WHERE msg_read=0", sessionId));
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().readMessageDAO(sessionId);
        }
    }

    public static void readMessage(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(messageId + " isRead:1");
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            checkListenColum(resolver, sessionId, false);
            String selection = "msg_id=?";
            String[] selectionArgs =
            { messageId };
            ContentValues values = new ContentValues();
            values.put("msg_read", 1);
            InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().readMessage(sessionId, messageId);
        }
    }

    /**
     * Moves rows with msg_status 5 to 3 and rows with msg_file_status 2 to 1, in two raw UPDATEs
     * run in that order. Rows in any other state are untouched, so repeating the call changes
     * nothing more.
     */
    public static void resetStatus(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId);
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                // A missing table is logged as an error here, unlike the silent return used by the
                // other methods.
                AppLogger.error(TAG, "no such table! tableName=" + tableName);
                return;
            }
            checkListenColum(resolver, sessionId, false);
            ProviderExecSQL.execSQL(resolver, String.format("UPDATE message%s SET msg_status=3 WHERE msg_status=5", sessionId));

            ProviderExecSQL.execSQL(resolver, String.format("UPDATE message%s SET msg_file_status=1 WHERE msg_file_status=2",
                    sessionId));
        }
        else
        {

            RCSAppContext.getInstance().getAidlManager().resetStatusMessageDAO(sessionId);
        }
    }

    /**
     * Sets msg_status to 2 on direction 0, status 1 rows whose msg_sequence is not in
     * serverLocalList. For [7, 9] the selection is "msg_sequence not in (7,9) and msg_direction=0
     * and msg_status=1". A null list does nothing.
     */
    public static void syncArrivedStatus(ContentResolver resolver, String sessionId, List<Long> serverLocalList)
    {
        Trace.T(sessionId);
        if (serverLocalList != null)
        {
            String tableName = "message" + sessionId;
            // With create set, a missing table is created first, so the update always has a table.
            // No local_query check is made, and the update goes through resolver.update.
            checkListenColum(resolver, sessionId, true);

            StringBuilder selection = new StringBuilder();
            StringBuilder seqString = new StringBuilder();

            for (long seq : serverLocalList)
            {
                seqString.append(seq);
                seqString.append(",");
            }
            if (serverLocalList.size() > 0)
            {
                // Removes the trailing comma the loop leaves. It runs only when at least one value
                // was added; an empty list skips the not-in clause, so every direction 0, status 1
                // row becomes 2.
                seqString.delete(seqString.length() - 1, seqString.length());
                selection.append("msg_sequence");
                selection.append(" not in ");
                selection.append("(");
                selection.append(seqString.toString());
                selection.append(")");
                selection.append(" and ");
            }
            selection.append("msg_direction").append("=").append(0).append(" and ");
            selection.append("msg_status").append("=").append(1);

            ContentValues values = new ContentValues();
            values.put("msg_status", 2);
            resolver.update(getTableUri(tableName), values, selection.toString(), null);
        }
    }

    /**
     * Reduces a sort argument to one of two literals: " desc " or "Desc" give DESC, while null,
     * "ASC", "descending" or anything else give ASC. Because only these two can come back, callers
     * concatenate the result into orderBy.
     */
    private static String sortOrder(String sord)
    {
        return (sord != null && "DESC".equalsIgnoreCase(sord.trim())) ? "DESC" : "ASC";
    }

    /**
     * Accepts a non-empty name made only of letters, digits, '_', '$' or chars at or above 0x80.
     * "message12" passes, while "message-1" fails at '-'. Null or empty fails.
     */
    private static boolean isTableName(String name)
    {
        if (name == null || name.length() == 0)
        {
            return false;
        }
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c >= 0x80))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the database catalog for a table of this exact name through Sqlite_master. The
     * resolver argument is not used, so callers may pass null. An invalid name, a null cursor,
     * zero rows or an exception all give false.
     */
    private static boolean tableIsExist(ContentResolver resolver, String tabName)
    {
        if (tabName == null || !isTableName(tabName))
        {
            return false;
        }

        boolean result = false;
        String selection = "type ='table' and name =?";
        String[] selectionArgs =
        { tabName };
        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri("Sqlite_master"), null, selection, selectionArgs, null);
            // Only the row count matters; any catalog row of type table with this name makes the
            // result true.
            if (cursor != null && cursor.getCount() > 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Rewrites the row whose msg_id matches the message and returns the number of rows changed, or
     * 0 when the table is missing. Outside local mode the values go to the AIDL manager and its
     * count is returned.
     */
    public static int update(ContentResolver resolver, MessageBase message, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId + ":" + message.getSequence() + ":" + message.getMessageId() + " isRead:" + message.isRead());
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return 0;
            }
            checkListenColum(resolver, sessionId, false);

            String selection = "msg_id=?";
            String[] selectionArgs =
            { message.getMessageId() };

            // Every column is overwritten with the object's current values, not only the changed
            // ones. msg_thumb_status is not among them, so it keeps its stored value.
            ContentValues values = createContentValues(message);
            int lines = InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
            // A 0 return here means no row had this msg_id; it is logged at info level, not as an
            // error.
            if (lines > 0)
            {
                AppLogger.info(TAG, "Update success! lineNum = " + String.valueOf(lines));
            }
            else
            {
                AppLogger.info(TAG, "Update failed! messageId = " + message.getMessageId() + " / sessionId = " + sessionId);
            }
            return lines;

        }
        else
        {
            ContentValues values = createContentValues(message);
            return RCSAppContext.getInstance().getAidlManager().updateMessageDAO(values, sessionId);
        }
    }

    /**
     * Updates the row matching msg_id in values, writing only the keys present. The values are
     * first turned into a MessageBase just to read the id and log fields, so they must carry the
     * five keys createMessageBase unboxes. Any exception, including that one, makes the result 0.
     */
    public static int update(ContentValues values, String sessionId)
    {
        try
        {
            MessageBase message = createMessageBase(values);
            if (InnerProvider.local_query())
            {
                Trace.T(sessionId + ":" + message.getSequence() + " isRead:" + values.getAsInteger("msg_read"));
                String tableName = "message" + sessionId;
                if (tableIsExist(null, tableName) == false)
                {
                    return 0;
                }
                checkListenColum(null, sessionId, false);

                String selection = "msg_id=?";
                String[] selectionArgs =
                { message.getMessageId() };

                int lines = InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
                if (lines > 0)
                {
                    AppLogger.info(TAG, "Update success! lineNum = " + String.valueOf(lines));
                }
                else
                {
                    AppLogger.info(TAG, "Update failed! messageId = " + message.getMessageId() + " / sessionId = " + sessionId);
                }
                return lines;

            }
            else
            {
                // Outside local mode this overload only logs and returns 0, unlike
                // update(resolver, message, sessionId), which forwards.
                Trace.T("error");
                return 0;
            }
        }
        catch (Exception e)
        {
            return 0;
        }

    }

    /**
     * Sets msg_file_status for one msg_id. msg_file_status is in the created schema and not among
     * the patched columns, and no column check runs here. Outside local mode it only logs.
     */
    public static void updateFileStatus(ContentResolver resolver, int fileStatus, String sessionId, String messageId)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return;
        }
        Trace.T(messageId);
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msg_file_status", fileStatus);
        String selection = "msg_id=?";
        String[] selectionArgs =
        { messageId };
        InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
    }

    /**
     * Moves rows with direction other than 1 and msg_status 1 to status 2 when their msg_datatime
     * is below the given value. With 1000, a row at 999 is updated and a row at 1000 is not.
     * Outside local mode it forwards to the AIDL manager.
     */
    public static void updateMessageArrivedStatus(ContentResolver resolver, String sessionId, long sequence)
    {
        if (InnerProvider.local_query())
        {
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            checkListenColum(resolver, sessionId, false);

            ContentValues values = new ContentValues();
            values.put("msg_status", 2);
            StringBuilder string = new StringBuilder();
            string.append("msg_direction").append("!=").append(1);
            string.append(" and ").append("msg_status").append("=").append(1);
            // The value is appended into the SQL as a number, not bound, so the comparison is
            // numeric against msg_datatime.
            string.append(" and ").append("msg_datatime").append("<").append(sequence);
            String selection = string.toString();
            InnerProvider.update(getTableUri(tableName), values, selection, null);
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().updateMessageArrivedStatus(sessionId, sequence);
        }
    }

    /**
     * Sets message_listen to 1 for one msg_id. checkListenColum runs first because message_listen
     * is one of the patched columns and may be missing on older tables.
     */
    public static void updateMessageListenStatus(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return;
        }
        Trace.T();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return;
        }
        checkListenColum(resolver, sessionId, false);
        ContentValues values = new ContentValues();
        values.put("message_listen", 1);
        String selection = "msg_id=?";
        String[] selectionArgs =
        { messageId };
        InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
    }

    /**
     * Marks unread direction 1 rows as read and leaves direction 0 rows untouched, unlike read(),
     * which marks every row.
     */
    public static void updateMessageReadStatus(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId + " isRead: 1");
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            checkListenColum(resolver, sessionId, false);
            ContentValues values = new ContentValues();
            values.put("msg_read", 1);
            String selection = "msg_direction=1 and msg_read=0";
            InnerProvider.update(getTableUri(tableName), values, selection, null);
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().updateMessageReadStatusMessageDAO(sessionId);
        }

    }

    /**
     * Marks read every row with msg_sequence at or below serverSequence, in both directions. For
     * 100, rows at 1 to 100 become read and 101 stays unread. The number of changed rows is only
     * logged.
     */
    public static void updateReadMessageStatus(ContentResolver resolver, String sessionId, long serverSequence)
    {
        if (InnerProvider.local_query())
        {
            Trace.T("dev" + serverSequence + " isRead:1");
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            checkListenColum(resolver, sessionId, false);
            Trace.T("dev seq:" + serverSequence);
            String selection = "msg_sequence<=?";
            String[] selectionArgs =
            { String.valueOf(serverSequence) };

            ContentValues values = new ContentValues();
            values.put("msg_read", 1);
            int num = InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
            Trace.T("dev num:" + num);
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().updateReadMessageStatus(sessionId, serverSequence);
        }

    }

    /**
     * Updates one message's status, times and sequences, writing each field only when it carries a
     * value. Outside local mode it only logs.
     */
    public static void updateStatus(ContentResolver resolver, int status, String sessionId, String messageId, long sequence,
            long localSequence, long datacorrect)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return;
        }
        Trace.T(sessionId + " : " + messageId + " : " + sequence + " : " + localSequence);
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return;
        }
        ContentValues values = new ContentValues();

        // 已是状态2的消息不再改回状态1
        if (findMessageStatus(resolver, sessionId, messageId) == 2 && status == 1)
        {
        }
        else
        {
            values.put("msg_status", status);
        }

        // Zero or negative means "not given". datacorrect 0 keeps both times, while 5000 sets
        // msg_datatime and msg_local_datatime to 5000 together.
        if (datacorrect > 0)
        {
            values.put("msg_datatime", datacorrect);
            values.put("msg_local_datatime", datacorrect);
        }
        // sequence and localSequence follow the same rule, so 0 keeps the stored value. If none of
        // these fields are set and the status is skipped, the update is sent with no values.
        if (sequence > 0)
        {
            values.put("msg_sequence", sequence);
        }
        if (localSequence > 0)
        {
            values.put("msg_local_sequence", localSequence);
        }
        String selection = "msg_id=?";
        String[] selectionArgs =
        { messageId };
        InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
    }

    /**
     * Sets msg_status on every row with this msg_sequence. Unlike updateStatus, it has no check
     * against lowering status 2. The changed row count is only logged.
     */
    public static void updateStatusByServerSequence(ContentResolver resolver, int status, String sessionId, long serverSequence)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return;
        }
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msg_status", status);
        String selection = "msg_sequence=?";
        String[] selectionArgs =
        { Long.toString(serverSequence) };
        int ret = InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
        Trace.T(sessionId + " : " + serverSequence + " : " + status + " ret:" + ret);
    }

    /**
     * Writes msg_thumb_status, a column createContentValues never writes, so this is the one
     * method here that changes it. Outside local mode it only logs.
     */
    public static void updateThumbStatus(ContentResolver resolver, int thumbStatus, String sessionId, String messageId)
    {
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return;
        }
        Trace.T(messageId);
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msg_thumb_status", thumbStatus);
        String selection = "msg_id=?";
        String[] selectionArgs =
        { messageId };
        InnerProvider.update(getTableUri(tableName), values, selection, selectionArgs);
    }

    /**
     * Paged and oldest first; limit and offset go straight into orderBy in the private overload.
     */
    public static List<MessageBase> getPersonSessionMessage(ContentResolver resolver, String sessionId, String personId, int offset,
            int limit)
    {
        return getPersonSessionMessage(resolver, sessionId, personId, "ASC", offset, limit);
    }

    /**
     * Paged file-type messages, oldest first.
     */
    public static List<MessageBase> getSessionFileMessage(ContentResolver resolver, String sessionId, int offset, int limit)
    {
        return getSessionFileMessage(resolver, sessionId, "ASC", offset, limit);
    }

    /**
     * Paged image-type messages, oldest first.
     */
    public static List<MessageBase> getSessionImageMessage(ContentResolver resolver, String sessionId, int offset, int limit)
    {
        return getSessionImageMessage(resolver, sessionId, "ASC", offset, limit);
    }

    /**
     * 获取某个会话某一天的消息
     * 
     * @param resolver
     * @param sessionId
     * @param date
     * @param offset
     *            offset
     * @param limit
     *            limit
     */
    public static List<MessageBase> getSessionMessageByDate(ContentResolver resolver, String sessionId, String date, int offset,
            int limit)
    {
        // Always sorted ascending; the private six-argument overload builds the day window and
        // applies limit and offset after it.
        return getSessionMessageByDate(resolver, sessionId, date, "ASC", offset, limit);
    }

    /**
     * Outside local mode it fetches ContentValues from the AIDL manager and converts each. Locally
     * it runs the same selection as getPersonSessionMessageContents but builds MessageBase
     * objects.
     */
    private static List<MessageBase> getPersonSessionMessage(ContentResolver resolver, String sessionId, String personId, String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getPersonSessionMessageContents(sessionId, personId, sord);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            // A null element in the AIDL list becomes a null entry through
            // createMessageBase(ContentValues) and is added as is.
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        String selection = "msg_status!=? and msg_from =? ";
        String[] selectionArgs =
        { String.valueOf(4), personId };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Local and AIDL paths return type 4 or 5 messages in sord order. A missing table gives an
     * empty list, and soft-deleted rows are included.
     */
    public static List<MessageBase> getSessionFileMessage(ContentResolver resolver, String sessionId, String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionFileMessageContents(sessionId, sord);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        StringBuffer string = new StringBuffer();
        string.append("msg_status").append("!=? and (").append("msg_type").append("=? or ").append("msg_type")
                .append("=?)");
        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(4), String.valueOf(5) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Local and AIDL paths return type 2 or 10 messages in sord order. A missing table gives an
     * empty list, and soft-deleted rows are included.
     */
    public static List<MessageBase> getSessionImageMessage(ContentResolver resolver, String sessionId, String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionImageMessageContents(sessionId, sord);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;
        StringBuffer string = new StringBuffer();
        string.append("msg_status").append("!=? and (").append("msg_type").append("=? or ").append("msg_type")
                .append("=?)");
        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(2), String.valueOf(10) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Outside local mode it converts the AIDL manager's rows. Locally it reads the day window
     * itself and builds MessageBase objects in sord order.
     */
    private static List<MessageBase> getSessionMessageByDate(ContentResolver resolver, String sessionId, String date, String sord)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionMessageByDateContents(sessionId, date, sord);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord;

        // Same day window as getSessionMessageByDateContents. An unparsable date returns null to
        // the caller, while a missing table returns an empty list.
        String starT = date + " 00:00:00";
        String endT = date + " 23:59:59";
        String starTime;
        String endTime;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            starTime = String.valueOf(sdf.parse(starT).getTime());
            endTime = String.valueOf(sdf.parse(endT).getTime() + 999);
            Trace.T("时间转化前：starT==" + starT + "， endT==" + endT + ", 时间转化后：starTime==" + starTime + ", endTime==" + endTime);
            if (starTime == null || endTime == null)
                return null;
        }
        catch (Exception e)
        {
            return null;
        }

        StringBuffer string = new StringBuffer();
        string.append("msg_status").append("!=? and (").append("msg_datatime").append(" between ? and ?").append(")");

        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4), starTime, endTime };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Inserts a MessageBase, creating the table or patching columns first. Outside local mode the
     * converted values are sent to the AIDL manager, not dropped as in insert(ContentValues,
     * String).
     */
    public static void insert(ContentResolver resolver, MessageBase message, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId + ":" + message.getMessageId() + ":" + message.getSequence() + " isRead:" + message.isRead());
            // Logs the full content of the message at insert time, together with its sequence and
            // robot flag.
            Trace.T("dev message insert:" + sessionId + ":" + message.getDateTime() + ":" + message.getContent() + ":"
                    + message.getMessageId() + ":" + message.getSequence() + " isRead:" + message.isRead() + ":"
                    + message.getSequence() + "," + "isRobot:" + message.getIsRobot());
            String tableName = "message" + sessionId;
            checkListenColum(resolver, sessionId, true);
            ContentValues values = createContentValues(message);
            InnerProvider.insert(getTableUri(tableName), values);
        }
        else
        {
            RCSAppContext.getInstance().getAidlManager().insertMessageDAO(sessionId, createContentValues(message));
        }
    }

    /**
     * Removes one message by msg_id: a soft delete under isZhaoHang, a hard delete otherwise, the
     * same split as delete(resolver, sessionId) for a whole session.
     */
    public static void delete(ContentResolver resolver, String sessionId, String messageId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId + " " + messageId);
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            String selection = "msg_id=?";
            String[] selectionArgs =
            { messageId };
            if (SDKProfile.inst().isZhaoHang())
            {
                ContentValues value = new ContentValues();
                value.put("msg_delete", 1);
                InnerProvider.update(getTableUri(tableName), value, selection, selectionArgs);
            }
            else
            {

                InnerProvider.delete(getTableUri(tableName), selection, selectionArgs);
            }
        }
        else
        {
            Trace.T("error");
            RCSAppContext.getInstance().getAidlManager().deleteMessage(sessionId, messageId);
        }
    }

    /**
     * MessageBase form of getLastMessage(String). Outside local mode the AIDL reply is converted,
     * and a null reply stays null.
     */
    public static MessageBase getLastMessage(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query() == false)
        {
            return createMessageBase(RCSAppContext.getInstance().getAidlManager().getLastMessage(sessionId));
        }
        Trace.T();
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            return null;
        }
        checkListenColum(resolver, sessionId, false);
        StringBuffer string = new StringBuffer();
        // The same self-closing ORDER BY and LIMIT as in the String overload; live rows come
        // before soft-deleted ones, and the newest is taken.
        string.append("msg_status").append("!=? ").append(") order by ");
        string.append("msg_delete").append(" asc, ").append("msg_datatime").append(" desc ").append(" limit (")
                .append(String.valueOf(1));

        String selection = string.toString();
        String[] selectionArgs =
        { String.valueOf(4) };

        Cursor cursor = null;
        MessageBase message = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, null);
            if (cursor != null)
            {
                if (cursor.moveToNext())
                {
                    message = createMessageBase(cursor);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getLastMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return message;
    }

    /**
     * Counts rows with msg_delete 0, the same as getMessageCount with containLogic false. Outside
     * local mode it forwards to a one-argument AIDL call.
     */
    public static int getMessageCount(ContentResolver resolver, String sessionId)
    {
        if (InnerProvider.local_query())
        {
            Trace.T();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return 0;
            }
            String[] projection =
            { "count(*)" };
            String selection = "msg_delete=?";
            String[] selectionArgs =
            { String.valueOf(0) };
            Cursor cursor = null;
            int count = 0;
            try
            {
                cursor = InnerProvider.query(getTableUri(tableName), projection, selection, selectionArgs, null);
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        count = cursor.getInt(0);
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getMessageCount->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            return count;
        }
        else
        {
            return RCSAppContext.getInstance().getAidlManager().getMessageCount(sessionId);
        }
    }

    /**
     * Older page: up to count messages at or below local sequence sequence, newest first by
     * msg_local_sequence then msg_id. Each is prepended, so the list ends oldest first. Locally
     * messageId is only logged, and rows sharing sequence are not split around it as in
     * getSessionMessageContents.
     */
    public static List<MessageBase> getSessionMessage(ContentResolver resolver, String sessionId, String messageId, int count,
            long sequence)
    {
        if (InnerProvider.local_query())
        {
            Trace.T("error " + sessionId + " " + messageId + " " + count + " <" + sequence + ">");
            List<MessageBase> messages = new ArrayList<MessageBase>();
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                Trace.T();
                return messages;
            }
            checkListenColum(resolver, sessionId, false);

            StringBuffer selectStatement = new StringBuffer();
            selectStatement.append("SELECT * FROM ");
            selectStatement.append(tableName);
            selectStatement.append(" WHERE ");
            selectStatement.append("msg_status");
            selectStatement.append("!=");
            selectStatement.append(4);
            selectStatement.append(" AND ");
            selectStatement.append("msg_local_sequence");
            selectStatement.append(" <= ");
            selectStatement.append(sequence);
            selectStatement.append(" AND ");
            selectStatement.append("msg_delete");
            selectStatement.append(" !=1 ");
            selectStatement.append(" ORDER BY ");
            selectStatement.append("msg_local_sequence");
            selectStatement.append(" DESC ");
            selectStatement.append(", ");
            selectStatement.append("msg_id");
            selectStatement.append(" DESC ");
            selectStatement.append(" LIMIT ");
            selectStatement.append(count);

            Cursor cursor = null;
            try
            {
                cursor = InnerProvider.rawQuery(getTableUri(tableName), selectStatement.toString());
                if (cursor == null)
                {
                    return messages;
                }
                int readCount = 0;
                // readCount matches the LIMIT, so at most count rows are read even if the cursor
                // returned more.
                while (cursor.moveToNext() && readCount < count)
                {
                    messages.add(0, createMessageBase(cursor));
                    readCount += 1;
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, "getSessionMessage->");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
            Trace.T(messages.size());
            return messages;
        }
        else
        {
            // The AIDL side receives messageId and sequence unchanged; a null reply gives an empty
            // list.
            ContentValues[] contentValues = RCSAppContext.getInstance().getAidlManager().getSessionMessage(
                    sessionId, messageId, count, sequence);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.length; i++)
            {
                messages.add(createMessageBase(contentValues[i]));
            }
            return messages;
        }
    }

    /**
     * limit and offset are numbers appended to orderBy. For limit 20 and offset 40 the query skips
     * 40 rows and returns rows 41 to 60 in the chosen order. Outside local mode it returns null.
     */
    public static List<ContentValues> getPersonSessionMessageContents(ContentResolver resolver, String sessionId, String personId,
            String sord, int offset, int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        String selection = "msg_status!=? and msg_from =? ";
        String[] selectionArgs =
        { String.valueOf(4), personId };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessageByDateContents->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Paged ContentValues of type 4 or 5 messages in sord order. Soft-deleted rows are included,
     * and outside local mode it returns null.
     */
    public static List<ContentValues> getSessionFileMessageContents(ContentResolver resolver, String sessionId, String sord,
            int offset, int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        String selection = "msg_status!=? and (msg_type=? or msg_type=?)";
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(4), String.valueOf(5) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Paged ContentValues of type 2 or 10 messages in sord order. Soft-deleted rows are included,
     * and outside local mode it returns null.
     */
    public static List<ContentValues> getSessionImageMessageContents(ContentResolver resolver, String sessionId, String sord,
            int offset, int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        String selection = "msg_status!=? and (msg_type=? or msg_type=?)";
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(2), String.valueOf(10) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Soft-deletes rows whose msg_sequence equals the value passed as localSequence;
     * msg_local_sequence is not consulted. It ignores the profile, and outside local mode it only
     * logs.
     */
    public static void delete(ContentResolver resolver, String sessionId, long localSequence)
    {
        if (InnerProvider.local_query())
        {
            Trace.T(sessionId + " " + localSequence);
            String tableName = "message" + sessionId;
            if (tableIsExist(resolver, tableName) == false)
            {
                return;
            }
            StringBuffer string = new StringBuffer();
            string.append("msg_sequence").append("=?");

            String selection = string.toString();
            String[] selectionArgs =
            { String.valueOf(localSequence) };
            ContentValues value = new ContentValues();
            value.put("msg_delete", 1);
            InnerProvider.update(getTableUri(tableName), value, selection, selectionArgs);
        }
        else
        {
            Trace.T("error");
        }
    }

    /**
     * Paged per-sender read. Outside local mode it uses the AIDL manager's paged contents; locally
     * it appends limit and offset to orderBy and builds MessageBase objects.
     */
    private static List<MessageBase> getPersonSessionMessage(ContentResolver resolver, String sessionId, String personId,
            String sord, int offset, int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getPersonSessionMessageContents(sessionId, personId, sord, offset, limit);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;

        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        String selection = "msg_status!=? and msg_from =? ";
        String[] selectionArgs =
        { String.valueOf(4), personId };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Paged file-type read that uses the AIDL manager outside local mode. Locally it runs the same
     * selection as getSessionFileMessageContents with limit and offset.
     */
    public static List<MessageBase> getSessionFileMessage(ContentResolver resolver, String sessionId, String sord, int offset,
            int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionFileMessageContents(sessionId, sord, offset, limit);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        String selection = "msg_status!=? and (msg_type=? or msg_type=?)";
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(4), String.valueOf(5) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Paged image-type read that uses the AIDL manager outside local mode. Locally it runs the
     * same selection as getSessionImageMessageContents with limit and offset.
     */
    public static List<MessageBase> getSessionImageMessage(ContentResolver resolver, String sessionId, String sord, int offset,
            int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionImageMessageContents(sessionId, sord, offset, limit);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        String selection = "msg_status!=? and (msg_type=? or msg_type=?)";
        String[] selectionArgs =
        { String.valueOf(4), String.valueOf(2), String.valueOf(10) };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Paged day-window read as ContentValues. limit and offset apply after the day filter, so
     * offset 0 and limit 10 give that day's first 10 rows in sord order.
     */
    public static List<ContentValues> getSessionMessageByDateContents(ContentResolver resolver, String sessionId, String date,
            String sord, int offset, int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            Trace.T("error");
            return null;
        }
        Trace.T();
        List<ContentValues> messages = new ArrayList<ContentValues>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;
        Log.e("devlook", "orderBy:" + orderBy);

        // The date is parsed in the default time zone, so the same date string selects a different
        // millisecond window on a device set to another zone.
        String starT = date + " 00:00:00";
        String endT = date + " 23:59:59";
        String starTime;
        String endTime;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            starTime = String.valueOf(sdf.parse(starT).getTime());
            endTime = String.valueOf(sdf.parse(endT).getTime() + 999);
            Trace.T("时间转化前：starT==" + starT + "， endT==" + endT + ", 时间转化后：starTime==" + starTime + ", endTime==" + endTime);
            if (starTime == null || endTime == null)
                return null;
        }
        catch (Exception e)
        {
            return null;
        }

        String selection = "msg_status!=? and (msg_datatime between ? and ?)";
        String[] selectionArgs =
        { String.valueOf(4), starTime, endTime };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageContent(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionMessageByDateContents->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

    /**
     * Paged day-window read as MessageBase objects. It returns null for an unparsable date locally
     * and an empty list for a missing table or a null AIDL reply.
     */
    private static List<MessageBase> getSessionMessageByDate(ContentResolver resolver, String sessionId, String date, String sord,
            int offset, int limit)
    {
        sord = sortOrder(sord);
        if (InnerProvider.local_query() == false)
        {
            List<ContentValues> contentValues = RCSAppContext.getInstance().getAidlManager()
                    .getSessionMessageByDateContents(sessionId, date, sord, offset, limit);
            List<MessageBase> messages = new ArrayList<MessageBase>();
            if (contentValues == null)
            {
                return messages;
            }
            for (int i = 0; i < contentValues.size(); i++)
            {
                messages.add(createMessageBase(contentValues.get(i)));
            }
            return messages;
        }
        Trace.T();
        List<MessageBase> messages = new ArrayList<MessageBase>();
        String tableName = "message" + sessionId;
        if (tableIsExist(resolver, tableName) == false)
        {
            return messages;
        }
        checkListenColum(resolver, sessionId, false);
        // orderBy carries the paging, so the final clause reads like "msg_datatime ASC limit 10
        // offset 0".
        String orderBy = "msg_datatime " + sord + " limit " + limit + " offset " + offset;

        String starT = date + " 00:00:00";
        String endT = date + " 23:59:59";
        String starTime;
        String endTime;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            starTime = String.valueOf(sdf.parse(starT).getTime());
            endTime = String.valueOf(sdf.parse(endT).getTime() + 999);
            Trace.T("时间转化前：starT==" + starT + "， endT==" + endT + ", 时间转化后：starTime==" + starTime + ", endTime==" + endTime);
            if (starTime == null || endTime == null)
                return null;
        }
        catch (Exception e)
        {
            return null;
        }

        String selection = "msg_status!=? and (msg_datatime between ? and ?)";
        String[] selectionArgs =
        { String.valueOf(4), starTime, endTime };

        Cursor cursor = null;
        try
        {
            cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArgs, orderBy);
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messages.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.error(TAG, "getSessionImageMessage->");
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return messages;
    }

}
