/*
 * Downloads one image, chosen by position, of a multi-image message. For thumbnails, each finished
 * image queues the next position, so the thumbnails load one after another. The constructor
 * selects that image's thumbnail, file or origin triple by dataType. updateFileStatus reloads the
 * message, sets the thumb or file status of the image at mPos and saves it: 3 on success, 1 on
 * failure and 4 for a missing server file. File and origin progress goes through MessageWorker
 * with the position, and thumbnail completion is posted to the main side.
 */
package com.obvalin.teatalk.core.data;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 消息下载消息体
 *
 */
public class DownloadMsgMultiImgEntity extends DownloadBaseEntity
{
    private String mSessionId;
    private MessageImages mMessage;
    private int mDataType;
    private int mPos;

    public DownloadMsgMultiImgEntity(String sessionId, MessageImages msg, int dataType, int pos)
    {
        mSessionId = sessionId;
        mMessage = msg;
        mDataType = dataType;
        mPos = pos;

        // pos must name an existing image of the message, since every branch below reads from the
        // returned entry.
        ClientImageInfo psEntity = msg.getInfo(mPos);
        if (dataType == 1)
        {
            mFileId = psEntity.getThumbId();
            mFileSize = psEntity.getThumbSize();
            mFilePath = psEntity.getThumbPath();
        }
        else if (dataType == 2)
        {
            mFileId = psEntity.getFileId();
            mFileSize = psEntity.getFileSize();
            mFilePath = psEntity.getFilePath();
        }
        else if (dataType == 3)
        {
            mFileId = psEntity.getOriginId();
            mFileSize = psEntity.getOriginSize();
            mFilePath = psEntity.getOriginPath();
        }
    }

    /**
     * Starts from the stored message and replaces mMessage with it, so later steps such as the
     * next-thumbnail check use the reloaded message. If none is found, nothing is written.
     */
    private void updateFileStatus(int status)
    {
        ContentResolver contentResolver = CoreContext.getInstance().getContext()
                .getContentResolver();
        MessageImages msg = (MessageImages) MessageDAO.findMessage(contentResolver, mSessionId,
                mMessage.getMessageId());
        if (msg != null)
        {
            mMessage = msg;
            // 更新数据库
            if (mDataType == 1)
            {
                // Origin downloads change no per-image status here.
                mMessage.getImgInfos().get(mPos).setThumbStatus(status);
            }
            else if (mDataType == 2)
            {
                mMessage.getImgInfos().get(mPos).setFileStatus(status);
            }

            MessageDAO.update(contentResolver, mMessage, mSessionId);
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
                // Unlike the single-file download, the image position is passed along with the
                // received count.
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
            // A refused confirm takes the failure path: status 1 on the image, then message status
            // 3.
            onDownloadResult(false, mSessionId, mMessage.getMessageId(), mDataType);
        }
    }

    public void onDownloadResult(boolean isOk, String sessionId, String msgId, int type)
    {
        // The worker is fetched up front because a finished thumbnail queues the next one through
        // it.
        DataTransWorker dataTransWorker = CoreContext.getInstance().mCoreDispatcher
                .getDataTransWorker();

        if (isOk)
        {
            updateFileStatus(3);

            // For thumbnails, the path and position are posted, then the next position is queued
            // while mPos is below getTotalCount() - 1. With 4 images, finishing position 2 queues
            // 3, and finishing 3 ends the chain.
            if (mDataType == 1)
            {
                Bundle bundle = MessageWorker.getMsgBundle(msgId, sessionId);
                bundle.putString("path", mFilePath);
                bundle.putInt("POSITION", mPos);
                CoreService.sendToMain("notify_thumb_receive", 1048579, bundle);

                // 下载下一张图片缩略图
                if (mPos < mMessage.getTotalCount() - 1)
                    dataTransWorker.appendMessageMultiImageToDownload(sessionId, mMessage,
                            mDataType, mPos + 1);
            }
            else
            {
                // File and origin completion reuse the progress calls with the final received
                // count instead of separate completion events.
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
            // The image entry is stored with status 1 before message status 3 is set.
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
        // Writes 4 to the image's thumb or file status; nothing is sent to the main side and no
        // next thumbnail is queued, so the chain stops here.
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
