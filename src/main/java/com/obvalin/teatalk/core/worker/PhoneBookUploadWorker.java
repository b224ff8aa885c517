/*
 * Reconciles the device phone book with the server and uploads the differences in batches.
 * init(boolean) has to run before run(), because it creates the work lists. In full mode, run
 * hashes every non-empty contact, queues all of them and rewrites the local copy table with their
 * md5s. In diff mode it maps local contacts by the MD5 of their upload body, then compares them
 * with the previously saved copy table to find removals. It then compares them with the server's
 * cloud copy table to choose what to upload, what to restore locally and which duplicates to
 * delete. uploadContactToServer sends removals first and then additions, and each onUploadOk reply
 * records the returned version and sends the next batch until nothing is left.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.dalnetix.cinclient.brokers.PhoneBookBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.common.CrashReporter;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.contact.CloudContactCopyDAO;
import com.obvalin.teatalk.database.dao.contact.SysContactCopyDAO;
import com.obvalin.teatalk.database.dao.contact.SysContactDAO;
import com.obvalin.teatalk.model.sync.SyncContactLog;
import com.obvalin.teatalk.model.sync.SysContact;
import com.obvalin.teatalk.settings.UserSetting;

import com.galvenex.xyzw.utils.AppLogger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 上传本地通讯录，包含首次上传和手动上传、收藏夹变动上传
 */
public class PhoneBookUploadWorker extends PhoneBookBroker implements PhoneBookBroker.PhoneBookUploadListener, Runnable {

    //批量上传的数量
    public static int BATCH_COUNT = 200;

    /**
     * Set by init; true selects the full-upload path in run.
     */
    private boolean  mUploadAll = false;

    /**
     * Keyed by md5 hex; each list holds every contact whose upload body has that hash, so
     * identical contacts share one key.
     */
    private HashMap<String, ArrayList<SyncContactLog>> mLocalContactHash;
    private HashMap<String, ArrayList<SyncContactLog>> mServerContactHash;

    /**
     * Holds one entry per removed copy, so an md5 that appears twice means two identical contacts
     * were removed.
     */
    private LinkedList<String> mListToRemove;

    /**
     * Created by whichever path run takes; a null value after the full path means hashing failed.
     */
    private LinkedList<SyncContactLog> mListToUpload;
    private ArrayList<SysContact> mListToSave;
    /**
     * One md5 per contact, repeated for duplicates; this list becomes the new content of the local
     * copy table.
     */
    private ArrayList<String>     mListSaveToCopy;

    private UserSetting    mUserSetting;
    private ContentResolver mCr;
    /**
     * Sent with every upload request, and replaced by the summary returned in each reply.
     */
    private long           mLocalVersion;

    public PhoneBookUploadWorker() {
        super();
        this.init(CoreContext.getInstance().mCinClient, this);
        mUserSetting = CoreContext.getInstance().getSettingManager().getUserSetting();
        mLocalVersion = mUserSetting.getLocalContactVersion();
        mCr = CoreContext.getInstance().getContext().getContentResolver();
    }


    /**
     * 首次初始化，手工或变动更新
     *
     * @param upload_all 是否上传全部本地联系人
     */
    public void init(boolean upload_all) {
        // Only these three lists are created here; mListToUpload is built later during run.
        mUploadAll = upload_all;
        mListToRemove = new LinkedList<String>();
        mListToSave = new ArrayList<SysContact>();
        mListSaveToCopy = new ArrayList<String>();
    }

