/*
 * Queues incoming messages for a delayed hand-off to CinClientMessageEventImpl.saveAndNotifyImpl,
 * and keeps each queued message as a row in the delay_message table so that init can rebuild the
 * queue after a restart. addMessage appends to the in-memory list, stores the row, and schedules a
 * main-thread handler tick. Each tick runs postMessgae, which takes one message off the head of
 * the list. When the hand-off returns true, the next tick waits 2000 ms; when it returns false,
 * the row is dropped and the next tick runs at once. The list is guarded by the instance lock,
 * while database and hand-off calls run outside that lock.
 */
package com.obvalin.teatalk.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.core.event.CinClientMessageEventImpl;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import java.util.ArrayList;
import java.util.List;

public class DelayMessageManager
{
    /**
     * Every read, insert and delete in this class goes through InnerProvider against this URI and
     * matches rows on msg_id.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://com.obvalin.teatalkavsdk.guagua.user/delay_message?notify=true");

    private static final String TABLE_NAME = "delay_message";

    private static final String SESSION_TYPE = "session_type";

    private static final String MESSAGE_ID = "msg_id";

    private static final String MESSAGE_DIRECTION = "msg_direction";

    private static final String MESSAGE_CONTENT = "msg_content";

    private static final String MESSAGE_TYPE = "msg_type";

    private static final String MESSAGE_FROM = "msg_from";

    private static final String MESSAGE_TO = "msg_to";

    private static final String MESSAGE_DATETIME = "msg_datatime";

    private static final String MESSAGE_LOCAL_DATETIME = "msg_local_datatime";

    private static final String MESSAGE_THUMB_STATUS = "msg_thumb_status";

    private static final String MESSAGE_STATUS = "msg_status";

    private static final String MESSAGE_FILE_STATUS = "msg_file_status";

    private static final String MESSAGE_READ = "msg_read";

    private static final String MESSAGE_SEQUENCE = "msg_sequence";

    private static final String MESSAGE_LOCAL_SEQUENCE = "msg_local_sequence";

    private static final String MESSAGE_DELETE = "msg_delete";

    private static final String MESSAGE_TOS = "msg_tos";

    private static final String MESSAGE_MULTIMEDIA = "msg_multimedia";

    private static final String MESSAGE_LISTEN = "message_listen";

    private static final String MESSAGE_AT = "message_at";

    private static final String MESSAGE_ATUSERIDS = "message_atuserids";

    /**
     * SQLite gives the INT64 columns integer affinity because the type name contains INT.
     * message_listen and message_at default to 0, although createContentValues always sets both.
     */
    private static final String TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + SESSION_TYPE
            + " INTEGER," + MESSAGE_ID + " TEXT," + MESSAGE_DIRECTION + " INTEGER," + MESSAGE_CONTENT + " TEXT,"
            + MESSAGE_TYPE + " INTEGER," + MESSAGE_FROM + " INT64," + MESSAGE_TO + " INT64," + MESSAGE_DATETIME
            + " INT64," + MESSAGE_LOCAL_DATETIME + " INT64," + MESSAGE_THUMB_STATUS + " INTEGER,"
            + MESSAGE_STATUS + " INTEGER," + MESSAGE_FILE_STATUS + " INTEGER," + MESSAGE_READ + " INTEGER,"
            + MESSAGE_SEQUENCE + " INT64," + MESSAGE_LOCAL_SEQUENCE + " INT64," + MESSAGE_DELETE + " INTEGER,"
            + MESSAGE_TOS + " BLOB," + MESSAGE_MULTIMEDIA + " BLOB," + MESSAGE_LISTEN + " INTEGER DEFAULT 0,"
            + MESSAGE_AT + " INTEGER DEFAULT 0," + MESSAGE_ATUSERIDS + " TEXT);";

    /**
     * Pairs a message with the session type it was queued under. It is an inner class, so every
     * instance holds a reference to its DelayMessageManager.
     */
    class DelayMessage
    {
        public int sessionType;

        public MessageBase message;
        
        private DelayMessage()
        {
        }
        
        public DelayMessage(int sessionType, MessageBase message)
        {
            this.sessionType = sessionType;
            this.message = message;
        }
    }
    
    /**
     * Pending messages in FIFO order, with index 0 posted next. Every access takes the lock on
     * this manager, because the handler drains the list on the main thread while addMessage, init
     * and clean use the same lock.
     */
    private List<DelayMessage> mMessageList = new ArrayList<DelayMessage>();

