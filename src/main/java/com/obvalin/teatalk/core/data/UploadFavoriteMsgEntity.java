/*
 * Uploads one stage of a single favorite message's attachment, chosen by dataType: thumbnail, file
 * or origin. The stages chain through the DataTransWorker: thumb, then file, then origin if the
 * message has one. The delegate receives true when the chain ends. Type-9 messages end after the
 * thumbnail. Failure or cancel reports false.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.chat.MessageMultiple;

public class UploadFavoriteMsgEntity extends UploadBaseEntity {
	private MessageMultiple mMessage;
	private String mMobile;
	private int mSessionType;
	private UploadDelegate mDelegate;
	private int mDataType;
	private int mValueSize;

	public UploadFavoriteMsgEntity(int dataType, int sessionType,
			MessageMultiple message, String mMobile, int valueSize,
			UploadDelegate delegate) {
		mDataType = dataType;
		mMessage = message;
		this.mMobile = mMobile;
		mSessionType = sessionType;
		mValueSize = valueSize;
		mDelegate = delegate;
		// A dataType other than 1 to 3 leaves the id, size and path unset.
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
		sendRequest(DataUploadBroker.start(mFileId, mFileSize));
	}

	@Override
	public boolean cancel(String messageId) {
		mDelegate.onResult(false);
		return false;
	}

	@Override
	public void notifyUploadProcess() {
	}

	@Override
	public void onFileUploadOk() {
		super.onFileUploadOk();
		if (mDataType == 1) {
			// Type-9 messages need only the thumbnail, so the chain ends here.
			if (mMessage.getType() == 9) {
				uploadToServer();
			} else {
				CoreContext
						.getInstance()
						.mCoreDispatcher
						.getDataTransWorker()
						.appendFavoriteMsgToUpload(2,
								mSessionType, mMessage, mMobile, mValueSize,
								mDelegate);
			}
		} else if (mDataType == 2) {
			// The chain ends after the file unless an origin image is also present.
			if (mMessage.hasOriginImage()) {
				CoreContext
						.getInstance()
						.mCoreDispatcher
						.getDataTransWorker()
						.appendFavoriteMsgToUpload(3,
								mSessionType, mMessage, mMobile, mValueSize,
								mDelegate);
			} else {
				uploadToServer();
			}
		} else if (mDataType == 3) {
			uploadToServer();
		}
	}

	@Override
	public void onUploadFailed(String fileId) {
		super.onUploadFailed(fileId);
		mDelegate.onResult(false);
	}

	/**
	 * Reports success to the delegate and sends nothing further itself.
	 */
	private void uploadToServer() {
		mDelegate.onResult(true);
	}

	@Override
	public void onUploadFailed(String fileId, int errorCode) {
	}
}
