/*
 * Gives apps one singleton entry point for the social circle: friend requests and deletions, topic
 * lists and single-topic updates, comments, praises, covers, QR codes, media downloads, voice
 * playback and topic sending. Calls check their arguments and then hand the work to the social
 * contact manager, the social content manager or the AIDL manager obtained from RCSAppContext. The
 * friend, send, cover and permission requests share one pattern: a small helper registers an
 * SDKReceiver for one action, fires the request, and on a matching notification unregisters itself
 * and reports a boolean taken from the addtion code. Loaded topics pass through unpackSocialList
 * and checkFriend, which attach TContact objects to authors, @-users, comments and praises before
 * results are posted through RCSAppContext's mHandler. initialize has to run before inst returns a
 * usable instance.
 */
package com.obvalin.teatalkavsdk;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dalnetix.cinclient.QRCodeUtil;
import com.dalnetix.cinclient.brokers.social.SocialCoverBroker;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.feiliao.utils.media.voice.IVoiceChatPlayerEventListener;
import com.obvalin.feiliao.utils.media.voice.VoiceAction;
import com.obvalin.simpl.core.tasks.TaskResult;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.manager.social.SocialContentManager;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.RCSLocation;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.UserSetting;

import com.galvenex.xyzw.utils.AppLogger;
import app.bitmaps.BitmapUtils;
import lib.common.base.util.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

// 朋友圈接口: 好友、动态、评论、点赞、封面.
public class SocialCircles {
    // 可见性
    public final static int VISIBLE_TYPE_ALL_VISIBLE = 0; // 对所有好友可见
    /**
     * These values are forwarded unchanged as visibleType to the content manager's sendTopic; the
     * SendTopic overload that takes no visibleType argument always passes
     * VISIBLE_TYPE_ALL_VISIBLE, which is 0.
     */
    public final static int VISIBLE_TYPE_ALL_INVISIBLE = 1; // 对所有好友不可见
    public final static int VISIBLE_TYPE_PART_VISIBLE = 2; // 对部分好友可见
    public final static int VISIBLE_TYPE_PART_INVISIBLE = 3; // 不给部分好友看

    // 动态的变化类型
    public static final int SOCIAL_TOPIC_OPERATION_ADD = 1;
    /**
     * OnSingleTopicChanged branches on these values: DELETE is handled locally on the caller's
     * list, CHANGED refetches the topic through FindTopic, and ADD only writes a log line.
     */
    public static final int SOCIAL_TOPIC_OPERATION_CHANGED = 2;
    public static final int SOCIAL_TOPIC_OPERATION_DELETE = 3;

    /**
     * Stays null until initialize runs; inst returns it without any check, so a call made before
     * initialize gets null.
     */
    private static SocialCircles gCircles;

    /**
     * Private so the only instance is the one initialize creates.
     */
    private SocialCircles() {}

    /**
     * Each call replaces the singleton with a fresh object, which also drops the mNotExist
     * placeholder cache held by the previous instance.
     */
    protected static void initialize() {
        gCircles = new SocialCircles();
    }

    /**
     * Returns the instance set by initialize, or null if initialize has not run yet.
     */
    public static SocialCircles inst() {
        return gCircles;
    }
    
    /**
     * Resolves contacts for every topic in place; the list itself must be non-null since its size
     * is read directly.
     */
    private void checkTopicFriends(ArrayList<SocialTopicInfo> list) {
        final int count = list.size();
        for (int i = 0; i < count; ++ i) {
            final SocialTopicInfo topic = list.get(i);
            checkFriend(topic);
        }
    }
    
    /**
     * Fills the TContact references of one topic in place: the author, the @-list, the from and to
     * contacts of each comment and the user of each praise. The @-list is rebuilt as a new list
     * with one contact per id, in the same order as atUserIds.
     */
    private void checkFriend(SocialTopicInfo topic) {
        topic.rcsContact = fromFriends(topic.userId);
        // A null or empty atUserIds leaves the topic's current @-list untouched rather than
        // setting an empty one.
        if (topic.atUserIds != null && !topic.atUserIds.isEmpty()) {
            ArrayList<TContact> tlist = new ArrayList<TContact>();
            int count = topic.atUserIds.size();
            for (int i = 0; i < count; ++ i) {
                final TContact contact = fromFriends(topic.atUserIds.get(i));
                tlist.add(contact);
            }
            topic.setAtList(tlist);
        }
        
        // commentIds holds SocialComment objects; a null list counts as zero comments, so the loop
        // is skipped.
        final int ccount = topic.commentIds == null ? 0 : topic.commentIds.size();
        for (int i = 0; i < ccount; ++ i) {
            final SocialComment c = topic.commentIds.get(i);
            // An id of zero or below maps to a null contact instead of a placeholder, so from or
            // to values like -1 never create cache entries.
            c.fromContact = c.from <= 0 ? null : fromFriends(c.from);
            c.toContact = c.to <= 0 ? null : fromFriends(c.to);
        }
        
        // Without a praise map there is nothing left to resolve, so the method ends here.
        if (topic.praiseMap == null) return;

        final Collection<SocialPraise> plist = topic.praiseMap.values();
        for (final SocialPraise pr: plist) {
            // Praise users follow the same rule as comments: an id of zero or below gives a null
            // userContact.
            pr.userContact = pr.userId <= 0 ? null : fromFriends(pr.userId);
        }
    }
    
    // 缓存不在联系人中的用户, 同一userId只创建一个TContact.
    private HashMap<Long, TContact> mNotExist = new HashMap<Long, TContact>();
    
    /**
     * Resolves an id in three steps: the self contact first, then the contact manager, then the
     * placeholder cache. Example: id 42, not self and unknown to the contact manager, gets a new
     * TContact carrying only user id 42; a later call for 42 returns that same object, so every
     * topic referring to 42 shares one placeholder.
     */
    private TContact fromFriends(long userId) {
        final TContact slefContact = RCSAppContext.getInstance().getSelfContact();
        
        // getSelfContact may return null; the check avoids dereferencing it and falls through to
        // the contact manager.
        if (slefContact != null && userId == slefContact.getUserId()) return slefContact;
        
        final TContact tt = RCSAppContext.getInstance().getContactManager().getContactByUserId(userId);
        if (tt != null) return tt;
        // Lookup and insert happen under one lock on the map, so two threads resolving the same
        // unknown id still end up with a single shared placeholder.
        synchronized (mNotExist) {
            final TContact old = mNotExist.get(userId);
            if (old != null) return old;
            final TContact t = new TContact();
            t.setUserId(userId);
            mNotExist.put(userId, t);
            return t;
        }
    }
    
    /**
     * Returns true only when the path is non-empty, the file exists and its length equals size
     * exactly. Example: a 2048-byte file passes with size 2048 but fails with size 2000 or when
     * only 1000 bytes are on disk; playAudio relies on this exact match.
     */
    public static boolean isFileReady(String mFilePath, int size) {
        if (TextUtils.isEmpty(mFilePath)) {
            Trace.T("mFilePath is empty");
            return false;
        }

        final File fl = new File(mFilePath);
        if (!fl.exists()) {
            Trace.T("fl.exists() is not exists");
            return false;
        }

        // The long file length is compared with the int size after widening, so any difference,
        // larger or smaller, fails.
        if (fl.length() != size) {
            Trace.T("fl.length() is not equal");
            return false;
        }

        return true;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    private static abstract class AcceptSocialFriendInviteImpl {
        /**
         * Both fields are set by request and read later by the receiver when the reply arrives.
         */
        private SocialContactNotify mNotify;
        private boolean mApprove;

        private SDKReceiver m_receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_APPLY_FRIEND_HANDLE");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                // Reacts only to the reply whose user_id equals the pending notify's fromId;
                // replies for other users are ignored and the receiver stays registered.
                if (action.equals("NOTIFY_SOCIAL_APPLY_FRIEND_HANDLE") && data.getLong("user_id") == mNotify.fromId) {
                    // Unregisters first, so this helper handles at most one matching reply.
                    m_receiver.unregReceiver();

                    // Only an addtion equal to 1048579 counts as success; any other value reports
                    // failure to onResult.
                    boolean suc = addtion == 1048579 ? true : false;
                    if (suc) {
                        // On success the status becomes 1 when approved and 2 otherwise, and the
                        // notify is marked read and saved. The 2 matches what
                        // AcceptSocialFriendInvite writes for local rejections.
                        mNotify.status = mApprove ? 1 : 2;
                        mNotify.isRead = true;
                        RCSAppContext.getInstance().getSocialContactManager().updateSocialContactNotify(mNotify);
                    }
                    onResult(addtion == 1048579 ? true : false);
                }
            }
        };

