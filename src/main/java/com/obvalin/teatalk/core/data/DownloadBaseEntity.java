/*
 * Base for resumable file downloads over the client's data download broker. startDownload opens
 * the target file for appending, treats its current length as bytes already received, and asks the
 * server to start from that offset with 8 KB packages. receiveData appends each packet, sends a
 * confirm every mBatchCount packets, and finishes when the byte count equals mFileSize. A refused
 * start, a write error and completion each remove the entry from the DataTransWorker map, and
 * subclasses hook onConfirmResult, onFileDownloadOk and onServerNotExist to post their own
 * notifications.
 */
package com.obvalin.teatalk.core.data;

import android.util.Log;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.DataDownloadBroker;
import com.obvalin.teatalk.application.CoreContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class DownloadBaseEntity extends DataDownloadBroker implements DataDownloadBroker.DataDownloadListener{
    
    protected String mFileId;
    protected FileOutputStream mStream;
    /**
     * Packets received since the last confirm; reset to 0 after each confirm is sent.
     */
    protected int mReceiveCount = 0;
    /**
     * Total bytes in the target file, including any bytes already on disk before this run.
     */
    protected int mReceiveSize = 0;
    protected int mPackageSize = 8 * 1024;
    protected int mBatchCount = 5;
    protected String mFilePath;
    protected int mFileSize;
    
    /**
     * 唯一标识
     */
    public String getFileId() {
        return mFileId;
    }

    @Override
    public void onConfirmResult(boolean isStartOk, String tagId) {
        // A refused start closes the file and drops the entry. Bytes already written stay on disk,
        // so a later startDownload resumes from them.
        if (!isStartOk) {
            // Server donot has the resource
            closeStream();
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(tagId);
        }
    }

    private void closeStream() {
        if (mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mStream = null;
        }
    }

    /**
     * The worker has dropped this download, so its file is closed.
     */
    public void onDisconnected() {
        closeStream();
    }

    public void onFileDownloadOk() {
        // The stream is flushed and closed before the entry is removed, so subclasses that call
        // super first see the finished file.
        if (mStream != null) {
            try {
                mStream.flush();
                mStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mStream = null;
        }

        // 删除
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(mFileId);
    }

    @Override
    public void onStartOK() {
        // When the start is acknowledged and part of the file was already on disk, subclasses get
        // onConfirmResult(true) with mReceiveSize holding the resumed offset, before any new
        // packet arrives.
        if (mReceiveSize > 0) {
            this.onConfirmResult(true, mFileId);
        }
    }

    public void pause() {
        sendRequest(DataDownloadBroker.pause(mFileId));
    }

    private static void traceByte(String text, byte[] byteContent) {
        StringBuffer sb = new StringBuffer();

        int length = byteContent.length > 50 ? 50 : byteContent.length;

        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", byteContent[i]));
        }
        Log.i("ceshi", text + " " + sb.toString());
    }

    public void receiveData(byte[] data) {
        try {
            // A failed write reports a failed confirm, which closes the stream and removes the
            // entry; the counters are not advanced.
            mStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            this.onConfirmResult(false, mFileId);
            return;
        }
        mReceiveSize += data.length;
        mReceiveCount++;
        // With mBatchCount 2, packets 2, 4 and 6 each trigger a confirm carrying the running byte
        // total.
        if (mReceiveCount == mBatchCount) {
            sendRequest(DataDownloadBroker.confirm(mFileId, mReceiveSize));
            mReceiveCount = 0;
        }
        // Completion is detected only when the byte count equals mFileSize exactly.
        if (mReceiveSize == mFileSize) {
            this.onFileDownloadOk();
        }
    }

    public void setClient(CinClient cinClient) {
        init(cinClient, this);
    }

    public void startDownload() {
        // 根据实际大小，调整传输参数
        mBatchCount = (mFileSize + mPackageSize - 1) / mPackageSize / 8;
        if (mBatchCount == 0) {
            mBatchCount = 1;
        }

        // Without a path, no stream is opened and no request is sent, yet the entity stays in the
        // worker's map.
        if (mFilePath == null) {
            // Do not support local cache
            return;
        }

        File file = new File(mFilePath);
        try {
            // Append mode plus the current file length let an interrupted download resume: a
            // 20000-byte file with 8192 bytes already on disk asks the server to start at offset
            // 8192.
            mStream = new FileOutputStream(file, true);
            mReceiveSize = (int) file.length();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.onConfirmResult(false, mFileId);
            return;
        }

        if (mReceiveSize == mFileSize) {
            // Already has file or downloaded ,do not need to download
            this.onFileDownloadOk();
        } else {
            sendRequest(DataDownloadBroker.start(mFileId, mFileSize, mReceiveSize, mPackageSize, mBatchCount));
        }
    }

}
