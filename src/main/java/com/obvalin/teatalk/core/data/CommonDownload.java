package com.obvalin.teatalk.core.data;

import com.obvalin.teatalk.application.CoreContext;

/** A plain file download (file id, size, local path); callers override the callbacks they need. */
public class CommonDownload extends DownloadBaseEntity
{
    public CommonDownload(String fileId, int fileSize, String path)
    {
        mFileId = fileId;
        mFileSize = fileSize;
        mFilePath = path;
    }

    @Override
    public void onServerNotExist(String key)
    {
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(key);
    }
}
