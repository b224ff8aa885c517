/*
 * Receives notifications pushed from the core process through the MainListener binder interface,
 * updates app-wide state in RCSAppContext, and passes them on as local broadcasts. coreToMain
 * handles two actions directly on the binder thread. It posts every other action to workHandler,
 * where handleAction either lets the notification be broadcast at once or queues it. Queued
 * notifications wait on a delayed contact refresh. refreshDetail gathers user ids and phone
 * numbers, refreshAll switches to a full reload, and refreshContactManagerForFavoriteList reloads
 * favorites. The runnable that then runs on workHandler refreshes the contact manager and, for
 * detail and full refreshes, flushes the queue. The refresh state, pending sets, queue and
 * last-run time are touched only from code running on workHandler.
 */
package com.obvalin.teatalkavsdk.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.database.dao.contact.SysContactDAO;
import com.obvalin.teatalk.manager.BaseContactManager;
import com.obvalin.teatalk.manager.SmileyManager;
import com.obvalin.teatalk.model.sync.TContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CoreAidlReceiver extends MainListener.Stub {

    public static final String TAG = CoreAidlReceiver.class.getSimpleName();
    /**
     * Which delayed refresh is pending; IDLE means none. Each runnable resets it to IDLE when it
     * runs. DELAY_UPDATE_ALL stops detail and favorite requests from rescheduling, and
     * DELAY_UPDATE_DETAIL stops favorite requests.
     */
    private enum ContactsRefreshState {
        IDLE, DELAY_UPDATE_ALL, DELAY_UPDATE_DETAIL, DELAY_UPDATE_FAVORITE,
    }
    /**
     * Ids and phones collected by refreshDetail for the next mUpdateSingle run. Being sets, a
     * repeated contact counts once toward the 30-entry limit. refreshAll, mUpdateSingle and
     * mUpdateAll clear them.
     */
    private Set<Long>   mUids = new HashSet<Long>();
    private Set<String> mPhones = new HashSet<String>();
    /**
     * Notifications that handleAction held back (it returned false); flushNotifications broadcasts
     * them in arrival order once the refresh they wait on has run.
     */
    private ArrayList<RefreshDetailNotify> mNotifications =
            new ArrayList<RefreshDetailNotify>();
    /**
     * Wall-clock time of the last refresh run. Starting at 0 makes the first request of any kind
     * post immediately.
     */
    private long mLastUpdateTM = 0;
    /**
     * Delays in milliseconds: 3000 for full and favorite refreshes, 1000 for detail refreshes.
     * Example: if the last refresh ran 400 ms ago, a detail refresh is posted 1000 ms out, not
     * 600.
     */
    private int _delay = 3000;
    private int _delay_detail = 1000;
    private ContactsRefreshState mRefreshContactsState = ContactsRefreshState.IDLE;

    /**
     * One deferred broadcast, holding exactly the arguments coreToMain received.
     */
    private static class RefreshDetailNotify {
        public String action;
        public int type;
        public Bundle bundle;

        public RefreshDetailNotify(String action, int type, Bundle bundle) {
            this.action = action;
            this.type = type;
            this.bundle = bundle;
        }
    }

    // 将未发送的广播发送出去
    private void flushNotifications() {
        // Takes the oldest entry each time and removes it only after its broadcast, so the list is
        // empty on return.
        while (!mNotifications.isEmpty()) {
            RefreshDetailNotify n = mNotifications.get(0);
            Trace.F(n.action);

            RCSAppContext.getInstance().getBroadcast().sendBroadcastWithBundle(n.action, n.type, n.bundle);

            mNotifications.remove(0);
        }
    }

    // Returns true when the notification should be broadcast right away; false when
    // it is queued and broadcast later by a delayed refresh.
    private boolean handleAction(String action, int type, Bundle bundle) {
        // Most branches act only when type equals 1048579 and otherwise return true, so the
        // notification is still broadcast without side effects. NOTIFY_LOG_OUT tests 1048581
        // instead, and the two online-status and remark branches skip 1048580. Unknown actions
        // fall through to true.
        if (action.equals("NOTIFY_UPDATE_SELF_CARD")) {
            if (type == 1048579) {
                RCSAppContext.getInstance().refreshActiveUser();
            }
        } else if (action.equals("NOTIFY_CHANGE_SELF_ONLINE_STATUS")) {
            if (type == 1048579 && RCSAppContext.getInstance().getSelfContact() != null) {
                byte onlineStatus = bundle.getByte("status");
                RCSAppContext.getInstance().getSelfContact().getRcsUser()
                        .setOnLineStatus(onlineStatus);
            }
        } else if (action.equals("NOTIFY_GET_CARD")) {
            if (type != 1048579) {
                return true;
            }
            // A missing user_id reads as 0, so the check below rejects it and the notification is
            // broadcast without a refresh.
            long mUserId = bundle.getLong("user_id");

            if (mUserId <= 0) {
                return true;
            }

            // A card for the signed-in user also refreshes the active user, then still goes
            // through the detail refresh.
            if (RCSAppContext.getInstance().getSelfContact() != null
                    && mUserId == RCSAppContext.getInstance().getSelfContact().getUserId()) {
                RCSAppContext.getInstance().refreshActiveUser();
            }

            // Without a contact manager nothing could refresh it, so broadcast at once rather than
            // queue behind a runnable that calls the manager.
            if (RCSAppContext.getInstance().getContactManager() == null) {
                return true;
            }

            refreshDetail(action, type, bundle);
            return false;
        } else if (action.equals("NOTIFY_SDK_FAVORITE_CHANGED")) {
            // Favorites are reloaded on a delay while this notification itself is broadcast
            // straight away.
            if (RCSAppContext.getInstance().getContactManager() != null) {
                refreshContactManagerForFavoriteList();
            }
            return true;
        } else if ("NOTIFY_HANDLE_BLACK_LIST".equals(action)) {
            if (type != 1048579) {
                return true;
            }

            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_UPDATE_SELF_AVATAR".equals(action)) {
            if (type == 1048579) {
                RCSAppContext.getInstance().refreshActiveUser();
            }
            return true;
        } else if ("NOTIFY_NEW_USER_ACTIVATE".equals(action)) {
            if (type != 1048579) {
                return true;
            }

            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_GET_USER_AVATAR_THUMB".equals(action)) {
            if (type != 1048579) {
                return true;
            }
            long mUserID = bundle.getLong("user_id");
            if (mUserID <= 0) {
                return true;
            }

            if (RCSAppContext.getInstance().getSelfContact() != null
                    && mUserID == RCSAppContext.getInstance().getSelfContact().getUserId()) {
                RCSAppContext.getInstance().refreshActiveUser();
            }

            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_USER_ID_REFRESH".equals(action)) {
            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_SYS_CONTACT_CHANGE".equals(action)) {
            // The DAO is cleared and a full reload scheduled. This notification is queued, so it
            // goes out in mUpdateAll's flush right after that runnable's own
            // NOTIFY_SYS_CONTACT_CHANGE broadcast.
            SysContactDAO.clear();
            refreshAll();
            return false;
        } else if ("NOTIFY_ADD_USER_TO_DB".equals(action)) {
            // This branch ignores type; it only needs a bundle with a positive user_id.
            if (bundle == null || bundle.getLong("user_id") <= 0) {
                return true;
            }
            refreshDetail(action, type, bundle);
            return false;

        } else if ("NOTIFY_GET_MANY_CARD".equals(action)) {
            if (bundle == null || type != 1048579) {
                return true;
            }
            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_UPDATA_LABEL".equals(action)) {
            if (bundle == null
                    || type != 1048579) {
                return true;
            }
            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_CONTACT_FAVOR_CHANGE".equals(action)) {
            if (type == 1048579) {
                if (bundle != null) {
                    String key = bundle.getString("KEY");
                    String phoneNumber = bundle.getString("phone_number");

                    // The bundle's own "type" entry, not the type parameter; a value of 1 means
                    // docked.
                    boolean isDocked = bundle.getInt("type") == 1;
                    RCSAppContext.getInstance().getContactManager()
                            .refreshFavorState(isDocked, key, phoneNumber);
                    return true;
                }
            }
            return true;
        } else if ("NOTIFY_SINGLE_GET_USER_ID".equals(action)) {
            if (type != 1048579
                    || bundle.getLong("user_id", 0) <= 0) {
                return true;
            }
            refreshDetail(action, type, bundle);
            return false;
        } else if ("NOTIFY_LOG_OUT".equals(action)) {
            // Only type 1048581 clears the session. The account and self contact are dropped and
            // loadDataFlag is set. The message and session managers are emptied, the block-list
            // version is reset to 0, and the log-off and force-upgrade messages are cleared, each
            // manager being null-checked first. Both paths still broadcast.
            if (type == 1048581) {
                Trace.T("被踢出");

                RCSAppContext.getInstance().mAccount = null;
                RCSAppContext.getInstance().setSelfContact(null);
                RCSAppContext.getInstance().loadDataFlag = true;

                if (RCSAppContext.getInstance().getMessageManager() != null) {
                    RCSAppContext.getInstance().getMessageManager().clear();
                }
                if (RCSAppContext.getInstance().getSessionManager() != null) {
                    RCSAppContext.getInstance().getSessionManager().clear();
                }
                if (RCSAppContext.getInstance().getSettingManager() != null) {
                    if (RCSAppContext.getInstance().getSettingManager().getUserSetting() != null) {
                        RCSAppContext.getInstance().getSettingManager().getUserSetting()
                                .setBlockListVersion(0);
                    }
                    if (RCSAppContext.getInstance().getSettingManager().getCommonSetting() != null) {
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                                .setLogOffErrorMsg("");
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                                .setIsShowLogOffErrorMsg(false);
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                                .setIsShowForceUpgradeErrorMsg(false);
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                                .setForceUpgradeDownloadUrl("");
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting()
                                .setForceUpgradeErrorMsg("");
                    }
                }
                return true;
            }
            return true;
        } else if ("NOTIFY_UPDATA_ONLINE_STSTUS".equals(action)) {
            // Missing keys default to 0. The status is written onto the cached contact only if the
            // contact manager knows that user id.
            if (type != 1048580 && bundle != null) {
                long mUserId = bundle.getLong("user_id", 0);
                byte status = bundle.getByte("status", (byte) 0);
                TContact contact = null;
                if (RCSAppContext.getInstance().getContactManager() != null) {
                    contact = RCSAppContext.getInstance().getContactManager()
                            .getContactByUserId(mUserId);
                }
                if (contact != null) {
                    contact.setOnLineStatus(status);
                    return true;
                }
            }
            return true;
        } else if ("NOTIFY_UPDATE_FRIEND_REMARKNAME".equals(action)) {
            // Queued for a detail refresh unless the type is 1048580 or there is no bundle.
            if (type != 1048580
                    && bundle != null) {
                long mUserid = bundle.getLong("user_id");
                String userName = bundle
                        .getString("card_name");
                refreshDetail(action, type, bundle);
                return false;
            }
            return true;
        }
        return true;
    }

    @SuppressWarnings("unused")
    private void onContactSaved(List<String> uids) {
        if (uids != null && uids.size() != 0) {
            for (String uid : uids) {
            }
        }
    }

    /**
     * Cancels all three pending runnables and drops collected ids, since a full reload covers
     * them. The notification queue is kept so that mUpdateAll flushes it.
     */
    private void refreshAll() {
        RCSAppContext.getInstance().workHandler.removeCallbacks(mUpdateSingle);
        RCSAppContext.getInstance().workHandler.removeCallbacks(mUpdateAll);
        RCSAppContext.getInstance().workHandler.removeCallbacks(mUpdateFavorite);
        mUids.clear();
        mPhones.clear();

        Trace.F(mLastUpdateTM);
        mRefreshContactsState = ContactsRefreshState.DELAY_UPDATE_ALL;
        // If the last refresh ran at least 3000 ms ago, post now; otherwise wait a full 3000 ms.
        // With mLastUpdateTM still 0, the first call posts at once.
        if ((System.currentTimeMillis() - mLastUpdateTM) >= _delay) {
            RCSAppContext.getInstance().workHandler.post(mUpdateAll);
        } else {
            RCSAppContext.getInstance().workHandler.postDelayed(mUpdateAll, _delay);
        }
    }

    private void refreshContactManagerForFavoriteList() {
        // A pending full or detail refresh wins: the favorite request is dropped, not deferred.
        if ((mRefreshContactsState == ContactsRefreshState.DELAY_UPDATE_ALL)
                || (mRefreshContactsState == ContactsRefreshState.DELAY_UPDATE_DETAIL)) {
            Trace.F("DELAY_UPDATE_ALL DELAY_UPDATE_DETAIL");
            return;
        }
        // Replaces any earlier pending favorite refresh, so a burst of requests collapses into one
        // run.
        RCSAppContext.getInstance().workHandler.removeCallbacks(mUpdateFavorite);

        mRefreshContactsState = ContactsRefreshState.DELAY_UPDATE_FAVORITE;
        Trace.F(mLastUpdateTM);
        if ((System.currentTimeMillis() - mLastUpdateTM) >= _delay) {
            RCSAppContext.getInstance().workHandler.post(mUpdateFavorite);
        } else {
            RCSAppContext.getInstance().workHandler.postDelayed(mUpdateFavorite, _delay);
        }
    }

    /**
     * The notification is queued first in every case. Even while a full reload is pending, its
     * broadcast therefore waits for mUpdateAll's flush.
     */
    private void refreshDetail(String action, int type, Bundle bundle) {
        Trace.T(bundle.toString());
        mNotifications.add(new RefreshDetailNotify(action, type, bundle));

        // While a full reload is pending, ids are not collected, because that reload covers every
        // contact.
        if (mRefreshContactsState == ContactsRefreshState.DELAY_UPDATE_ALL) {
            Trace.F("DELAY_UPDATE_ALL--");
            return;
        }

        // Removing before reposting keeps at most one mUpdateSingle pending. A pending favorite
        // refresh is cancelled too, and the DELAY_UPDATE_DETAIL state set below blocks new
        // favorite requests until mUpdateSingle runs.
        RCSAppContext.getInstance().workHandler.removeCallbacks(mUpdateSingle);
        RCSAppContext.getInstance().workHandler.removeCallbacks(mUpdateFavorite);

        ArrayList<Long> uids = (ArrayList<Long>) bundle.getSerializable("user_id_list");
        ArrayList<String> phones = (ArrayList<String>) bundle.getSerializable("phone_list");
        // getLong returns 0 when the key is absent and the result is boxed, so uid is never null;
        // the positive check filters out the 0.
        Long uid = bundle.getLong("user_id");
        String phone = bundle.getString("phone_number");

        if (uids != null) {
            mUids.addAll(uids);
        }
        if (phones != null) {
            mPhones.addAll(phones);
        }
        if (uid != null && uid > 0) {
            mUids.add(uid);
        }
        if (phone != null && phone.length() > 0) {
            mPhones.add(phone);
        }

        // Example: 25 ids plus 6 phones is 31, which exceeds 30 and switches to refreshAll, which
        // clears both sets. Exactly 30 still takes the detail path.
        if ((mUids.size() + mPhones.size()) > 30) {
            Trace.F("太多更新，改为全部刷新 " + Long.toString((mUids.size() + mPhones.size())));
            refreshAll();
            return;
        }

        Trace.T(mUids.toString());

        mRefreshContactsState = ContactsRefreshState.DELAY_UPDATE_DETAIL;
        // Posts immediately if the last refresh ran at least 1000 ms ago, otherwise with a 1000 ms
        // delay.
        if ((System.currentTimeMillis() - mLastUpdateTM) >= _delay_detail) {
            RCSAppContext.getInstance().workHandler.post(mUpdateSingle);
        } else {
            RCSAppContext.getInstance().workHandler.postDelayed(mUpdateSingle, _delay_detail);
        }
    }

    /**
     * Resets the state and stamps the time, then copies the pending ids and phones into lists
     * under "user_id_list" and "phone_list" for refreshRcsUser. After that it flushes the queued
     * notifications and only then clears the sets.
     */
    private Runnable mUpdateSingle = new Runnable() {

        @Override
        public void run() {
            BaseContactManager contactManager = RCSAppContext.getInstance().getContactManager();
            mRefreshContactsState = ContactsRefreshState.IDLE;

            Trace.F("mUpdateSingle");
            Trace.T(mUids.toString());
            mLastUpdateTM = System.currentTimeMillis();

            ArrayList<Long> ids = new ArrayList<Long>();
            ArrayList<String> phones = new ArrayList<String>();

            ids.addAll(mUids);
            phones.addAll(mPhones);

            Bundle bundle = new Bundle();

            bundle.putSerializable("user_id_list", ids);
            bundle.putSerializable("phone_list", phones);
            contactManager.refreshRcsUser(bundle);

            flushNotifications();

            mUids.clear();
            mPhones.clear();
        }
    };

    /**
     * Runs a full contact reload and broadcasts NOTIFY_SYS_CONTACT_CHANGE with type 1048579, then
     * flushes queued notifications and clears the collected ids.
     */
    private Runnable mUpdateAll = new Runnable() {

        @Override
        public void run() {
            mRefreshContactsState = ContactsRefreshState.IDLE;

            Trace.F("mUpdateAll");
            mLastUpdateTM = System.currentTimeMillis();

            BaseContactManager contactManager = RCSAppContext.getInstance().getContactManager();
            contactManager.refreshContacts();
            RCSAppContext.getInstance().getBroadcast()
                    .sendBroadcast("NOTIFY_SYS_CONTACT_CHANGE", 1048579);
            flushNotifications();
            mUids.clear();
            mPhones.clear();
        }
    };

    /**
     * Reloads only the favorites list; unlike the other two runnables it neither flushes the
     * notification queue nor clears the pending sets.
     */
    private Runnable mUpdateFavorite = new Runnable() {

        @Override
        public void run() {
            mRefreshContactsState = ContactsRefreshState.IDLE;

            Trace.F("mUpdateFavorite");
            mLastUpdateTM = System.currentTimeMillis();

            BaseContactManager contactManager = RCSAppContext.getInstance().getContactManager();
            contactManager.initFavorList();
        }
    };

    @Override
    public void coreToMain(final String action, final int type, final Bundle bundle) {
        // These two actions are handled on the calling binder thread and never broadcast. Every
        // other action is posted so that handleAction and the refresh state run on workHandler's
        // single thread.
        if(action.equals("NOTFIY_AIDL_TRANSACTION")){
            RCSAppContext.getInstance().getAidlManager().transManager().getAvatarResult(bundle.getLong("user_id"), bundle.getString("path"));
            return;
        }else if(action.equals("NOTFIY_CORE_SERVICE_INITED")){
            RCSAppContext.getInstance().getAidlManager().onCoreServiceInited();
            return;
        }
        RCSAppContext.getInstance().workHandler.post(new Runnable() {

            @Override
            public void run() {
                // A false result means the notification was queued and will be broadcast by a
                // later flush instead.
                if (!handleAction(action, type, bundle)) {
                    return;
                }
                if (bundle != null) {
                    // Setting the app class loader lets the receivers of the broadcast unmarshal
                    // app classes stored in the bundle.
                    bundle.setClassLoader(this.getClass().getClassLoader());
                }
                RCSAppContext.getInstance().getBroadcast().sendBroadcastWithBundle(action, type, bundle);
            }
        });
    }

    @Override
    public String getNavAddr() throws RemoteException {
        // Chooses the navigation address for the current environment by indexing NAV_ADDRESS_ARRAY
        // with env_key.
        return SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key];
    }
    @Override
    public CharSequence getSmileyCharSequence(CharSequence text, float px, boolean isGif)
            throws RemoteException {
        Trace.T();
        SmileyManager mSmileyManager = RCSAppContext.getInstance().getSmileyManager();
        // The pixel size is scaled by 1.7 and truncated, e.g. 20.0f becomes 34.
        return mSmileyManager.getSmileyCharSequence(text, (int) (px * 1.7), isGif);
    }

}
