/*
 * Uploads an avatar's high-resolution file. Once the server holds it, this class sends a card
 * request carrying the file id, the size and the thumbnail bytes read from disk. A failed upload
 * tells the main side that the self-avatar update did not succeed, and cancel is always declined.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.obvalin.teatalk.application.CoreContext;
import common.android.base.util.io.FileUtil;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.io.File;

public class UploadAvatarEntity extends UploadBaseEntity
{
    private String mThumbPath;

    private File mHDFile;

    public UploadAvatarEntity(String fileId, String thumbPath, String hdPath)
    {
        mThumbPath = thumbPath;
        mFilePath = hdPath;
        mFileId = fileId;
        mHDFile = new File(hdPath);
        // If the HD file is missing, mFileSize keeps its default of 0, and the start request
        // announces a zero-length upload.
        if (mHDFile.exists())
            mFileSize = (int) mHDFile.length();
    }

    @Override
    public void onFileUploadOk()
    {
        super.onFileUploadOk();
        // The base call has already closed the stream and removed this upload from the transfer
        // worker before the thumbnail is read.
        byte[] data = FileUtil.readBytes(CoreContext.getInstance().getContext(), mThumbPath);
        CoreContext.getInstance().mCoreDispatcher.getCardWorker()
                .sendMessage(CardBroker.uploadAvatar(mFileId, mFileSize, data));
    }

    @Override
    public void onUploadFailed(String fileId)
    {
        super.onUploadFailed(fileId);
        CoreService.sendToMain("NOTIFY_UPDATE_SELF_AVATAR", false);
    }

    @Override
    public void onUploadFailed(String fileId, int errorCode)
    {
    }

    @Override
    public void start()
    {
        sendRequest(DataUploadBroker.start(mFileId, mFileSize));
    }

    @Override
    public boolean cancel(String messageId)
    {
        // Declines every cancel, whatever the message id, so an avatar upload runs to completion
        // or failure.
        return false;
    }

}
