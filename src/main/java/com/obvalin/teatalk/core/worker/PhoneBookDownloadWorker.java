/*
 * Downloads the server's contact change log into the cloud copy table, then hands off to the
 * upload worker. The caller sets the server version with init(long) and then runs the worker on
 * its own thread. A server version of zero or less triggers a full upload with no download. When
 * the local version matches the server version, only a diff upload starts. Otherwise a paged
 * download begins, and the broker reports each page through one of the two download callbacks,
 * which chain the next page request while fpdu is set. mLocalVersion is shared between run and
 * those callbacks; the last page persists it and starts PhoneBookUploadWorker.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.dalnetix.cinclient.brokers.PhoneBookBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.common.CrashReporter;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.contact.CloudContactCopyDAO;
import com.obvalin.teatalk.model.sync.SyncContactLog;
import com.obvalin.teatalk.model.sync.SysContact;
import com.obvalin.teatalk.settings.UserSetting;

import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;

/**
 * Registers itself as the broker's download listener in the constructor, so each page reply
 * arrives back on this same instance.
 */
public class PhoneBookDownloadWorker extends PhoneBookBroker implements PhoneBookBroker.PhoneBookDownloadListener, Runnable {

    //用户某种操作
    public static final byte PHONE_BOOK_MANUAL_UPLOAD   = 0x01;
    public static final byte PHONE_BOOK_MANUAL_DOWNLOAD = 0x02;
    public static final byte PHONE_BOOK_OPEN_SYNC       = 0x03;
    public static final byte PHONE_BOOK_HANDLE_FAVORITE = 0x04;

    /**
     * Persisted sync status values: UNKNOWN makes run discard the stored version, and DOWNLOAD_OK
     * is written only after a download finishes with success.
     */
    private static final int STATUS_SYNC_UNKNOWN     = 0;
    private static final int STATUS_SYNC_DOWNLOAD_OK = 1;

    private UserSetting    mUserSetting;
    private ContentResolver mCr;

    /**
     * Version the next page request starts from; each log page replaces it with nextVersion.
     */
    private long           mLocalVersion        = 0;
    /**
     * Must be set through init(long) before the thread starts, since run reads it immediately;
     * left at its default of 0 it sends the worker down the full-upload path.
     */
    private long           mServerCurrentVersion;

    public PhoneBookDownloadWorker() {
        super();
        this.init(CoreContext.getInstance().mCinClient, this);
        mUserSetting = CoreContext.getInstance().getSettingManager().getUserSetting();
        mCr = CoreContext.getInstance().getContext().getContentResolver();
    }

    public void init(long serverCurrentVersion) {
        this.mServerCurrentVersion = serverCurrentVersion;
    }

