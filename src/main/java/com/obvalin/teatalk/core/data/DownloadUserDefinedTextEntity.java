/*
 * Tracks one download of a message's attachment and turns transfer callbacks into status writes
 * and notifications. A failed confirmation and a finished download both go through
 * onDownloadResult. That method writes a status code to the message's thumb-status row through
 * MessageDAO. On success with data type 1, it also posts the stored path to the main side. Pause
 * and a file missing on the server each write their own status without going through that method.
 */
package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalkavsdk.service.CoreService;

public class DownloadUserDefinedTextEntity extends DownloadBaseEntity
{
    private String mSessionId;

    private MessageBase mMessage;
    private int mDataType;

    /**
     * The dir argument is stored as the file path, so the path sent on a type-1 success is exactly
     * what was passed here.
     */
    public DownloadUserDefinedTextEntity(String sessionId, MessageBase message, int dataType, String fileId,
            int fileSize, String dir)
    {
        mSessionId = sessionId;
        mMessage = message;
        mDataType = dataType;
        this.mFileId = fileId;
        this.mFileSize = fileSize;
        this.mFilePath = dir;
    }

    /**
     * Writes the status through the app context's content resolver, for the row keyed by this
     * entity's session id and message id.
     */
    private void updateFileStatus(int status)
    {
        MessageDAO.updateThumbStatus(CoreContext.getInstance().getContext()
                .getContentResolver(), status, mSessionId, mMessage.getMessageId());
    }

    @Override
    public void onConfirmResult(boolean isSuc, String fileId)
    {
        // The base handling runs first, and only a failed confirmation is reported here; success
        // is reported later from onFileDownloadOk.
        super.onConfirmResult(isSuc, fileId);
        if (!isSuc)
        {
            onDownloadResult(false, mSessionId, mMessage.getMessageId(), mDataType);
        }
    }

    public void onDownloadResult(boolean isSuc, String sessionId, String messageId, int dataType)
    {
        // The type check below reads the mDataType field, not the dataType argument; every call in
        // this class passes mDataType, so the two match.
        if (isSuc)
        {
            updateFileStatus(3);
            if (mDataType == 1)
            {
                Bundle bundle = MessageWorker.getMsgBundle(messageId, sessionId);
                bundle.putString("path", mFilePath);
                CoreService.sendToMain("notify_thumb_receive", 1048579,
                        bundle);
            }
        }
        else
        {
            // Failure writes file status 1 and marks the message with status 3.
            updateFileStatus(1);
            MessageWorker.messageStatusChanged(sessionId, messageId,
                    3, 0L, false);
        }
    }

    @Override
    public void onFileDownloadOk()
    {
        super.onFileDownloadOk();
        onDownloadResult(true, mSessionId, mMessage.getMessageId(), mDataType);
    }

    @Override
    public void onServerNotExist(String fileId)
    {
        // A file missing on the server writes status 4 and leaves the message status unchanged.
        updateFileStatus(4);
    }

    @Override
    public void pause()
    {
        super.pause();
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                1, 0L, false);
    }

}
