/*
 * Uploads one stage of one image in a multi-image favorite: the thumbnail (1), the file (2) or the
 * origin (3), chosen by dataType. On success the next stage is queued through the DataTransWorker.
 * The order is thumb, then file, then origin if the image has one, then the next image's thumb.
 * After the last image's final stage, the delegate receives true. Failure and cancel both report
 * false.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.chat.MessageImages;

public class UploadFavoriteImagesEntity extends UploadBaseEntity {
	private MessageImages mMessage;
	private String mMobile;
	private int mSessionType;
	private UploadDelegate mDelegate;
	private int mDataType;
	private int mPos;
	private int mValueSize;
	private ClientImageInfo mInfo;

	/**
	 * mInfo is the image at mPos. A dataType other than 1 to 3 leaves the id, size and path unset.
	 */
	public UploadFavoriteImagesEntity(int dataType, int pos, int sessionType,
			MessageImages message, String myMobile, int valueSize,
			UploadDelegate delegate) {
		mDelegate = delegate;
		mDataType = dataType;
		mPos = pos;
		mMessage = message;
		mMobile = myMobile;
		mSessionType = sessionType;
		mValueSize = valueSize;
		mInfo = mMessage.getInfo(mPos);
		if (dataType == 1) {
			mFileId = mInfo.getThumbId();
			mFileSize = mInfo.getThumbSize();
			mFilePath = mInfo.getThumbPath();
		} else if (dataType == 2) {
			mFileId = mInfo.getFileId();
			mFileSize = mInfo.getFileSize();
			mFilePath = mInfo.getFilePath();
		} else if (dataType == 3) {
			mFileId = mInfo.getOriginId();
			mFileSize = mInfo.getOriginSize();
			mFilePath = mInfo.getOriginPath();
		}
	}

	@Override
	public void start() {
		sendRequest(DataUploadBroker.start(mFileId, mFileSize));
	}

	@Override
	public boolean cancel(String messageId) {
		// Cancel only reports failure to the delegate and returns false.
		mDelegate.onResult(false);
		return false;
	}

	@Override
	public void notifyUploadProcess() {
	}

	@Override
	public void onFileUploadOk() {
		super.onFileUploadOk();
		// For two images where only the first has an origin, the chain is (1,0), (2,0), (3,0),
		// (1,1), (2,1), and then the delegate receives true.
		if (mDataType == 1) {
			CoreContext
					.getInstance()
					.mCoreDispatcher
					.getDataTransWorker()
					.appendFavoriteImagesToUpload(2,
							mPos, mSessionType, mMessage, mMobile, mValueSize,
							mDelegate);
		} else if (mDataType == 2) {
			if (mInfo.isOrigin()) {
				CoreContext
						.getInstance()
						.mCoreDispatcher
						.getDataTransWorker()
						.appendFavoriteImagesToUpload(3,
								mPos, mSessionType, mMessage, mMobile,
								mValueSize, mDelegate);
			} else {
				// The last index of the image list ends the chain; any earlier image moves on to
				// the next image's thumbnail.
				if (mPos == mMessage.getImgInfos().size() - 1) {
					mDelegate.onResult(true);
				} else {
					CoreContext
							.getInstance()
							.mCoreDispatcher
							.getDataTransWorker()
							.appendFavoriteImagesToUpload(
									1, mPos + 1,
									mSessionType, mMessage, mMobile, mValueSize,
									mDelegate);
				}
			}
		} else if (mDataType == 3) {
			if (mPos == mMessage.getImgInfos().size() - 1) {
				mDelegate.onResult(true);
			} else {
				CoreContext
						.getInstance()
						.mCoreDispatcher
						.getDataTransWorker()
						.appendFavoriteImagesToUpload(1,
								mPos + 1, mSessionType, mMessage, mMobile,
								mValueSize, mDelegate);
			}
		}
	}

	@Override
	public void onUploadFailed(String fileId) {
		super.onUploadFailed(fileId);
		mDelegate.onResult(false);
	}

	@Override
	public void onUploadFailed(String fileId, int errorCode) {
	}
}
