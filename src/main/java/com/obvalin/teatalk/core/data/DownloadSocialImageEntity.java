/*
 * Downloads one image of a social topic message and reports each step to the main side under one
 * event name. Progress and completion share notifyProcess, which sends the received count against
 * the total size. Refusals and missing server files send a status with a different numeric code
 * instead.
 */
package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 消息下载消息体
 *
 */
public class DownloadSocialImageEntity extends DownloadBaseEntity
{
    private String mMessageId;
    private int mIndex;

    public DownloadSocialImageEntity(String msgId, int index, String fileId, int size, String path)
    {
        mMessageId = msgId;
        mFileId = fileId;
        mIndex = index;
        mFilePath = path;
        mFileSize = size;
    }

    /**
     * Example: with mFileSize 2048 and 512 received, the bundle carries index 512 and total_count
     * 2048, and POSITION holds the image index.
     */
    private void notifyProcess()
    {
        Bundle bundle = new Bundle();
        bundle.putString("message_id", mMessageId);
        bundle.putInt("index", mReceiveSize);
        bundle.putInt("total_count", mFileSize);
        bundle.putInt("POSITION", mIndex);

        CoreService.sendToMain("NOTIFY_SOCIAL_TOPIC_FILE_PROCESS", 1048579, bundle);
    }

    @Override
    public void onConfirmResult(boolean isOk, String desc)
    {
        super.onConfirmResult(isOk, desc);

        if (isOk)
        {
            notifyProcess();
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putString("message_id", mMessageId);
            bundle.putInt("POSITION", mIndex);
            // A refused confirm sends status 1 for the image at mIndex, without counts.
            bundle.putInt("status", 1);

            CoreService.sendToMain("NOTIFY_SOCIAL_TOPIC_FILE_PROCESS", 1048580, bundle);
        }
    }

    @Override
    public void onFileDownloadOk()
    {
        super.onFileDownloadOk();
        // Completion sends the same progress notice, with the received count as it stands after
        // the base handling.
        notifyProcess();
    }

    @Override
    public void onServerNotExist(String key)
    {
        // The entry is removed from the data-transfer worker before the status 4 notice is sent.
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(key);

        Bundle bundle = new Bundle();
        bundle.putString("message_id", mMessageId);
        bundle.putInt("POSITION", mIndex);
        bundle.putInt("status", 4);

        CoreService.sendToMain("NOTIFY_SOCIAL_TOPIC_FILE_PROCESS", 1048580, bundle);
    }
}