    /**
     * Bound to the main looper, so postMessgae always runs on the main thread. Code 0 is the only
     * tick used, which lets removeMessages(0) collapse all pending ticks into one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                postMessgae();
            }
        }
    };

    /**
     * Counts only messages still waiting, so a message that postMessgae has already removed and is
     * handing off is not included.
     */
    public synchronized int getMessageCount()
    {
        return mMessageList.size();
    }

    /**
     * Posts one message per call. With an empty list it does nothing and schedules no further
     * tick, so draining stops until addMessage or init schedules one again.
     */
    private void postMessgae()
    {
        DelayMessage delayMessage = null;
        synchronized (this)
        {
            if (mMessageList.size() > 0)
            {
                // The message is removed under the lock but handed off outside it, so addMessage
                // is not blocked while the hand-off runs.
                delayMessage = mMessageList.remove(0);
            }
        }
        
        if (delayMessage != null)
        {
            boolean b = CinClientMessageEventImpl.saveAndNotifyImpl(delayMessage.sessionType, delayMessage.message);
            if (b)
            {
                // A message whose group is still not loaded was queued again and keeps its row.
                boolean queued = false;
                synchronized (this)
                {
                    // The comparison is by reference, so a different object with the same message
                    // id does not count as queued again.
                    for (DelayMessage m : mMessageList)
                    {
                        if (m.message == delayMessage.message)
                        {
                            queued = true;
                            break;
                        }
                    }
                }
                if (!queued)
                {
                    deleteFromDb(delayMessage);
                }
                // Restarting the delay makes the rest of the list drain one message per 2000 ms.
                // For example, with three queued messages, the second and third go out about 2 and
                // 4 seconds after the first.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }
            else
            {
                // A false result still removes the row and fires the next tick immediately, so
                // that message is not retried and does not hold up the rest of the queue.
                deleteFromDb(delayMessage);
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Deletes every row whose msg_id matches. When InnerProvider.local_query() is false, it does
     * nothing.
     */
    private void deleteFromDb(DelayMessage message)
    {
        if (InnerProvider.local_query())
        {
            String[] arrstring = new String[] { message.message.getMessageId() };
            InnerProvider.delete(CONTENT_URI, MESSAGE_ID + "=?", arrstring);
        }
    }

    /**
     * Inserts only when no row has this msg_id yet. Adding the same id twice therefore stores one
     * row while the list holds two entries, and one delete then removes the row for both.
     */
    private void saveToDb(DelayMessage message)
    {
        String[] arrstring = new String[] { message.message.getMessageId() };
        Cursor cursor = InnerProvider.query(CONTENT_URI, null, MESSAGE_ID + "=?", arrstring, null);

        try
        {
            boolean b = cursor.getCount() == 0;

            if (b)
            {
                ContentValues contentValues = createContentValues(message);
                InnerProvider.insert(CONTENT_URI, contentValues);
            }
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Returns rows in the provider's order, since no sort is given. It returns an empty list
     * without querying when local_query() is false. If an exception occurs while reading, it is
     * printed and the rows read so far are still returned.
     */
    private List<DelayMessage> getAllMessages()
    {
        Cursor cursor = null;
        List<DelayMessage> messageList = new ArrayList<DelayMessage>();
        if (!InnerProvider.local_query())
        {
            return messageList;
        }

        try
        {
            // 获取所有消息
            cursor = InnerProvider.query(CONTENT_URI, null, null, null, null);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    messageList.add(createMessageBase(cursor));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Booleans are stored as 1 or 0. createMessageBase turns them back and reads any nonzero value
     * as true.
     */
    private ContentValues createContentValues(DelayMessage frame)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(SESSION_TYPE, frame.sessionType);

        MessageBase message = frame.message;
        contentValues.put(MESSAGE_ID, message.getMessageId());
        contentValues.put(MESSAGE_DIRECTION, message.getDirection());
        contentValues.put(MESSAGE_TYPE, message.getType());
        contentValues.put(MESSAGE_CONTENT, message.getContent());
        contentValues.put(MESSAGE_FROM, message.getFrom());
        contentValues.put(MESSAGE_TO, message.getTo());
        contentValues.put(MESSAGE_STATUS, message.getMsgStatus());
        contentValues.put(MESSAGE_FILE_STATUS, message.getFileStatus());
        contentValues.put(MESSAGE_DATETIME, message.getDateTime());
        contentValues.put(MESSAGE_LOCAL_DATETIME, message.getLocalDatetime());
        contentValues.put(MESSAGE_READ, message.isRead() ? 1 : 0);
        contentValues.put(MESSAGE_SEQUENCE, message.getSequence());
        contentValues.put(MESSAGE_LOCAL_SEQUENCE, message.getLocalSequence());
        contentValues.put(MESSAGE_DELETE, message.isDelete() ? 1 : 0);
        contentValues.put(MESSAGE_TOS, message.getTosByteArray());
        contentValues.put(MESSAGE_MULTIMEDIA, message.getMultimedia());
        contentValues.put(MESSAGE_LISTEN, message.isListen() ? 1 : 0);
        contentValues.put(MESSAGE_AT, message.isAtMe() ? 1 : 0);
        contentValues.put(MESSAGE_ATUSERIDS, message.getAtUserIds());
        
        return contentValues;
    }

    /**
     * MessageFactory picks the concrete MessageBase subtype from msg_type, and then every stored
     * column is copied back. This must stay in step with createContentValues and TABLE_SQL when a
     * field is added.
     */
    private DelayMessage createMessageBase(Cursor cursor)
    {
        MessageBase message = MessageFactory.createMessage(cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE)));
        message.setMessageId(cursor.getString(cursor.getColumnIndex(MESSAGE_ID)));
        message.setDirection(cursor.getInt(cursor.getColumnIndex(MESSAGE_DIRECTION)));
        message.setType(cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE)));
        message.setContent(cursor.getString(cursor.getColumnIndex(MESSAGE_CONTENT)));
        message.setFrom(cursor.getLong(cursor.getColumnIndex(MESSAGE_FROM)));
        message.setTo(cursor.getLong(cursor.getColumnIndex(MESSAGE_TO)));
        message.setMsgStatus(cursor.getInt(cursor.getColumnIndex(MESSAGE_STATUS)));
        message.setFileStatus(cursor.getInt(cursor.getColumnIndex(MESSAGE_FILE_STATUS)));
        message.setDatetime(cursor.getLong(cursor.getColumnIndex(MESSAGE_DATETIME)));
        message.setLocalDatetime(cursor.getLong(cursor.getColumnIndex(MESSAGE_LOCAL_DATETIME)));
        message.setRead(cursor.getInt(cursor.getColumnIndex(MESSAGE_READ)) == 0 ? false : true);
        message.setSequence(cursor.getLong(cursor.getColumnIndex(MESSAGE_SEQUENCE)));
        message.setLocalSequence(cursor.getLong(cursor.getColumnIndex(MESSAGE_LOCAL_SEQUENCE)));
        message.setDelete(cursor.getInt(cursor.getColumnIndex(MESSAGE_DELETE)) == 0 ? false : true);
        message.setTosByteArray(cursor.getBlob(cursor.getColumnIndex(MESSAGE_TOS)));
        message.setMultimedia(cursor.getBlob(cursor.getColumnIndex(MESSAGE_MULTIMEDIA)));
        message.setListen((cursor.getInt(cursor.getColumnIndex(MESSAGE_LISTEN)) == 0) ? false : true);
        message.setAtMe((cursor.getInt(cursor.getColumnIndex(MESSAGE_AT)) == 0) ? false : true);
        message.setAtUserIds(cursor.getString(cursor.getColumnIndex(MESSAGE_ATUSERIDS)));
        
        return new DelayMessage(cursor.getInt(cursor.getColumnIndex(SESSION_TYPE)), message);
    }
    
    /**
     * If the table is missing, it is created and nothing is loaded. Otherwise the list is cleared
     * and refilled from the stored rows, so running init twice does not double the entries, and
     * the first tick is scheduled 2000 ms later when any rows exist.
     */
    public void init()
    {
        if (!ProviderExecSQL.tableIsExist(null, TABLE_NAME))
        {
            ProviderExecSQL.execSQL(null, TABLE_SQL);
        }
        else
        {
            synchronized (this)
            {
                mMessageList.clear();
                mMessageList.addAll(getAllMessages());
                if (mMessageList.size() > 0)
                {
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        }
    }
    
    /**
     * Pending ticks are removed before the list is cleared. The stored rows stay and come back on
     * the next init.
     */
    public void clean()
    {
        mHandler.removeCallbacksAndMessages(null);
        synchronized (this)
        {
            mMessageList.clear();
        }
    }
    
    /**
     * The entry joins the list before its row is written. The remove-then-send pair pushes the
     * next tick to 2000 ms after the latest add: for example, adds at 0, 1 and 1.5 seconds lead to
     * the first post at 3.5 seconds.
     */
    public void addMessage(int sessionType, MessageBase message)
    {
        DelayMessage delayMessage = new DelayMessage(sessionType, message);
        synchronized (this)
        {
            mMessageList.add(delayMessage);
        }
        saveToDb(delayMessage);
        
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }
}
