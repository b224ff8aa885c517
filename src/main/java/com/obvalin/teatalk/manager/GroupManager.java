/*
 * Keeps an in-memory list of the user's groups, filled by GroupDAO on a background thread, and
 * keeps it current from group broadcasts. loadGroup sets isLoading and counts pending loads;
 * backgroundLoadGroupList replaces mGroupList and posts to mHandler, where every callback queued
 * in mLoadDelegate gets its own copy of the result and the flag clears once no loads remain.
 * safeLoadGroup answers at once from the cache, or else queues its callback and starts a load if
 * none is running. Broadcasts patch the cache by inserting, replacing or removing a group, or drop
 * it and reload, and restrictNotifyGroupsChange batches the resulting UI refresh broadcasts on
 * mHandler. Member queries read GroupMappingDAO and the contact manager directly and do not use
 * the cache.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.GroupMappingDAO;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.Groups;

import app.common.broadcast.local.LocalBroadcast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GroupManager implements LocalBroadcast.Receiver {
	
	
	/**
	 * Most member portraits shown for one group, before the user's own contact is added.
	 */
	private static final int GROUP_PORTRAIT_USER_MAX = 4;
	private BroadcastReceiver mReceiver;
	

	/**
	 * 延时通知当前群组列表发生了变化
	 */
	private long mLastNotifyTm = 0;
	/**
	 * Records when it ran before sending, and restrictNotifyGroupsChange measures its five-second
	 * gap from that time.
	 */
	private Runnable mNotifyGroupsChange = new Runnable() {
                
              @Override
                       public void run() {
            	mLastNotifyTm = System.currentTimeMillis();
            	Trace.F("restrictNotifyGroupsChange run " + mLastNotifyTm);
                     RCSAppContext.getInstance().getBroadcast()
                               .sendBroadcast("NOTIFY_GROUP_LIST_REFRESH_UI", 1048577);
                	}
         };
         private ContentResolver mCr;
         
         /**
          * Null means not loaded, or dropped by clean or reloadGroupAndNotify; it is set by the
          * background load and read under this object's lock.
          */
         private List<RCSGroup> mGroupList;
         private boolean isLoading = false;
         /**
          * Loads started but whose mHandler callback has not run yet: two quick loadGroup calls
          * make it 2, the first callback leaves 1 and keeps isLoading true, and the second drops
          * it to 0.
          */
         private int mPendingLoads = 0;
         /**
          * Holds a strong reference to the reload callback, because mLoadDelegate keeps only weak
          * ones and the anonymous callback could otherwise be collected before the load ends, so
          * no refresh would be sent.
          */
         private Groups.LoadGroupResult mReloadDelegate;
         /**
          * Callbacks waiting for the next load to finish; entries whose owner has been collected
          * are skipped, and the list is cleared after each delivery.
          */
         private ArrayList<WeakReference<Groups.LoadGroupResult>> mLoadDelegate = new ArrayList<WeakReference<Groups.LoadGroupResult>>();
         
         public GroupManager( ContentResolver cr) {
        	registerReceiver();
        	mCr = cr;
     	    Trace.F("creator");
        }
         
         /**
          * After this, findGroup reads from the database and the next safeLoadGroup starts a new
          * load.
          */
         public synchronized void clean(){
        	 if(mGroupList!= null ){
        		 mGroupList.clear();
        		 mGroupList = null;
        	 }
         }
         
         public synchronized RCSGroup findGroup(long groupId){
        	
        	 // During a load, or before one, the cache is bypassed; a cache miss also falls back
        	 // to the database, and that result is not added to the cache.
        	 if(mGroupList!= null && !isLoading){
        		 for(RCSGroup group : mGroupList){
        			if(group.groupId == groupId){
        				return group;
        			} 
        		 }
        		 return GroupDAO.getGroup(mCr, groupId);
        	 }else{
        		 return GroupDAO.getGroup(mCr, groupId);
        	 }
         }
         public List<Long> getAllUserId(){
                     return GroupMappingDAO.getAllUserId(mCr);
         }
         public List<RCSGroup> getGroupList(){
             return GroupDAO.getGroupList(mCr);
         }
         public int getGroupMemberCount(long groupId){
        	 // If the user's own id is not among the mapped members, one is added: three mapped
        	 // ids without the user give 4.
        	 List<Long> ids = GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
        	 if(ids.contains(Contacts.inst().get_personal_card().getUserId())){
        		 return GroupMappingDAO.getGroupMemberCount(mCr, groupId);
        	 }else{
        		return GroupMappingDAO.getGroupMemberCount(mCr, groupId) + 1;
        	 }  
         }
         public List<Long> getGroupMemberUserId(long groupId){
        	 return GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
         }
         
         public List<TContact> getGroupMembers(long groupId){
        	// Member ids that the contact manager cannot resolve are left out of the result.
        	List<Long> userIds = GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
        	List<TContact> members = new ArrayList<TContact>();
        	if(userIds.size() > 0){
        		for(long userId :userIds){
        			TContact contact =  RCSAppContext.getInstance().getContactManager().getContactByUserId(userId);
        			if(contact != null)
        				members.add(contact);
        		}
        	}
        	return members;
         }
         
         /**
          * 获取的信息 指定数目
          * @param groupId
          * @return
          */
         public List<TContact> getGroupMembersLimintCount(long groupId,List<Long> ids , int count){
          	// Returns at most count-1 members, since the size check runs before each add: with
          	// count 4 and ten members, three come back. Members without loaded details are added
          	// as stubs that hold only the user id, and their ids are added to ids for the caller
          	// to load; a count of 1 or less returns an empty list.
          	List<Long> userIds = GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
          	List<TContact> members = new ArrayList<TContact>();
          	if(userIds.size() > 0){
          		for(long userId :userIds){
          			TContact contact =  RCSAppContext.getInstance().getContactManager().getContactByUserId(userId);
          		    if( members.size() >= count - 1){
          		    	return members;
          		    }else{
          		    	if(contact != null && contact.isDetailLoaded()){
          		    		members.add(contact);
          		    	}else{
          		    		contact = new TContact();
          		    		contact.setUserId(userId);
          		    		members.add(contact);
          		    		ids.add(userId);
          		    	}
          		    }
          			
          		}
          	}
          	return members;
           }
         
         /**
          * 获得需要load数据的user id
          * @param groupId
          * @param ids
          * @param count
          * @return
          */
         public List<TContact> getGroupMembersLimintCountNoDetails(long groupId,List<Long> ids , int count){
         	// Only members without loaded details are collected, as id-only stubs, and the loop
         	// stops once ids holds count-1 entries: with count 3, an empty ids and three such
         	// members, all three stubs are returned and ids gets two of them.
         	List<Long> userIds = GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
         	List<TContact> members = new ArrayList<TContact>();
         	if(userIds.size() > 0){
         		for(long userId :userIds){
         			TContact contact =  RCSAppContext.getInstance().getContactManager().getContactByUserId(userId);

         			if(contact == null || ! contact.isDetailLoaded()){
         				contact = new TContact();
         				contact.setUserId(userId);
         				members.add(contact);
         				 if( ids.size() < count-1){
             			      ids.add(userId);
             			}else{
             				return members;
             			}
         			}
         		}
         	}
         	return members;
          }
         
         /**
          * 获取指定群组的portrait userId
          * @param groupId
          * @return
          */
         public List<TContact> getGroupPortraitUserId(long groupId){
        	 // Takes up to four member ids in mapping order, sorts the contacts it can resolve by
        	 // pinyin with null pinyin placed last, and then puts the user's own contact first, so
        	 // the result can hold up to five entries.
        	 List<TContact> members = new ArrayList<TContact>();
        	 
        	 List<Long> ids  = GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
        	 if(ids.size() == 0){
        		 return members;
        	 }
        	 int count = ids.size() < GROUP_PORTRAIT_USER_MAX ? ids.size() : GROUP_PORTRAIT_USER_MAX;
        	 for(int i = 0 ; i < count; i ++){
        		 TContact contact =  RCSAppContext.getInstance().getContactManager().getContactByUserId(ids.get(i));
        		 if(contact != null){
        			 members.add(contact);
        		 }
        	 }
        	 
        	 //成员排序
        	 Collections.sort(members, new Comparator<TContact>() { 
        		 @Override 
        		 public int compare(TContact p1, TContact p2) 
        		 {
        			 String temp1 = p1.getPinyin();
        			 String temp2 = p2.getPinyin();
        			 if (temp1 == null)
        				 return 1;
        			 else if (temp2 == null)
        				 return -1;
        			 return temp1.compareTo(temp2);
        		 } }); 
          	
          	//将自己放在第一个
          	members.add(0, RCSAppContext.getInstance().getSelfContact());
         	
        	 return members;
         }
         
         ////save value
         public void updateGroup(RCSGroup rcsGroup){
        	  // The cached object is updated in place before the database write, so holders of
        	  // that object see the change at once.
        	  replaceCache(rcsGroup);
        	  GroupDAO.update(mCr, rcsGroup);
         }
         
         private void setupGroup(){
              
         }
         
         public synchronized void loadGroup(){
        	 // Set before the thread starts, so findGroup bypasses the cache and safeLoadGroup
        	 // queues callbacks instead of starting a second load. It is cleared on mHandler after
        	 // the callbacks of the last running load have fired.
        	 isLoading = true;
        	 mPendingLoads++;
        	 
        	 //启动线程
        	 new Thread(mLoadRunnable).start();
         }
         
         private synchronized void insertCache(long groupId) {
        	// Adds only when the cache is loaded and the id is positive. RCSGroup keeps Object's
        	// equals, so a group already cached (say by a reload that ran first) is found by its id.
        	if(mGroupList!=null && groupId >0){
	         	for (RCSGroup cached : mGroupList) {
	         		if (cached.groupId == groupId) {
	         			return;
	         		}
	         	}
	         	RCSGroup rcsGroup = GroupDAO.getGroup(mCr, groupId);
	         	if(rcsGroup!= null)
	         	    mGroupList.add(rcsGroup);
        	}
		 }
     	
     	
 		/**
 		 * Dropping the cache makes safeLoadGroup calls queue behind this reload instead of
 		 * receiving the old list; the callback registered here turns the finished load into a
 		 * batched UI refresh.
 		 */
 		private synchronized void reloadGroupAndNotify() {
 			Trace.F();
 			mGroupList = null;
 			Groups.LoadGroupResult delegate = new Groups.LoadGroupResult() {

 				@Override
 				public void onGroupList(List<RCSGroup> groups) {
 					restrictNotifyGroupsChange();
 				}
 			};
 			mReloadDelegate = delegate;
 			mLoadDelegate.add(new WeakReference<Groups.LoadGroupResult>(delegate));
     
     		this.loadGroup();
 		}
 		
 		
 		private synchronized void removeGroup(long groupId){
 			if(mGroupList !=null && groupId >0){
 				// Removes only the first match, scanning from the end, and sends a refresh only
 				// when something was removed.
 				for (int i = mGroupList.size() - 1; i >= 0; i--) {
 					if (mGroupList.get(i).groupId == groupId) {
 						mGroupList.remove(i);
 						restrictNotifyGroupsChange();
 						break;
 					}
 				}
 			}
 		}
     	
 		
 		private synchronized void replaceCache(RCSGroup rcsGroup) {
 			Trace.F();
 			if(mGroupList!=null && rcsGroup!= null ){
 				for (int i = mGroupList.size() - 1; i >= 0; i--) {
 					RCSGroup tmpGroup = mGroupList.get(i);
 					if (tmpGroup.groupId == rcsGroup.groupId) {
 						// Replaces the contents of the cached object rather than the list slot, so
 						// existing references to the group see the new values; a null group, such
 						// as a missing database row, is ignored.
 						mGroupList.get(i).replace(rcsGroup);
 						restrictNotifyGroupsChange();	
 						break;
 					}
 				}
 			}
 		}
         
         
         /**
          * 广播接收器
          */
 		@Override
 		public void onReceive(String intentName, int resultCode, Bundle b) {
 			Trace.F(intentName);
 			if ("NOTIFY_GROUP_LIST_REFRESH".equals(intentName)) {
 				// Only result code 1048579 leads to a full reload; other codes are ignored.
 				if (1048579 == resultCode) {
 					reloadGroupAndNotify();
 				}
 			} else if ("NOTIFY_GROUP_CREATED".equals(intentName)) {
 				if (resultCode == 1048579
 						|| resultCode == 1048576) {
 					long groupId = b.getLong("group_id");
 					insertCache(groupId);
 				}
 				// A refresh is requested for any result code, even when nothing was added to the
 				// cache.
 				restrictNotifyGroupsChange();
 		    } else if ("NOTIFY_GROUP_UPDATE".equals(intentName)
 		    		|| "NOTIFY_GROUP_CHANGE_ADMIN".equals(intentName)) {   // the creator GroupWorker stored
 				if (1048579 == resultCode
 						|| 1048577 == resultCode) {
 					final long groupId = b.getLong("group_id");
 					// The database read and the session update run on workHandler rather than on
 					// the thread that delivered the broadcast.
 					RCSAppContext.getInstance().workHandler.post(new Runnable() {
 						@Override
 						public void run() {
 							RCSGroup rcsGroup = GroupDAO.getGroup(mCr, groupId);
 							replaceCache(rcsGroup);
                         if(RCSAppContext.getInstance().getSessionManager()!=null){
                             RCSAppContext.getInstance().getSessionManager().onGroupInfoChange(rcsGroup);
                         }
 							restrictNotifyGroupsChange();
 						}
 					});
 				}
 		  } else if ("NOTIFY_GROUP_MEMBER_CHANGED".equals(intentName)) {
 			// 不作处理
 		} else if ("NOTIFY_GROUP_QUIT".equals(intentName)) {
 			// Any code other than 1048580 removes the group from the cache; the session manager is
 			// told only when "is_removed" is false or missing.
 			if (1048580 != resultCode) {
 				long groupId = b.getLong("group_id");
 				boolean removed = b.getBoolean("is_removed", false);
 				removeGroup(groupId);
 				if(!removed && RCSAppContext.getInstance().getSessionManager()!=null)
 				     RCSAppContext.getInstance().getSessionManager().onGroupRemove(groupId);
 			}
 		}
 		}
      
 		
 		private Runnable mLoadRunnable = new Runnable() {
			
			@Override
			public void run() {
				backgroundLoadGroupList();
			}
		};
 		 
     
         
  		/**
  		 * Runs on the thread started by loadGroup but holds this object's lock during the query,
  		 * so synchronized calls wait until the list is read. The result is captured before posting
  		 * so the callbacks get this load's list even if mGroupList is changed later.
  		 */
  		private synchronized void backgroundLoadGroupList() {
  			Trace.F();
  			mGroupList = GroupDAO.getGroupList(mCr);
  			setupGroup();
  			final List<RCSGroup> loaded = mGroupList;
  			RCSAppContext.getInstance().mHandler.post(new Runnable() {
  				
  				@Override
  				public void run() {
  					Trace.F("async load finished");
  					GroupManager.this.fireLoadFinished(loaded);
  					synchronized (GroupManager.this) {
  						// Decremented under the same lock that loadGroup uses to increment, so
  						// isLoading turns false only after the last pending load has delivered.
  						isLoading = --mPendingLoads > 0;
  					}
  				}
  			});
  		}
  		
  		/**
  		 * Returns a new list so callers cannot change the cache; it takes no lock itself and is
  		 * called from safeLoadGroup, which holds it.
  		 */
  		private List<RCSGroup> dupGroupList() {
  			ArrayList<RCSGroup> list = new ArrayList<RCSGroup>();
  			if (mGroupList != null)
  				list.addAll(mGroupList);
  			return list;
  		}

  		/**
  		 * Each live callback gets its own copy of the loaded list, and clearing the list
  		 * afterwards means each queued callback is called once.
  		 */
  		private synchronized void fireLoadFinished(List<RCSGroup> loaded) {
  			Trace.F(mLoadDelegate.size());
  			WeakReference<Groups.LoadGroupResult> ref = null;
  			for (Iterator<WeakReference<Groups.LoadGroupResult>> i = mLoadDelegate
  					.iterator(); i.hasNext();) {
  				ref = i.next();

  				Groups.LoadGroupResult delegate = ref.get();
  				if (delegate != null) {
  					delegate.onGroupList(new ArrayList<RCSGroup>(loaded));
  				}

  			}
  			mLoadDelegate.clear();
  		}
 		
  		/**
  		 * 加载群组列表
  		 * @param notifyResult
  		 */
  		public synchronized void safeLoadGroup(Groups.LoadGroupResult notifyResult) {
  			// With a cached list the callback runs at once on the calling thread; otherwise it is
  			// answered on mHandler when the current or newly started load finishes.
  			if (mGroupList != null) {
  				Trace.F("sync");
  				notifyResult.onGroupList(dupGroupList());
  			} else {
  				WeakReference<Groups.LoadGroupResult> ref = new WeakReference<Groups.LoadGroupResult>(notifyResult);
  				mLoadDelegate.add(ref);
  				if (isLoading) {
  					Trace.F("async loading");
  				} else {
  					Trace.F("async begin load");
  					loadGroup();
  				}

  			}

  		}

  		public List<SearchResultInfo> searchGroup(String keyword) {
  			// Uses neither mCr nor the cache.
  			return GroupMappingDAO.searchGroup(keyword);
  		}

  		public List<TContact> getGroupMembers(long groupId, List<Long> ids) {
  			// Same as getGroupMembersLimintCount without a limit: every member is returned, and
  			// the ids without loaded details are added to ids.
  			List<Long> userIds = GroupMappingDAO.getGroupMemberUserId(mCr, groupId);
  			List<TContact> members = new ArrayList<TContact>();
  			if (userIds.size() > 0) {
  				for (long userId : userIds) {
  					TContact contact = RCSAppContext.getInstance().getContactManager().getContactByUserId(userId);
  					if (contact != null && contact.isDetailLoaded()) {
  						members.add(contact);
  					} else {
  						contact = new TContact();
  						contact.setUserId(userId);
  						members.add(contact);
  						ids.add(userId);
  					}
  				}
  			}
  			return members;
  		}
         
         /**
          * Cancels any pending send before posting again. If the last send was at 0 s, a call at 2
          * s schedules one for 7 s, and a call at 6 s cancels that and sends at once, since 6 s is
          * at least the five-second gap.
          */
         public void restrictNotifyGroupsChange(){
        	 Trace.F(mLastNotifyTm);
        	 RCSAppContext.getInstance().mHandler.removeCallbacks(mNotifyGroupsChange);
        	 if(System.currentTimeMillis() - mLastNotifyTm  >= 5 * 1000){
        		 RCSAppContext.getInstance().mHandler.post(mNotifyGroupsChange);
        	 }else{
        		 //5秒后重试
        		RCSAppContext.getInstance().mHandler.postDelayed(mNotifyGroupsChange, 5 * 1000);
        	 }
         }
         
         /**
          * 注册广播
          */
      	 private void registerReceiver(){
      		// The receiver is this manager, so the actions added below reach onReceive.
      		mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(GroupManager.this);
      		IntentFilter intentFilter = new IntentFilter();
      		intentFilter.addAction("NOTIFY_GROUP_LIST_REFRESH");
      		intentFilter.addAction("NOTIFY_GROUP_CREATED");
      		intentFilter.addAction("NOTIFY_GROUP_UPDATE");
      		intentFilter.addAction("NOTIFY_GROUP_CHANGE_ADMIN");
      		intentFilter.addAction("NOTIFY_GROUP_MEMBER_CHANGED");
      		intentFilter.addAction("NOTIFY_GROUP_QUIT");
      		RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, intentFilter);
      	}
      	
      	
         
         
         
      	private boolean isContactDetailExist(TContact contact){
      		if(contact == null){
      			return false;
      		}
      		// Any one non-empty field counts: phonebook name, RCS name, mobile number, or the
      		// phone number of the linked RCS user.
      		if(!TextUtils.isEmpty(contact.getPhonebookName()) || !TextUtils.isEmpty(contact.getRcsName()) || !TextUtils.isEmpty(contact.getMobileNum()) || (contact.getRcsUser() != null && !TextUtils.isEmpty(contact.getRcsUser().getPhoneNumber()))){
      			return true;
      		}
      		return false;
      	}
}