    @Override
    public void run() {
        CrashReporter.attachCurrentThreadUncatchExceptionHandler(DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");
        AppLogger.log("MELMAN", "开始上传通讯录");

        if (mUploadAll) {
            localUploadAllContactList();
            if (mListToUpload == null) {
                return;
            }
            // The copy table is replaced with the md5s of the queued contacts, so the next diff
            // run measures removals against this set.
            SysContactCopyDAO.clear(mCr);
            SysContactCopyDAO.bulkInsert(mCr, mListSaveToCopy);
            mListSaveToCopy.clear();
            mListSaveToCopy = null;
        } else {
            mLocalContactHash = loadLocalContactHash(mCr);
            if (mLocalContactHash == null) {
                return;
            }
            // Order matters: compareLocalContactCopy must fill mListToRemove before
            // compareServerWithLocal reads it, and compareServerWithLocal consumes
            // mLocalContactHash entry by entry.
            compareLocalContactCopy();
            loadServerContactHash();
            compareServerWithLocal();
        }
        uploadContactToServer();
    }

    @Override
    public void onServerVersionChangedWhenUpload() {
    }

    @Override
    public void onUploadFailed() {
        Trace.F2();
        // A failure only logs the result, and no further batch is sent.
        syncComplete(false);
    }

    @Override
    public void onOtherDeviceHandling(CinTransaction trans, String message) {
        Trace.F();
        syncComplete(false);
    }

    /**
     * 上传的回调
     */
    @Override
    public void onUploadOk(long summary, ArrayList<CinBody> body) {
        for (int i = 0; i < body.size(); i++) {
            CinMessage bodyMsg = CinHelper.parseMsgFromBody(body.get(i));
            // In the reply, header 1 holds the action and header 2 holds the md5; action 1 inserts
            // a status-1 copy row with the body, and action 0 removes a row of that md5 through
            // removeTop.
            int action = getValue(bodyMsg, (byte) 1)[0];

            String md5 = CinHelper.bytes2Hex(getValue(bodyMsg, (byte) 2));
            if (action == 1) {
                ContentValues values = CloudContactCopyDAO.packageContentValues(md5, bodyMsg.getBody().getValue(), 1);
                CloudContactCopyDAO.insert(mCr, values);

            } else if (action == 0) {
                CloudContactCopyDAO.removeTop(mCr, md5);
            }
        }

        // The returned summary becomes the server version, the stored local version and the
        // version sent with the next batch.
        mUserSetting.setServerContactVersion(summary);
        mUserSetting.setLocalContactVersion(summary);
        mLocalVersion = summary;

        //继续上传
        uploadContactToServer();
    }


    /**
     * 首次上传全部属性
     */
    private void localUploadAllContactList() {
        AppLogger.log("MELMAN", "将本地通讯录全部load进内存，并计算md5");
        mListToUpload = new LinkedList<SyncContactLog>();
        SyncContactLog contactLog = null;
        SysContact contact = null;

        String code = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
        LinkedList<SysContact> list = SysContactDAO.readAllContactList(mCr, code);

        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((contact = list.poll()) != null) {
                //为空的联系人记录不上传
                if (contact.isEmpty()) {
                    // Empty contacts are neither uploaded nor added to the copy table.
                    continue;
                }
                contactLog = new SyncContactLog();

                //msg需要单独生成
                byte[] value = contact.getBodyForUpload();
                contactLog.value = value;
                // digest() resets the MessageDigest after each call, so one instance serves every
                // contact.
                byte[] md5 = digest.digest(value);
                contactLog.md5 = CinHelper.bytes2Hex(md5);
                contactLog.rowId = contact.getContactId();

                //将md5的值保存至列表，用于更新保存到数据库的对照表
                appendCopyValues(contactLog.md5, 1);

                //保存到待传区
                mListToUpload.add(contactLog);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null list tells run to stop before the copy table is touched.
            mListToUpload = null;
            syncComplete(false);
            return;
        }
    }

    /**
     * 从本地读取保存的所有联系人信息，用来比对用
     *
     * @return hashmap md5作为键值，联系人属性作为值，保存一个ArrayList，（相同tag的联系人）
     */
    public synchronized static HashMap<String, ArrayList<SyncContactLog>> loadLocalContactHash(ContentResolver cr) {
        // Static and synchronized on the class, so concurrent callers build their maps one after
        // another; the method returns null only if the outer block fails, for example when MD5 is
        // unavailable.
        HashMap<String, ArrayList<SyncContactLog>> hash = new HashMap<String, ArrayList<SyncContactLog>>();
        SyncContactLog contactLog;
        SysContact contact = null;

        String code = CoreContext.getInstance().getSettingManager().getCommonSetting().getCountryCode();
        LinkedList<SysContact> list = SysContactDAO.readAllContactList(cr, code);
        AppLogger.log("MELMAN", "读取本地的所有联系人，各数为：" + list.size());

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            ArrayList<SyncContactLog> sameNameList;

            while ((contact = list.poll()) != null) {
                // A contact that throws is logged and skipped, so one bad record does not drop the
                // whole map.
                try {
                    if (!contact.isEmpty()) {
                        contactLog = new SyncContactLog();
                        byte[] msg = contact.getBodyForUpload();
                        contactLog.value = msg;
                        byte[] md5 = digest.digest(msg);
                        contactLog.md5 = CinHelper.bytes2Hex(md5);
                        contactLog.rowId = contact.getContactId();

                        sameNameList = hash.get(contactLog.md5);
                        if (sameNameList == null) {
                            sameNameList = new ArrayList<SyncContactLog>();
                            hash.put(contactLog.md5, sameNameList);
                        }
                        sameNameList.add(contactLog);
                    }
                } catch (Exception ex) {
                    //记录异常的联系人数据，继续处理下一个
                    AppLogger.log("通讯录数据异常", contact.toString());
                }
            }

            return hash;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 从数据库读取服务器返回的所有联系人信息
     */
    private void loadServerContactHash() {
        // Includes rows marked status 2 (deleted on the server) alongside status-1 rows, grouped
        // by md5.
        mServerContactHash = new HashMap<String, ArrayList<SyncContactLog>>();
        LinkedList<SyncContactLog> list = CloudContactCopyDAO.getAllContactList(mCr);
        SyncContactLog contactLog = null;

        while ((contactLog = list.poll()) != null) {
            ArrayList<SyncContactLog> sameNameList = mServerContactHash.get(contactLog.md5);
            if (sameNameList == null) {
                sameNameList = new ArrayList<SyncContactLog>();
                mServerContactHash.put(contactLog.md5, sameNameList);
            }
            sameNameList.add(contactLog);
        }
    }

    private void localDelContact(long rowId) {
        SysContactDAO.deleteContactByContactId(mCr, rowId);
    }

    /**
     * Only queues the contact for insertion, tagged with its md5; the actual write happens at the
     * end of compareServerWithLocal.
     */
    private void localWriteContact(SyncContactLog log) {
        SysContact contact = new SysContact();
        contact.parseFromMsg(CinMessageReader.parse(log.value));
        contact.setMd5Key(log.md5);
        mListToSave.add(contact);
    }

    //比对服务器与本地的联系人信息，得出要上传和写入本地的联系人信息
    private void compareServerWithLocal() {
        mListToUpload = new LinkedList<SyncContactLog>();

        for (Map.Entry<String, ArrayList<SyncContactLog>> entry : mServerContactHash.entrySet()) {
            int server_normal = 0;
            int server_deleted = 0;
            int local = 0;

            String md5 = entry.getKey();
            ArrayList<SyncContactLog> listServer = entry.getValue();
            // Removing the entry means that whatever remains in the local map afterwards exists
            // only on this device.
            ArrayList<SyncContactLog> listLocal = mLocalContactHash.remove(md5);

            // For an md5 held only by the server, each non-deleted server record is restored
            // locally unless a pending removal of that md5 absorbs it. For example, two status-1
            // records of X plus one removal of X gives one restored contact. No copy value is
            // appended here; restored contacts reach the copy table through
            // bulkInsertWithSysContact.
            if (listLocal == null) {
                //列表中找不到，说明本地已删除

                //在服务器返回的列表中，再遍历一次，删除本地已移除部分
                ArrayList<String> listRemoved = new ArrayList<String>();
                // Matches are consumed from a copy, so mListToRemove keeps every entry for the
                // upload.
                listRemoved.addAll(mListToRemove);
                for (SyncContactLog log : listServer) {
                    if (log.status != 2) {
                        boolean found = false;
                        //如果本地已经删除，则不进行还原，如果没有，则还原至本地
                        int idx = 0;
                        for (String s : listRemoved) {
                            if (s.equals(md5)) {
                                found = true;
                                break;
                            }
                            idx++;
                        }
                        if (found) {
                            listRemoved.remove(idx);
                        } else {
                            localWriteContact(log);
                        }
                    }
                }
                continue;
            } else {
                //如果本地有，则继续
                local = listLocal.size();
            }

            for (SyncContactLog s : listServer) {
                if (s.status == 1)
                    server_normal++;
                else if (s.status == 2)
                    server_deleted++;
            }

            //本地数量减去服务器已删除的数量，但不少于0
            int count = local - server_deleted;
            // Local count minus server deletions, floored at 0, is compared with the server's live
            // count. Local 3, deleted 1, normal 2 deletes one local duplicate. Local 3, deleted 0,
            // normal 1 uploads two copies. Local 1, normal 3 restores two, less any pending
            // removals of that md5.
            if (count < 0) {
                count = 0;
            }

            //如果与服务器正常数量相同
            if (count == server_normal) {
                for (int i = 0; i < local - count; i++) {
                    localDelContact(listLocal.get(i).rowId);
                }
            } else if (count > server_normal) {
                //如果本地多于服务器，则上传多出的部分
                for (int i = 0; i < count - server_normal; i++) {
                    // Every extra upload reuses the first local record, since identical md5s carry
                    // identical bodies.
                    mListToUpload.add(listLocal.get(0));
                }
            } else if (count < server_normal) {
                //如果服务器多于本地，则要写入本地
                int num = server_normal - count;
                for (String s : mListToRemove) {
                    if (s.equals(md5))
                        num--;
                }
                if (num > 0) {
                    for (int i = 0; i < num; i++) {
                        localWriteContact(listServer.get(0));
                    }
                }
            }

            // Records count copies of this md5 for the new copy table.
            appendCopyValues(md5, count);
        }

        //剩余的，是第一次同步到服务器上的
        for (Map.Entry<String, ArrayList<SyncContactLog>> entry : mLocalContactHash.entrySet()) {
            // Contacts the server has never seen are all uploaded and all recorded in the copy
            // table.
            for (SyncContactLog log : entry.getValue()) {
                mListToUpload.add(log);
            }
            //将md5的值保存至列表，用于更新保存到数据库的对照表
            appendCopyValues(entry.getKey(), entry.getValue().size());
        }

        //最后，统一将相应结果写入数据库
        SysContactCopyDAO.clear(mCr);
        // The copy table is always cleared and then refilled with this run's md5 list, followed by
        // the restored server contacts.
        if (!mListSaveToCopy.isEmpty()) {
            SysContactCopyDAO.bulkInsert(mCr, mListSaveToCopy);
            mListSaveToCopy.clear();
        }
        if (!mListToSave.isEmpty()) {
            SysContactDAO.insertCloudContactsDataToPhonebook(mCr, mListToSave);
            SysContactCopyDAO.bulkInsertWithSysContact(mCr, mListToSave);
            mListToSave.clear();
        }

        mLocalContactHash.clear();
        mServerContactHash.clear();

        mLocalContactHash = null;
        mServerContactHash = null;
        mListSaveToCopy = null;
        mListToSave = null;
    }

    /**
     * A repeat of zero or less adds nothing.
     */
    private void appendCopyValues(String md5, int repeat) {
        for (int i = 0; i < repeat; i++) {
            mListSaveToCopy.add(md5);
        }
    }

    /**
     * 比较本地所有联系人md5列表与云端备份表的联系人md5列表
     */
    private void compareLocalContactCopy() {
        AppLogger.log("MELMAN", "比对本地通讯录变化");

        // Maps md5 to the number of contacts that had it at the last saved comparison.
        HashMap<String, Integer> hash = SysContactCopyDAO.getCountHash(mCr);
        //如果云端备份表总计为空，略过
        if (hash.size() == 0) {
            // With an empty copy table there is no earlier state, so no removals are derived.
            return;
        }

        for (Map.Entry<String, ArrayList<SyncContactLog>> s : mLocalContactHash.entrySet()) {
            String key = s.getKey();
            Integer value = s.getValue().size();
            Integer count = hash.remove(key);

            // A drop in the number of identical contacts counts as removals; for example, a copy
            // count of 3 against 1 local contact adds the md5 twice.
            if (count != null && value < count) {
                for (int i = 0; i < count - value; i++) {
                    //删除本地联系人
                    mListToRemove.add(key);
                }
            }
        }

        //备份表中剩余的，均为本地已删除的联系人
        for (Map.Entry<String, Integer> entry : hash.entrySet()) {
            // Md5s left in the map no longer exist locally at all, so each of their saved copies
            // is queued for removal.
            for (int i = 0; i < entry.getValue(); i++) {
                mListToRemove.add(entry.getKey());
            }
        }
    }

    /**
     * Sends one batch of BATCH_COUNT records (local removals first, then additions, each as onUploadOk reads it back:
     * 1 the action, 2 the md5, body the contact); onUploadOk sends the next one, and an empty batch ends the sync.
     */
    private void uploadContactToServer() {
        ArrayList<CinBody> bodys = new ArrayList<CinBody>();
        while (bodys.size() < BATCH_COUNT && !mListToRemove.isEmpty()) {
            bodys.add(getUploadRemoveBody(CinHelper.toByteArray(mListToRemove.poll())));
        }
        SyncContactLog log;
        while (bodys.size() < BATCH_COUNT && (log = mListToUpload.poll()) != null) {
            CinMessage add = new CinMessage((byte) 26);
            addHeader(add, LOG_HEADER_TYPE, LOG_TYPE_ADD);
            addHeader(add, LOG_UPLOAD_HEADER_MD5, CinHelper.toByteArray(log.md5));
            add.addBody(log.value);
            bodys.add(new CinBody(add.toBytes()));
        }
        // Once both queues are drained, the next reply produces an empty batch and the sync ends
        // without another request.
        if (bodys.isEmpty()) {
            syncComplete(true);
            return;
        }
        sendRequest(uploadContact(mLocalVersion, bodys));
    }

    /**
     * Only logs the outcome; neither success nor failure changes any stored state.
     */
    public void syncComplete(boolean result) {
        //通讯录同步完成
        AppLogger.log("MELMAN", "上传完成:result-" + result);
    }
}
