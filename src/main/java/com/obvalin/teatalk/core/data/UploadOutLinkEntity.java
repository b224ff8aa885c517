/*
 * Uploads the single image file of a multiple-content message and, once it completes, sends the
 * message through the message worker. The file id, size and path always come from the message's
 * image id, size and thumb path, whatever the data type. The data type and position only shape the
 * progress that is reported. Recipients are chosen by session type, and a cancel sets the pause
 * flag that silences later callbacks.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.model.chat.MessageMultiple;

/**
 *  上传第3方
 * 
 */


public class UploadOutLinkEntity extends UploadBaseEntity {
    private MessageMultiple mMessage;
    private String mSessionId;
    private int mDataType;
    private String mMobile;
    private int mSessionType;
    private int mPos;
    private boolean mIsPause;

    public UploadOutLinkEntity(int sessionType, int pos, int dataType, String sessionId,
            MessageMultiple message, String mobile) {
        mMessage = message;
        mSessionId = sessionId;
        mDataType = dataType;
        mMobile = mobile;
        mSessionType = sessionType;
        mPos = pos;
        mFileId = mMessage.getImageId();
        mFileSize = (int) mMessage.getSize();
        mFilePath = mMessage.getThumbPath();
    }

    /**
     * There is no next position to queue, so success always sends the message.
     */
    private void uploadThisSuccess() {
        Trace.T();
        CoreContext.getInstance().mCoreDispatcher.getMessageWorker().sendMessageEntity(
                mSessionType, mMessage, mSessionId, mMobile);
    }

    @Override
    public void start() {
        Trace.T();
        if (mSessionType == 2) {
            sendRequest(DataUploadBroker.start(mFileId, mFileSize, -1l));
        } else if (mSessionType == 1) {
            sendRequest(DataUploadBroker.start(mFileId, mFileSize, mMessage.getUserIds()));
        } else {
            sendRequest(DataUploadBroker.start(mFileId, mFileSize, mMessage.getTo()));
        }
    }

    @Override
    public void notifyUploadProcess() {
        if (mIsPause) {
            return;
        }

        if (mDataType == 2) {
            MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(), mSentSize, mPos,
                    true);
        } else if (mDataType == 3) {
            // For data type 3 the message size is added to the bytes sent before the int cast; for
            // example, 40 bytes sent of a 100-byte message reports 140.
            MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(), (int) (mSentSize
                    + mMessage.getSize()), mPos, true);
        }
    }

    @Override
    public void onFileUploadOk() {
        Trace.T();
        if (mIsPause) {
            return;
        }

        super.onFileUploadOk();
        uploadThisSuccess();
    }

    @Override
    public void onUploadFailed(String errorMessage) {
        Trace.T();
        if (mIsPause) {
            return;
        }

        super.onUploadFailed(errorMessage);
        // Status 3 is passed for this message on failure, after the base class has handled the
        // error.
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(), 3, 0L, true);
    }

    @Override
    public boolean cancel(String messageId) {
        // Only a matching message id pauses the upload and sets the flag; any other id returns
        // false.
        if (messageId.equals(mMessage.getMessageId())) {
            sendRequest(DataUploadBroker.pause(mFileId));
            mIsPause = true;
            return true;
        }
        return false;
    }

    @Override
    public void onUploadFailed(String errorMessage, int responseCode) {
    }
}
