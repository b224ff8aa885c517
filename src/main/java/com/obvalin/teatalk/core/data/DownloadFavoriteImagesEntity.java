/*
 * Downloads one image of a favourited multi-image message, with mDataType choosing which variant
 * of the image at the given position to fetch: 1 for the thumbnail, 2 for the file, 3 for the
 * original. Progress and completion go to the main side with the message id and position.
 * Thumbnails report only completion, and each finished thumbnail queues the thumbnail at the next
 * position, so a message's thumbnails load one after another.
 */
package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * 下载收藏的多图消息
 * 
 */
public class DownloadFavoriteImagesEntity extends DownloadBaseEntity {
    private MessageImages mMessage;
    private ClientImageInfo mInfo;
    private int mDataType;
    private int mPos;

    public DownloadFavoriteImagesEntity(int dataType, MessageImages data, int position) {
        mMessage = data;
        mDataType = dataType;
        mPos = position;
        // Any other dataType leaves id, size and path unset, so startDownload stops at its null
        // path check.
        mInfo = data.getInfo(position);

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

    @Override
    public void onConfirmResult(boolean isStartOk, String tagId) {
        super.onConfirmResult(isStartOk, tagId);

        // Only positive results are reported. "index" holds mReceiveSize, the byte count so far,
        // not an image index.
        if (isStartOk){
            if (mDataType == 1) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("message_id", mMessage.getMessageId());
            bundle.putInt("index", mReceiveSize);
            bundle.putInt("POSITION", mPos);
            if (mDataType == 2) {
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_FILE_PROCESS", 1048579, bundle);
            } else if (mDataType == 3) {
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_ORIGIN_PROCESS", 1048579, bundle);
            }
        }
    }

    @Override
    public void onFileDownloadOk() {
        super.onFileDownloadOk();
        onDownloadResult(true, mMessage.getMessageId());
    }

    @Override
    public void onServerNotExist(String tagId) {

    }

    public void onDownloadResult(boolean isOk, String sysId) {
        if (isOk) {
            Bundle bundle = new Bundle();
            bundle.putString("message_id", sysId);
            bundle.putInt("POSITION", mPos);

            if (mDataType == 1) {

                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_THUMB_OK", 1048579, bundle);
                // 继续下载下一个缩略图
                if (mPos < mMessage.getImgInfos().size() - 1) {
                    CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                            .appendFavoriteImagesToDownload(1, mMessage, mPos + 1);
                }
            } else if (mDataType == 2) {

                bundle.putInt("status", 3);
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_FILE_OK", 1048579, bundle);
            } else if (mDataType == 3) {

                // The original variant reports completion under its progress message name, with
                // the final byte count in index and no status field.
                bundle.putInt("index", mReceiveSize);
                CoreService.sendToMain("NOTIFY_FAVORITE_MSG_ORIGIN_PROCESS", 1048579, bundle);
            }

        }

    }
}
