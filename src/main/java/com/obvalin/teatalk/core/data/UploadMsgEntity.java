/*
 * Uploads one stage of a chat message's attachment and, after the last stage, hands the message to
 * the MessageWorker to send. The stages are thumb, then file, then origin, chained through
 * appendMessageToSend; type 9 is sent right after the thumb. start() picks the recipient argument
 * by session type. Cancel pauses on the server and sets mIsPause, after which progress, completion
 * and failure callbacks are ignored. The two-argument completion also copies the server-reported
 * size onto the message, and persists it for the file stage.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageMultiple;

public class UploadMsgEntity extends UploadBaseEntity {
    private MessageMultiple mMessage;
    private String mSessionId;
    private String mMobile;
    private int mDataType;
    private int mSessionType;
    /**
     * Set only by cancel and never cleared in this class, so a paused entity stays silent.
     */
    private boolean mIsPause = false;

    public UploadMsgEntity(int sessionType, int dataType, String sessionId,
            MessageMultiple message, String mMobile) {
        mDataType = dataType;
        mMessage = message;
        mSessionId = sessionId;
        this.mMobile = mMobile;
        mSessionType = sessionType;
        if (dataType == 1) {
            mFileId = mMessage.getThumbId();
            mFileSize = mMessage.getThumbFileSize();
            mFilePath = mMessage.getThumbPath();
        } else if (dataType == 2) {
            mFileId = mMessage.getFileId();
            mFileSize = mMessage.getFileSize();
            mFilePath = mMessage.getFilePath();
        } else if (dataType == 3) {
            mFileId = mMessage.getOriginId();
            mFileSize = mMessage.getOriginSize();
            mFilePath = mMessage.getOriginPath();
        }
    }

    @Override
    public void start() {
    	Trace.T("devlog filename:"+mMessage.getFileName());
        // Session type 2 passes -1L, type 1 passes the message's user ids, and any other type
        // passes the "to" address.
        if (mSessionType == 2) {
            sendRequest(DataUploadBroker.start(mFileId, mFileSize, -1L));
        } else if (mSessionType == 1) {
            sendRequest(DataUploadBroker.start(mFileId, mFileSize, mMessage.getUserIds()));
        } else {
            sendRequest(DataUploadBroker.start(mFileId, mFileSize, mMessage.getTo()));
        }
    }

    @Override
    public boolean cancel(String messageId) {
        // Acts only on its own message and returns true, so a caller can tell which entity handled
        // the cancel.
        if (messageId.equals(mMessage.getMessageId())) {
            sendRequest(DataUploadBroker.pause(mFileId));
            mIsPause = true;
            // The message is marked with status 3 and -1L right away, instead of waiting for a
            // failure callback.
            MessageWorker.messageStatusChanged(mSessionId, messageId,
                    3, -1L, true);
            return true;
        }
        return false;
    }

    @Override
    public void notifyUploadProcess() {
        if (mIsPause)
            return;

        // Progress is reported only for the file and origin stages. Origin progress is offset by
        // the file size, so with a 50000-byte file and 8192 origin bytes sent, it reports 58192.
        if (mDataType == 2) {
            MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(),
                    mSentSize, true);
        } else if (mDataType == 3) {
            MessageWorker.fileProcessChanged(mSessionId, mMessage.getMessageId(),
                    mSentSize + mMessage.getFileSize(), true);
        }
    }

    @Override
    public void onFileUploadOk() {
        // After a pause, completion neither closes the stream nor continues the chain.
        if (mIsPause)
            return;

        super.onFileUploadOk();
        if (mDataType == 1) {
            // Type-9 messages are sent after the thumbnail alone.
            if (mMessage.getType() == 9) {
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getMessageWorker()
                        .sendMessageEntity(mSessionType, mMessage, mSessionId,
                                mMobile);
            } else {
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendMessageToSend(2,
                                mSessionType, mSessionId, mMessage, mMobile);
            }
        } else if (mDataType == 2) {
            // Without an origin image, the file stage is the last one and the message is sent.
            if (mMessage.hasOriginImage()) {
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendMessageToSend(3,
                                mSessionType, mSessionId, mMessage, mMobile);
            } else {
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getMessageWorker()
                        .sendMessageEntity(mSessionType, mMessage, mSessionId,
                                mMobile);
            }
        } else if (mDataType == 3) {
            CoreContext
                    .getInstance()
                    .mCoreDispatcher
                    .getMessageWorker()
                    .sendMessageEntity(mSessionType, mMessage, mSessionId,
                            mMobile);
        }
    }

    @Override
    public void onUploadFailed(String fileId) {
        if (mIsPause)
            return;

        // Calls the base handler to close the stream and remove the upload, then marks the message
        // with status 3.
        super.onUploadFailed(fileId);
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                3, 0L, true);
    }

	@Override
	public void onFileUploadOk(String fileId, int fileSize) {
        if (mIsPause)
            return;

        super.onFileUploadOk(fileId, fileSize);
        // Same chain as the one-argument version, but it keeps the server-reported size: the
        // thumbnail size is set before queueing stage 2.
        if (mDataType == 1) {
            if (mMessage.getType() == 9) {
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getMessageWorker()
                        .sendMessageEntity(mSessionType, mMessage, mSessionId,
                                mMobile);
            } else {
            	Trace.T("devlog fileId:" +fileId+", fileSize:"+fileSize+", filesize0:"+mMessage.getThumbFileSize());
				mMessage.setThumbFileSize(fileSize);
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendMessageToSend(2,
                                mSessionType, mSessionId, mMessage, mMobile);
            }
        } else if (mDataType == 2) {
            if (mMessage.hasOriginImage()) {
                // For the file stage, the size is stored and written through MessageDAO.update
                // before queueing the origin stage or sending.
                mMessage.setFileSize(fileSize);
                MessageDAO.update(CoreContext.getInstance().getContext().getContentResolver(),
                        mMessage, mSessionId);
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getDataTransWorker()
                        .appendMessageToSend(3,
                                mSessionType, mSessionId, mMessage, mMobile);
            } else {
            	Trace.T("devlog fileId:" +fileId+", fileSize:"+fileSize+",thumbsize:"+mMessage.getThumbFileSize()
            			+",filesize0:"+mMessage.getFileSize());
				mMessage.setFileSize(fileSize);
				MessageDAO.update(CoreContext.getInstance().getContext().getContentResolver(),
						mMessage, mSessionId);
                CoreContext
                        .getInstance()
                        .mCoreDispatcher
                        .getMessageWorker()
                        .sendMessageEntity(mSessionType, mMessage, mSessionId,
                                mMobile);
            }
        } else if (mDataType == 3) {
            // The origin stage stores no size before sending the message.
            CoreContext
                    .getInstance()
                    .mCoreDispatcher
                    .getMessageWorker()
                    .sendMessageEntity(mSessionType, mMessage, mSessionId,
                            mMobile);
        }
	}

	@Override
	public void onUploadFailed(String fileId, int errorCode) {
        if (mIsPause)
            return;
        Trace.T("devlog uploadFailed errorCode:"+errorCode);
        // This calls the base version directly, not this class's one-argument override, so the
        // status is written once, with the error code attached.
        super.onUploadFailed(fileId);
        MessageWorker.messageStatusChanged(mSessionId, mMessage.getMessageId(),
                3, 0L, true, errorCode);
	}
}
