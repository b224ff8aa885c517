/*
 * Handles the server's replies to cover-image requests for the social feed, turning them into
 * main-process notifications and queuing downloads when needed. The constructor registers the
 * object as its own listener on the shared client, so the broker's results come back to the four
 * handlers below. On a get reply, the cover id is compared with the one stored locally and with
 * the file on disk. The stored id comes from user settings for the active user and from the
 * contact table for others. A download is queued when the ids differ or the file is missing or the
 * wrong size; only otherwise is the get notification sent. A successful set stores the new id and
 * size in user settings, and later get replies for the active user compare against them.
 */
package com.obvalin.teatalk.core.worker.social;

import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.social.SocialCoverBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.io.File;

/*
 * @see SocialCoverBroker
 */
public class SocialCoverWorker extends SocialCoverBroker implements SocialCoverBroker.SocialCoverListener {

    public SocialCoverWorker() {
        // Uses the client held by CoreContext when the worker is built, and passes itself as
        // listener so every broker result arrives in the handlers below.
        init(CoreContext.getInstance().mCinClient, this);
    }

    @Override
    public void onGetCoverFailed(long userId, CinTransaction cinTransaction) {
        // The user id is not passed on, and the status code differs from the one the success paths
        // send.
        CoreService.sendToMain("NOTIFY_SOCIAL_GET_COVER", 1048580);
    }

    @Override
    public void onGetCoverOk(long userId, String coverID, int coverSize) {
        // 没有封面id，直接通知
        if (TextUtils.isEmpty(coverID)) {
            // With no id there is nothing to download, so listeners get the same code as a
            // completed get, at once.
            CoreService.sendToMain("NOTIFY_SOCIAL_GET_COVER", 1048581);
            return;
        }

        // 没有加入下载时才通知
        boolean doNotify = true;
        // 自己的封面处理
        if (userId == CoreContext.getInstance().mActiveUser.userId) {
            // The active user's cover id is the one onSetCoverOk saved in user settings.
            String curCoverId = CoreContext.getInstance().getSettingManager().getUserSetting().getSocialSelfCoverID();
            if (!TextUtils.isEmpty(curCoverId) && curCoverId.equals(coverID)) {
                File coverFile = new File(DirectoryBuilder.DIR_SOCIAL_COVER + coverID);
                // A matching id still triggers a download when the file is absent or its byte
                // length differs from coverSize; for example, coverSize 2048 and a 1000-byte file
                // on disk gives a new download.
                if (!coverFile.exists() || coverFile.length() != coverSize) {
                    // 如果本地文件和云总ID一致，但是下载失败，则继续下载
                    CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                            .appendSocialCoverToDownload(userId, coverID, coverSize);
                    // A download was queued, so the immediate notification is suppressed.
                    doNotify = false;
                }
            } else {
                // 如果本地文件与云端不同，则去下载数据
                CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                        .appendSocialCoverToDownload(userId, coverID, coverSize);
                doNotify = false;
            }
        } else {
            // 其他用户的封面处理
            SocialContact socialContact = SocialContactDAO.get(CoreContext.getInstance().getContext().getContentResolver(), userId);
            // With no stored contact nothing is queued and doNotify stays true, so the
            // notification is still sent.
            if (socialContact != null) {
                if (!TextUtils.isEmpty(socialContact.coverId) && socialContact.coverId.equals(coverID)) {
                    File coverFile = new File(DirectoryBuilder.DIR_SOCIAL_COVER + coverID);
                    if (!coverFile.exists() || coverFile.length() != coverSize) {
                        // 如果本地文件和云总ID一致，但是下载失败，则继续下载
                        CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                                .appendSocialCoverToDownload(userId, coverID, coverSize);
                        doNotify = false;
                    }
                } else {
                    // 如果本地文件与云端不同，则去下载数据
                    CoreContext.getInstance().mCoreDispatcher.getDataTransWorker()
                            .appendSocialCoverToDownload(userId, coverID, coverSize);
                    doNotify = false;
                }
            }
        }

        if (doNotify) {
            CoreService.sendToMain("NOTIFY_SOCIAL_GET_COVER", 1048581);
        }
    }

    @Override
    public void onSetCoverFailed(CinTransaction cinTransaction) {
        CoreService.sendToMain("NOTIFY_SOCIAL_SET_COVER", false);
    }

    @Override
    public void onSetCoverOk(String coverID, int coverSize) {
        // Saved so that later onGetCoverOk calls for the active user compare against this id and
        // size.
        CoreContext.getInstance().getSettingManager().getUserSetting().setSocialSelfCoverID(coverID);
        CoreContext.getInstance().getSettingManager().getUserSetting().setSocialSelfCoverSize(coverSize);

        // The set notifications carry a boolean, unlike the integer codes the get handlers send.
        CoreService.sendToMain("NOTIFY_SOCIAL_SET_COVER", true);
    }


}
