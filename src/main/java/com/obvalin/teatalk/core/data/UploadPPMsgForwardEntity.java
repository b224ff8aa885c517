/*
 * Uploads the image attached to a forwarded message and sends the message through the message
 * worker once the upload completes. The file fields are filled only for data type 1. Cancellation
 * uses the base class cancel flag, which cancel sets and each callback checks first, so a
 * cancelled upload neither sends the message nor reports failure.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.model.chat.MessageForward;

/**
 * 上传以PP开的消息
 * 
 */


public class UploadPPMsgForwardEntity extends UploadBaseEntity {
    private MessageForward mMessage;
    private String mSessionId;
    private int mDataType;
    private String mMobile;
    private int mSessionType;
   
    public UploadPPMsgForwardEntity(int dataType, int sessionType, String sessionId,
            MessageForward message, String mobile) {
        mDataType = dataType;
        mSessionType = sessionType;
        mSessionId = sessionId;
        mMessage = message;
        mMobile = mobile;

         // For any other data type the file fields stay as the base class holds them, and start
         // sends those values.
         if (mDataType == 1) {
         mFileId = mMessage.getImageId();
         mFileSize = (int) mMessage.getImageSize();
         mFilePath = mMessage.getImagePath();
         } 
    }

    private void uploadThisSuccess() {
        CoreContext.getInstance().mCoreDispatcher.getMessageWorker().sendMessageEntity(
                mSessionType, mMessage, mSessionId, mMobile);
    }

    @Override
    public void start() {
        // Session type 2 passes -1, type 1 passes the forwarded message's user ids, and any other
        // type passes its getTo() value.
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
        if (GetCancelFlag()) {
            return;
        }
    }

    @Override
    public void onFileUploadOk() {

        if (GetCancelFlag()) {
            return;
        }

        super.onFileUploadOk();
        uploadThisSuccess();
    }

    @Override
    public void onUploadFailed(String errorMessage) {
        if (GetCancelFlag()) {
            return;
        }

        super.onUploadFailed(errorMessage);
        // Marks the message with status 3 after the base class has handled the error.
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(), 3, 0L, true);
    }

    @Override
    public boolean cancel(String messageId) {
        // The pause request goes out before the flag is set; a non-matching id leaves this upload
        // running and returns false.
        if (messageId.equals(mMessage.getMessageId())) {
            sendRequest(DataUploadBroker.pause(mFileId));
            SetCancelFlag(true);
            return true;
        }
        return false;
    }

    @Override
    public void onUploadFailed(String errorMessage, int responseCode) {
    }
}
