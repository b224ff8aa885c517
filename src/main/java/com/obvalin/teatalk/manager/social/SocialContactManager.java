/*
 * Bridges social-circle friend features between the UI, the local friend and notification tables,
 * and the messaging service. Outgoing actions (add, agree, delete, remark name, receive/send
 * permission) are built by SocialContactBroker and sent through the AIDL manager. Each load method
 * reads the DAOs and the contact manager on a new background thread, then posts its result to the
 * application handler, so callbacks run on that handler's thread. Incoming local broadcasts reach
 * onReceive, which may fetch contact details and then signals change through two NotifyHelper
 * throttles. The receiver is registered from the constructor, and the page-open flag set by the UI
 * decides whether apply events mark every notification read.
 */
package com.obvalin.teatalk.manager.social;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.social.SocialContactBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactNotifyDAO;
import com.obvalin.teatalk.manager.BaseContactManager;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.utils.PinyinPresenter;
import com.obvalin.teatalk.utils.PinyinUtils;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.SocialCircles;

import app.common.broadcast.local.LocalBroadcast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class SocialContactManager implements LocalBroadcast.BroadcastListener {
    /**
     * Receiver bound to this listener by registerReceiver; it routes the registered actions into
     * onReceive.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Values returned by getContactType; DEFAULT is only its starting value, because each branch
     * there overwrites it with SOCIAL, teatalk or REQUEST_FRIEND.
     */
    public static final int CONTACT_TYPE_DEFAULT = 0;
    public static final int CONTACT_TYPE_teatalk = 1;
    public static final int CONTACT_TYPE_REQUEST_FRIEND = 2;
    public static final int CONTACT_TYPE_SOCIAL = 3;

    /**
     * Debounces bursts of change events into one broadcast of its action. Each helper owns its own
     * runnable, so removing pending callbacks only cancels that helper's queued broadcast. For
     * example, after a run at t=0, a call at t=300 posts for t=1300, and a call at t=800 cancels
     * that and posts for t=1800, so only one broadcast goes out.
     */
    public static class NotifyHelper {
        /**
         * Set when the broadcast actually runs, not when it is requested; starting at 0 lets the
         * first request post at once.
         */
        private long mLastNotifyTm = 0;
        /**
         * Window in milliseconds, used both as the minimum gap and as the full delay when the gap
         * is too short.
         */
        private final long mNotifyInterval = 1 * 1000;

        String mAction;
        public NotifyHelper(String action) {
            mAction = action;
        }

        /**
         * Call from the handler thread or any thread; the broadcast itself runs later on the
         * application handler.
         */
        public void restrictNotifyContactsChange() {
            Trace.F(mLastNotifyTm);
            // Cancelling first keeps at most one broadcast of this action queued, however many
            // calls arrive.
            RCSAppContext.getInstance().mHandler.removeCallbacks(mNotifyContactsChange);

            // Outside the window the broadcast is posted at once. Inside it, the broadcast waits a
            // full interval from this call, not just the remaining time.
            if (System.currentTimeMillis() - mLastNotifyTm >= mNotifyInterval) {
                RCSAppContext.getInstance().mHandler.post(mNotifyContactsChange);
            } else {
                RCSAppContext.getInstance().mHandler.postDelayed(mNotifyContactsChange, mNotifyInterval);
            }
        }

        private Runnable mNotifyContactsChange = new Runnable() {
            @Override
            public void run() {
                // The time is stamped before sending, so calls made while the broadcast goes out
                // are measured from this run.
                mLastNotifyTm = System.currentTimeMillis();
                Trace.F("restrictNotifyContactsChange run " + mLastNotifyTm);
                RCSAppContext.getInstance().getBroadcast().sendBroadcast(mAction, 1048581);
            }
        };
    }
    /**
     * Friend-list and notification changes use separate helpers, so they throttle independently
     * and one cannot cancel the other.
     */
    private NotifyHelper mFriends = new NotifyHelper("NOTIFY_SDK_SOCIAL_FRIENDS_CHANGED");
    private NotifyHelper mNotifications = new NotifyHelper("NOTIFY_SDK_SOCIAL_FRIENDS_NOTIFICATIONS_CHANGED");

    private ContentResolver mCr;
    /**
     * Notification list kept in memory next to the DAO rows. Every use checks it for null first,
     * and clearNotify sets it back to null.
     */
    private List<SocialContactNotify> mSocialContactNotifyList;
    /**
     * Set by setNotificationsPageOpen. While true, the apply events handled in onReceive mark
     * every notification read before the notification broadcast goes out.
     */
    private boolean mNotificationsPageOpen = false;

    /**
     * The receiver is registered here, so onReceive can run from the moment the manager exists.
     */
    public SocialContactManager(ContentResolver cr) {
        mCr = cr;
        registerReceiver();
    }

    private void registerReceiver() {
        // createReceiver(this) routes each matching broadcast to onReceive with its name, request
        // key and bundle.
        mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("NOTIFY_SOCIAL_GET_COVER");
        localIntentFilter.addAction("NOTIFY_SOCIAL_SET_COVER");
        localIntentFilter.addAction("NOTIFY_SOCIAL_DELETE_FRIEND");
        localIntentFilter.addAction("NOTIFY_SOCIAL_APPLY_FRIEND_HANDLE");
        localIntentFilter.addAction("NOTIFY_SOCIAL_FRIEND_LIST_CHANGED");
        localIntentFilter.addAction("NOTIFY_SOCIAL_APPLY_FRIEND_RECEIVED");
        localIntentFilter.addAction("NOTIFY_SOCIAL_APPLY_FRIEND_AGREED");
        localIntentFilter.addAction("NOTIFY_SOCIAL_FRIEND_DELETED");
        localIntentFilter.addAction("NOTIFY_NEW_USER_ACTIVATE");
        localIntentFilter.addAction("NOTIFY_SET_RECEIVEDSEND_PERMISSION");
        localIntentFilter.addAction("NOTIFY_UPDATE_FRIEND_REMARKNAME");
        RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, localIntentFilter);
    }

    // 执行加好友申请
    public void requestAddSocialContact(long id) {
        Trace.F(id);
        // The request carries this user's name, portrait CRC and phone number from the self
        // contact; the third broker argument is passed as null.
        String selfNick = RCSAppContext.getInstance().getSelfContact().getRcsName();
        String selfCrc = RCSAppContext.getInstance().getSelfContact().getPortraitCrc();
        String phoneNumber = RCSAppContext.getInstance().getSelfContact().getPhoneNumber();
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(
                SocialContactBroker.addFriendApplication(id, selfNick, null, phoneNumber, selfCrc));
    }

    /**
     * isAgree chooses between accepting and rejecting the application from id; only the own
     * nickname goes with it.
     */
    public void agreeFriendApply(long id, boolean isAgree) {
        Trace.F(id);
        String selfNick = RCSAppContext.getInstance().getSelfContact().getRcsName();
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(
                SocialContactBroker.processAddFriendApplication(id, isAgree, selfNick));
    }

    // 加载好友列表
    public void LoadFriends(final SocialCircles.LoadFriendsResult result) {
        // Runs the DAO and contact-manager lookups off the calling thread. Any exception there is
        // printed and the callback is not invoked.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each friend id is resolved through the contact manager. Ids with no local
                    // contact are collected in noExistIds instead of being dropped.
                    List<Long> ids = SocialContactDAO.getAllIds(mCr);
                    BaseContactManager ibcm = RCSAppContext.getInstance().getContactManager();
                    final ArrayList<TContact> socials = new ArrayList<TContact>();
                    final ArrayList<Long> noExistIds = new ArrayList<Long>();
                    for (long id : ids) {
                        ArrayList<TContact> contactList = ibcm.getAllContactByUserId(id);
                        if (contactList != null && !contactList.isEmpty()) {
                            // When several contacts share one user id, only the first one returned
                            // is used.
                            socials.add(contactList.get(0));
                        } else {
                            noExistIds.add(id);
                        }
                    }

                    // Delivery and the detail fetches happen on the application handler, after the
                    // background lookups have finished.
                    RCSAppContext.getInstance().mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The caller first gets only the friends that already have local
                                // contacts; missing ones are requested below.
                                result.onFriends(socials);
                                for (long id : noExistIds) {
                                    TContact newContact = new TContact();
                                    newContact.setUserId(id);
                                    // A successful fetch does not touch the list already
                                    // delivered; it only fires the throttled friend-list
                                    // broadcast. Several fetches finishing close together collapse
                                    // into one broadcast.
                                    Contacts.inst().fetch_contact_detail(newContact, new Contacts.GetCardResult() {
                                        @Override
                                        public void onCard(TContact contact) {
                                            mFriends.restrictNotifyContactsChange();
                                        }

                                        @Override
                                        public void onFailed(int reason) {
                                            Trace.F("social apply friend failed for fetch detail");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start(); 
    }

    // 加载所有本地联系人列表
    public void LocalContacts(final SocialCircles.LocalContactsResult result) {
        // Builds one entry per contact for the contact list, tagged with its relation: friend,
        // pending request, invited or addable. Everything runs on a new thread, and only the
        // sorted result is posted to the handler.
        new Thread() {
            @Override
            public void run() {
                List<SocialContactNotify> notifyList = SocialContactNotifyDAO.getAllSocialContactNotify(mCr);
                BaseContactManager ibcm = RCSAppContext.getInstance().getContactManager();
                for (SocialContactNotify notify : notifyList) {
                    // Notifications from users with no local contact get a placeholder that holds
                    // only the sender id and name.
                    TContact contact = ibcm.getContactByUserId(notify.fromId);
                    if (contact == null) {
                        contact = new TContact();
                        contact.setUserId(notify.fromId);
                        contact.setRcsName(notify.rcsName);	
                    }
                    notify.rcsContact = contact;
                }
                
                // Removes repeated notifications from the same sender and keeps the earliest one
                // in list order. For example, fromIds [5,7,5,7,5]: index 0 marks positions 2 and
                // 4, index 1 marks position 3, and the later 5 and 7 are skipped because they are
                // already marked, leaving [5,7].
                List<SocialContactNotify> removeList = new ArrayList<SocialContactNotify>();
                if (notifyList != null && notifyList.size() > 0) {
                	for (int index = 0, l = notifyList.size(); index < l; index++) {
                		SocialContactNotify sContactNotify = notifyList.get(index);
                		if (index == 0) {
                			// 筛选第一个重复通知不加入列表中
                			for (int j = index + 1; j < notifyList.size(); j++) {
                				SocialContactNotify snn = notifyList.get(j);
                				if (snn.fromId == sContactNotify.fromId){
                					removeList.add(snn);
                				}
                			}
                		} else {
                			// 筛选过重复的就不再进入
                			boolean isAlreadyFilter = false;
                			for (int k = 0; k < removeList.size(); k++) {
                				if (sContactNotify.fromId == removeList.get(k).fromId) {
                					isAlreadyFilter = true;
                					break;
                				}
                			}
                			// 筛选第一个重复通知不加入列表中
                			if (!isAlreadyFilter) {
                				for (int j = index + 1; j < notifyList.size(); j++) {
                					SocialContactNotify snn = notifyList.get(j);
                					if (snn.fromId == sContactNotify.fromId){
                						removeList.add(snn);
                					}
                				}
                			}
                		}
                	}
                }
                if (removeList.size() > 0) {
                	for (int i = 0; i < removeList.size(); i++) {
                		// List.remove(Object) removes the first element equal to the given one,
                		// once per marked entry.
                		notifyList.remove(removeList.get(i));
                	}
                }
				
                // Local contacts here means registered users who are not friends. Entries with
                // user id 0 and blacklisted contacts are skipped.
                List<Long> ids = SocialContactDAO.getAllIds(mCr);
                List<TContact> rcsContacts = RCSAppContext.getInstance().getContactManager().getAllRcsUser();
                ArrayList<TContact> localContacts = new ArrayList<TContact>();

                for (TContact rcsContact : rcsContacts) {
                    long rcsContactId = rcsContact.getUserId();
                    if (rcsContactId == 0 || rcsContact.isBlack())
                        continue;
                    boolean isSocialContact = false;
                    for (long id : ids) {
                        if (id == rcsContactId) {
                            isSocialContact = true;
                            break;
                        }
                    }
                    if (!isSocialContact) {
                        localContacts.add(rcsContact);
                    }
                }

                ArrayList<TContact> addFriendList = new ArrayList<TContact>();
                if (!localContacts.isEmpty()) {
                    for(int i = 0; i < localContacts.size(); i++) {
                        // A contact stays addable if it has a phonebook contact id other than -1
                        // or a non-null mobile number. getAddFriendContact needs all three fields
                        // instead.
                        if(localContacts.get(i).getContactId() != -1
                                || localContacts.get(i).getMobileNum() != null) {
                            addFriendList.add(localContacts.get(i));
                        }
                    }
                }
                // The service's inviting ids are moved out of addFriendList and into
                // invitedContact by eraseContact. For each one, the first notification from that
                // user is dropped, so it is not also treated as a request.
                long ids_invited[] = RCSAppContext.getInstance().getAidlManager().getInvitingIDs();
                ArrayList<TContact> invitedContact = new ArrayList<TContact>();
                ArrayList<SocialContactNotify> reqFriendNotify = new ArrayList<SocialContactNotify>();
                if (ids_invited != null) {
                    for (int i = 0; i < ids_invited.length; i++) {
                        TContact contact = eraseContact(addFriendList, ids_invited[i]);
                        if (contact != null) {
                            invitedContact.add(contact);
                            for (int j = 0; j < notifyList.size(); j++) {
                                if (contact.getUserId() == notifyList.get(j).fromId) {
                                    notifyList.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (notifyList != null && notifyList.size() > 0) {
                	// Type-1 notifications are moved into reqFriendNotify. i only advances when
                	// nothing was removed, because a removal shifts the next element into position
                	// i.
                	for (int i = 0; i < notifyList.size(); ) {
                		if (notifyList.get(i).type == 1) {
                			reqFriendNotify.add(notifyList.get(i));
                			notifyList.remove(i);
                		} else {
                			i++;
                		}
                	}
                }
                // Every registered user except id 0 and blacklisted contacts gets an entry,
                // including users who match none of the lists; their type and status keep the
                // SocialContactNotify defaults.
                List<TContact> userList = RCSAppContext.getInstance().getContactManager().getAllRcsUser();
                final ArrayList<SocialContactNotify> lc = new ArrayList<SocialContactNotify>();
                for (final TContact rcsContact : userList) {
                    long contactId = rcsContact.getUserId();
                    if (contactId == 0 || rcsContact.isBlack()){
                        continue;
                    }

                    // Group letter for the sorted list. Pinyin "zhang" gives "Z", while a name
                    // whose pinyin starts with a digit gives "#". substring(0, 1) needs a
                    // non-empty pinyin string.
                    String pingyin = PinyinUtils.getPingYin(rcsContact.getDisplayName());
                    pingyin = pingyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
                    if(pingyin.matches("[A-Z]")) {
                        rcsContact.setFirstPinYin(pingyin);
                    } else {
                        rcsContact.setFirstPinYin("#");
                    }
                    SocialContactNotify contactNotify = new SocialContactNotify();
                    contactNotify.rcsContact = rcsContact;
                    // The four checks run in this order, and each match overwrites type and
                    // status, so later checks win. An invited user who is also a friend ends with
                    // type 1 and status 1, because the friend-id check runs last.
                    for (int i = 0; i < addFriendList.size(); i++) {
                        if (addFriendList.get(i).getUserId() == rcsContact.getUserId()) {
                        	contactNotify.type = 0;
                        	contactNotify.status = 0;
                        	break;
                        }
                    }
                    for(int i = 0; i < invitedContact.size(); i++) {
                        if(invitedContact.get(i).getUserId() == rcsContact.getUserId()) {
                        	contactNotify.type = 2;
                        	contactNotify.status = 0;
                        	break;
                        }
                    }
                    // A pending request copies the sender, message id, time, type and status from
                    // the notification.
                    for(int i = 0; i < reqFriendNotify.size(); i++) {  
                    	if(reqFriendNotify.get(i).rcsContact.getUserId() == rcsContact.getUserId()) {
                    		contactNotify.fromId = reqFriendNotify.get(i).fromId;
                    		contactNotify.messageId = reqFriendNotify.get(i).messageId;
                    		contactNotify.dateTime = reqFriendNotify.get(i).dateTime;
                    		contactNotify.type = reqFriendNotify.get(i).type;
                    		contactNotify.status = reqFriendNotify.get(i).status;
                    		break;
                    	}
                    }
                    for (int i = 0; i < ids.size(); i++) {
                        if(ids.get(i) == rcsContact.getUserId()) {
                        	contactNotify.type = 1;
                        	contactNotify.status = 1;
                        	break;
                        }
                    }
                    lc.add(contactNotify);
                }
                RCSAppContext.getInstance().mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sorting by PinyinPresenter happens on the handler thread, just before
                        // the callback.
                        PinyinPresenter presenter = new PinyinPresenter();
                        result.onLocalContacts(presenter.getSortAllList(lc));
                    }
                });
            }

        }.start();
    }

	/**
	 * onReceive forwards NOTIFY_UPDATE_FRIEND_REMARKNAME broadcasts to the UI action with their
	 * bundle.
	 */
	public void updateFriendRemarkName(long uid, String remarkName) {
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				SocialContactBroker.updateFriendRemarkName(uid, remarkName));
	}

    /**
     * Removes and returns the first contact whose user id equals uid, or returns null. Returning
     * right after the removal keeps the cached size valid.
     */
    private TContact eraseContact(ArrayList<TContact> contactList, long uid) {
        int total = contactList.size();
        for (int i = 0; i < total; ++i) {
            if (contactList.get(i).getUserId() == uid) {
                return contactList.remove(i);
            }
        }
        return null;
    }

    // 删除好友
    public void deleteSocialContact(long userId) {
        // The friend list is not edited here; onReceive throttles a friend-list broadcast when the
        // delete broadcasts arrive.
        Trace.F(userId);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(SocialContactBroker.deleteFriend(userId));
    }

    /**
     * Returns every stored notification with its contact attached and no de-duplication, unlike
     * LocalContacts and getAddedFriendContact. The cast assumes the DAO returns an ArrayList.
     */
    public void getSocialContactNotify(final SocialCircles.LoadFriendsNotificationsResult result) {
        new Thread() {
            @Override
            public void run() {
                final List<SocialContactNotify> notifyList = SocialContactNotifyDAO.getAllSocialContactNotify(mCr);
                BaseContactManager ibcm = RCSAppContext.getInstance().getContactManager();

                for (SocialContactNotify notify : notifyList) {
                    TContact contact = ibcm.getContactByUserId(notify.fromId);
                    if (contact == null) {
                        contact = new TContact();
                        contact.setUserId(notify.fromId);
                        contact.setRcsName(notify.rcsName);
                    }
                    notify.rcsContact = contact;
                }

                RCSAppContext.getInstance().mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onFriendsNotifications((ArrayList<SocialContactNotify>) notifyList);
                    }
                });
            }
        }.start();
    }
    
    /**
     * 按时间顺序由近到远排序
     */
    private Comparator<SocialContactNotify> mSocialContactNotifySort = new Comparator<SocialContactNotify>() {
        // Newest dateTime first: a larger timestamp sorts before a smaller one.
        @Override
        public int compare(SocialContactNotify lhs, SocialContactNotify rhs) {

            if (lhs.dateTime > rhs.dateTime) {
                return -1;
            } else {
                return 1;
            }

        }
    };

    // 更新联系人通知
    public void updateSocialContactNotify(final SocialContactNotify notify) {
        // The trace runs before the null check, so a null argument is logged as "-null" and then
        // ignored.
        Trace.F(notify == null ? "-null" : notify.rcsName);
        if (notify == null) {
            return;
        }
        SocialContactNotifyDAO.update(mCr, notify);
        // The row is written first, so listeners triggered by the throttled broadcast read the
        // updated data.
        mNotifications.restrictNotifyContactsChange();
    }
    
    /**
     * Has no effect while the in-memory list is null. An unhandled notification (status 0)
     * replaces a stored one with the same sender, type and status, and the list is then re-sorted
     * by time. Any other notification is inserted at the front. For example, a second pending
     * request from sender 9 replaces the first instead of adding a row.
     */
    private void repalceSocialContactNotify(SocialContactNotify notify) {
        boolean isReplace = false;
        if (mSocialContactNotifyList != null) {
            for (int index = 0, l = mSocialContactNotifyList.size(); index < l; index ++) {
                SocialContactNotify realNotify = mSocialContactNotifyList.get(index);
                if (realNotify.fromId == notify.fromId 
                        && realNotify.type == notify.type
                        && realNotify.status == notify.status
                        && notify.status == 0) {
                    isReplace = true;
                    mSocialContactNotifyList.set(index, notify);
                    break;
                }
            }
            Trace.F(isReplace + "  " + notify.rcsName);
            if (isReplace) {
                Collections.sort(mSocialContactNotifyList, mSocialContactNotifySort);
            } else {
                mSocialContactNotifyList.add(0, notify);
            }
        }
    }
    
    /**
     * Read in onReceive; the UI is expected to clear it when the page closes.
     */
    public void setNotificationsPageOpen(boolean open) {
        Trace.F("" + open);
        mNotificationsPageOpen = open;
    }

    // 全部标记为已读
    public void readSocialContactNotify() {
        Trace.F();
        // Marks every stored notification read, then throttles the notification broadcast so
        // unread counts refresh.
        SocialContactNotifyDAO.readAll(mCr);
        mNotifications.restrictNotifyContactsChange();
    }

    // 返回未读通知数量
    public int getUnreadSocialContactNotifyCount() {
        int count = SocialContactNotifyDAO.getUnreadNotifyCount(mCr);
        Trace.F(count);
        return count;
    }

    /**
     * Unlike deleteSocialContactNotify(), this empties the list and also sets it to null, so later
     * replace and delete calls skip the in-memory list.
     */
    public void clearNotify(){
        Trace.F();
        if(mSocialContactNotifyList != null){
            mSocialContactNotifyList.clear();
            mSocialContactNotifyList = null;
        }
    }

    /**
     * Empties the in-memory list but keeps it non-null, deletes all rows, then broadcasts.
     */
    public void deleteSocialContactNotify() {
        Trace.F();
        if (mSocialContactNotifyList != null) {
            mSocialContactNotifyList.clear();
        }
        SocialContactNotifyDAO.delete(mCr);
        mNotifications.restrictNotifyContactsChange();
    }
    
    // 删除通知
    public void deleteSocialContactNotify(String messageId) {
    	// Searches from the end and removes only the last entry with this messageId. The entries
    	// need non-null message ids because equals is called on them.
    	if(mSocialContactNotifyList != null){
	    	for(int index = mSocialContactNotifyList.size()-1; index >=0; -- index){
	    		if(mSocialContactNotifyList.get(index).messageId.equals(messageId)){
	    			mSocialContactNotifyList.remove(index);
	    			break;
	    		}
	    	}
    	}
        Trace.F(messageId);
        // The row is deleted and the broadcast sent even when the in-memory list is null or holds
        // no match.
        SocialContactNotifyDAO.delete(mCr, messageId);
        mNotifications.restrictNotifyContactsChange();
    }
    
    /**
     * Orders contacts by lowercase pinyin, treating a null pinyin as an empty string, so those
     * contacts sort first.
     */
    private Comparator<TContact> mRCSContactSort = new Comparator<TContact>() {  
    	@Override  
    	public int compare(TContact infoBean1, TContact infoBean2) {  
    		String str1 = infoBean1.getPinyin() == null ? "" : infoBean1.getPinyin().toLowerCase();
    		String str2 = infoBean2.getPinyin() == null ? "" : infoBean2.getPinyin().toLowerCase();
    		return str1.compareTo(str2);
		}  
	};
	
	private Comparator<TContact> mSocialContactSort = new Comparator<TContact>() {

		@Override
		public int compare(TContact o1, TContact o2) {
			String str1 = o1.getPinyin() == null ? "" : o1.getPinyin();
    		String str2 = o1.getPinyin() == null ? "" : o1.getPinyin();
    		return str1.compareTo(str2);
		}
    };
    
    /**
     * Never returns CONTACT_TYPE_DEFAULT. A friend row gives SOCIAL; otherwise a notification
     * found for userId with arguments 1 and 0 gives REQUEST_FRIEND, and none found gives teatalk.
     */
    public int getContactType(long userId) {
        int contactType = SocialContactManager.CONTACT_TYPE_DEFAULT;
        SocialContact friend = SocialContactDAO.get(mCr, userId);
        if (friend != null) {
            contactType = SocialContactManager.CONTACT_TYPE_SOCIAL;
            Trace.F(userId + " social");
        } else {
            if (SocialContactNotifyDAO.getSocialContactNotify(mCr, userId, 1, 0) == null) {
                contactType = SocialContactManager.CONTACT_TYPE_teatalk;
                Trace.F(userId + " teatalk");
            } else {
                contactType = SocialContactManager.CONTACT_TYPE_REQUEST_FRIEND;
                Trace.F(userId + " friend");
            }
        }
        return contactType;
    }

    public int getSocialContactCount() {
        int count = SocialContactDAO.getSocialContactCount(mCr);
        Trace.F(count);
        return count;
    }

    /**
     * Returns the friend row's coverId, or null when userId has no friend row.
     */
    public String getConverId(long userId) {
        SocialContact friend = SocialContactDAO.get(mCr, userId);
        String converId = null;
        if (friend == null) {
            Trace.F("null");
        } else {
            converId = friend.coverId;
            Trace.F(converId);
        }

        return converId;
    }

    @Override
    public void onReceive(String broadcastName, int requestKey, Bundle data) {
        Trace.F(broadcastName + " " + (data == null ? "" : data.toString()));
        if ("NOTIFY_SOCIAL_GET_COVER".equals(broadcastName)) {

        } else if ("NOTIFY_SOCIAL_SET_COVER".equals(broadcastName)) {

        } else if ("NOTIFY_SOCIAL_APPLY_FRIEND".equals(broadcastName)) {

        } else if ("NOTIFY_SOCIAL_DELETE_FRIEND".equals(broadcastName) ||
                "NOTIFY_SOCIAL_FRIEND_DELETED".equals(broadcastName)) {
            mFriends.restrictNotifyContactsChange(); 
        } else if ("NOTIFY_SET_RECEIVEDSEND_PERMISSION".equals(broadcastName)) {
            // The bundle is forwarded unchanged under the UI action with request key 1048579,
            // whatever key arrived.
            RCSAppContext.getInstance().getBroadcast().sendBroadcastWithData("NOTIFY_SET_RECEIVEDSEND_PERMISSION_UI", 1048579, data);
        } else if ("NOTIFY_SOCIAL_APPLY_FRIEND_HANDLE".equals(broadcastName) ||
                "NOTIFY_SOCIAL_APPLY_FRIEND_AGREED".equals(broadcastName)) {

            // Only with request key 1048579 is the bundle read; it must then be non-null and hold
            // user_id. Any other key skips the detail fetch.
            if (requestKey == 1048579) {
                long uid = data.getLong("user_id");
                TContact contact = new TContact();
                contact.setUserId(uid);

                Contacts.inst().fetch_contact_detail(contact, new Contacts.GetCardResult() {
                    @Override
                    public void onCard(TContact contact) {
                        mFriends.restrictNotifyContactsChange();
                    }

                    @Override
                    public void onFailed(int errCode) {
                        Trace.F("social apply friend failed for fetch detail");
                    }
                });
            }
            // This runs whatever the request key, without waiting for the detail fetch above.
            if (mNotificationsPageOpen) {
                readSocialContactNotify();
            }
            mNotifications.restrictNotifyContactsChange();
        } else if ("NOTIFY_SOCIAL_FRIEND_LIST_CHANGED".equals(broadcastName)) {
            mFriends.restrictNotifyContactsChange();
        } else if ("NOTIFY_SOCIAL_APPLY_FRIEND_RECEIVED".equals(broadcastName)) {
            // With any other request key this branch does nothing, so no notification broadcast is
            // sent.
            if (requestKey == 1048579) {
                long uid = data.getLong("user_id");
                TContact contact = new TContact();
                contact.setUserId(uid);
                Contacts.inst().fetch_contact_detail(contact, new Contacts.GetCardResult() {
                    @Override
                    public void onCard(TContact contact) {
                        // Both outcomes refresh notifications, so a failed detail fetch still
                        // shows the new request, just without the fetched details.
                        if (mNotificationsPageOpen) {
                            readSocialContactNotify();
                        }
                        mNotifications.restrictNotifyContactsChange();
                    }

                    @Override
                    public void onFailed(int errCode) {
                        Trace.F("social apply friend failed for fetch detail");
                        if (mNotificationsPageOpen) {
                            readSocialContactNotify();
                        }
                        mNotifications.restrictNotifyContactsChange();
                    }
                });
            }
        } else if ("NOTIFY_NEW_USER_ACTIVATE".equals(broadcastName)) {
            mNotifications.restrictNotifyContactsChange();
        } else if ("NOTIFY_UPDATE_FRIEND_REMARKNAME".equals(broadcastName)) {
        	if (requestKey == 1048579) {
                data.getLong("user_id");
                data.getString("card_name");
        	}
            // Forwarded with the request key that arrived, unlike the permission branch, which
            // uses its own key.
            RCSAppContext.getInstance().getBroadcast().sendBroadcastWithData("NOTIFY_UPDATE_FRIEND_REMARKNAME_UI", requestKey, data);
        }
    }

    /**
     * Returns every registered user who is not a friend, skipping id 0 and blacklisted contacts.
     * Unlike LocalContacts, it has no phone-number filter and no invitation handling.
     */
    public void LoadContactsForInvite(final SocialCircles.LoadContactsForInviteResult result) {
        new Thread() {
            @Override
            public void run() {
                List<Long> socials_ids = SocialContactDAO.getAllIds(mCr);
                List<TContact> rcsContacts = RCSAppContext.getInstance().getContactManager().getAllRcsUser();
                final ArrayList<TContact> localContacts = new ArrayList<TContact>();

                for(TContact rcsContact : rcsContacts) {
                    long rcsContactId = rcsContact.getUserId();
                    if(rcsContactId == 0 || rcsContact.isBlack()) {
                        continue;
                    }
                    boolean isSocialContact = false;
                    for(long id : socials_ids) {
                        if(id == rcsContactId) {
                            isSocialContact = true;
                            break;
                        }
                    }

                    if(isSocialContact == false) {
                        localContacts.add(rcsContact);
                    }
                }

                RCSAppContext.getInstance().mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onContacts(localContacts);
                    }
                });
            }
        }.start();
    }
    
    /**
     * The service call runs on a new thread, so the caller does not wait for it.
     */
    public void onSysContacts() {
        new Thread() {
            @Override
            public void run() {
               RCSAppContext.getInstance().getAidlManager().onSysContactChange();
            }
        }.start();
    }

    /**
     * Sends the receive/send permission value for userId. onReceive relays the matching
     * NOTIFY_SET_RECEIVEDSEND_PERMISSION broadcast to the UI.
     */
    public void setReceivedSendPermission(long userId, long receivedSendPermission) {
        Trace.F(userId);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(
                SocialContactBroker.setReceiveSend(userId, receivedSendPermission));
    }

    /**
     * 获取未加好友联系人列表
     */
	private ArrayList<TContact> getAddFriendContact(
			List<SocialContactNotify> acceptFriendContacts,
			List<Long> socials_ids, List<TContact> rcsContacts, long[] invited) {

		// A non-friend is addable only if it has a phonebook contact id other than -1, a mobile
		// number and a phonebook name. Invited users are then removed; remove(Object) does nothing
		// if the contact was never added.
		ArrayList<TContact> addFriendContacts = new ArrayList<TContact>();

		for (TContact rcsContact : rcsContacts) {
			long rcsContactId = rcsContact.getUserId();
			if (rcsContactId == 0 || rcsContact.isBlack()) {
				continue;
			}
			boolean isSocialContact = false;
			for (long id : socials_ids) {
				if (id == rcsContactId) {
					isSocialContact = true;
					break;
				}
			}

			if (isSocialContact == false) {
					if (rcsContact.getContactId() != -1
							&& rcsContact.getMobileNum() != null
							&& rcsContact.getPhonebookName() != null) {
						addFriendContacts.add(rcsContact);
					}

				if (invited != null) {
					for (int i = 0; i < invited.length; i++) {
						if (rcsContact.getUserId() == invited[i]) {
							addFriendContacts.remove(rcsContact);
						}
					}
				}
			}
		}
		// 本来没加好友列表，却接受了对方的添加，其通知在acceptFriendContacts中，以此来判断并remove
		if(addFriendContacts.size() > 0){
			// Iterates backwards so a removal does not shift the next candidate into an index
			// already passed. Anyone who already has an accept-side notification is excluded.
			for(int i = addFriendContacts.size()-1; i >=0; --i){
				for(int i2 = 0; i2 < acceptFriendContacts.size(); ++i2){
					if(addFriendContacts.get(i).getUserId() == acceptFriendContacts.get(i2).rcsContact.getUserId()){
						addFriendContacts.remove(i);
						break;
					}
				}
			}
		}
		return addFriendContacts;
	}
	
	/**
	 * 获取“等待好友验证”的联系人列表
	 */
	private void getWaitVerifyFriendContact(List<Long> socials_ids, 
	        List<TContact> rcsContacts, long[] invited, ArrayList<TContact> waitVerifyFriendContacts) {
		
	    // Adds non-friend, non-blacklisted contacts that have a mobile number and appear in
	    // invited to the caller's list. A user id listed twice in invited is added twice.
	    for (TContact rcsContact : rcsContacts) {
			long rcsContactId = rcsContact.getUserId();
			if (rcsContactId == 0 || rcsContact.isBlack()) {
				continue;
			}
			boolean isSocialContact = false;
			for (long id : socials_ids) {
				if (id == rcsContactId) {
					isSocialContact = true;
					break;
				}
			}

			if (isSocialContact == false) {
		        if (invited != null) {
		            for (int i = 0; i < invited.length; i++) {
                        if (rcsContact.getMobileNum() != null
                                && rcsContact.getUserId() == invited[i]) {
                            waitVerifyFriendContacts.add(rcsContact);
                        }
                    }
		        }
			}
		}
	}
	
	/**
	 * Splits notifications into added and accept groups, then derives the wait-verify and addable
	 * contact lists. All four are delivered together on the handler.
	 */
	public void getAddedFriendContact(final SocialCircles.ILoadFriends result) {
		new Thread() {
			@Override
			public void run() {
				final ArrayList<SocialContactNotify> addedFriendContacts = new ArrayList<SocialContactNotify>();
                final ArrayList<SocialContactNotify> acceptFriendContacts = new ArrayList<SocialContactNotify>();
				final ArrayList<TContact> waitVerifyFriendContacts = new ArrayList<TContact>();
				
				List<SocialContactNotify> notifyList = SocialContactNotifyDAO.getAllSocialContactNotify(mCr);
				BaseContactManager ibcm = RCSAppContext.getInstance().getContactManager();
				
				// 删除重复通知
				Map<Long, SocialContactNotify> noticeMaps = new HashMap<Long, SocialContactNotify>();
				List<SocialContactNotify> removeList = new ArrayList<SocialContactNotify>();
				for (SocialContactNotify notify : notifyList) {
					TContact contact = ibcm.getContactByUserId(notify.fromId);
					if (contact == null) {
						contact = new TContact();
						contact.setUserId(notify.fromId);
						contact.setRcsName(notify.rcsName);
					}
					notify.rcsContact = contact;
					// Keeps one notification per user, the one with the higher status; on a tie
					// the earlier one stays. For example, statuses 0 then 1 drop the 0 and store
					// the 1, while 1 then 0 drop the new 0.
					if (noticeMaps.containsKey(contact.getUserId())) {
						SocialContactNotify notifyRemove = noticeMaps.get(contact.getUserId());
						if (notify.status <= notifyRemove.status) {
							notifyRemove = notify;
						}
						removeList.add(notifyRemove);
						if (notifyRemove != notify) {
							noticeMaps.put(contact.getUserId(), notify);
						}
					} else {
						noticeMaps.put(contact.getUserId(), notify);
					}
				}
				// removeAll drops every element equal to an entry in removeList.
				notifyList.removeAll(removeList);
				
				for (int i = 0; i < notifyList.size(); i++) {
					// Status 1 goes to addedFriendContacts; every other status goes to
					// acceptFriendContacts.
					if (notifyList.get(i).status == 1) {
						addedFriendContacts.add(notifyList.get(i));
					} else if (notifyList.get(i).status != 1 || notifyList.get(i).status != 0) {
					    acceptFriendContacts.add(notifyList.get(i));
					}
				}
				
				// Friend ids, users and inviting ids are read once and shared by both helper
				// methods, so both lists come from the same data.
				List<Long> socials_ids = SocialContactDAO.getAllIds(mCr);
				List<TContact> rcsContacts = RCSAppContext.getInstance().getContactManager().getAllRcsUser();
				long ids_invited[] = RCSAppContext.getInstance().getAidlManager().getInvitingIDs();
				
				// “等待验证”的联系人
				getWaitVerifyFriendContact(socials_ids, rcsContacts,
						ids_invited, waitVerifyFriendContacts);
				// “可添加的联系人”
			    final ArrayList<TContact> addFriendContacts = getAddFriendContact(acceptFriendContacts, socials_ids, rcsContacts,
                        ids_invited);
		
				// The four callbacks run in this fixed order on the handler thread.
				RCSAppContext.getInstance().mHandler.post(new Runnable() {
					@Override
					public void run() {
	                    result.onLoadAddedFriendContact(addedFriendContacts);
	                    result.onLoadAcceptFriendContact(acceptFriendContacts);
	                    
						result.onLoadAddFriendContact(addFriendContacts);
						result.onLoadWaitVerifyFriendContact(waitVerifyFriendContacts);
					}
				});
			}
		}.start(); 
	}
}
