/*
 * Downloads a list of files one after another, each as a separate DownloadFile task registered
 * through Tasks. Per-file progress is reported as a Bundle with INDEX, RECVED and PATH. The three
 * arrays are indexed together by mIndex, which advances on each finished or skipped file until it
 * reaches the path count.
 */
package com.obvalin.simpl.core.tasks.files;

import android.os.Bundle;

import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.RepeatTask;
import com.obvalin.simpl.core.tasks.Task;
import com.obvalin.simpl.core.tasks.Tasks;

public class DownloadFiles extends RepeatTask
{
    private String[] mFileIdList = null;
    private long[]   mSizeList   = null;
    private String[] mPathList   = null;
    private int      mIndex;
    private String   mToken      = null;

    public DownloadFiles(String[] path, String[] fileIdList, long[] sizeList, String token)
    {
        mToken = token;
        mPathList = path;
        mFileIdList = fileIdList;
        mSizeList = sizeList;
        mIndex = 0;
        // Zero turns off the throttle, so every per-file progress Bundle reaches watchers.
        this.mProcInterval = 0;
    }

    private Bundle buildProcess(long index, long current)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("INDEX", index);
        bundle.putLong("RECVED", current);
        bundle.putString("PATH", mPathList[(int) index]);
        return bundle;
    }

    @Override
    protected String getToken()
    {
        StringBuffer sBuffer = new StringBuffer("DownloadFiles");
        sBuffer.append(":");
        sBuffer.append(mToken);
        return sBuffer.toString();
    }

    @Override
    protected void onResponseRecv(CinTransaction tran)
    {

    }

    @Override
    protected boolean replaceRepeatTaskWatchers()
    {
        return true;
    }

    private void onFileSuc()
    {
        // Example with three files: after the second finishes, mIndex goes 1→2, watchers get INDEX
        // 2 with the third file's PATH, and the third download starts. After the third finishes,
        // mIndex equals 3 and the batch succeeds.
        mIndex++;
        if (mIndex == mPathList.length)
        {
            onEvent(E_RECV_SUC, null);
        }
        else
        {
            onWatcherProc(this, this.buildProcess(mIndex, 0));
            downloadNext();
        }
    }

    public void onFileFailed()
    {
        Trace.T("error " + mPathList[mIndex]);
        // A single-file batch fails with its file. In a larger batch the failed file is skipped
        // and counted like a finished one, so the batch can still end in success.
        if (mPathList.length == 1)
        {
            onEvent(E_RECV_NOT_OK, null);
        }
        else
        {
            onFileSuc();
        }

    }

    private void downloadNext()
    {
        DownloadFile downloadOne = new DownloadFile(mFileIdList[mIndex], (int) mSizeList[mIndex], mPathList[mIndex]);
        // If a task for the same file id is already registered, this watcher joins it instead, and
        // a finished one reports synchronously from inside addTask.
        Tasks.INSTANCE.addTask(downloadOne, null, new Task.TaskWatcher()
        {
            @Override
            public void onSuc(Object what)
            {
                onFileSuc();
            }

            @Override
            public void onProc(Object what)
            {
            }

            @Override
            public void onFailed(Object what)
            {
                onFileFailed();
            }
        });
    }

    @Override
    protected void sendRequest(Object param)
    {
        // An empty path list succeeds at once.
        if (mIndex >= mPathList.length)
        {
            onEvent(E_RECV_SUC, null);
        }
        else
        {
            downloadNext();
        }
    }
}
