/*
 * Keeps an in-memory cache of tags and hands out copies of it. Each tag carries its member user
 * ids and a comma-joined list of member display names. safeLoadTag answers at once when the cache
 * exists; otherwise it queues the callback as a soft reference, and if no load is running, loadTag
 * starts a thread that reads every tag and then posts to the main handler to deliver copies and
 * clear the queue. Tag broadcasts arriving in onReceive reload, trim, extend or patch the cache.
 * restrictNotifyTagsChange throttles the UI refresh broadcast that follows.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.TagDAO;
import com.obvalin.teatalk.database.dao.TagMappingDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalkavsdk.Tags;

import app.common.broadcast.local.LocalBroadcast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagManager implements LocalBroadcast.Listener {

    /**
     * isLoading stays true while mPendingLoads is above zero; safeLoadTag reads it to avoid
     * starting another load.
     */
    private boolean isLoading = false;
    private int mPendingLoads = 0;
    private ContentResolver mCr;

    public TagManager(ContentResolver cr) {
        registerReceiver();
        mCr = cr;
        Trace.F("creator");
    }

    /**
     * Callbacks waiting for the next load finish. They are held softly, so a collected callback is
     * skipped at delivery, and the queue is cleared after each delivery.
     */
    private ArrayList<SoftReference<Tags.LoadTagResult>> mLoadDelegate = new ArrayList<SoftReference<Tags.LoadTagResult>>();

    /**
     * Runs on the thread started by loadTag while holding the manager's lock, so insertCache,
     * replaceCache and clean wait until the new list is assigned.
     */
    private synchronized void backgroundLoadTagList() {
        Trace.F();
        List<RCSTag> list = TagDAO.getTagList(mCr);
        for (int i = 0; i < list.size(); i++) {
            getTagAndrUsers(list.get(i));
        }
        mTagList = list;
        // Callbacks run on the main handler's thread, and the pending count drops there; with two
        // overlapping loads, the first to finish takes mPendingLoads from 2 to 1 and isLoading
        // stays true.
        RCSAppContext.getInstance().mHandler.post(new Runnable() {

            @Override
            public void run() {
                Trace.F("async load finished");
                fireLoadFinished();
                synchronized (TagManager.this) {
                    isLoading = --mPendingLoads > 0;
                }
            }
        });
    }

    /**
     * New list over the same RCSTag objects, so callers can add or remove entries without touching
     * mTagList; empty when the cache is null.
     */
    private List<RCSTag> dupTagList() {
        List<RCSTag> list = new ArrayList<RCSTag>();
        if (mTagList != null) {
            list.addAll(mTagList);
        }
        return list;
    }

    /**
     * Each live callback gets its own copy, and the queue is emptied even of entries whose
     * referent was collected.
     */
    private synchronized void fireLoadFinished() {
        Trace.F(mLoadDelegate.size());
        for (SoftReference<Tags.LoadTagResult> deg : mLoadDelegate) {
            Tags.LoadTagResult obj = deg.get();
            if (obj != null) {
                obj.onTagList(dupTagList());
            }
        }
        mLoadDelegate.clear();
    }

    /**
     * Fills userIds and conetent on the given tag in place; members named A and B give "A,B", and
     * no members give an empty string, since the trailing comma is cut only when something was
     * appended.
     */
    private RCSTag getTagAndrUsers(RCSTag obj) {
        if (obj == null) {
            return null;
        }
        List<Long> ids = TagMappingDAO.getTagMemberUserId(mCr, obj.tagId);
        obj.userIds = ids;
        List<TContact> users = RCSContactDataDAO.getDataByUserIds(mCr, ids);
        StringBuffer sb = new StringBuffer();
        for (TContact tUser : users) {
            sb.append(tUser.getDisplayName()).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        obj.conetent = sb.toString();
        return obj;
    }

    /**
     * Adds a tag only when a cache exists and the id is positive; with no cache, the next full
     * load reads all tags anyway. Duplicates are judged by RCSTag's equals.
     */
    private synchronized void insertCache(long tagId) {
        if (mTagList != null) {
            if (tagId > 0) {
                RCSTag tag = TagDAO.getTag(mCr, tagId);
                getTagAndrUsers(tag);
                if (tag != null && !mTagList.contains(tag)) {
                    mTagList.add(tag);
                }
            }
        }
    }

    /**
     * Afterwards safeLoadTag sees no cache and starts a new load.
     */
    public synchronized void clean() {
        if (mTagList != null) {
            mTagList.clear();
            mTagList = null;
        }
    }

    /**
     * Contacts come from the contact manager, and each gets its TUser from a single full contacts
     * query. Missing contacts and those without loaded detail are dropped, so the result can be
     * shorter than the id list.
     */
    public List<TContact> getTagMembersByTagId(long tagId) {
        List<Long> ids = TagMappingDAO.getTagMemberUserId(mCr, tagId);
        Map<Long, TUser> userMap = RCSContactDataDAO.getAllContacts(mCr);
        List<TContact> list = new ArrayList<TContact>();
        if (ids.size() > 0) {
            for (Long k : ids) {
                TContact user = RCSAppContext.getInstance().getContactManager().getContactByUserId(k);
                if (user != null) {
                    user.setRcsUser(userMap.get(k));
                }
                if (user != null && user.isDetailLoaded()) {
                    list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * Changes the given contacts in place and returns the same list; a contact absent from the map
     * gets null.
     */
    public List<TContact> getTagMembes(List<TContact> list) {
        Map<Long, TUser> userMap = RCSContactDataDAO.getAllContacts(mCr);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setRcsUser(userMap.get(list.get(i).getUserId()));
        }
        return list;
    }

    public List<RCSTag> getTagsByIds(List<Long> obj) {
        return TagDAO.getTagsByTDS(mCr, obj);
    }

    private List<RCSTag> mTagList;

    /**
     * Each call starts a thread and bumps mPendingLoads; since backgroundLoadTagList is
     * synchronized, overlapping loads run one after another.
     */
    public synchronized void loadTag() {
        isLoading = true;
        mPendingLoads++;
        new Thread(mLoadRunnable).start();
    }

    private Runnable mLoadRunnable = new Runnable() {

        @Override
        public void run() {
            backgroundLoadTagList();
        }
    };

    @Override
    public void onReceive(String action, int updatedType, Bundle extras) {
        Trace.F(action);
        // Only the listed updatedType values act. A created tag still triggers the throttled UI
        // notice whatever its type.
        if ("NOTIFY_TAG_LIST_REFRESH".equals(action)) {
            if (1048579 == updatedType) {
                reloadTagAndNotify();
            }
        } else if ("NOTIFY_TAG_DELETE".equals(action)) {
            // Deletes of this type leave the cache alone; any other type removes every cached tag
            // with the id from extras.
            if (updatedType == 1048580) {
                return;
            }
            long tid = extras.getLong("tag_id");
            synchronized (this) {
                if (mTagList != null) {
                    Iterator<RCSTag> iter = mTagList.iterator();
                    while (iter.hasNext()) {
                        RCSTag tt = iter.next();
                        if (tt.tagId == tid) {
                            iter.remove();
                        }
                    }
                }
            }
        } else if ("NOTIFY_TAG_CREATED".equals(action)) {
            if (updatedType == 1048579) {
                long tid = extras.getLong("tag_id");
                insertCache(tid);
            }
            restrictNotifyTagsChange();
        } else if ("NOTIFY_TAG_UPDATE".equals(action)) {
            if (1048579 == updatedType) {
                final long tid = extras.getLong("tag_id");
                // The database reads run on workHandler rather than the receiving thread.
                RCSAppContext.getInstance().workHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        RCSTag tag = TagDAO.getTag(mCr, tid);
                        getTagAndrUsers(tag);
                        replaceCache(tag);
                        restrictNotifyTagsChange();
                    }
                });
            }

        } else if ("NOTIFY_TAG_MEMBER_CHANGED".equals(action)) {
        }
    }

    /**
     * Time of the last UI refresh broadcast in milliseconds; zero lets the first notice go out at
     * once.
     */
    private long mLastNotifyTm = 0;
    private Runnable mNotifyTagsChange = new Runnable() {

        @Override
        public void run() {
            mLastNotifyTm = System.currentTimeMillis();
            Trace.F("restrictNotifyTagsChange run " + mLastNotifyTm);
            RCSAppContext.getInstance().getBroadcast()
                .sendNotify("NOTIFY_TAG_LIST_REFRESH_UI", 1048581);
        }
    };

    // Coalesces refresh notifications so the UI is notified at most about once per second.
    private void restrictNotifyTagsChange() {
        Trace.F(mLastNotifyTm);
        // Removing the queued notice first keeps at most one pending. If the last one went out 300
        // ms ago, the new one waits a full second, not the remaining 700 ms.
        RCSAppContext.getInstance().mHandler.removeCallbacks(mNotifyTagsChange);
        if (System.currentTimeMillis() - mLastNotifyTm >= 1 * 1000) {
            RCSAppContext.getInstance().mHandler.post(mNotifyTagsChange);
        } else {
            RCSAppContext.getInstance().mHandler.postDelayed(mNotifyTagsChange, 1 * 1000);
        }
    }

    /**
     * Dropping the cache makes safeLoadTag calls in the meantime queue for fresh data. The added
     * callback sends the throttled UI notice once the reload delivers.
     */
    private synchronized void reloadTagAndNotify() {
        Trace.F();
        mTagList = null;
        mLoadDelegate.add(new SoftReference<Tags.LoadTagResult>(new Tags.LoadTagResult() {

            @Override
            public void onTagList(List<RCSTag> list) {
                restrictNotifyTagsChange();
            }
        }));
        loadTag();
    }

    private synchronized void replaceCache(RCSTag tag) {
        Trace.F();
        if (mTagList != null && tag != null) {
            // Only the last match is patched, through RCSTag.replace on the cached object, so that
            // object stays in the list; the caller's following notice is merged by the throttle.
            for (int i = mTagList.size() - 1; i >= 0; i--) { // reverse
                RCSTag t = mTagList.get(i);
                if (t.tagId == tag.tagId) {
                    t.replace(tag);
                    restrictNotifyTagsChange();
                    break;
                }
            }
        }
    }

    private void registerReceiver() {
        // Called from the constructor before mCr is set; the receiver routes the five tag actions
        // to onReceive.
        mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_TAG_LIST_REFRESH");
        filter.addAction("NOTIFY_TAG_DELETE");
        filter.addAction("NOTIFY_TAG_CREATED");
        filter.addAction("NOTIFY_TAG_UPDATE");
        filter.addAction("NOTIFY_TAG_MEMBER_CHANGED");
        RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver;

    public void safeLoadTag(Tags.LoadTagResult callback) {
        // With a cache, the callback runs synchronously on the caller's thread; otherwise it runs
        // later on the main handler, joining a running load if there is one.
        if (mTagList != null) {
            Trace.F("sync");
            callback.onTagList(dupTagList());
        } else {
            mLoadDelegate.add(new SoftReference<Tags.LoadTagResult>(callback));
            if (isLoading) {
                Trace.F("async loading");
            } else {
                Trace.F("async begin load");
                loadTag();
            }
        }
    }

}
