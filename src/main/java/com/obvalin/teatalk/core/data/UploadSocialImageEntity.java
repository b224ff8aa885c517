/*
 * Uploads one file of a social topic and, on success, either queues the next file or publishes the
 * topic. The index picks an image info or the video or voice info, and the data type picks its
 * thumb or main file; type 7 takes the topic's forwarded image instead. Images chain as type 1
 * then type 2 at each index, moving on until the last image, whose type 2 upload publishes. Types
 * 4, 5 and 7 publish right after their single upload. On failure the topic is marked failed in the
 * database and the main side is notified with its message id.
 */
package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.brokers.social.SocialContentBroker;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.social.SocialContentWorker;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalkavsdk.service.CoreService;

public class UploadSocialImageEntity extends UploadBaseEntity {

    /**
     * Position in topic.imageInfos, or -1 or -2 as the constructor documents; it also decides when
     * the image chain ends.
     */
    private int mIndex;
    private int mDataType;
    private SocialTopicInfo mTopic;

    /**
     * @param index >=0图片， -1视频， -2 语音
     */
    public UploadSocialImageEntity(SocialTopicInfo topic, int index, int dataType) {
        mIndex = index;
        mDataType = dataType;
        mTopic = topic;

        ImageInfo info = null;
        // An index below -2 leaves info null, and every data type branch other than 7 dereferences
        // it.
        if (index >= 0)
        {
            info = topic.imageInfos.get(index); 
        }else if(index == -1){
            info =topic.videoInfo;
        }else if(index == -2){
            info =topic.voiceInfo;
        }

        // Data types 4 and 5 read the same main file fields as 2, and 6 reads the same thumb
        // fields as 1; they differ only in what onFileUploadOk does next. Any other type leaves
        // the file fields unset.
        if (mDataType == 1) {
            mFileId = info.thumbId;
            mFilePath = info.thumbPath;
            mFileSize = info.thumbSize;
        } else if (mDataType == 2) {
            mFileId = info.fileId;
            mFilePath = info.filePath;
            mFileSize = info.fileSize;
        } else if (mDataType == 4) {
            mFileId = info.fileId;
            mFilePath = info.filePath;
            mFileSize = info.fileSize;
        } else if (mDataType == 5) {
            mFileId = info.fileId;
            mFilePath = info.filePath;
            mFileSize = info.fileSize;
        } else if (mDataType == 6) {
            mFileId = info.thumbId;
            mFilePath = info.thumbPath;
            mFileSize = info.thumbSize;
        } else if (mDataType == 7) {
            mFileId = topic.messageForward.getImageId();
            mFilePath = topic.messageForward.getImagePath();
            mFileSize = (int) topic.messageForward.getImageSize();
        }
    }

    @Override
    public void start() {
        sendRequest(DataUploadBroker.start(mFileId, mFileSize));
    }

    @Override
    public void onFileUploadOk() {
        super.onFileUploadOk();
        // Data type 6 has no branch here, so its success runs only the base class handling, with
        // no further upload or publish.
        if (mDataType == 1) {
            CoreContext
                    .getInstance().mCoreDispatcher
                    .getDataTransWorker().appendSocialTopicToUpload(mTopic, mIndex,
                    2);
        } else if (mDataType == 2) {
            // With three images, index 2 is the end and publishes the topic, while indexes 0 and 1
            // queue type 1 for the next index.
            boolean isEnd = (mIndex == mTopic.imageInfos.size() - 1);
            if (isEnd) {
                SocialContentWorker worker = new SocialContentWorker();
                worker.sendRequestWithObj(SocialContentBroker.publishTopic(mTopic.visibleType,
                        mTopic.atUserIds, mTopic.getRequestBodys()), mTopic.messageId);
            } else {
                CoreContext
                        .getInstance().mCoreDispatcher
                        .getDataTransWorker().appendSocialTopicToUpload(mTopic, mIndex + 1,
                        1);
            }
        } else if (mDataType == 4) {
            SocialContentWorker worker = new SocialContentWorker();
            worker.sendRequestWithObj(SocialContentBroker.publishTopic(mTopic.visibleType,
                    mTopic.atUserIds, mTopic.getRequestBodys()), mTopic.messageId);
        } else if (mDataType == 5) {
            SocialContentWorker worker = new SocialContentWorker();
            worker.sendRequestWithObj(SocialContentBroker.publishTopic(mTopic.visibleType,
                    mTopic.atUserIds, mTopic.getRequestBodys()), mTopic.messageId);
        } else if (mDataType == 7) {
            SocialContentWorker worker = new SocialContentWorker();
            worker.sendRequestWithObj(SocialContentBroker.publishTopic(mTopic.visibleType,
                    mTopic.atUserIds, mTopic.getRequestBodys()), mTopic.messageId);
        }
    }

    @Override
    public boolean cancel(String messageId) {
        // 暂不实现
        return false;
    }

    @Override
    public void onUploadFailed(String errorMessage) {
        super.onUploadFailed(errorMessage);
        // The failure is written to the topic's database row before the main side is notified with
        // the message id in the bundle.
        SocialTopicInfoDAO
                .updateStatusForSendFailed(CoreContext.getInstance().getContext().getContentResolver(),
                        mTopic.messageId);
        Bundle info = new Bundle();
        info.putString("message_id", mTopic.messageId);
        CoreService.sendToMain("NOTIFY_SOCIAL_SEND_TOPIC", 1048580,
                info);
    }

    @Override
    public void onUploadFailed(String errorMessage, int responseCode) {
    }
}
