/*
 * Base for chunked uploads, acting as its own DataUploadBroker listener once setClient has run. A
 * subclass's start() sends the start request. The server's onStartNeedUpload reply gives an
 * offset, and initStream opens the file and skips to that offset. send() then reads up to five 8
 * KB chunks, sends each as a transport request tagged with its offset, and finishes with a
 * confirm. Each onUploadProcess reply either completes the upload or sends the next batch.
 * mSentSize is the shared position, and the stream is closed and the upload removed from the
 * DataTransWorker on success or failure.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.obvalin.teatalk.application.CoreContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class UploadBaseEntity extends DataUploadBroker implements DataUploadBroker.DataUploadListener
{

    protected String mFileId;
    protected int mFileSize;
    /**
     * Counts the bytes already sent; it is also the file offset of the next chunk.
     */
    protected int mSentSize = 0;
    private int mBatchCount = 5;
    private int mPackageSize = 8 * 1024;

    protected String mFilePath;
    private boolean mIsCanceled = false;
    protected FileInputStream mStream;
    protected byte[] mData;
    protected int mSentSizeTwo = 0;

    public boolean GetCancelFlag()
    {
        return mIsCanceled;
    }

    public void SetCancelFlag(boolean b)
    {
        mIsCanceled = b;
    }

    public void setClient(CinClient client)
    {
        init(client, this);
    }

    /**
     * Chooses the chunk size without advancing mSentSize; send() adds the length after sending.
     * For example, with a 20000-byte file and 8192-byte packages, offsets 0 and 8192 each get 8192
     * bytes, and offset 16384 gets 20000 % 8192 = 3616.
     */
    public synchronized byte[] getData() throws IOException
    {
        // Once everything is sent, the stream is closed and null is returned, which ends the
        // send() loop.
        if (mSentSize == mFileSize)
        {
            uploadEnd(true);
            return null;
        }

        int size = 0;

        if (mSentSize == mFileSize)
        {
            return null;
        }
        else if (mSentSize < mFileSize - mPackageSize)
        {
            size = mPackageSize;
            mData = new byte[size];
        }
        else
        {
            // A size that is an exact multiple takes the remaining bytes. With 16384 bytes at
            // offset 8192, the last chunk is 8192 instead of 16384 % 8192 = 0.
            if (mFileSize % mPackageSize == 0 && mFileSize > mSentSize)
            {
                size = mFileSize - mSentSize;
                mData = new byte[size];
            }
            else
            {
                size = mFileSize % mPackageSize;
                mData = new byte[size];
            }
        }

        mStream.read(mData);
        return mData;
    }

    public String getFileId()
    {
        return mFileId;
    }

    /**
     * The file is opened only once. It must exist and its length must equal mFileSize, otherwise
     * FileNotFoundException is thrown. A positive index skips that many bytes and sets mSentSize,
     * so the upload resumes at the server's offset.
     */
    public void initStream(int index) throws IOException
    {
        if (mStream == null)
        {
            File file = new File(mFilePath);
            long len = file.length();
            if (file.exists() == false)
            {
                throw new FileNotFoundException(mFilePath);
            }
            else if (len != mFileSize)
            {
                throw new FileNotFoundException(mFilePath);
            }
            mStream = new FileInputStream(file);
        }

        if (index > 0)
        {
            mStream.skip(index);
            mSentSize = index;
        }

        // Progress is reported here only when resuming from a non-zero offset.
        if (mSentSize > 0)
        {
            notifyUploadProcess();
        }
    }

    @Override
    public void onFileExisted(String fileId)
    {
        // The server already holding the file counts as a finished upload, and no data is sent.
        onFileUploadOk();
    }

    public void onFileUploadOk()
    {
        if (mStream != null)
        {
            try
            {
                mStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            mStream = null;
        }
        // Removing by file id lets the transfer worker drop this entity from its queue.
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeUpload(mFileId);
    }

    public void onFileUploadOk(String fildId, int fileSize)
    {
        if (mStream != null)
        {
            try
            {
                mStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            mStream = null;
        }
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeUpload(mFileId);
    }

    @Override
    public void onImageUploadFinish(String fileId, int fileSize)
    {
        // The server's finish notice counts only when every byte has been sent.
        if (mSentSize == mFileSize)
        {
            onFileUploadOk(fileId, fileSize);
        }
    }

    @Override
    public void onStartNeedUpload(String fileId, int size)
    {
        try
        {
            // The size is the offset the server asks for. If the file cannot be opened, failure is
            // reported and no data goes out.
            mSentSizeTwo = size;
            initStream(size);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            onUploadFailed(fileId);
            return;
        }
        send();
    }

    @Override
    public void onUploadFailed(String fileId)
    {
        try
        {
            uploadEnd(false);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeUpload(mFileId);
    }

    @Override
    public void onUploadProcess(String fileId)
    {
        // Each acknowledgement either ends the upload or triggers the next batch of up to five
        // chunks.
        if (mSentSize == mFileSize)
        {
            onFileUploadOk();
        }
        else
        {
            notifyUploadProcess();
            send();
        }
    }

    /**
     * Progress hook that does nothing here; subclasses override it.
     */
    public void notifyUploadProcess()
    {

    }

    /**
     * Sends at most mBatchCount chunks, then always a confirm, even when the data ran out early.
     * mSentSize grows only after each transport request, so each request carries its chunk's start
     * offset.
     */
    public void send()
    {
        int count = mBatchCount;
        while (count-- > 0)
        {
            try
            {
                byte[] buf = getData();
                if (buf == null)
                    break;
                sendRequest(transport(mFileId, buf, mSentSize));
                mSentSize += buf.length;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                onUploadFailed(mFileId);
                return;
            }
        }
        sendRequest(confirm(mFileId));
    }

    /**
     * Closes and drops the stream. It is synchronized together with getData, so a chunk read and
     * the close do not interleave.
     */
    public synchronized void uploadEnd(boolean success) throws IOException
    {
        if (mStream != null)
        {
            mStream.close();
        }
        mStream = null;
    }

    public abstract void start();

    public abstract boolean cancel(String messageId);

    /**
     * Callback for the final outcome of a chained upload; the favorite entities below call it with
     * true or false.
     */
    public interface UploadDelegate
    {
        public void onResult(boolean isSuc);
    }

}
