/*
 * Downloads the image of one entry, chosen by position, in an image-text message and keeps that
 * entry's stored status in step with the download. updateFileStatus reloads the message from the
 * database, changes the entry and writes the whole message back. Every outcome goes through it: 3
 * on success, 1 on failure, and 4 when the server lacks the file. A finished thumbnail also posts
 * its path and position to the main side, while failures and pauses change the message status
 * through MessageWorker.
 */
package com.obvalin.teatalk.core.data;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 消息下载消息体
 */
public class DownloadImageTextEntity extends DownloadBaseEntity
{
    private String mSessionId;
    private MessageImageText mMessage;
    private int mDataType;
    private int mPos;

    public DownloadImageTextEntity(String sessionId, MessageImageText msg, int dataType, int pos)
    {
        mSessionId = sessionId;
        mMessage = msg;
        mDataType = dataType;
        mPos = pos;

        // pos must be a valid index into the message's list, or get throws before any download
        // field is set.
        ImageTextEntity psEntity = msg.getList().get(mPos);

        // Types 1 and 2 both take the entry's image id, size and path, so they refer to the same
        // file.
        if (dataType == 1 || dataType == 2)
        {
            mFileId = psEntity.getImageId();
            mFileSize = (int) psEntity.getImageSize();
            mFilePath = psEntity.getImagePath();
        }
    }

    /**
     * Reloading first means the write starts from the stored copy, and mMessage is replaced so
     * later callbacks see it. If the message is not found, nothing is written and mMessage keeps
     * its old value.
     */
    private void updateFileStatus(int status)
    {
        ContentResolver contentResolver = CoreContext.getInstance().getContext()
                .getContentResolver();
        MessageImageText msg = (MessageImageText) MessageDAO.findMessage(contentResolver, mSessionId,
                mMessage.getMessageId());
        if (msg != null)
        {
            mMessage = msg;
            // 更新数据库
            if (mDataType == 1)
            {
                mMessage.getList().get(mPos).setThumbStatus(status);
            }

            MessageDAO.update(contentResolver, mMessage, mSessionId);
        }
    }

    @Override
    public void onConfirmResult(boolean isOk, String desc)
    {
        super.onConfirmResult(isOk, desc);

        if (!isOk)
        {
            // A refused confirm is handled as a failed download, which sets the entry's status to
            // 1 and the message status to 3.
            onDownloadResult(false, mSessionId, mMessage.getMessageId(), mDataType);
        }
    }

    public void onDownloadResult(boolean isOk, String sessionId, String msgId, int type)
    {
        if (isOk)
        {
            // The store is updated before the thumbnail notice is sent.
            updateFileStatus(3);

            if (mDataType == 1)
            {
                Bundle bundle = MessageWorker.getMsgBundle(msgId, sessionId);
                bundle.putString("path", mFilePath);
                // POSITION tells the receiver which entry of the list the thumbnail belongs to.
                bundle.putInt("POSITION", mPos);
                CoreService.sendToMain("notify_thumb_receive", 1048579, bundle);
            }
        }
        else
        {
            updateFileStatus(1);
            MessageWorker.messageStatusChanged(sessionId, msgId,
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
    public void onServerNotExist(String key)
    {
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
