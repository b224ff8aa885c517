/*
 * Downloads the image behind an outside-link message and records the result in the message's own
 * thumb or file status. Whatever the dataType, the constructor takes the image id, the message
 * size and the thumbnail path, so the type only decides which status field and which notice the
 * callbacks use. updateFileStatus reloads the stored message before changing it. Outcomes write 3
 * on success, 1 on failure and 4 when the server lacks the file. Progress goes through
 * MessageWorker with the given position, and a finished thumbnail is posted to the main side.
 */
package com.obvalin.teatalk.core.data;

import android.content.ContentResolver;
import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 消息下载（外链）消息体
 *
 */
public class DownloadOutLinkEntity extends DownloadBaseEntity
{
    private String mSessionId;
    private MessageMultiple mMessage;
    private int mDataType;
    private int mPos;

    public DownloadOutLinkEntity(String sessionId, MessageMultiple msg, int dataType, int pos)
    {
        mSessionId = sessionId;
        mMessage = msg;
        mDataType = dataType;
        mPos = pos;

        mFileId = msg.getImageId();
        // The size is narrowed to int for the inherited size field.
        mFileSize = (int) msg.getSize();
        mFilePath = msg.getThumbPath();
    }

    /**
     * Reloads the message and assigns it to mMessage so later callbacks read the stored copy; when
     * the lookup finds nothing, the store stays as it is. For dataType 3 neither status field is
     * changed before the save.
     */
    private void updateFileStatus(int status)
    {
        ContentResolver contentResolver = CoreContext.getInstance().getContext()
                .getContentResolver();
        MessageMultiple msg = (MessageMultiple) MessageDAO.findMessage(contentResolver, mSessionId,
                mMessage.getMessageId());
        if (msg != null)
        {
            mMessage = msg;
            // 更新数据库
            if (mDataType == 1)
            {
                mMessage.setThumbStatus(status);
            }
            else if (mDataType == 2)
            {
                mMessage.setFileStatus(status);
            }

            MessageDAO.update(contentResolver, mMessage, mSessionId);
        }
    }

    @Override
    public void onConfirmResult(boolean isOk, String desc)
    {
        super.onConfirmResult(isOk, desc);

        // A successful confirm reports the received count for file and origin types only;
        // thumbnails report nothing until completion.
        if (isOk)
        {
            if (mDataType == 2)
            {
                MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(),
                        mReceiveSize, mPos, false);
            }
            else if (mDataType == 3)
            {
                MessageWorker.originDownloadProcessChanged(mSessionId, mMessage.getMessageId(),
                        mReceiveSize, mPos);
            }
        }
        else
        {
            // A refused confirm takes the failure path of onDownloadResult.
            onDownloadResult(false, mSessionId, mMessage.getMessageId(), mDataType);
        }
    }

    /**
     * The type argument only chooses between file and origin once mDataType is known not to be 1;
     * onFileDownloadOk passes mDataType for it.
     */
    public void onDownloadResult(boolean isOk, String sessionId, String msgId, int type)
    {
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker();

        if (isOk)
        {
            updateFileStatus(3);

            if (mDataType == 1)
            {
                Bundle bundle = MessageWorker.getMsgBundle(msgId, sessionId);
                bundle.putString("path", mFilePath);
                bundle.putInt("POSITION", mPos);
                // The position given to the constructor is forwarded unchanged; this download
                // covers a single image.
                CoreService.sendToMain("notify_thumb_receive", 1048579, bundle);
            }
            else
            {
                if (type == 2)
                {
                    MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(),
                            mReceiveSize, mPos, false);
                }
                else if (type == 3)
                {
                    MessageWorker.originDownloadProcessChanged(mSessionId, mMessage.getMessageId(),
                            mReceiveSize, mPos);
                }
            }
        }
        else
        {
            // Failure writes status 1 on the chosen field, then message status 3.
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
        // Writes 4 through updateFileStatus; no notice is sent.
        updateFileStatus(4);
    }

    @Override
    public void pause()
    {
        super.pause();
        // Writes message status 1 after the base pause handling.
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                1, 0L, false);
    }
}