    @Override
    public void run() {
        // Installs the crash handler on this worker thread so that uncaught exceptions raised here
        // are recorded too.
        CrashReporter.attachCurrentThreadUncatchExceptionHandler(DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");

        try {
            // Delays all sync work by five seconds; an interrupt only prints the trace and the
            // worker carries on.
            Thread.sleep(5000);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        AppLogger.log("MELMAN", "开始下载通讯录");

        //服务器没有版本号，开始上传整个通讯录
        if (mServerCurrentVersion <= 0) {
            // A server version of zero or less counts as nothing stored on the server, so the
            // whole phone book is uploaded as a first setup.
            gotoUploadContact(true);
        } else {
            //首先判断本地存储的版本
            if (mUserSetting.getContactSyncStatus() == STATUS_SYNC_UNKNOWN) {
                // An unknown status resets the stored and in-memory version to 0, so the whole log
                // is requested; for example, with server version 7 the request becomes
                // downloadContact(0, 0).
                mUserSetting.setLocalContactVersion(0);
                mLocalVersion = 0;
            } else {
                mLocalVersion = mUserSetting.getContactVersion();
            }

            //如果本地版本号与服务器当前相同，无需同步
            if (mLocalVersion == mServerCurrentVersion) {

                // Equal versions mean the cloud copy table is already current, so only the diff
                // upload runs.
                AppLogger.log("MELMAN", "通讯录版本号一致，直接开始上传逻辑");
                gotoUploadContact(false);
            } else {
                //如果有差异，发送CIN接口，开始同步
                sendRequest(PhoneBookBroker.downloadContact(0, mLocalVersion));
            }
        }
    }


    /**
     * 下载差异表的回调
     */
    @Override
    public void onDownloadContactLogOk(boolean fpdu, int pageidx, long nextVersion, ArrayList<CinBody> body) {

        try {
            for (int i = 0; i < body.size(); i++) {
                // Each entry's header 1 holds the action in its first byte and header 3 holds the
                // md5; action 1 adds a status-1 copy row with the contact body, and action 0 marks
                // one status-1 row of that md5 as status 2; other actions are ignored.
                CinMessage bodyMsg = CinHelper.parseMsgFromBody(body.get(i));
                int action = getValue(bodyMsg, (byte) 1)[0];

                String md5 = CinHelper.bytes2Hex(getValue(bodyMsg, (byte) 3));
                if (action == 1) {
                    ContentValues values = CloudContactCopyDAO.packageContentValues(md5, bodyMsg.getBody().getValue(), 1);
                    CloudContactCopyDAO.insert(mCr, values);

                } else if (action == 0) {
                    ContentValues values = CloudContactCopyDAO.packageContentValues(md5, null, 2);

                    //遍历查询匹配的md5值
                    for (SyncContactLog contactLog : CloudContactCopyDAO.selectMd5(mCr, md5)) {
                        if (contactLog.status == 1) {
                            CloudContactCopyDAO.update(mCr, values, contactLog.id);
                            // Stops at the first match, so one delete entry marks only one of
                            // several identical contacts.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failed page ends the chain, and syncComplete(false) leaves both the status and the
            // stored version unchanged.
            e.printStackTrace();
            syncComplete(false);
            return;
        }

        //记录本次获取到的最新版本，如果循环获得完整记录，再写入到本地缓存
        mLocalVersion = nextVersion;

        // The version is persisted only after the last page, so an interrupted chain restarts from
        // the previously stored version.
        if (fpdu) {
            this.sendRequest(PhoneBookBroker.downloadContact(pageidx + 1, mLocalVersion));
        } else {
            //记录服务器返回的记录版本
            mUserSetting.setLocalContactVersion(mLocalVersion);
            syncComplete(true);
        }

    }

    @Override
    public void onDownloadFailed() {
        syncComplete(false);
    }

    @Override
    public void onDownloadContactDataOk(boolean fpdu, int pageidx, long nextVersion, ArrayList<CinBody> contactList) {
        //首先，将所有的返回记录，全部插入本地数据库
        CinMessage bodyMsg = null;

        try {
            // Page 0 empties the copy table, so a full data download replaces the old copy, and
            // later pages append to it.
            if (pageidx == 0)
                CloudContactCopyDAO.clear(mCr);

            for (CinBody _body : contactList) {
                bodyMsg = CinHelper.parseMsgFromBody(_body);
                //提取出联系人属性信息，保存到云端备份表
                SysContact contact = new SysContact();
                contact.parseFromMsg(CinHelper.parseMsgFromBody(bodyMsg.getBody()));

                String md5 = CinHelper.bytes2Hex(getValue(bodyMsg, (byte) 3));
                ContentValues values = CloudContactCopyDAO.packageContentValues(md5, bodyMsg.getBody().getValue(), 1);
                CloudContactCopyDAO.insert(mCr, values);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            syncComplete(false);
            return;
        }

        //若还有后续包，继续获取
        if (fpdu) {
            // This chain keeps requesting with the unchanged mLocalVersion and persists
            // nextVersion only on the final page.
            sendRequest(PhoneBookBroker.downloadContact(pageidx + 1, mLocalVersion));
        } else {
            mUserSetting.setLocalContactVersion(nextVersion);
            syncComplete(true);
        }

    }

    /**
     * Hands over to PhoneBookUploadWorker on its own thread: the whole phone book on a first setup, otherwise the
     * changes against the copy tables.
     */
    private void gotoUploadContact(boolean firstSetup) {
        PhoneBookUploadWorker worker = new PhoneBookUploadWorker();
        worker.init(firstSetup);
        // Runs on a new thread, so this worker's thread does not wait for the upload.
        new Thread(worker).start();
    }


    /**
     * Only a successful result records DOWNLOAD_OK and starts the diff upload; a false result
     * returns without doing anything further.
     */
    private void syncComplete(boolean result) {
        //通讯录同步完成
        if (result) {
            mUserSetting.setContactSyncStatus(STATUS_SYNC_DOWNLOAD_OK);
            gotoUploadContact(false);
        }
    }
}
