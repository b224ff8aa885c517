/*
 * Handles the thumbnail download of a forwarded message in a session and writes the outcome into
 * the message store. Only dataType 1 sets the inherited file id, size and path, so other types
 * take no file data from the message. A refused confirm or a pause changes the message status
 * through MessageWorker. Completion stores the thumbnail status and sends the path to the main
 * side, and a missing server file records thumb status 4.
 */
package com.obvalin.teatalk.core.data;

import android.content.ContentResolver;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 消息下载消息体
 */
public class DownloadForwardEntity extends DownloadBaseEntity
{
    private String mSessionId;
    private MessageForward mMessage;
    private int mDataType;

    public DownloadForwardEntity(String sessionId, MessageForward msg, int dataType)
    {
        mSessionId = sessionId;
        mMessage = msg;
        mDataType = dataType;

        if (dataType == 1)
        {
            mFileId = msg.getImageId();
            // The image size is narrowed to int for the inherited size field, so values above
            // Integer.MAX_VALUE do not survive the cast.
            mFileSize = (int) mMessage.getImageSize();
            mFilePath = mMessage.getImagePath();
        }
    }

    @Override
    public void onConfirmResult(boolean isOk, String desc)
    {
        super.onConfirmResult(isOk, desc);
        // A refused confirm sets message status 3 with a zero value and a false flag; a successful
        // confirm adds nothing beyond the base handling.
        if (!isOk)
        {
            MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                    3, 0L, false);
        }
    }

    /**
     * Takes the session, message id and type as arguments instead of reading the fields, though
     * onFileDownloadOk passes the entity's own values. Types other than 1 do nothing in either
     * branch.
     */
    public void onDownloadResult(boolean isOk, String sessionId, String msgId, int type)
    {
        Trace.T("isOk:" + isOk + "sessionId:" + sessionId + "dataType:" + type);
        if (isOk)
        {
            if (type == 1)
            {
                MessageDAO.updateThumbStatus(
                        CoreContext.getInstance().getContext().getContentResolver(),
                        3, sessionId, msgId);
                Bundle bundle = MessageWorker.getMsgBundle(msgId, sessionId);
                // mFilePath is the thumbnail path set in the constructor.
                bundle.putString("path", mFilePath);
                CoreService.sendToMain("notify_thumb_receive", 1048579, bundle);
            }
        }
        else
        {
            if (type == 1)
                MessageDAO.updateThumbStatus(
                        CoreContext.getInstance().getContext().getContentResolver(),
                        3, sessionId, msgId);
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

        // Only thumbnail downloads record the missing file; other types leave the store untouched.
        if (mDataType == 1)
            MessageDAO.updateThumbStatus(resolver, 4, mSessionId,
                    mMessage.getMessageId());
    }

    @Override
    public void pause()
    {
        super.pause();

        // Writes message status 1 after the base pause handling has run.
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                1, 0L, false);
    }
}