        /**
         * Registers the receiver before sending agreeFriendApply, so the reply cannot arrive while
         * nothing is listening.
         */
        public void request(SocialContactNotify notify, boolean approve) {
            mNotify = notify;
            mApprove = approve;
            m_receiver.regReceiver();
            RCSAppContext.getInstance().getSocialContactManager().agreeFriendApply(mNotify.fromId, approve);
        }

        protected abstract void onResult(boolean suc);
    }

    public interface AcceptSocialFriendInviteResult {
        public void onAcceptInviteResult(SocialContactNotify notify, boolean suc);
    }

    /**
     * Returns false only for a null notify or a fromId of 0, and true once work has started, not
     * once it has succeeded. A rejection never reaches the server: the notify gets status 2, is
     * marked read and saved, and result is called at once with true. An approval goes through
     * AcceptSocialFriendInviteImpl, and result is called later with the server outcome.
     */
    public boolean AcceptSocialFriendInvite(final SocialContactNotify notify, final boolean approve, final AcceptSocialFriendInviteResult result) {
        if (notify == null || notify.fromId == 0) {
            Trace.F("param error");
            return false;
        }

        Trace.F("" + approve);

        if (!approve) {
            notify.status = 2;
            notify.isRead = true;
            RCSAppContext.getInstance().getSocialContactManager().updateSocialContactNotify(notify);
            result.onAcceptInviteResult(notify, true);
        } else {
            new AcceptSocialFriendInviteImpl() {
                protected void onResult(boolean suc) {
                    if (result != null) result.onAcceptInviteResult(notify, suc);
                }
            }.request(notify, approve);
        }

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////

    private static abstract class RequestAddSocialFriendImpl {
        /**
         * Id of the user the pending request targets, compared with user_id in each reply.
         */
        private long mId;

        private SDKReceiver m_receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_APPLY_FRIEND");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                // Only a NOTIFY_SOCIAL_APPLY_FRIEND for the same user completes this request; the
                // success rule is the same 1048579 comparison as the other helpers.
                if (action.equals("NOTIFY_SOCIAL_APPLY_FRIEND") && data.getLong("user_id") == mId) {
                    m_receiver.unregReceiver();
                    onResult(addtion == 1048579 ? true : false);
                }
            }
        };

        /**
         * The receiver is registered before requestAddSocialContact is sent, for the same ordering
         * reason as the accept helper.
         */
        public void request(long id) {
            mId = id;
            m_receiver.regReceiver();
            RCSAppContext.getInstance().getSocialContactManager().requestAddSocialContact(id);
        }

        protected abstract void onResult(boolean suc);
    }

    public interface RequestAddSocialFriendResult {
        public void onRequestResult(TContact contact, boolean suc);
    }

    /**
     * Returns false for a null contact or user id 0; true only means the request was sent. A null
     * result is allowed, and the outcome is then dropped.
     */
    public boolean RequestAddSocialFriend(final TContact contact, final RequestAddSocialFriendResult result) {
        if (contact == null || contact.getUserId() == 0) {
            Trace.F("param error");
            return false;
        }

        new RequestAddSocialFriendImpl() {
            protected void onResult(boolean suc) {
                if (result != null) result.onRequestResult(contact, suc);
            }
        }.request(contact.getUserId());

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface AddRecommendedSocialFriendResult {
        public void onRequestResult(SocialContactNotify notify, boolean suc);
    }

    /**
     * Reuses RequestAddSocialFriendImpl with the notify's fromId. Only on success is the notify
     * set to status 1, marked read and saved, and this happens before result is called, so the
     * caller already sees the updated notify.
     */
    public boolean AddRecommendedSocialFriend(final SocialContactNotify notify, final AddRecommendedSocialFriendResult result) {
        if (notify == null || notify.fromId == 0) {
            Trace.F("param error");
            return false;
        }

        new RequestAddSocialFriendImpl() {
            protected void onResult(boolean suc) {
                if (suc) {
                    notify.status = 1;
                    notify.isRead = true;
                    RCSAppContext.getInstance().getSocialContactManager().updateSocialContactNotify(notify);
                }
                if (result != null) result.onRequestResult(notify, suc);
            }
        }.request(notify.fromId);

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface GetInvitedContactsResult {
        public void onResult(long[] ids);
    }

    /**
     * Calls getInvitingIDs on a new thread and posts the ids through RCSAppContext's mHandler, so
     * result runs on that handler's thread and not on the worker. result is called without a null
     * check.
     */
    public void GetInvitedContacts(final GetInvitedContactsResult result) {
        new Thread() {
            @Override
            public void run() {
                final long[] ids = RCSAppContext.getInstance().getAidlManager().getInvitingIDs();
                RCSAppContext.getInstance().mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(ids);
                    }
                });
            }
        }.start();
    }

    //////////////////////////////////////////////////////////////////////////////

    private static abstract class DeleteSocialFriendImpl {
        /**
         * Id of the friend being deleted, matched against user_id in NOTIFY_SOCIAL_DELETE_FRIEND
         * replies.
         */
        private long mID;

        private SDKReceiver m_receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_DELETE_FRIEND");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                // Other users' delete replies are ignored; a matching one unregisters the receiver
                // and reports success when addtion is 1048579.
                if (action.equals("NOTIFY_SOCIAL_DELETE_FRIEND") && data.getLong("user_id") == mID) {
                    m_receiver.unregReceiver();
                    onResult(addtion == 1048579 ? true : false);
                }
            }
        };

        /**
         * Registration happens before deleteSocialContact is called.
         */
        public void request(long id) {
            mID = id;
            m_receiver.regReceiver();
            RCSAppContext.getInstance().getSocialContactManager().deleteSocialContact(id);
        }

        protected abstract void onResult(boolean suc);
    }

    public interface DeleteSocialFriendResult {
        public void onDeleteSocialFriend(TContact contact, boolean suc);
    }

    /**
     * Returns false for a null contact or user id 0, otherwise true once the delete request has
     * gone out; result, if set, receives the same contact object with the outcome.
     */
    public boolean DeleteSocialFriend(final TContact contact, final DeleteSocialFriendResult result) {
        if (contact == null || contact.getUserId() == 0) {
            Trace.F("param error");
            return false;
        }

        Trace.F(contact.getDisplayName());

        new DeleteSocialFriendImpl() {
            protected void onResult(boolean suc) {
                if (result != null) result.onDeleteSocialFriend(contact, suc);
            }
        }.request(contact.getUserId());

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////
    
    public void LoadTopicsExt(final TContact contact, final ArrayList<SocialTopicInfo> list, final LoadTopicsResultExt result) {
        LoadTopics(contact, list, result);
    }

    /**
     * Loads the next page of topics. The paging key is the topicId of the last entry in list, or
     * -1 when list is null or empty, and a null contact gives user id 0. Example: contact 42 and a
     * list ending with topicId 900 request LoadSocialList(42, 900). Returns silently when result
     * is null.
     */
    public void LoadTopics(final TContact contact, final ArrayList<SocialTopicInfo> list, final LoadTopicsResult result) {
        if (result == null) return;

        Trace.F(); 

        long userId = contact != null ? contact.getUserId() : 0;
        long topicId = -1;
        final ArrayList<SocialTopicInfo> oriTopicList = new ArrayList<SocialTopicInfo>();
        if (list != null && !list.isEmpty()) {
            // The caller's topics are copied up front, so later changes to the caller's list do
            // not alter the copy that gets extended and returned.
            oriTopicList.addAll(list);
            topicId = list.get(list.size() - 1).topicId;
        }
        Trace.T("user-id:" + userId + " topic:" + topicId); 
        final long theUserID = userId;
        final long theTopicId = topicId;
        // LoadSocialList is called from a new thread; its callbacks run wherever the TaskResult
        // stub is invoked, and each path posts to mHandler before calling result.
        new Thread() {
            @Override
            public void run() {
                RCSAppContext.getInstance().getAidlManager().LoadSocialList(theUserID, theTopicId, new TaskResult.Stub() {
                    @Override
                    public void onSuc(String msg, Bundle d) throws RemoteException {
                        onLoadTopicsResult(d, result, oriTopicList, false);
                    }
                    @Override
                    public void onFailed(String error) throws RemoteException {
                        // On failure the caller still receives a list: the unchanged copy of the
                        // topics it passed in, delivered through mHandler.
                        Trace.T("error");
                        RCSAppContext.getInstance().mHandler.post(new Runnable() {
                            public void run() {
                                result.onTopics(oriTopicList);
                            }
                        });
                    }
                    @Override
                    public void onProc(Bundle event) throws RemoteException {
                        // Progress events are treated as relays, which onLoadTopicsResult forwards
                        // only to LoadTopicsResultExt callers.
                        onLoadTopicsResult(event, result, oriTopicList, true);
                    }
                });
            }
        }.start();
    }
    
    /**
     * Drops relay events unless result is a LoadTopicsResultExt. Each event starts from a fresh
     * copy of the original topics, so relays and the final result never pile up on one another.
     * Example: 10 original topics plus a 5-topic page gives 15 topics in every callback.
     */
    private void onLoadTopicsResult(final Bundle data, final LoadTopicsResult result, final ArrayList<SocialTopicInfo> list, final boolean isRelay) {
        if (isRelay && !(result instanceof LoadTopicsResultExt)) return; // ignore relay event.
        
        final ArrayList<SocialTopicInfo> list2 = new ArrayList<SocialTopicInfo>();
        list2.addAll(list);
        final ArrayList<SocialTopicInfo> topics = unpackSocialList(data, list2);
        Trace.T(topics.size());
        // Contacts are attached on the current thread before posting, so callbacks receive topics
        // that are ready to display; the original topics are resolved again along with the new
        // page.
        checkTopicFriends(topics);
        RCSAppContext.getInstance().mHandler.post(new Runnable() {
            public void run() {
                if (!isRelay) result.onTopics(topics);
                else ((LoadTopicsResultExt) result).onTopicsRelay(topics);
            }
        });
    }

    /**
     * Adds onTopicsRelay for intermediate results; LoadTopics checks for this type at run time.
     */
    public interface LoadTopicsResultExt extends LoadTopicsResult {
        public void onTopicsRelay(ArrayList<SocialTopicInfo> topics);
    }
    
    public interface LoadTopicsResult {
        public void onTopics(ArrayList<SocialTopicInfo> topics);
    }
    
    //////////////////////////////////////////////////////////////////////////////

    public interface OnSingleTopicChangedResult {
        public void onOnSingleTopicChanged(List<SocialTopicInfo> list);
    }

    /**
     * Does nothing when result is null. DELETE removes the first topic with topicId from the
     * caller's own list and calls result synchronously with that same list, which may be null.
     * Every other change type fetches the topic with FindTopic and works on a copy, so result
     * arrives later through mHandler.
     */
    public void OnSingleTopicChanged(final List<SocialTopicInfo> list, final long topicId, final int changeType, final OnSingleTopicChangedResult result) {
        if (result == null) {
            Trace.F("params error");
            return;
        }
        
        if (changeType == SOCIAL_TOPIC_OPERATION_DELETE) {
            if (list != null) {
                // The loop breaks right after remove; continuing a for-each over the list after
                // removing from it can throw ConcurrentModificationException.
                for (SocialTopicInfo topic: list)
                if (topic.topicId == topicId) {
                    list.remove(topic);
                    Trace.F("delete " + topic.topicId);
                    break;
                }
            }

            result.onOnSingleTopicChanged(list);
            return;
        }

        // The copy keeps the caller's list untouched while FindTopic runs asynchronously.
        final ArrayList<SocialTopicInfo> newList = new ArrayList<SocialTopicInfo>();
        if (list != null) newList.addAll(list);
        FindTopic(topicId, new FindTopicResult() {
            public void onTopicResult(SocialTopicInfo topic) {
                switch (changeType) {
                // ADD only logs, and result is not called for it.
                case SOCIAL_TOPIC_OPERATION_ADD:
                    Trace.F("error not impl");
                    break;
                case SOCIAL_TOPIC_OPERATION_CHANGED:
                    int i;
                    // Replaces the matching entry at the same index. Example: a copy holding
                    // topics 7, 9 and 12 with a refetched 9 becomes 7, the fresh 9, then 12,
                    // keeping the order.
                    for (i = 0; i < newList.size(); ++ i) {
                        final SocialTopicInfo et = newList.get(i);
                        if (et.topicId == topic.topicId) {
                            newList.remove(i);
                            newList.add(i, topic);
                            Trace.F("changed " + et.topicId);
                            break;
                        }
                    }
                    // After a break, i is the matched index and stays below size; reaching size
                    // means nothing matched, which is logged, but result is still called with the
                    // unchanged copy.
                    if (i == newList.size()) {
                        Trace.F("error no find for changed");
                    }
                    
                    result.onOnSingleTopicChanged(newList);
                    
                    break;
                }
            }
        });
    }
    
    //////////////////////////////////////////////////////////////////////////////
    
    public interface FindTopicResult {
        public void onTopicResult(SocialTopicInfo topic);
    }

    /**
     * Does nothing for a null result or a topicId of 0. The failure and progress callbacks are
     * empty, so result is only called when the load succeeds.
     */
    public void FindTopic(long topicId, final FindTopicResult result) {
        // check params.
        if (result == null || topicId == 0) {
            Trace.F("error");
            return;
        }

        Trace.T(topicId);
        RCSAppContext.getInstance().getAidlManager().LoadSocial(topicId, new TaskResult.Stub() {
            public void onSuc(String msg, Bundle d) throws RemoteException {
                onFindTopicResult(d, result);
            }

            @Override
            public void onFailed(String error) throws RemoteException {
            }

            @Override
            public void onProc(Bundle event) throws RemoteException {
            }
        });
    }
    
    /**
     * Passes null as the original list, so unpackSocialList returns the bundle's list itself; the
     * first topic in it is delivered through mHandler.
     */
    private void onFindTopicResult(final Bundle data, final FindTopicResult result) {
        Trace.T();
        final ArrayList<SocialTopicInfo> topics = unpackSocialList(data, null);
        checkTopicFriends(topics);
        RCSAppContext.getInstance().mHandler.post(new Runnable() {
            public void run() {
                result.onTopicResult(topics.get(0));
            }
        });
    }
    
    /**
     * Sets the bundle's class loader first so getParcelableArrayList can rebuild the
     * SocialTopicInfo objects. With a null or empty oriList the bundle's list is returned as is;
     * otherwise the page is appended to oriList, which is changed in place and returned.
     */
    private ArrayList<SocialTopicInfo> unpackSocialList(Bundle data, ArrayList<SocialTopicInfo> oriList) {
        Trace.T();
        data.setClassLoader(SocialTopicInfo.class.getClassLoader());
        ArrayList<SocialTopicInfo> topics = data.getParcelableArrayList("SOCIAL-LIST");
        
        if (oriList == null || oriList.isEmpty()) {
            return topics;
        } else {
            oriList.addAll(topics);
        }
        return oriList;
    }
    
    //////////////////////////////////////////////////////////////////////////////

    public interface RefreshTopicsFromServerResult {
        public void onRefreshTopicsFromServerResult(boolean suc);
    }
    
    /**
     * Uses the same paging key rules as LoadTopics, with user id 0 for a null contact and -1 for
     * an empty list, and passes a fixed 20 to RefreshSocialList. Only a success flag reaches
     * result; the topics are not returned here. Progress events are ignored.
     */
    public void RefreshTopicsFromServer(final TContact contact, final ArrayList<SocialTopicInfo> list, final RefreshTopicsFromServerResult result) {
        long userId = contact != null ? contact.getUserId() : 0;
        long topicId = list != null && !list.isEmpty() ? list.get(list.size() - 1).topicId : -1;
        Trace.T("user-id:" + userId + " topic:" + topicId);
        final long theUserID = userId;
        final long theTopic = topicId;
        new Thread() {
            @Override
            public void run() {
                RCSAppContext.getInstance().getAidlManager().RefreshSocialList(theUserID, theTopic, 20, new TaskResult.Stub() {
                    @Override
                    public void onSuc(String msg, Bundle d) throws RemoteException {
                        onRefreshFromServerResult(true, result);
                    }
                    @Override
                    public void onFailed(String error) throws RemoteException {
                        onRefreshFromServerResult(false, result);
                    }
                    @Override
                    public void onProc(Bundle event) throws RemoteException {
                    }
                });
            }
        }.start();
    }
    
    /**
     * Posts the flag through mHandler; result is called without a null check.
     */
    private void onRefreshFromServerResult(final boolean suc, final RefreshTopicsFromServerResult result) {
        Trace.T();
        RCSAppContext.getInstance().mHandler.post(new Runnable() {
            public void run() {
                result.onRefreshTopicsFromServerResult(suc);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////

    public int GetUnreadNotifyCountFromSocialFriends() {
        // Returns 0 when no social contact manager exists, which callers cannot tell apart from
        // having no unread notifies.
        if (RCSAppContext.getInstance().getSocialContactManager() == null) {
            Trace.F("param error");
            return 0;
        }

        int count = RCSAppContext.getInstance().getSocialContactManager().getUnreadSocialContactNotifyCount();
        Trace.F(count);

        return count;
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface ILoadFriends {
        /**
         * Callback set that LoadAddedFriendContact passes to getAddedFriendContact; which of these
         * methods get called is decided there.
         */
        void onLoadWaitVerifyFriendContact(ArrayList<TContact> contacts);

        void onLoadAcceptFriendContact(ArrayList<SocialContactNotify> acceptFriendContact);

        void onLoadAddFriendContact(ArrayList<TContact> contacts);

        void onLoadAddedFriendContact(ArrayList<SocialContactNotify> addedFriendContact);
    }

    /**
     * result goes straight to getSocialContactNotify; nothing happens, and result is never called,
     * when the manager is null.
     */
    public void LoadFriendsNotifications(final LoadFriendsNotificationsResult result) {
        if (RCSAppContext.getInstance().getSocialContactManager() == null) {
            Trace.F("param error");
            return;
        }

        RCSAppContext.getInstance().getSocialContactManager().getSocialContactNotify(result);
    }

    public interface LoadFriendsNotificationsResult {
        public void onFriendsNotifications(ArrayList<SocialContactNotify> notifications);
    }

    //////////////////////////////////////////////////////////////////////////////
    public boolean downloadTopicImage(final SocialTopicInfo topic, final int imageIndex, final downloadTopicImageResult result) {
        // Rejects a null topic, a null image list or an index at or beyond its size. If the full
        // image already exists and result is set, one onProgress call with size equal to current
        // reports completion at once and no download starts; otherwise the download helper starts
        // and reports by itself.
        if (topic== null || topic.imageInfos == null || topic.imageInfos.size() <= imageIndex) {
            Trace.F("param error");
            return false;
        }

        if (topic.imageInfos.get(imageIndex).isFileExist() && result != null) {
            result.onProgress(topic, imageIndex, topic.imageInfos.get(imageIndex).fileSize, topic.imageInfos.get(imageIndex).fileSize);
        } else {
            new downloadTopicImageImpl(topic, imageIndex, result);
        }

        return true;
    }

    /**
     * Works on the thumbnail rather than the full image and reports index 1, the same fixed index
     * the thumbnail constructor of downloadTopicImageImpl uses to match progress notifications.
     */
    public boolean downloadTopicImage(final SocialTopicInfo topic, ImageInfo imageInfo, final downloadTopicImageResult result) {
        if (topic == null || imageInfo == null) {
            Trace.F("param error");
            return false;
        }

        if (imageInfo.isThumbExist() && result != null) {
            result.onProgress(topic, 1, imageInfo.thumbSize, imageInfo.thumbSize);
        } else {
            new downloadTopicImageImpl(topic, imageInfo, result);
        }

        return true;
    }

    /**
     * Same flow for the video attachment: an existing file reports onProgress with fileSize for
     * both values, otherwise the helper's video constructor starts socialDownloadVoide.
     */
    public boolean downloadTopicVoide(final SocialTopicInfo topic, final downloadTopicVideoResult result) {
        if (topic== null || topic.videoInfo == null) {
            Trace.F("param error");
            return false;
        }

        if (topic.videoInfo.isFileExist() && result != null) {
            result.onProgress(topic, topic.videoInfo.fileSize, topic.videoInfo.fileSize);
        } else {
            new downloadTopicImageImpl(topic, topic.videoInfo, result);
        }

        return true;
    }

    /**
     * Same flow for the voice attachment; it reuses downloadTopicVideoResult and the same video
     * constructor, so voice and video downloads are requested the same way.
     */
    public boolean downloadTopicVoice(final SocialTopicInfo topic, final downloadTopicVideoResult result) {
        if (topic== null || topic.voiceInfo == null) {
            Trace.F("param error");
            return false;
        }

        if (topic.voiceInfo.isFileExist() && result != null) {
            result.onProgress(topic, topic.voiceInfo.fileSize, topic.voiceInfo.fileSize);
        } else {
            new downloadTopicImageImpl(topic, topic.voiceInfo, result);
        }

        return true;
    }

    /**
     * Progress arrives as total first, then current count; a call where the two are equal is the
     * last one for a successful download.
     */
    public interface downloadTopicImageResult {
        public void onProgress(SocialTopicInfo topic, int imageIndex, int size, int current);

        public void onFailed(SocialTopicInfo topic, int imageIndex);
    }

    public interface downloadTopicVideoResult {
        public void onProgress(SocialTopicInfo topic, int size, int current);

        public void onFailed(SocialTopicInfo topic);
    }

    /**
     * Tracks one download per instance: a constructor registers the receiver and starts the
     * transfer, and the receiver keeps only the progress notifications whose message_id and
     * POSITION match this topic and index.
     */
    private class downloadTopicImageImpl {
        SocialTopicInfo mTopic;
        int mIndex;
        downloadTopicImageResult mResult;
        downloadTopicVideoResult mVideoResult;
        /**
         * Set once count reaches total, so any later matching notification produces no further
         * onProgress.
         */
        boolean mFinished;
        SDKReceiver receiver= new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_TOPIC_FILE_PROCESS");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                if (action.equals("NOTIFY_SOCIAL_TOPIC_FILE_PROCESS")) {
                    String messageId = data.getString("message_id");
                    int index = data.getInt("POSITION");
                    // The video constructor never sets mIndex, which stays 0, so a video or voice
                    // download matches notifications whose POSITION is 0.
                    if (messageId.equals(mTopic.messageId) && index == mIndex) {
                        // An addtion of 1048580 is treated as failure: the receiver is removed and
                        // whichever callback is set gets onFailed.
                        if (addtion == 1048580)
                        {
                            receiver.unregReceiver();
                            if (mResult != null)
                                mResult.onFailed(mTopic, mIndex);
                            if (mVideoResult != null)
                                mVideoResult.onFailed(mTopic);
                        } else {
                            final int count = data.getInt("index");
                            final int total = data.getInt("total_count");
                            if (mResult != null && !mFinished) {
                                mResult.onProgress(mTopic, index, total, count);
                            }
                            if (mVideoResult != null && !mFinished) {
                                mVideoResult.onProgress(mTopic, total, count);
                            }
                            // Reaching count equal to total ends tracking after the final
                            // onProgress has been delivered. Example: total 5000 with count 5000
                            // gives one last onProgress with 5000 and 5000, then the receiver is
                            // removed.
                            if (count == total) {
                                receiver.unregReceiver();
                                mFinished = true;
                            }
                        }
                    }
                }
            }
        };

        /**
         * Full image download: reads fileId, fileSize and filePath of the image at imageIndex,
         * which downloadTopicImage has already bounds-checked.
         */
        public downloadTopicImageImpl(SocialTopicInfo topic, final int imageIndex, downloadTopicImageResult result) {
            mTopic = topic;
            mIndex = imageIndex;
            mResult = result;
            mFinished = false;
            final ImageInfo image = topic.imageInfos.get(imageIndex);
            receiver.regReceiver();
            RCSAppContext.getInstance().getAidlManager().socialDownloadImage(topic.messageId, imageIndex, image.fileId, image.fileSize, image.filePath);
        }

        /**
         * Thumbnail download: mIndex is fixed at 1 and the thumb id, size and path are sent,
         * matching the index that downloadTopicImage reports for existing thumbnails.
         */
        public downloadTopicImageImpl(SocialTopicInfo topic, ImageInfo image, downloadTopicImageResult result) {
            mTopic = topic;
            mIndex = 1;
            mResult = result;
            mFinished = false;
            receiver.regReceiver();
            RCSAppContext.getInstance().getAidlManager().socialDownloadImage(topic.messageId, mIndex, image.thumbId, image.thumbSize, image.thumbPath);
        }

        /**
         * Video and voice download: only mVideoResult is set, so progress and failure go to
         * downloadTopicVideoResult.
         */
        public downloadTopicImageImpl(SocialTopicInfo topic, ImageInfo image, downloadTopicVideoResult result) {
            mTopic = topic;
            mVideoResult = result;
            mFinished = false;
            receiver.regReceiver();
            RCSAppContext.getInstance().getAidlManager().socialDownloadVoide(topic.messageId, image.fileId, image.fileSize, image.filePath);
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    public boolean downloadTopicThumbs(final SocialTopicInfo topic, final DownloadTopicThumbsResult result) {
        // Only a null topic is rejected; the file check and every callback to result come from
        // SocialContentManager.checkTopicFiles.
        if (topic == null) {
            Trace.F("param error");
            return false;
        }

        Trace.T(topic.topicId);
        SocialContentManager.checkTopicFiles(topic, result);

        return true;
    }

    public interface DownloadTopicThumbsResult {
        /**
         * Defines the callbacks that SocialContentManager.checkTopicFiles reports to; the result
         * carries a list of message ids rather than a single one.
         */
        public void onProcess(int count, int total, final String messageId);
        public void onResult(boolean suc, final List<String> messageIds);
    }

    //////////////////////////////////////////////////////////////////////////////
    // common
    public interface LoadFriendsResult {
        public void onFriends(ArrayList<TContact> list);
    }

    public void LoadFriends(final LoadFriendsResult result) {
        // Returns without calling result when either the manager or result is null.
        if (RCSAppContext.getInstance().getSocialContactManager() == null || result == null) {
            Trace.F("param error");
            return;
        }

        Trace.F();
        RCSAppContext.getInstance().getSocialContactManager().LoadFriends(result);
    }
    
    // 返回所有的好友Id.
    public List<Long> LoadFriendIDList() {
        Trace.F();
        // Reads the ids straight from SocialContactDAO on the calling thread, passing null to
        // getAllIds.
        return SocialContactDAO.getAllIds(null);
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface LoadContactsForInviteResult {
        public void onContacts(ArrayList<TContact> contacts);
    }

    public void LoadContactsForInvite(final LoadContactsForInviteResult result) {
        // Same guard as LoadFriends; the manager then fills result.
        if (RCSAppContext.getInstance().getSocialContactManager() == null || result == null) {
            Trace.F("param error");
            return;
        }

        Trace.F();
        RCSAppContext.getInstance().getSocialContactManager().LoadContactsForInvite(result);
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface LocalContactsResult {
        public void onLocalContacts(ArrayList<SocialContactNotify> list);
    }

    public void LoadLocalContacts(final LocalContactsResult result) {
        // Same guard; the manager's LocalContacts delivers SocialContactNotify entries to result.
        if (RCSAppContext.getInstance().getSocialContactManager() == null || result == null) {
            Trace.F("param error");
            return;
        }

        Trace.F();
        RCSAppContext.getInstance().getSocialContactManager().LocalContacts(result);
    }

    public void LoadAddedFriendContact(final ILoadFriends callback) {
        // Unlike the loaders above, callback is passed on without a null check.
        if (RCSAppContext.getInstance().getSocialContactManager() == null) {
            Trace.F("param error");
            return;
        }
        RCSAppContext.getInstance().getSocialContactManager().getAddedFriendContact(callback);
    }

    //////////////////////////////////////////////////////////////////////////////
    // comment
    public void DeleteComment(SocialComment comment) {
        // Needs a non-zero commentId and topicId; anything else is logged and ignored.
        if (comment == null || comment.commentId == 0 || comment.topicId == 0) {
            Trace.F("error params");
            return;
        }
        RCSAppContext.getInstance().getSocialContentManager().deleteComment(comment);
    }

    //////////////////////////////////////////////////////////////////////////////

    public void DeleteFriendsNotifications(final SocialContactNotify notify) {
        // A notify with a messageId deletes just that entry; a null notify or a null messageId
        // deletes all friend notifications.
        if (notify != null && notify.messageId != null) {
            Trace.F(notify.messageId);
            RCSAppContext.getInstance().getSocialContactManager().deleteSocialContactNotify(notify.messageId);
        } else {
            Trace.F("all");
            RCSAppContext.getInstance().getSocialContactManager().deleteSocialContactNotify();
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    public void SendComment(SocialTopicInfo topic, SocialComment replyTo, String comment) {
        // A null topic, topicId 0 or a null or empty comment text is logged and dropped.
        if (topic == null || comment == null || topic.topicId == 0 || comment.isEmpty()) {
            Trace.F("error");
            return;
        }
        // Without replyTo, both the reply comment id and the target user are sent as -1; with
        // replyTo they are that comment's id and its author's id taken from replyTo.from.
        final long id = replyTo != null ? replyTo.commentId : -1;
        final long to = replyTo != null ? replyTo.from : -1;
        Trace.F(topic.topicId + " " + id + " " + to + " " + comment);
        RCSAppContext.getInstance().getSocialContentManager().sendComment(topic.topicId, id, to, comment);
    }

    //////////////////////////////////////////////////////////////////////////////

    public void PraiseTopic(SocialTopicInfo topic, boolean praise) {
        if (topic == null || topic.topicId == 0) {
            Trace.F("error");
            return;
        }

        if (praise) {
            Trace.F("praise " + topic.topicId);
            RCSAppContext.getInstance().getSocialContentManager().sendPraise(topic.topicId);
        } else {
            if (topic.praiseMap == null) {
                Trace.F("unpraise error " + topic.topicId);
                return;
            }
            // Unpraising looks up the self user's entry in praiseMap, keyed by user id, and
            // deletes that SocialPraise; nothing is sent when self has no entry or the map is
            // null.
            SocialPraise praiser = topic.praiseMap.get(RCSAppContext.getInstance().getSelfContact().getUserId());
            if (praiser == null) {
                Trace.F("unpraise error self not  praised " + topic.topicId);
                return;
            }
            RCSAppContext.getInstance().getSocialContentManager().deletePraise(praiser);
        }
    }

    //////////////////////////////////////////////////////////////////////////////

    public void clearSocialNotify() {
        // Passes 0 to clearCommentNotify, while clearSocialItemNotify passes a specific social id.
        RCSAppContext.getInstance().getSocialContentManager().clearCommentNotify(0);
    }

    //////////////////////////////////////////////////////////////////////////////

    public void clearNewTopicArriveFlag() {
        RCSAppContext.getInstance().getSocialContentManager().clearNewTopicArriveFlag();
    }

    public boolean isNewTopicArrive() {
        UserSetting settings = RCSAppContext.getInstance().getSettingManager().getUserSetting();
        // Reports false when no user setting is available.
        return settings != null ? settings.isNewTopic() : false;
    }

    public long getNewTopicSender() {
        UserSetting settings = RCSAppContext.getInstance().getSettingManager().getUserSetting();
        // Returns 0 when no user setting is available.
        return settings != null ? settings.getNewTopicUser() : 0;
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface SendTopicResult {
        void onSendTopicResult(boolean succ);
    }

    public void SendTopic(final String text, final RCSLocation location, final List<TContact> membersList, final List<String> imagePathList, final SendTopicResult result) {
        // Rejects the topic only when text, images and location are all missing; any one of them
        // is enough to send.
        if ((text == null || text.isEmpty()) &&
                (imagePathList == null || imagePathList.isEmpty()) &&
                location == null) {
            Trace.F("error params");
            return;
        }

        StringBuffer desc = new StringBuffer();
        ArrayList<Long> ids = null;
        // @-members become a list of user ids, left null when membersList is null; desc only feeds
        // the log line below.
        if (membersList != null) {
            ids = new ArrayList<Long>();
            for (TContact contact: membersList) {
                ids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        ArrayList<PictureInfo> paths = new ArrayList<PictureInfo>();
        if (imagePathList != null) {
            // Each image path becomes a PictureInfo with only path set.
            for (String path: imagePathList) {
                PictureInfo info = new PictureInfo();
                info.path = path;
                paths.add(info);
                desc.append(path + "; ");
            }
        }
        Trace.F(text + " " + location + " " +  desc);

        // Always sends with VISIBLE_TYPE_ALL_VISIBLE and no visible-member list; result, if set,
        // gets the outcome from SendTopicImpl.
        new SendTopicImpl() {
            protected void onResult(boolean succ) {
                Trace.F("SendTopicImpl " + succ);
                if (result != null) result.onSendTopicResult(succ);
            }
        }.request(text, location, ids, paths, VISIBLE_TYPE_ALL_VISIBLE, null);
    }

    /**
     * Same checks and conversions as the plain overload, plus a visibility type and a
     * visible-member list passed through unchanged.
     */
    public void SendTopic(final String text, final RCSLocation location, final List<TContact> membersList, final List<String> imagePathList, final int visibleType, final List<TContact> visibleMembers, final SendTopicResult result) {
        if ((text == null || text.isEmpty()) &&
                (imagePathList == null || imagePathList.isEmpty()) &&
                location == null) {
            Trace.F("error params");
            return;
        }

        StringBuffer desc = new StringBuffer();
        ArrayList<Long> ids = null;
        if (membersList != null) {
            ids = new ArrayList<Long>();
            for (TContact contact: membersList) {
                ids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        // Stays null when visibleMembers is null, so the manager can tell no list apart from an
        // empty one.
        ArrayList<Long> vids = null;
        if (visibleMembers != null) {
            desc.append(" VISIBLES: ");
            vids = new ArrayList<Long>();
            for (TContact contact: visibleMembers) {
                vids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        ArrayList<PictureInfo> paths = new ArrayList<PictureInfo>();
        if (imagePathList != null) {
            for (String path: imagePathList) {
                PictureInfo info = new PictureInfo();
                info.path = path;
                paths.add(info);
                desc.append(path + "; ");
            }
        }
        Trace.F(text + " " + location + " " +  desc);
        
        new SendTopicImpl() {
            protected void onResult(boolean succ) {
                Trace.F("SendTopicImpl " + succ);
                if (result != null) result.onSendTopicResult(succ);
            }
        }.request(text, location, ids, paths, visibleType, vids);
    }
    
    // 发送语音(.amr)
    public void SendTopic(final String text, final RCSLocation location, final List<TContact> membersList, final String path, final String name, final List<TContact> visibleMembers, final int visibleType, final SendTopicResult result) {
        // Voice overload: only a path or a location is required, and text may be empty. Java tells
        // it apart from the video overload only by argument order, since here visibleMembers comes
        // before visibleType.
        PictureInfo info = new PictureInfo();
        if ((path == null || path.isEmpty()) && location == null) {
            Trace.F("error params");
            return;
        }
        info.path = path;
        info.name = name;
        // The size comes from disk, and File.length returns 0 for a missing file. Example: a
        // 32000-byte file gives size 32000, which the request below passes as an int.
        info.size = path == null ? 0 : new File(path).length();
        info.mimeType = ".amr";

        ArrayList<Long> ids = null;
        StringBuffer desc = new StringBuffer();
        if (membersList != null) {
            ids = new ArrayList<Long>();
            for (TContact contact: membersList) {
                ids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        ArrayList<Long> vids = null;
        if (visibleMembers != null) {
            desc.append(" VISIBLES: ");
            vids = new ArrayList<Long>();
            for (TContact contact: visibleMembers) {
                vids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }
        
        Trace.F(text + " " + location + " " +  desc);

        new SendTopicImpl() {
            protected void onResult(boolean succ) {
                Trace.F("SendTopicImpl " + succ);
                if (result != null) result.onSendTopicResult(succ);
            }
        }.request(text, location, ids, path, (int) info.size, visibleType, vids);
    }
    
    // 转发网页等内容
    public void SendTopic(final String text, final RCSLocation location, final long imagetextType, final List<TContact> membersList, final String messageId, final String titleText, final String imageId, final long imageSize, final String path, final String url, final int visibleType, final List<TContact> visibleMembers, final SendTopicResult result) {
        // Forward overload: there is no emptiness check, and titleText must be non-null because
        // checkHeader reads its length. The other arguments are copied into a MessageForward that
        // is sent as the topic's attachment.
        String jsonTitleText = titleText;
        
        // 标题过长时截断, 末尾加"..."
        jsonTitleText = checkHeader(jsonTitleText);
        
        MessageForward forward = new MessageForward();
        forward.setTitle(jsonTitleText);
        forward.setMessageId(messageId);
        forward.setImageId(imageId);
        forward.setImageSize(imageSize);
        forward.setImagePath(path);
        forward.setImagetextType(imagetextType);
        forward.setUrl(url);

        StringBuffer desc = new StringBuffer();
        ArrayList<Long> ids = null;
        if (membersList != null) {
            ids = new ArrayList<Long>();
            for (TContact contact: membersList) {
                ids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        ArrayList<Long> vids = null;
        if (visibleMembers != null) {
            desc.append(" VISIBLES: ");
            vids = new ArrayList<Long>();
            for (TContact contact: visibleMembers) {
                vids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }
        Trace.F(text + " " + location + " " +  desc);

        new SendTopicImpl() {
            protected void onResult(boolean succ) {
                Trace.F("SendTopicImpl " + succ);
                if (result != null) result.onSendTopicResult(succ);
            }
        }.request(text, location, ids, forward, visibleType, vids);
    }

    /**
     * Titles under 80 characters are returned unchanged. Otherwise the first min(length, 100)
     * characters are measured in UTF-8; over 250 bytes keeps only 80 characters, else all of them
     * are kept, and both cases get "..." added. Example: 90 ASCII characters are 90 bytes, giving
     * 90 characters plus "..."; 90 CJK characters take 270 bytes, so only 80 are kept.
     */
    private String checkHeader(String src) {
        
        // 长度小于80时原样返回
        if (src.length() < 80) {
            return src;
        }
        
        final int end = Math.min(src.length(), 100);
        String temp = src.substring(0, end);
        
        // UTF-8超过250字节时只取前80个字符, 否则取前100个字符
        try {
            if (temp.getBytes("UTF-8").length > 250) {
                temp = src.substring(0, 80);
                temp += "...";
                return temp;
            } else {
                temp = src.substring(0, end);
                temp += "...";
                return temp;
            }
        } catch (Exception e) {}
        
        // Reached only if getBytes throws, which it can with a charset name; the fallback keeps
        // min(length, 100) characters plus "...".
        temp = src.substring(0, end);
        temp += "...";
        
        return temp;
    }

    // 发送视频(.MP4)
    public void SendTopic(final String text, final RCSLocation location, final List<TContact> membersList, final String path, final String name, final int visibleType, final List<TContact> visibleMembers, final SendTopicResult result) {
        // Video overload: the size comes from the file, the mimeType is ".MP4", and the whole
        // PictureInfo is sent, whereas the voice overload sends only the path and size.
        PictureInfo info = new PictureInfo();
        if ((path == null || path.isEmpty()) && location == null) {
            Trace.F("error params");
            return;
        }
        info.path = path;
        info.name = name;
        // A null path becomes an empty string because new File(null) throws NullPointerException.
        File f = new File(path == null ? "" : path);
        if (f.canRead()) {
            info.size = f.length();
            AppLogger.log("filesize", "" + info.size);
        } else {
            ArrayList<Byte> arrFileContent = new ArrayList<Byte>();
            FileInputStream is = null; 
            try {
                is = new FileInputStream(f);
                int ins = 0;
                while((ins = is.read()) != -1) {
                    arrFileContent.add((byte)ins);
                }

                // When the file cannot be read directly, its bytes are counted one at a time and
                // the count is used as the size. For example, 1000 bytes read give an info.size of
                // 1000. If opening or reading throws, the trace is printed and info.size keeps the
                // value PictureInfo starts with.
                long size = arrFileContent.size();
                info.size = size;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        info.mimeType = ".MP4";

        StringBuffer desc = new StringBuffer();
        ArrayList<Long> ids = null;
        if (membersList != null) {
            ids = new ArrayList<Long>();
            for (TContact contact: membersList) {
                ids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        ArrayList<Long> vids = null;
        if (visibleMembers != null) {
            desc.append(" VISIBLES: ");
            vids = new ArrayList<Long>();
            for (TContact contact: visibleMembers) {
                vids.add(contact.getUserId());
                desc.append(contact.getDisplayName() + "; ");
            }
        }

        Trace.F(text + " " + location + " " +  desc);
        
        new SendTopicImpl() {
            protected void onResult(boolean succ) {
                Trace.F("SendTopicImpl " + succ);
                if (result != null) result.onSendTopicResult(succ);
            }
        }.request(text, location, ids, info, visibleType, vids);
    }

    /**
     * Each overload registers the receiver before calling sendTopic and then stores the message id
     * that sendTopic returns; replies are matched by comparing their message_id with that stored
     * id.
     */
    private abstract class SendTopicImpl {
        private String mMessageID;

        private SDKReceiver m_receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_SEND_TOPIC");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                // Replies for other topics are ignored; the matching one unregisters the receiver
                // and reports success when addtion is 1048579.
                if (action.equals("NOTIFY_SOCIAL_SEND_TOPIC") && data.getString("message_id").equals(mMessageID)) {
                    m_receiver.unregReceiver();
                    onResult(addtion == 1048579 ? true : false);
                }
            }
        };

        /**
         * Image overload: the PictureInfo list goes to the content manager with visibility
         * settings.
         */
        public void request(String text, RCSLocation location, List<Long> members, List<PictureInfo> imageInfoList, int visibleType, List<Long> visibleMembers) {
            m_receiver.regReceiver();
            mMessageID = RCSAppContext.getInstance().getSocialContentManager().sendTopic(text, location, members, imageInfoList, visibleType, visibleMembers);
        }
        
        /**
         * Used by the video overload with a single PictureInfo.
         */
        public void request(String text, RCSLocation location, List<Long> members, PictureInfo picturePath, int visibleType, List<Long> visibleMembers) {
            m_receiver.regReceiver();
            mMessageID = RCSAppContext.getInstance().getSocialContentManager().sendTopic(text, location, members, picturePath, visibleType, visibleMembers);
        }

        public void request(String text, RCSLocation location, List<Long> members, MessageForward messageForward, int visibleType, List<Long> visibleMembers) {
            m_receiver.regReceiver();
            mMessageID = RCSAppContext.getInstance().getSocialContentManager().sendTopic(text, location, members, messageForward, visibleType, visibleMembers);
        }
        
        /**
         * Voice overload: the path is passed as localID with the int size, and the manager's
         * argument order differs from the other overloads.
         */
        public void request(String text, RCSLocation location, List<Long> members, String localID, int size, int visibleType, List<Long> visibleMembers) {
            m_receiver.regReceiver();
            mMessageID = RCSAppContext.getInstance().getSocialContentManager().sendTopic(text, location, members, visibleType, visibleMembers, localID, size);
        }

        protected abstract void onResult(boolean suc);
    }

    //////////////////////////////////////////////////////////////////////////////

    public void ResendTopic(SocialTopicInfo topic) {
        // Hands the stored topic back to the content manager; no result callback is attached here.
        if (topic == null) {
            Trace.F("param error");
            return;
        }

        Trace.F(topic.content);
        RCSAppContext.getInstance().getSocialContentManager().resendTopic(topic);
    }

    //////////////////////////////////////////////////////////////////////////////

    private static abstract class UploadCoverImageImpl {
        /**
         * Holds the uuid used as cover id; the receiver does not compare it, so any
         * NOTIFY_SOCIAL_SET_COVER reply completes the pending upload.
         */
        private String mID;

        private SDKReceiver m_receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_SET_COVER");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                if (action.equals("NOTIFY_SOCIAL_SET_COVER")) {
                    m_receiver.unregReceiver();
                    onResult(addtion == 1048579 ? true : false);
                }
            }
        };

        /**
         * Copies the uri to a file, compresses it with BitmapUtils using the limit 400 * 1000,
         * writes the bytes under DIR_SOCIAL_COVER with a fresh hex UUID as the name, then sends
         * socialSetCover with that uuid, the written length and the path. Returns false for null
         * inputs, a missing copied file or a write IOException; no receiver is registered in those
         * cases.
         */
        public boolean request(Context context, Uri uri) {
            if (context == null || uri == null) {
                Trace.F("params error");
                return false;
            }

            String uuid = CinHelper.getHexUUID();

            File f = FileUtils.copyUriToFile(context, uri);
            if (!f.exists()) {
                Trace.F(uri.toString() + " not exist");
                return false;
            }

            byte[] bs = BitmapUtils.loadCompressedBytesFromPath(context, f.getAbsolutePath(), 400 * 1000);

            String path = DirectoryBuilder.DIR_SOCIAL_COVER + uuid;
            File flocal = null;
            try {
                flocal = new File(path);
                FileUtils.writeBytesToFile(context, flocal, bs);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // mID is set and the receiver is registered only after the write succeeds, so failed
            // uploads leave nothing waiting.
            mID = uuid;
            Trace.F(path);
            m_receiver.regReceiver();
            // The written file's length is cast to int for the request.
            RCSAppContext.getInstance().getAidlManager().socialSetCover(uuid, (int) flocal.length(), path);
            return true;
        }

        protected abstract void onResult(boolean suc);
    }

    public interface UploadCoverImageResult {
        public void onUploadCoverImageResult(Uri uri, boolean suc);
    }
    
    /**
     * Returns what request returns; only on true is result called later with the original uri.
     */
    public boolean UploadCoverImage(final Context context, final Uri uri, final UploadCoverImageResult result) {
        if (!new UploadCoverImageImpl() {
            protected void onResult(boolean suc) {
                if (result != null) result.onUploadCoverImageResult(uri, suc);
            }
        }.request(context, uri)) {
            return false;
        }
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////

    private static abstract class SetReceivedPermissionImpl {
        /**
         * Id of the contact whose permission is being set, matched against user_id in replies.
         */
        private long mID;

        private SDKReceiver m_receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SET_RECEIVEDSEND_PERMISSION_UI");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                if (action.equals("NOTIFY_SET_RECEIVEDSEND_PERMISSION_UI") && data.getLong("user_id") == mID) {
                    m_receiver.unregReceiver();
                    onResult(addtion == 1048579 ? true : false);
                }
            }
        };

        /**
         * permission is forwarded unchanged to setReceivedSendPermission after the receiver is
         * registered.
         */
        public void request(long id, long permission) {
            mID = id;
            m_receiver.regReceiver();
            RCSAppContext.getInstance().getSocialContactManager().setReceivedSendPermission(mID, permission);
        }

        protected abstract void onResult(boolean suc);
    }

    public interface SetReceivedPermissiondResult {
        public void onSetReceivedPermission(TContact contact, long permission, boolean suc);
    }

    /**
     * Returns false for a null contact or user id 0; result gets the contact and permission back
     * along with the outcome.
     */
    public boolean SetReceivedPermission(final TContact contact, final long permission, final SetReceivedPermissiondResult result) {
        if (contact == null || contact.getUserId() == 0) {
            Trace.F("param error");
            return false;
        }

        Trace.F(contact.getDisplayName());

        new SetReceivedPermissionImpl() {
            protected void onResult(boolean suc) {
                if (result != null) result.onSetReceivedPermission(contact, permission, suc);
            }
        }.request(contact.getUserId(), permission);

        return true;
    }

    //////////////////////////////////////////////////////////////////////////////

    public interface GetUnreadSocialResult {
        public void onGetUnreadSocialResult(List<BaseComment> comments);
    }

    /**
     * A null result is logged and ignored; clearAfterGet is passed to the manager unchanged.
     */
    public void getUnreadSocialNotify(boolean clearAfterGet, final GetUnreadSocialResult result) {
        if (result == null) {
            Trace.F("error");
            return;
        }
        RCSAppContext.getInstance().getSocialContentManager().getUnreadCommentNotifys(clearAfterGet, result);
    }

    public int getUnreadSocialNotifyCount() {
        // Reads the count from the content manager with no null check on the manager.
        return RCSAppContext.getInstance().getSocialContentManager().getUnreadCommentNotifyCount();
    }

    public void clearUnreadSocialNotifyFlag() {
        // Delegates to readCommentNotify in the content manager.
        RCSAppContext.getInstance().getSocialContentManager().readCommentNotify();
    }

    //////////////////////////////////////////////////////////////////////////////

    public void clearSocialItemNotify(long socialId) {
        // Clears comment notifies for one social id; clearSocialNotify uses the same call with 0.
        RCSAppContext.getInstance().getSocialContentManager().clearCommentNotify(socialId);
    }

    //////////////////////////////////////////////////////////////////////////////

    public void setFriendsNotificationsOpen(boolean open) {
        if (RCSAppContext.getInstance().getSocialContactManager() == null) {
            Trace.F("param error");
            return;
        }

        // Opening the page first marks all friend notifications read and then records the open
        // state; closing only records it.
        if (open) {
            RCSAppContext.getInstance().getSocialContactManager().readSocialContactNotify();
        }
        RCSAppContext.getInstance().getSocialContactManager().setNotificationsPageOpen(open);
    }

    //////////////////////////////////////////////////////////////////////////////

    public void onSysContacts() {
        // Delegates to onSysContacts in the social contact manager.
        RCSAppContext.getInstance().getSocialContactManager().onSysContacts();
    }

    //////////////////////////////////////////////////////////////////////////////

    // for qr code.
    public String getQRcode(long userID) {
        // User id 0 gives an empty string without building a code; a null base URL is replaced by
        // an empty string.
        if (userID == 0) return "";

        String url = RCSAppContext.getInstance().getSettingManager().getCommonSetting().getBaseQRUrl();
        return QRCodeUtil.getUserQRCode(url != null ? url : "", userID);
    }

    public long parseQRCode(String code) {
        // An empty or null code gives 0, the same value getQRcode treats as no user.
        return TextUtils.isEmpty(code) ? 0 : QRCodeUtil.getIdFromCode(code);
    }

    //////////////////////////////////////////////////////////////////////////////
    public Bitmap GetPersonCoverImageBitmap(Context context, TContact contact, int width, int height) {
        // GetPersonCoverImagePath returns "" rather than null on errors, and both cases give a
        // null bitmap here.
        String path = GetPersonCoverImagePath(contact);
        return path == null || path.length() == 0 ? null : BitmapUtils.decodeFileScaled(context, path, width, height);
    }

    public String GetPersonCoverImagePath(TContact contact) {
        // Returns "" when contact is null, has user id 0, or the personal card is unavailable. The
        // own cover id comes from user settings and other users' ids from the social contact
        // manager; the path is DIR_SOCIAL_COVER plus that id, the same layout UploadCoverImageImpl
        // writes to.
        TContact me = Contacts.inst().get_personal_card();
        if (contact == null || contact.getUserId() == 0 || me == null) {
            Trace.F("params error");
            return "";
        }
        final long userID = contact.getUserId();

        String coverID;
        if (me.getUserId() == userID) {
            coverID = RCSAppContext.getInstance().getSettingManager().getUserSetting().getSocialSelfCoverID();
        } else {
            // 其他用户的CoverID
            coverID = RCSAppContext.getInstance().getSocialContactManager().getConverId(userID);
        }

        // A null or empty cover id gives "", so callers never get a bare directory path.
        return coverID != null && coverID.length() > 0 ? DirectoryBuilder.DIR_SOCIAL_COVER + coverID : "";
    }
    
    //////////////////////////////////////////////////////////////////////////////
    
    public interface onFetchFriend {
        public void onResult(boolean suc, TContact contact);
    }

    public void fetchFriend(final long userID, final onFetchFriend result) {
        // Requests the card with 0 as the second argument. Failures are only logged and result is
        // not called, so callers get a callback only on success.
        RCSAppContext.getInstance().getAidlManager().TakeCard(userID, 0, new TaskResult.Stub() {
            public void onSuc(String msg, Bundle d) throws RemoteException {
                onFetchFriendSuc(d, result);
            }

            public void onFailed(String error) throws RemoteException {
                Trace.T("error " + userID);
            }

            public void onProc(Bundle event) throws RemoteException {
            }
        });
    }

    private void onFetchFriendSuc(final Bundle data, final onFetchFriend result) {
        // Sets the class loader before reading the parcelable so TContact can be rebuilt; the
        // contact is stored with insertRCSUser before result receives it through mHandler.
        data.setClassLoader(TContact.class.getClassLoader());
        final TContact t = (TContact) data.getParcelable("CONTACT");
        Trace.T(t.getUserId() + " " + t.getDisplayName() + " " + t.isDetailLoaded());
        RCSAppContext.getInstance().getContactManager().insertRCSUser(t);
        RCSAppContext.getInstance().mHandler.post(new Runnable() {
            public void run() {
                result.onResult(true, t);
            }
        });
    }
    
    public interface RefreshCoverResult {
        public void onRefreshCoverFromServerResult(boolean suc);
    }

    /**
     * Addtion 1048579 or 1048581 counts as success. Any NOTIFY_SOCIAL_GET_COVER notification
     * completes the request, whichever user it concerns.
     */
    private abstract class RefreshCoverImpl {
        SDKReceiver receiver = new SDKReceiver() {
            public void onAddAction(IntentFilter filter) {
                filter.addAction("NOTIFY_SOCIAL_GET_COVER");
            }

            public void onReceive(String action, int addtion, Bundle data) {
                if (action.equals("NOTIFY_SOCIAL_GET_COVER")) {
                    Trace.F("NOTIFY_SOCIAL_GET_COVER ");
                    receiver.unregReceiver();
                    onResult(addtion == 1048579 || addtion == 1048581);
                }
            }
        };

        public void request(TContact c) {
            Trace.F();
            receiver.regReceiver();
            // The request is a message built by SocialCoverBroker.getCover for the contact's user
            // id and sent with sendCinMessage.
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(SocialCoverBroker.getCover(c.getUserId()));
        }

        protected abstract void onResult(boolean suc);
    }
    
    public void RefreshCover(final TContact contact, final RefreshCoverResult result) {
        // A null contact or user id 0 is logged and dropped without calling result.
        if (contact == null || contact.getUserId() == 0) {
            Trace.F("error params");
            return;
        }
        
        new RefreshCoverImpl() {
            protected void onResult(boolean suc) {
                RefreshCoverResult ret = result;
                if (ret != null) ret.onRefreshCoverFromServerResult(suc);
            }
        }.request(contact);
    }
    
    public void stopAudio() {
        // Stops whatever VoiceAction is currently playing, passing true to StopPlay.
        VoiceAction.getInstance().StopPlay(true);
    }
    
    /**
     * Plays only when the voice file exists with exactly fileSize bytes; otherwise it returns
     * false without starting a download. Any current playback is stopped first, the listener is
     * replaced, and startPlay gets the file path and 4.
     */
    public boolean playAudio(SocialTopicInfo topic, IVoiceChatPlayerEventListener listener) {
        if (topic == null || topic.voiceInfo == null) {
            return false;
        }
        
        final ImageInfo info = topic.voiceInfo;
        if (isFileReady(info.filePath, info.fileSize)) {
            final VoiceAction mVoiceAction = VoiceAction.getInstance();
            if (mVoiceAction.isPlaying()) mVoiceAction.StopPlay(true);
            mVoiceAction.setPlayerListener(listener);
            mVoiceAction.startPlay(info.filePath, 4);
            Trace.T();
            return true;
        } else {
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    public boolean updateSocialListFriendDetail(final ArrayList<SocialTopicInfo> list, final TContact contact, final int rangeStart, final int rangeEnd) {
        
        // Rewrites every reference to the contact's user id in all topics, but returns true only
        // when a changed topic's index lies within rangeStart to rangeEnd inclusive. Example: with
        // 10 topics and a range of 2 to 4, a change at index 7 is applied yet the result is false.
        // A null contact returns false; list must be non-null.
        if (contact == null) return false;

        final long userId = contact.getUserId();
        boolean changed = false;
        final int tc = list.size();
        for (int i = 0; i < tc; ++ i) {
            final SocialTopicInfo topic = list.get(i);
            final boolean tchanged = updateTopicFriend(topic, userId, contact);
            if (tchanged && i >= rangeStart && i <= rangeEnd) changed = true;
        }

        Trace.T(rangeStart + " " + rangeEnd + " " + changed);
        return changed;
    }

    /**
     * Checks the author, @-list entries, comment from and to, and praise users; each match is
     * pointed at contact and sets changed. Unlike checkFriend, null or non-positive ids are not
     * special-cased here, because only exact matches with userId are replaced.
     */
    private boolean updateTopicFriend(SocialTopicInfo topic, long userId, TContact contact) {
        boolean changed = false;
        if (topic.userId == userId) {
            topic.rcsContact = contact;
            changed = true;
        }

        ArrayList<TContact> tlist = topic.getAtList();
        if (tlist != null && !tlist.isEmpty()) {
            final int c = tlist.size();
            for (int i = 0; i < c; ++ i) {
                final TContact t = tlist.get(i);
                if (t != null && t.getUserId() == userId) {
                    // Remove followed by add at the same index replaces the entry while keeping
                    // the @-list order and size, so the cached count c stays valid.
                    tlist.remove(i);
                    tlist.add(i, contact);
                    changed = true;
                }
            }
        }

        // A null commentIds counts as empty; from and to are checked separately, so a comment a
        // user wrote to themselves updates both.
        final int ccount = topic.commentIds == null ? 0 : topic.commentIds.size();
        for (int i = 0; i < ccount; ++ i) {
            final SocialComment c = topic.commentIds.get(i);
            if (c.from == userId) {
                c.fromContact = contact;
                changed = true;
            }
            if (c.to == userId) {
                c.toContact = contact;
                changed = true;
            }
        }

        // Without a praise map the result so far is final.
        if (topic.praiseMap == null) return changed;

        final Collection<SocialPraise> plist = topic.praiseMap.values();
        for (final SocialPraise pr: plist) {
            if (pr.userId == userId) {
                pr.userContact = contact;
                changed = true;
            }
        }

        return changed;
    }
    
}
