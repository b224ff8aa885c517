/*
 * Handles one download of a favorited message's thumbnail, file or origin data and reports it to
 * the main side through CoreService.sendToMain. The constructor uses dataType to pick which of the
 * message's three id/size/path triples fills the inherited download fields. A successful confirm
 * posts progress for file and origin downloads, and onFileDownloadOk reports completion through
 * onDownloadResult. When the server lacks the file, the download is dropped from the data-transfer
 * worker.
 */
package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 收藏消息下载消息体
 *
 */
public class DownloadFavoriteMsgEntity extends DownloadBaseEntity
{
    private MessageMultiple mMessage;
    private int mDataType;

    /**
     * dataType 1 copies the thumbnail triple, 2 the file triple and 3 the origin triple; any other
     * value leaves the inherited fields unchanged.
     */
    public DownloadFavoriteMsgEntity(MessageMultiple msg, int dataType)
    {
        mMessage = msg;
        mDataType = dataType;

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
            // Thumbnail downloads send no progress; they are only reported on completion, from
            // onDownloadResult.
            if (mDataType != 1)
            {
                Bundle bundle = new Bundle();
                bundle.putString("message_id", mMessage.getMessageId());
                // "index" carries the received count from the inherited mReceiveSize, read after
                // super.onConfirmResult has run.
                bundle.putInt("index", mReceiveSize);
                bundle.putInt("POSITION", -1);

                if (mDataType == 2)
                {
                    CoreService.sendToMain("NOTIFY_FAVORITE_MSG_FILE_PROCESS", 1048579, bundle);
                }
                else if (mDataType == 3)
                {
                    CoreService.sendToMain("NOTIFY_FAVORITE_MSG_ORIGIN_PROCESS", 1048579, bundle);
                }
            }
        }
    }

    @Override
    public void onFileDownloadOk()
    {
        super.onFileDownloadOk();

        onDownloadResult(true, mMessage.getMessageId());
    }

    /**
     * Does nothing when isOk is false; onFileDownloadOk is its only caller here and always passes
     * true.
     */
    public void onDownloadResult(boolean isOk, String msgId)
    {
        if (isOk)
        {
            Bundle bundle = new Bundle();
            bundle.putString("message_id", msgId);
            bundle.putInt("POSITION", -1);

            if (mDataType == 1)
            {
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_THUMB_OK", 1048579, bundle);
            }
            else if (mDataType == 2)
            {
                bundle.putInt("status", 3);
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_FILE_OK", 1048579, bundle);
            }
            else if (mDataType == 3)
            {
                // Origin completion reuses the progress event name, with the final received count
                // as its index, rather than a separate OK event.
                bundle.putInt("index", mReceiveSize);
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_ORIGIN_PROCESS", 1048579, bundle);
            }
        }
    }

    @Override
    public void onServerNotExist(String key)
    {
        // Unlike the other callbacks, this one sends nothing to the main side; it only removes the
        // entry under the given key from the data-transfer worker.
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(key);
    }
}
