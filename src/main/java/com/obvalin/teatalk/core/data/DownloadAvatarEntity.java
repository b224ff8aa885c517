/*
 * Downloads a user's avatar file, using the avatar tag as the file id, the setting manager's
 * avatar index for the expected size and DirectoryBuilder for the target path. When the file
 * completes or the server refuses the start, it posts TYPE_DOWNLOAD_AVATAR_HD with the user id and
 * tag.
 */
package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalkavsdk.service.CoreService;

public class DownloadAvatarEntity extends DownloadBaseEntity{
    
    private Bundle mBundle;
    
    public DownloadAvatarEntity(long userId, String tag) {
        this.mFileId = tag;
        this.mFileSize = CoreContext.getInstance().getSettingManager().getAvatarIndex().get(tag);
        this.mFilePath = DirectoryBuilder.getAvatarFullFileName(userId, tag,false);
        mBundle = new Bundle();
        mBundle.putLong("user_id", userId);
        mBundle.putString("index", tag);
    }
    
    @Override
    public void onConfirmResult(boolean isStartOk, String tagId) {
        super.onConfirmResult(isStartOk, tagId);
        if (!isStartOk) {
            // Each message carries a clone of mBundle, so a receiver that changes its copy does
            // not affect later notifications from this entity.
            CoreService.sendToMain("TYPE_DOWNLOAD_AVATAR_HD", 1048580, (Bundle) mBundle.clone());
        }
    }
    
    @Override
    public void onFileDownloadOk() {
        super.onFileDownloadOk();
        CoreService.sendToMain("TYPE_DOWNLOAD_AVATAR_HD", 1048579, (Bundle) mBundle.clone());
    }

    @Override
    public void onServerNotExist(String tagId) {
        // Only drops the worker's entry; unlike a refused start, no notification is posted and the
        // stream is left as it is.
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(tagId);
    }

}
