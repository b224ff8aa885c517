/*
 * Uploads one file of one picture in a multi-picture chat message and, on success, queues the next
 * upload, so the pictures go up one position at a time. At each position the chain runs data type
 * 1, then 2, then 3 only when that picture's info reports isOrigin. After the final position, the
 * message worker sends the whole message. A cancel sets the pause flag, which makes later
 * callbacks return early and stops the chain.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.model.chat.MessageImages;

/**
 * 上传以Square开的消息包括大图、原图
 * 
 */


public class UploadMsgMultiImgEntity extends UploadBaseEntity{
    private MessageImages mMessage;
    private String mSessionId;
    private int mDataType;
    private String mMobile;
    private int mSessionType;
    private int mPos;
    private ClientImageInfo mInfo;
    /**
     * Set only by cancel; once it is true, the progress, success and failure callbacks do nothing.
     */
    private boolean mIsPause;
    public UploadMsgMultiImgEntity(int sessionType, int pos, int dataType, String sessionId,
            MessageImages message, String mobile) {
        mMessage = message;
        mSessionId = sessionId;
        mDataType = dataType;
        mMobile = mobile;
        mSessionType = sessionType;
        mPos = pos;
        // pos must be a valid position in the message, since mInfo is dereferenced below; a data
        // type other than 1, 2 or 3 leaves the file fields unset here.
        mInfo = mMessage.getInfo(pos);

        // 1: thumbnail, 2: image, 3: original image
        if (mDataType == 1) {
            mFileId = mInfo.getThumbId();
            mFileSize = mInfo.getThumbSize();
            mFilePath = mInfo.getThumbPath();
        } else if (mDataType == 2) {
            mFileId = mInfo.getFileId();
            mFileSize = mInfo.getFileSize();
            mFilePath = mInfo.getFilePath();
        } else if (mDataType == 3) {
            mFileId = mInfo.getOriginId();
            mFileSize = mInfo.getOriginSize();
            mFilePath = mInfo.getOriginPath();
        }
    }

    private void uploadThisSuccess() {
        // With getTotalCount() of 3, position 2 sends the message, while positions 0 and 1 queue
        // data type 1 for the next position.
        if (mPos == mMessage.getTotalCount() - 1) {
            CoreContext.getInstance().mCoreDispatcher.getMessageWorker().sendMessageEntity(
                    mSessionType, mMessage, mSessionId, mMobile);
        } else {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageMultiImageToSend(1, mPos + 1,
                            mSessionType, mSessionId, mMessage, mMobile);
        }
    }

    @Override
    public void start() {
        // Session type 2 passes -1, type 1 passes the message's user ids, and any other type
        // passes its getTo() value.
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
            // Adds the data type 2 file size to the bytes sent: with a file size of 200 and 50
            // bytes sent, 250 is reported.
            MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(), mSentSize
                    + mInfo.getFileSize(), mPos, true);
        }
    }

    @Override
    public void onFileUploadOk() {

        if (mIsPause) {
            return;
        }

        super.onFileUploadOk();
        if (mDataType == 1) {
            CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                    .appendMessageMultiImageToSend(2, mPos,
                            mSessionType, mSessionId, mMessage, mMobile);
        } else if (mDataType == 2) {
            if (mMessage.getInfo(mPos).isOrigin()) {
                CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                        .appendMessageMultiImageToSend(3, mPos,
                                mSessionType, mSessionId, mMessage, mMobile);
            } else {
                uploadThisSuccess();
            }
        } else if (mDataType == 3) {
            uploadThisSuccess();
        }
    }

    @Override
    public void onUploadFailed(String errorMessage) {
        if (mIsPause) {
            return;
        }

        super.onUploadFailed(errorMessage);
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(), 3, 0L, true);
    }

    @Override
    public boolean cancel(String messageId) {
        // messageId must be non-null; true means this entity matched the message and sent the
        // pause.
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
