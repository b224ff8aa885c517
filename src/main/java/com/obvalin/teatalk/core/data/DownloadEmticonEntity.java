package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.core.EmoticonPkgInstallThread;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * An emoticon file. dataType 5 is a single emoticon (saved at localPath, or in DIR_EMOTICON_SINGLE), told to
 * the UI as NOTIFY_SINGLE_EMOTICON_DOWNLOAD by token; any other type is a whole package (a zip in
 * DIR_EMOTICON), told as NOTIFY_EMOTICON_DOWNLOAD_STATUS and installed once it is there.
 */
public class DownloadEmticonEntity extends DownloadBaseEntity
{
    private static final int TYPE_SINGLE = 5;

    private int mDataType;
    private long mPackageId;

    public DownloadEmticonEntity(int dataType, long packageId, String emoticonId, int fileSize, String localPath)
    {
        mDataType = dataType;
        mPackageId = packageId;
        mFileId = emoticonId;
        mFileSize = fileSize;
        if (dataType == TYPE_SINGLE)
        {
            mFilePath = localPath != null ? localPath : DirectoryBuilder.DIR_EMOTICON_SINGLE + emoticonId;
        }
        else
        {
            mFilePath = DirectoryBuilder.DIR_EMOTICON + packageId + ".zip";
        }
    }

    private void notifyUI(int result)
    {
        Bundle bundle = new Bundle();
        bundle.putString("token", mFileId);
        if (mDataType == TYPE_SINGLE)
        {
            bundle.putInt("index", mReceiveSize);
            CoreService.sendToMain("NOTIFY_SINGLE_EMOTICON_DOWNLOAD", result, bundle);
        }
        else
        {
            if (result == 1048577)
            {
                bundle.putInt("index", mFileSize == 0 ? 0 : (int) (100L * mReceiveSize / mFileSize));
            }
            else
            {
                bundle.putLong("index", mPackageId);
            }
            CoreService.sendToMain("NOTIFY_EMOTICON_DOWNLOAD_STATUS", result, bundle);
        }
    }

    @Override
    public void onConfirmResult(boolean isOk, String tagId)
    {
        super.onConfirmResult(isOk, tagId);
        notifyUI(isOk ? 1048577 : 1048580);
    }

    @Override
    public void onFileDownloadOk()
    {
        super.onFileDownloadOk();
        notifyUI(1048579);
        if (mDataType != TYPE_SINGLE)
        {
            new EmoticonPkgInstallThread(mPackageId, mFilePath).start();
        }
    }

    @Override
    public void onServerNotExist(String key)
    {
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(key);
        notifyUI(1048580);
    }
}
