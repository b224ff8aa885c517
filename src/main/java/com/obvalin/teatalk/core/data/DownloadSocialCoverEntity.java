package com.obvalin.teatalk.core.data;

import android.os.Bundle;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalkavsdk.service.CoreService;

/**
 * The cover picture of a user's moments page, saved as DIR_SOCIAL_COVER + cover id. When it is there the
 * cover id is recorded (the user's own in the user settings, others' in social_contact) and the UI gets
 * NOTIFY_SOCIAL_GET_COVER with user_id.
 */
public class DownloadSocialCoverEntity extends DownloadBaseEntity
{
    private long mUserId;

    public DownloadSocialCoverEntity(long userId, String coverId, int coverSize)
    {
        mUserId = userId;
        mFileId = coverId;
        mFileSize = coverSize;
        mFilePath = DirectoryBuilder.DIR_SOCIAL_COVER + coverId;
    }

    private void notifyUI(int result)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", mUserId);
        CoreService.sendToMain("NOTIFY_SOCIAL_GET_COVER", result, bundle);
    }

    @Override
    public void onConfirmResult(boolean isOk, String tagId)
    {
        super.onConfirmResult(isOk, tagId);
        if (!isOk)
        {
            notifyUI(1048580);
        }
    }

    @Override
    public void onFileDownloadOk()
    {
        super.onFileDownloadOk();
        if (mUserId == CoreContext.getInstance().mActiveUser.userId)
        {
            CoreContext.getInstance().getSettingManager().getUserSetting().setSocialSelfCoverID(mFileId);
        }
        else
        {
            SocialContact contact = SocialContactDAO.get(CoreContext.getInstance().getContext().getContentResolver(),
                    mUserId);
            if (contact != null)
            {
                contact.coverId = mFileId;
                SocialContactDAO.update(CoreContext.getInstance().getContext().getContentResolver(), contact);
            }
        }
        notifyUI(1048579);
    }

    @Override
    public void onServerNotExist(String key)
    {
        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker().removeDownload(key);
        notifyUI(1048580);
    }
}
