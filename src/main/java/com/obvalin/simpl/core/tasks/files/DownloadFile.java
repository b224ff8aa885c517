/*
 * Downloads one file, identified by file id, as a task. sendRequest queues a CommonDownload on the
 * data-transfer worker and maps its callbacks to state-machine events. Confirm results become byte
 * progress, and a failed confirm or a missing server raises E_RECV_NOT_OK.
 */
package com.obvalin.simpl.core.tasks.files;

import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.simpl.core.tasks.RepeatTask;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.data.CommonDownload;

public class DownloadFile extends RepeatTask
{
    private String  mFileId   = null;
    private int     mFileSize = -1;
    private String  mFilePath = null;

    public DownloadFile(String fileId, int fileSize, String path)
    {
        mFileId = fileId;
        mFilePath = path;
        mFileSize = fileSize;
    }

    @Override
    protected String getToken()
    {
        // Tasks merges requests by this token, so two downloads of the same file id share one
        // running task whatever their size or path.
        StringBuffer sBuffer = new StringBuffer("DownloadFile");
        sBuffer.append(":");
        sBuffer.append(mFileId);
        return sBuffer.toString();
    }

    protected void onFileProc(boolean sucess, String errorDesc, long size)
    {
        if (!sucess)
        {
            onEvent(E_RECV_NOT_OK, null);
        }
        else
        {
            onWatcherProc(this, size);
        }
    }

    @Override
    protected void onResponseRecv(CinTransaction tran)
    {

    }

    @Override
    protected boolean replaceRepeatTaskWatchers()
    {
        // A merged caller's watcher list replaces the running task's list, so only the latest
        // caller's watchers stay attached.
        return true;
    }

    @Override
    protected void sendRequest(Object param)
    {
        CommonDownload download = new CommonDownload(mFileId, mFileSize, mFilePath)
        {
            @Override
            public void onConfirmResult(boolean success, String error_reason)
            {
                super.onConfirmResult(success, error_reason);
                // mReceiveSize is read from the download object at confirm time and passed on as
                // the progress value.
                DownloadFile.this.onFileProc(success, error_reason, mReceiveSize);
            }

            @Override
            public void onFileDownloadOk()
            {
                super.onFileDownloadOk();
                DownloadFile.this.onEvent(E_RECV_SUC, null);
            }

            @Override
            public void onServerNotExist(String name)
            {
                super.onServerNotExist(name);
                DownloadFile.this.onEvent(E_RECV_NOT_OK, null);
            }
        };
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().appendDownload(download);
    }
}
