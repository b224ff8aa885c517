/*
 * Uploads a social cover image without recipients and, on success, asks a new SocialCoverWorker to
 * set the cover with the same file id and size. On failure it tells the main side that setting the
 * cover failed.
 */
package com.obvalin.teatalk.core.data;

import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.brokers.social.SocialCoverBroker;
import com.obvalin.teatalk.core.worker.social.SocialCoverWorker;
import com.obvalin.teatalkavsdk.service.CoreService;

public class UploadSocialCoverEntity extends UploadBaseEntity {

    public UploadSocialCoverEntity(String fileId, int fileSize , String filePath) {
        mFileId = fileId;
        mFileSize = fileSize;
        mFilePath =filePath;
    }

    @Override
    public void start() {
        sendRequest(DataUploadBroker.start(mFileId, mFileSize));
    }

    @Override
    public void onFileUploadOk() {
        super.onFileUploadOk();
        SocialCoverWorker worker = new SocialCoverWorker();
        worker.sendRequest(SocialCoverBroker.setCover(mFileId, mFileSize));
    }

    /**
     * Always returns false, so this upload cannot be stopped by message id.
     */
    @Override
    public boolean cancel(String messageId) {
        //暂不实现   
        return false;
    }

    @Override
    public void onUploadFailed(String errorMessage) {
        super.onUploadFailed(errorMessage);
        CoreService.sendToMain("NOTIFY_SOCIAL_SET_COVER", false);
    }

    @Override
    public void onUploadFailed(String errorMessage, int responseCode) {
    }
}
