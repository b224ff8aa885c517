/*
 * Downloads the thumbnail, file or origin data of a session message and maps each transfer
 * callback onto message-store updates and MessageWorker progress or status calls. The constructor
 * chooses the id/size/path triple by dataType: 1 for thumbnail, 2 for file and 3 for origin. Later
 * callbacks branch on the same value. Confirms report progress with the received count,
 * onDownloadResult handles completion and failure, and disconnects, pauses and missing server
 * files each write their own status values.
 */
package com.obvalin.teatalk.core.data;

import android.content.ContentResolver;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 消息下载消息体
 *
 */
public class DownloadMsgEntity extends DownloadBaseEntity
{
    private String mSessionId;
    private MessageMultiple mMessage;
    private int mDataType;

    public DownloadMsgEntity(String sessionId, MessageMultiple msg, int dataType)
    {
        mSessionId = sessionId;
        mMessage = msg;
        mDataType = dataType;

        // Any dataType outside 1 to 3 leaves the inherited id, size and path unset by this
        // constructor.
        if (dataType == 1)
        {
            mFileId = msg.getThumbId();
            mFileSize = msg.getThumbFileSize();
            mFilePath = msg.getThumbPath();
        }
        else if (dataType == 2)
        {
            mFileId = msg.getFileId();
            mFileSize = msg.getFileSize();
            mFilePath = msg.getFilePath();
        }
        else if (dataType == 3)
        {
            mFileId = msg.getOriginId();
            mFileSize = msg.getOriginSize();
            mFilePath = msg.getOriginPath();
        }
    }

    @Override
    public void onConfirmResult(boolean isOk, String desc)
    {
        super.onConfirmResult(isOk, desc);

        if (isOk)
        {
            if (mDataType == 2)
            {
                // File progress is skipped for messages whose type is 3; origin progress is sent
                // on every successful confirm of dataType 3.
                if (mMessage.getType() != 3)
                {
                    MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(),
                        mReceiveSize, false);
                } 
            }
            else if (mDataType == 3)
            {
                // -1 fills the position argument that the multi-image download fills with an image
                // index.
                MessageWorker.originDownloadProcessChanged(mSessionId, mMessage.getMessageId(),
                        mReceiveSize, -1);
            }
        }
        else
        {
            // Any refused confirm, whatever the dataType, sets message status 3.
            MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                    3, 0L, false);
        }
    }

    @Override
    public void onDisconnected()
    {
        // The base handling runs first. The stored status is then reset by type: thumb status 1
        // for thumbnails and message status 1 for files; origin downloads get no reset here.
        super.onDisconnected();
        Trace.T(mDataType + "");

        if (mDataType == 1)
        {
            MessageDAO.updateThumbStatus(null, 1, mSessionId,
                    mMessage.getMessageId());
        }
        else if (mDataType == 2)
        {
            MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                    1, 0L, false);
        }
    }

    /**
     * Both branches switch on the type argument; onFileDownloadOk passes mDataType, so it matches
     * the constructor's choice.
     */
    public void onDownloadResult(boolean isOk, String sessionId, String msgId, int type)
    {
        if (isOk)
        {
            if (type == 1)
            {
                MessageDAO.updateThumbStatus(
                        CoreContext.getInstance().getContext().getContentResolver(),
                        3, sessionId, msgId);
                Bundle bundle = MessageWorker.getMsgBundle(msgId, sessionId);
                bundle.putString("path", mFilePath);
                CoreService.sendToMain("notify_thumb_receive", 1048579, bundle);
            }
            else if (type == 2)
            {
                MessageWorker.messageStatusChanged(sessionId, msgId,
                        3, 0L, false);
            }
            else if (type == 3)
            {
                // Reads the fields rather than the sessionId and msgId arguments; from
                // onFileDownloadOk they hold the same values.
                MessageWorker.originDownloadProcessChanged(mSessionId, mMessage.getMessageId(),
                        mReceiveSize, -1);
            }
        }
        else
        {
            // A failed thumbnail writes thumb status 3, and any other type sets message status 3.
            if (type == 1)
                MessageDAO
                        .updateThumbStatus(CoreContext.getInstance().getContext()
                                .getContentResolver(), 3,
                                sessionId, msgId);
            else
            {
                MessageWorker.messageStatusChanged(sessionId, msgId,
                        3, 0L, false);
            }
        }
    }

    @Override
    public void onFileDownloadOk()
    {
        super.onFileDownloadOk();

        onDownloadResult(true, mSessionId, mMessage.getMessageId(), mDataType);
    }

    @Override
    public void onServerNotExist(String key)
    {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();

        // A missing thumbnail sets thumb status 4, and any other type, origin included, sets file
        // status 4.
        if (mDataType == 1)
            MessageDAO.updateThumbStatus(resolver, 4, mSessionId, mMessage.getMessageId());
        else
            MessageDAO.updateFileStatus(resolver, 4, mSessionId, mMessage.getMessageId());
    }

    @Override
    public void pause()
    {
        super.pause();
        // Writes message status 1 after the base pause handling; onDisconnected writes the same
        // value for file downloads.
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                1, 0L, false);
    }
}
