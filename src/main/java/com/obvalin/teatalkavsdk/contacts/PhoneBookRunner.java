/*
 * Keeps a local copy of the system phone book in step with the account and, once logged on, starts
 * the server downloads. A thread started by runLooper builds PhoneBookOper, a state machine that
 * goes from clearing the cache to inserting contacts, calculating MD5s, waiting for or fetching
 * user IDs, and settles in INIT_FINISHED. Contact changes, ID changes and logon events from the
 * outer hooks drive it. Contact diffs fill mPhoneBookDataHash, which calcMD5ForPhoneBook turns
 * into mMD5Hash for the mapping table, each map dropped once used. getInfoFromServer then uses the
 * versions stored by onGetInfoFromServer to pick downloads, chaining organize, group and
 * unread-message requests through one-shot watchers.
 */
package com.obvalin.teatalkavsdk.contacts;

import android.content.ContentValues;
import android.os.Looper;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.ContactBroker;
import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.brokers.MessageHistoryBroker;
import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cinclient.brokers.TagBroker;
import com.dalnetix.cinclient.brokers.social.SocialContactBroker;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.ContactWorker;
import com.obvalin.teatalk.core.worker.GroupWorker;
import com.obvalin.teatalk.core.worker.MessageHistoryWorker;
import com.obvalin.teatalk.core.worker.OrganizeWorker;
import com.obvalin.teatalk.core.worker.TagWorker;
import com.obvalin.teatalk.core.worker.social.SocialContactWorker;
import com.obvalin.teatalk.database.dao.SessionInfoDAO;
import com.obvalin.teatalk.database.dao.contact.PhoneBookMappingDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.sync.SysContact;
import com.obvalin.teatalk.runnable.PhoneBookBaseRunnable;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.STMachine;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PhoneBookRunner extends PhoneBookBaseRunnable {

    private static int BATCH_COUNT = 400;

    /**
     * Set once by runLooper and never cleared in this class.
     */
    protected Thread mThread;
    /**
     * Values from the last onGetInfoFromServer call, replayed into getInfoFromServer by
     * on_reconnected and fetch_user_ids; they hold 0 until that call has happened.
     */
    long mMobile;
    int mCloudContactServer;
    int mReverseContactVersion;
    long mFavoriteContactVersion;
    long mBlockListVersion;
    long mFavoriteMsgVersion;

    /**
     * Contact id to hex MD5, built by calcMD5ForPhoneBook, written out by insertPhoneBookToCopyDB
     * and set to null at the end of calc_md5.
     */
    protected HashMap<Long, String> mMD5Hash;
    /**
     * Contact id to serialized bytes of the added contacts only, built by
     * insertPhoneBookToContactDB and dropped by calcMD5ForPhoneBook after hashing.
     */
    private HashMap<Long, byte[]> mPhoneBookDataHash;

    private PhoneBookOper mOper;

    /**
     * Each public hook forwards to mOper, which only run() creates, on the looper thread; a call
     * before runLooper has started that thread and run() has built the machine dereferences null.
     */
    public void onIDChanged() {
        mOper.onIDChanged();
    }

    public void onLogoff() {
        mOper.onLogoff();
    }

    public void onLogoned() {
        mOper.onLogoned();
    }

    public void onSysContactChange() {
        mOper.onContactChanged();
    }

    /**
     * Called through reset_fetch_user_ids when the ID changes after init has finished; it only
     * traces here, and being protected a subclass can override it.
     */
    protected void onUserIDChangedNotify() {
        Trace.F();
    }

    /**
     * In IDLE, CLEAR_CACHE, INSERT_CONTACT and CALC_MD5 a logon only records mLogoned and keeps
     * the state, so the pipeline moves on contact changes and its own finishing events; IDLE has
     * no ID-change event.
     */
    public class PhoneBookOper extends STMachine {
        // 定义状态
        private final String IDLE = "IDLE"; // 空闲状态
        private final String CLEAR_CACHE = "CLEAR_CACHE"; //　清空通信录拷贝表
        private final String INSERT_CONTACT = "INSERT_CONTACT"; // 拷贝联系人信息
        private final String CALC_MD5 = "CALC_MD5"; //　计算MD5
        private final String FETCH_USERIDS = "FETCH_USERIDS"; // 获取UserID
        private final String WAITING_FETCH_USERIDS = "WAITING_FETCH_USERIDS"; //　等待获取UserID
        private final String INIT_FINISHED = "INIT_FINISHED"; // 初始化完毕

        // 定义事件
        private final String E_CONTACT_CHANGED = "E_CONTACTS_CHANGED"; //联系人发生变化
        private final String E_LOGON_SUCCESS = "E_LOGON_SUCCESS"; //登录成功
        private final String E_ID_CHANGED = "E_ID_CHANGED";
        private final String E_CLEAR_CACHE_FINISHED = "E_CLEAR_CACHE_FINISHED"; //拷贝表的清空完毕
        private final String E_INSERT_CONTACT_FINISHED = "E_INSERT_CONTACT_FINISHED"; // 拷贝联系人表完毕
        private final String E_GET_IDS = "E_GET_IDS"; // 获取UserID
        private final String E_WAIT_FETCH_IDS = "E_WAIT_FETCH_IDS"; // 等待获取UserID
        private final String E_FETCH_IDS_SUCCEEDED = "E_FETCH_IDS_SUCCEEDED"; // 获取ID成功
        private final String E_FETCH_IDS_FAILED = "E_FETCH_IDS_FAILED"; // 获取失败

        /**
         * Loaded by clear_cache and handed to insert_contacts, which then sets it back to null.
         */
        private ArrayList<Long> blacklist;

        /**
         * Set by set_logoned, cleared by onLogoff; calc_md5 and waiting_fetch_userids read it to
         * choose between fetching IDs and waiting.
         */
        private boolean mLogoned = false;

        public PhoneBookOper() {
            Trace.F("PhoneBookOper");
            // Handlers are found by name and parameter type, so renaming a handler or changing its
            // parameter makes the lookup throw; the catch then only prints the trace and every
            // state after that point is left unregistered.
            try {
                // 1、定义状态
                state state = null;
                state = this.add_state(IDLE, null, null); // 空闲
                state.add_event(E_CONTACT_CHANGED, CLEAR_CACHE, null);
                // getMethod finds only public methods, so the Object-taking event handlers must
                // stay public; getDeclaredMethod, used for the String-taking state handlers, finds
                // them at any access level.
                state.add_event(E_LOGON_SUCCESS, IDLE, this.getClass().getMethod("set_logoned", Object.class));

                state = this.add_state(CLEAR_CACHE, this.getClass().getDeclaredMethod("clear_cache", String.class), null); // 清空通信录拷贝表
                state.add_event(E_CLEAR_CACHE_FINISHED, INSERT_CONTACT, null);
                // A contact or ID change while the cache clears skips ahead to INSERT_CONTACT
                // instead of starting the clear again.
                state.add_event(E_CONTACT_CHANGED, INSERT_CONTACT, null);
                state.add_event(E_ID_CHANGED, INSERT_CONTACT, null);
                state.add_event(E_LOGON_SUCCESS, CLEAR_CACHE, this.getClass().getMethod("set_logoned", Object.class));

                state = this.add_state(INSERT_CONTACT, this.getClass().getDeclaredMethod("insert_contacts", String.class), null); //　拷贝联系人
                state.add_event(E_INSERT_CONTACT_FINISHED, CALC_MD5, null);
                state.add_event(E_CONTACT_CHANGED, CLEAR_CACHE, null);
                // An ID change during the copy step jumps straight to CALC_MD5.
                state.add_event(E_ID_CHANGED, CALC_MD5, null);
                state.add_event(E_LOGON_SUCCESS, INSERT_CONTACT, this.getClass().getMethod("set_logoned", Object.class));

                state = this.add_state(CALC_MD5, this.getClass().getDeclaredMethod("calc_md5", String.class), null); //　MD5计算
                state.add_event(E_GET_IDS, FETCH_USERIDS, null);
                state.add_event(E_WAIT_FETCH_IDS, WAITING_FETCH_USERIDS, null);
                state.add_event(E_CONTACT_CHANGED, CLEAR_CACHE, null);
                state.add_event(E_ID_CHANGED, CALC_MD5, null);
                state.add_event(E_LOGON_SUCCESS, CALC_MD5, this.getClass().getMethod("set_logoned", Object.class));

                // An ID change keeps the machine waiting; only a logon moves it on to
                // FETCH_USERIDS.
                state = this.add_state(WAITING_FETCH_USERIDS, this.getClass().getDeclaredMethod("waiting_fetch_userids", String.class), null);
                state.add_event(E_ID_CHANGED, WAITING_FETCH_USERIDS, null);
                state.add_event(E_LOGON_SUCCESS, FETCH_USERIDS, this.getClass().getMethod("set_logoned", Object.class));
                state.add_event(E_CONTACT_CHANGED, CLEAR_CACHE, null);

                state = this.add_state(FETCH_USERIDS, this.getClass().getDeclaredMethod("fetch_user_ids", String.class), null); //　获取用户ID
                state.add_event(E_FETCH_IDS_SUCCEEDED, INIT_FINISHED, null);
                state.add_event(E_FETCH_IDS_FAILED, INIT_FINISHED, null);
                state.add_event(E_CONTACT_CHANGED, CLEAR_CACHE, null);
                state.add_event(E_ID_CHANGED, FETCH_USERIDS, null);

                state = this.add_state(INIT_FINISHED, this.getClass().getDeclaredMethod("init_finished", String.class), null); // 一切初始化完毕 常驻
                // After init an ID change runs the onUserIDChangedNotify hook and fetches IDs
                // again, while a later logon stays in INIT_FINISHED and replays getInfoFromServer
                // through on_reconnected.
                state.add_event(E_ID_CHANGED, FETCH_USERIDS, this.getClass().getMethod("reset_fetch_user_ids", Object.class));
                state.add_event(E_CONTACT_CHANGED, CLEAR_CACHE, null);
                state.add_event(E_LOGON_SUCCESS, INIT_FINISHED, this.getClass().getMethod("on_reconnected", Object.class));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns false here, so clear_cache, insert_contacts and calc_md5 skip their database
         * work and only fire their events, and fetch_user_ids always takes its finishing branch.
         */
        protected boolean is_load() {
            return false;
        }

        public void set_logoned(Object obj) {
            Trace.F();
            mLogoned = true;
        }

        public void on_reconnected(Object obj) {
            Trace.F();
            getInfoFromServer(mMobile, mCloudContactServer, mReverseContactVersion, mFavoriteContactVersion, mBlockListVersion, mFavoriteMsgVersion);
        }

        public void onLogoned() {
            Trace.F();
            on_event(E_LOGON_SUCCESS, null);
        }

        /**
         * Clears the flag without firing an event, so the state stays where it is; the next pass
         * through calc_md5 then parks in WAITING_FETCH_USERIDS.
         */
        public void onLogoff() {
            Trace.F();
            mLogoned = false;
        }

        public void onContactChanged() {
            Trace.F();
            on_event(E_CONTACT_CHANGED, null);
        }

        public void onIDChanged() {
            Trace.F();
            on_event(E_ID_CHANGED, null);
        }

        /**
         * The finishing event is fired in every case, so this state always hands over to
         * INSERT_CONTACT.
         */
        public void clear_cache(String args) {
            if (is_load()) {
                Trace.F();
                blacklist = RCSContactDataDAO.getBlackList(null);
            }
            on_event(E_CLEAR_CACHE_FINISHED, null);
        }

        // 数据库相关操作
        public void insert_contacts(String args) {
            if (is_load()) {
                Trace.F();
                LinkedList<SysContact> sysContactList = loadLocalPhoneBook();
                insertPhoneBookToContactDB(sysContactList, blacklist);
            }
            // Dropped after each pass so the next pass has to reload it in clear_cache.
            blacklist = null;
            on_event(E_INSERT_CONTACT_FINISHED, null);
        }

        public void calc_md5(String args) {
            Trace.F(mLogoned ? "TRUE" : "FALSE");
            if (is_load()) {
                calcMD5ForPhoneBook();
                insertPhoneBookToCopyDB();
            }
            // Dropped after the copy table is written, whether or not it was built on this pass.
            mMD5Hash = null;
            // 触发通信录更新通知
            CoreService.sendToMain("NOTIFY_SYS_CONTACT_CHANGE", 1048579);

            // Already logged on leads to FETCH_USERIDS; otherwise the machine waits in
            // WAITING_FETCH_USERIDS for a logon.
            if (mLogoned)
                on_event(E_GET_IDS, null);
            else
                on_event(E_WAIT_FETCH_IDS, null);
        }

        /**
         * A logon recorded since calc_md5 ran makes this state fire the logon event itself, moving
         * to FETCH_USERIDS without waiting for another logon.
         */
        public void waiting_fetch_userids(String args) {
            Trace.F();
            if (mLogoned) {
                on_event(E_LOGON_SUCCESS, null);
            }
        }

        public void fetch_user_ids(String args) {
            // With no IDs to look up (null or empty list, or loading off) the fetch counts as
            // done: the success event moves to INIT_FINISHED and the server downloads start.
            // Otherwise it returns with no event and the machine stays in FETCH_USERIDS.
            if (mGetUserIdList == null || mGetUserIdList.isEmpty() || !is_load()) {
                Trace.F(" contact is empty");
            } else {
                Trace.F();
                return;
            }

            on_event(E_FETCH_IDS_SUCCEEDED, null);
            getInfoFromServer(mMobile, mCloudContactServer, mReverseContactVersion,
                    mFavoriteContactVersion, mBlockListVersion, mFavoriteMsgVersion);
        }

        public void reset_fetch_user_ids(Object obj) {
            Trace.F();
            onUserIDChangedNotify();
        }

        public void init_finished(String args) {
            Trace.F();
        }
    }

    /**
     * Builds one log line: a list with one contact gives "local-->  name:A phone:123 id:0", and an
     * empty list gives just "local-->".
     */
    private void dump(ArrayList<PhoneBookContact> cached, String name) {
        StringBuilder sb = new StringBuilder(name);
        sb.append("-->");
        int count = cached.size();
        for (int i = 0; i < count; ++i) {
            PhoneBookContact contact = cached.get(i);
            sb.append("  name:").append(contact.name);
            sb.append(" phone:").append(contact.mobile);
            sb.append(" id:").append(contact.userId);
        }
        Trace.T(sb.toString());
    }

    /**
     * Each feature is gated by SDKProfile; favorite contacts, the blacklist check and social
     * contacts take version values, and organize, group and unread messages run as one chain in
     * that order.
     */
    private void getInfoFromServer(long mobile, int cloud_server,
                                   int reverse, long favorite_version, long blacklist_version, long favorite_msg_version) {
        Trace.F();

        UserSetting user_setting = CoreContext.getInstance().getSettingManager().getUserSetting();

        if (SDKProfile.inst().isContactsEnabled()) {
            Trace.F("isContactsEnabled " + cloud_server);

            // The server's version as last heard: at logon (onGetInfoFromServer), or from this device's upload since.
            long server_version = user_setting.getServerContactVersion();
            CoreContext.getInstance().mSysContactObserver.startDownload(server_version);
        }

        if (SDKProfile.inst().isFavorContactsEnabled()) {
            Trace.F("isFavorContactsEnabled");

            CoreContext.getInstance().mSysContactObserver.downloadFavoriteContact(favorite_version);
        }

        if (SDKProfile.inst().isContactsEnabled() && !SDKProfile.inst().isZhaoHang()) {
            Trace.F("blacklist");
            ContactWorker worker = new ContactWorker();
            long local = user_setting.getBlockListVersion();
            // A stored version of 0 always requests the full list; otherwise it is requested only
            // on a mismatch, e.g. local 5 against server 7 sends the request, while 7 against 7
            // sends nothing.
            if (local == 0 || local != blacklist_version) {
                Trace.F("blacklist version changed " + local);
                worker.sendMessage(ContactBroker.getBlackList());
            } else {
                Trace.F("blacklist version not changed " + local);
            }
        }

        // Exactly one branch starts the chain, so unread messages are fetched once, after
        // whichever lists come before them.
        if (SDKProfile.inst().isOrganizeEnabled()) {
            downloadOrganize();
        } else if (SDKProfile.inst().isGroupEnabled()) {
            Trace.F("isGroupEnabled");
            downloadGroup();
        } else {
            fetchUnreadMsg();
        }

        if (SDKProfile.inst().isTagEnabled()) {
            downloadTag();
        }

        if (SDKProfile.inst().isSocialEnabled()) {
            Trace.F("isSocialEnabled");
            SocialContactWorker socialWorker = new SocialContactWorker();
            long version = user_setting.getSocialFriendVersion();
            socialWorker.sendRequest(SocialContactBroker.getSocialContactList(version));
        }

        if (SDKProfile.inst().isNewEnterpriseEnabled()) {
            // The enterprise request is skipped when no user is active.
            if (CoreContext.getInstance().mActiveUser != null) {
                CoreContext.getInstance().mCoreDispatcher.getNewEnterpriseWorker().getNewEnterpriseId();
            }
        }
    }

    /**
     * Needs the organize worker and an active user; if either is missing nothing is sent and the
     * group and unread-message steps never run.
     */
    private void downloadOrganize() {
        Trace.T();
        if (CoreContext.getInstance().mCoreDispatcher.getOrganizeWorker() != null) {
            if (CoreContext.getInstance().mActiveUser != null) {
                OrganizeWorker.IOrganizeListWatcher watcher = new OrganizeWorker.IOrganizeListWatcher() {

                    @Override
                    public void onOrganizeListResult(boolean success) {
                        // The watcher unregisters itself first so it acts once per request, and
                        // the chain continues whether or not the list call succeeded.
                        CoreContext.getInstance().mCoreDispatcher.getOrganizeWorker().setOrganizeListWatcher(null);
                        if (SDKProfile.inst().isGroupEnabled()) {
                            downloadGroup();
                        } else {
                            fetchUnreadMsg();
                        }
                    }
                };
                // The watcher is set before the request goes out so it is in place for the result.
                CoreContext.getInstance().mCoreDispatcher.getOrganizeWorker().setOrganizeListWatcher(watcher);
                CoreContext.getInstance().mCoreDispatcher.getOrganizeWorker().sendMessage(OrganizeBroker.getGroupList(CoreContext.getInstance().mActiveUser.userId));
            }
        }
    }

    /**
     * Same guards as downloadOrganize; on a result, successful or not, it unregisters itself, asks
     * for group details and then fetches unread messages.
     */
    private void downloadGroup() {
        Trace.T();
        if (CoreContext.getInstance().mCoreDispatcher.getGroupWorker() != null) {
            if (CoreContext.getInstance().mActiveUser != null) {
                GroupWorker.IGroupListWatcher watcher = new GroupWorker.IGroupListWatcher() {

                    @Override
                    public void onGroupListResult(boolean success) {
                        CoreContext.getInstance().mCoreDispatcher.getGroupWorker().setGroupListWatcher(null);
                        CoreContext.getInstance().mCoreDispatcher.getGroupWorker().getGroupDetails();
                        fetchUnreadMsg();
                    }
                };
                CoreContext.getInstance().mCoreDispatcher.getGroupWorker().setGroupListWatcher(watcher);
                CoreContext.getInstance().mCoreDispatcher.getGroupWorker().sendMessage(GroupBroker.getGroupList(CoreContext.getInstance().mActiveUser.userId));
            }
        }
    }

    /**
     * Nothing follows the tag list: its watcher only unregisters itself.
     */
    private void downloadTag() {
        Trace.T();
        if (CoreContext.getInstance().mCoreDispatcher.getTagWorker() != null) {
            if (CoreContext.getInstance().mActiveUser != null) {
                TagWorker.ITagListWatcher watcher = new TagWorker.ITagListWatcher() {

                    @Override
                    public void onTagListResult(boolean success) {
                        CoreContext.getInstance().mCoreDispatcher.getTagWorker().setTagListWatcher(null);
                    }
                };
                CoreContext.getInstance().mCoreDispatcher.getTagWorker().setTagListWatcher(watcher);
                CoreContext.getInstance().mCoreDispatcher.getTagWorker().sendMessage(TagBroker.getTagList(
                        CoreContext.getInstance().mActiveUser.userId));
            }
        }
    }

    private void fetchUnreadMsg() {
        Trace.T();
        // Stored session info rows are deleted before the history-count request is sent.
        SessionInfoDAO.delete(CoreContext.getInstance().getContext().getContentResolver());
        MessageHistoryWorker.UnreadMsgDownloadWatcher watcher = new MessageHistoryWorker.UnreadMsgDownloadWatcher() {
            @Override
            public void onFinished() {
                Trace.T();

                SDKProfile.inst().isOrganizeEnabled();
            }
        };
        // The watcher is registered and the worker's count reset before the request, so the reply
        // meets a fresh count and a watcher in place.
        CoreContext.getInstance().mCoreDispatcher.getMessageHistoryWorker().setWatcher(watcher);
        CoreContext.getInstance().mCoreDispatcher.getMessageHistoryWorker().resetFetchHistoryCount();
        CoreContext.getInstance().mCoreDispatcher.getMessageHistoryWorker().sendRequest(MessageHistoryBroker.getHistoryCount());
    }

    @Override
    public void run() {
        // Looper.prepare attaches a looper to this new thread, and the machine is built after it,
        // on the same thread.
        Looper.prepare();
        // The first run builds the machine; a later run keeps the same machine object and calls
        // resetLooper on it.
        if (mOper == null)
            mOper = new PhoneBookOper();
        else
            mOper.resetLooper();
        // loop() blocks this thread until its looper quits.
        Looper.loop();
    }

    /**
     * Starts the looper thread at most once: mThread stays set, so every later call logs "error"
     * and returns.
     */
    public void runLooper() {
        if (mThread != null) {
            Trace.F("error");
            return;
        }
        Trace.F();
        this.mThread = new Thread(this);
        this.mThread.start();
    }

    /**
     * Diffs the device phone book against cached rows: added contacts are written and queued for
     * hashing, deleted ones removed, and the mobile-to-name map of added contacts feeds
     * buildGetUserIdList. blacklist must be non-null, as its size is logged first.
     */
    private void insertPhoneBookToContactDB(LinkedList<SysContact> localBooks,
                                            ArrayList<Long> blacklist) {
        Trace.F(localBooks.size() + " " + blacklist.size());
        mPhoneBookDataHash = new HashMap<Long, byte[]>();
        HashMap<String, String> number_name_hash = new HashMap<String, String>();
        ArrayList<PhoneBookContact> localContacts = PhoneBookContact.toPhoneBooks(localBooks);
        ArrayList<PhoneBookContact> cached = RCSContactDataDAO.readPhoneBooks();
        ArrayList<PhoneBookContact> addedContacts = PhoneBookContact.addedBooks(cached, localContacts);
        ArrayList<PhoneBookContact> deletedContacts = PhoneBookContact.delectedBooks(cached, localContacts, addedContacts);

        dump(localContacts, "local");
        dump(cached, "cached");
        dump(addedContacts, "added");
        dump(deletedContacts, "delectedBooks");

        int addedCount = addedContacts.size();
        for (int i = 0; i < addedCount; ++i) {
            PhoneBookContact book = addedContacts.get(i);
            // bytesOri is serialized only when the contact carries no bytes yet.
            if (book.bytes == null) {
                book.bytes = book.bytesOri.toCinMessage().toBytes();
            }
            mPhoneBookDataHash.put(book.contactId, book.bytes);
            // Contacts without a mobile stay out of the lookup map, and two added contacts with
            // the same mobile keep the later name.
            if (!TextUtils.isEmpty(book.mobile))
                number_name_hash.put(book.mobile, book.name);
        }

        RCSContactDataDAO.fastInsertPhoneBooks(addedContacts);
        // The change notice here goes out only when rows were removed; added rows alone send none
        // at this point.
        if (deletedContacts.size() > 0) {
            RCSContactDataDAO.removeAll(deletedContacts);

            // 触发外部联系人变更指示
            CoreService.sendToMain("NOTIFY_SYS_CONTACT_CHANGE", 1048579);
        }
        buildGetUserIdList(number_name_hash);
    }

    private void insertPhoneBookToCopyDB() {
        // Needs mMD5Hash from calcMD5ForPhoneBook; three entries fill three ContentValues in map
        // order and go to the database in one batchInsert call on mCr, and an empty map passes an
        // empty array.
        ContentValues[] values = new ContentValues[mMD5Hash.size()];
        int i = 0;
        for (Map.Entry<Long, String> entry : mMD5Hash.entrySet()) {
            values[i++] = PhoneBookMappingDAO.getContentValue(
                    entry.getKey(), entry.getValue());
        }
        PhoneBookMappingDAO.batchInsert(mCr, values);
    }

    /**
     * digest(byte[]) completes and resets the MessageDigest, so one instance serves every entry
     * and each hash covers only its own contact's bytes. An exception keeps the hashes done so
     * far; since the source map is dropped either way, a second call without a new diff catches
     * the null-map exception and leaves mMD5Hash empty.
     */
    protected void calcMD5ForPhoneBook() {

        try {
            mMD5Hash = new HashMap<Long, String>();
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            for (Map.Entry<Long, byte[]> e : mPhoneBookDataHash.entrySet()) {
                byte[] bytes = md5.digest(e.getValue());
                mMD5Hash.put(e.getKey(), CinHelper.bytes2Hex(bytes));
            }
        } catch (Exception e) {
        }
        mPhoneBookDataHash = null;
    }

    /**
     * Only stores the versions (the phone book's in the user settings, where this device's upload
     * moves it on); on_reconnected and fetch_user_ids pass them to getInfoFromServer later.
     */
    public void onGetInfoFromServer(long mobile, int cloud_server,
                                    int reverse, long favorite_version, long blacklistVersion, long favoriteMessageVersion) {
        Trace.F();
        mMobile = mobile;
        mCloudContactServer = cloud_server;
        // getInfoFromServer reads the contact version from this setting rather than from the
        // argument, so the stored setting is what startDownload receives.
        CoreContext.getInstance().getSettingManager().getUserSetting().setServerContactVersion(cloud_server);
        mReverseContactVersion = reverse;
        mFavoriteContactVersion = favorite_version;
        mBlockListVersion = blacklistVersion;
        mFavoriteMsgVersion = favoriteMessageVersion;
    }

    /**
     * indexOf compares the boxed userId by equals in a linear scan: with a list of 12 and 34,
     * userId 34 gives index 1 and true, while 56 gives -1 and false.
     */
    private boolean isBlack(ArrayList<Long> blacklist, long userId) {
        boolean is_black_friend = blacklist.indexOf(userId) >= 0;
        Trace.T(userId + " " + is_black_friend);
        return is_black_friend;
    }
}
