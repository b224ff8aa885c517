/*
 * Exposes group operations to SDK callers on top of the app context's group manager, its AIDL
 * message channel and the broker message builders. Simple operations check their arguments and
 * send one request without waiting for a reply. Longer ones create a helper object per call; the
 * helper registers an SDKReceiver, sends its request and handles the matching broadcast,
 * unregistering when finished. Member lists are read from the local group manager first, and
 * members missing details are then fetched in batches with card requests. A static id list shared
 * by every helper stops concurrent requests from asking for the same id twice. initialize must run
 * before inst returns a usable instance.
 */
package com.obvalin.teatalkavsdk;

import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.CommonSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Groups {
	/**
	 * Singleton set only by initialize; inst returns null until then.
	 */
	private static Groups gGroups;
	
	public interface LoadGroupResult {
		void onGroupList(List<RCSGroup> groups);
	}

	/**
	 * Ids whose card request is in flight. It is static, so every helper shares it, and every
	 * access synchronizes on the list itself. Ids are added before a card request is sent, removed
	 * when its reply arrives, and the whole list is cleared when a retry finds the connection
	 * down.
	 */
	private static ArrayList<Long> mFetchingDetails = new ArrayList<Long>();
	
	private Groups() {

	}
	
	public void addFetching(ArrayList<Long> fetch) {
		synchronized (mFetchingDetails) {
			// This is an ArrayList, so an id can be added twice if callers race; onFetched still
			// clears every copy, because removeAll drops all occurrences.
			mFetchingDetails.addAll(fetch);
		}
	}
	
	public void onFetched(ArrayList<Long> fetch) {
		synchronized (mFetchingDetails) {
			mFetchingDetails.removeAll(fetch);
		}
	}
	
	public void clearFetching() {
		synchronized (mFetchingDetails) {
			mFetchingDetails.clear();
		}
	}
	
	/**
	 * Keeps the ids in needFetch that are not in flight, in their original order. For example, [5,
	 * 7, 9] with 7 in flight gives [5, 9]. Duplicates within needFetch are kept. Nothing is marked
	 * in flight here; each caller follows with addFetching.
	 */
	public static ArrayList<Long> filterNeedFetch(List<Long> needFetch) {
		ArrayList<Long> fetch = new ArrayList<Long>();
		synchronized (mFetchingDetails) {
			for (int i = 0; i < needFetch.size(); ++i) {
				if (!mFetchingDetails.contains(needFetch.get(i))) {
					fetch.add(needFetch.get(i));
				}
			}
		}
		
		return fetch;
	}
	
	protected static void initialize() {
		gGroups = new Groups();
	}

	public static Groups inst() {
		return gGroups;
	}

	/**
	 * 加载接口
	 * 
	 * @param result
	 */
	public void load_groups(final LoadGroupResult result) {
		// A null callback returns silently, and nothing is loaded.
		if (result == null) {
			return;
		}
		
		Trace.F();
		RCSAppContext.getInstance().getGroupManager().safeLoadGroup(result);
	}

	/**
	 * 创建群组
	 * 
	 * @param subject
	 * @param contacts
	 */
	public void create_group(String subject, List<TContact> contacts) {
		List<Long> ids = new ArrayList<Long>();
		for (TContact tc : contacts) {
			// Only contacts with a positive user id are sent; the others are dropped without a
			// log. The creator is passed separately from self, so self does not need to be in
			// contacts.
			if (tc.getUserId() > 0) {
				ids.add(tc.getUserId());
			}
		}

		Trace.F(subject + " " + ids.toString());
		TContact self = RCSAppContext.getInstance().getSelfContact();
		// No receiver is registered, so no reply is awaited here.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(GroupBroker.createGroup(self.getUserId(), self.getRcsName(), subject, ids));
	}

	public void change_group_admin(RCSGroup group, long userID) {
		if (group == null) {
			Trace.F("组错误");
			return;
		}

		// Only the current creator may hand the group to userID; for anyone else the call logs and
		// returns.
		if (RCSAppContext.getInstance().getSelfContact().getUserId() != group.creatorId) {
			Trace.T("yuan group creator cannot be removed");
			return;
		}
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(GroupBroker.changeGroupAdmin(group.creatorId, group.groupId, userID));
	}

	/**
	 * 修改讨论组名
	 * 
	 * @param group
	 * @param subject
	 *            讨论组名称
	 * @param remark
	 */
	public boolean change_group_name(RCSGroup group, String subject, String remark) {
		// Both overloads check the subject before the group. They return true once the request is
		// sent, not when the server confirms it.
		if (subject == null || subject.length() == 0) {
			Trace.F("组名错误");
			return false;
		}

		if (group == null) {
			Trace.F("组错误");
			return false;
		}

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(GroupBroker.updateGroupInfo(
				group.groupId, subject, RCSAppContext.getInstance().getSelfContact()
						.getDisplayName(), remark));
		return true;
	}

	public boolean change_group_name(RCSGroup group, String subject) {
		if (subject == null || subject.length() == 0) {
			Trace.F("组名错误");
			return false;
		}

		if (group == null) {
			Trace.F("组错误");
			return false;
		}

		// Unlike the overload with a remark, this one sends the rcs name instead of the display
		// name, with an empty remark.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(GroupBroker.updateGroupInfo(
				group.groupId, subject, RCSAppContext.getInstance().getSelfContact()
						.getRcsName(), ""));
		return true;
	}

	public String getGroupQRCode(final long groupId) {
		// With no logged-in account there is no user id to encode, so null is returned.
		if (RCSAppContext.getInstance().mAccount == null) {
			return null;
		}

		CommonSetting commonSetting = RCSAppContext.getInstance().getSettingManager().getCommonSetting();
		
		long uid = RCSAppContext.getInstance().mAccount.userId;
		String selfName = RCSAppContext.getInstance().getSelfContact().getRcsName();
		String baseUrl = commonSetting.getBaseQRUrl();

		// The message headers carry the group id, the user's own id and own name. The message is
		// serialized and Base64-encoded, and the result is appended to the configured base QR URL.
		CinMessage msg = new CinMessage((byte) 17);
		msg.addHeader(new CinHeader((byte) 1, groupId));
		msg.addHeader(new CinHeader((byte) 2, uid));
		msg.addHeader(new CinHeader((byte) 3, selfName));

		String code = CinBase64.encode(msg.toBytes());

		return baseUrl + code;
	}

	public String getHistoryMsgUrl() {
		CommonSetting commonSetting = RCSAppContext.getInstance().getSettingManager().getCommonSetting();
		return commonSetting.getGroupHistoryMsgUrl();
	}

	public void get_group_detail_from_server(long groupId, on_get_group_detail_result result) {
		Trace.T(groupId);
		// Each call gets its own helper and receiver, so concurrent requests for different groups
		// don't share state.
		get_group_detail_from_server_impl impl = new get_group_detail_from_server_impl();
		impl.request(groupId, result);
	}

	/**
	 * 获取群成员，缺少详情的成员在后台获取
	 * 
	 * @param group
	 * @return
	 */
	public List<TContact> get_group_members(RCSGroup group) {
		// A null group or a non-positive id gives an empty list and starts no fetch.
		if (group == null || group.groupId <= 0) {
			Trace.F("参数错误");
			return new ArrayList<TContact>();
		}

		ArrayList<Long> noDetails = new ArrayList<Long>();
		// getGroupMembers fills the empty noDetails list with the ids that still need a card
		// fetch.
		List<TContact> members = RCSAppContext.getInstance().getGroupManager()
				.getGroupMembers(group.groupId, noDetails);
		if (noDetails.isEmpty()) {
			return members;
		}

		// The list returned below is not refreshed when cards arrive; the fetch only runs in the
		// background.
		get_group_members_get_no_details impl = new get_group_members_get_no_details();
		impl.request(noDetails);
		return members;
	}

	public void get_group_members_limitCont(RCSGroup group, boolean bListenUpdate, on_group_members result, int limitCount) {
		// On bad input the callback runs synchronously on the caller's thread, while the valid
		// path posts it to the main handler. result must not be null, because group may be null
		// here.
		if (group == null || group.groupId <= 0) {
			Trace.F("参数错误");
			result.onMembers(group, new ArrayList<TContact>());
			return;
		}

		get_group_members_impl_limitCount impl = new get_group_members_impl_limitCount();
		impl.onRequest(group, bListenUpdate, result, limitCount);
	}

	public void get_group_members(RCSGroup group, boolean bListenUpdate, on_group_members result) {
		// As in the limited variant, bad input calls result at once with an empty list.
		if (group == null || group.groupId <= 0) {
			Trace.F("参数错误");
			result.onMembers(group, new ArrayList<TContact>());
			return;
		}

		Trace.T("group: " + group.groupId + " " + group.groupName + " " + bListenUpdate);

		get_group_members_impl impl = new get_group_members_impl();
		impl.onRequest(group, bListenUpdate, result);
	}
	
	public  interface on_group_members {
		void onMembers(RCSGroup group, List<TContact> members);
		
		void onMembersUpdate(RCSGroup group, List<TContact> members);
	}
	
	/**
	 * Holds the state of one member request. onRequest posts doRequest to the work handler.
	 * doRequest reads the local members, posts onMembers, and sends card requests for missing ids.
	 * mRecver matches each reply against mNoDetails, swaps in the fetched contacts and calls
	 * fetchAgain while any remain.
	 */
	class get_group_members_impl {
		private RCSGroup mGroup;
		private on_group_members mResult;
		private List<TContact> mMembers;
		private List<Long> mNoDetails;
		/**
		 * Counts card requests sent, starting at 1 for the first one; fetchAgain stops once it
		 * passes 5.
		 */
		private int mReqTimes;
		/**
		 * When this is false, replies still shrink mNoDetails, but members are not replaced and
		 * onMembersUpdate is never called.
		 */
		private boolean mRecvUpdate;

		public void onRequest(RCSGroup group, boolean recvUpdate,
				on_group_members result) {
			mResult = result;
			mNoDetails = new ArrayList<Long>();
			mRecvUpdate = recvUpdate;
			mGroup = group;
			mReqTimes = 1;

			// The group manager read runs on the work handler, not on the caller's thread.
			RCSAppContext.getInstance().workHandler.post(
					new Runnable() {

						@Override
						public void run() {
							doRequest(mGroup);
						}
					});
		}

		private void doRequest(RCSGroup group) {
			Trace.T("get_group_members_impl group: " + group.groupId + " "
					+ group.groupName + " " + mRecvUpdate);

			mMembers = RCSAppContext.getInstance().getGroupManager()
					.getGroupMembers(group.groupId, mNoDetails);
			Trace.T("get_group_members_impl " + mMembers.size() + " "
					+ mNoDetails.size());

			// The local list is delivered before any fetch, so the caller gets members even when
			// the network is down.
			onResultMembers();

			if (mNoDetails.isEmpty()) {
				// do nothing
				return;
			}

			// State 2 counts as connected here, read through SDKApp; isConnected reads it from the
			// AIDL manager instead.
			if (SDKApp.app().get_connect_state() != 2) {
				Trace.T("get_group_members_impl error network");
				return;
			}

			// If every missing id is already being fetched by another request, this one only
			// registers to hear those replies and sends nothing.
			ArrayList<Long> fetch = filterNeedFetch(mNoDetails);
			if (fetch.isEmpty()) {
				// 已在获取中，只监听结果
				mRecver.regReceiver();
				Trace.T("get_group_members_impl listen");
				return;
			}

			// Ids are marked before sending, so a concurrent request filtering afterwards skips
			// them.
			addFetching(fetch);

			StringBuffer ss = new StringBuffer();
			for (int i = 0; i < mNoDetails.size(); ++i) {
				ss.append(mNoDetails.get(i));
				ss.append(" ");
			}
			Trace.T("get_group_members_impl fetch: " + ss.toString() + " | "
					+ fetch.size());

			// The receiver is registered before the request is sent, so a fast reply cannot arrive
			// before it listens.
			mRecver.regReceiver();

			if (RCSAppContext.getInstance().getSelfContact() != null) {
				RCSAppContext.getInstance().getAidlManager().sendCinMessage(
						CardBroker.takeManyCard(fetch,
								RCSAppContext.getInstance().getSelfContact()
										.getUserId(), 0L));
			}
		}

		private void onResultMembers() {
			// mMembers is the same list that updateWaiting later changes in place, so the caller
			// sees those replacements too.
			RCSAppContext.getInstance().mHandler.post(new Runnable() {

				@Override
				public void run() {
					mResult.onMembers(mGroup, mMembers);
				}

			});
		}

		/**
		 * Every NOTIFY_GET_MANY_CARD broadcast reaches this receiver, including replies to other
		 * helpers. removeWaitingList makes sure only ids this request waits for take effect.
		 */
		private SDKReceiver mRecver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter intentFilter) {
				intentFilter.addAction("NOTIFY_GET_MANY_CARD");
			}

			@SuppressWarnings("unchecked")
			public void onReceive(String action, int resultCode, Bundle data) {
				// user_id_list holds the ids whose cards came back; original holds the ids that
				// request asked for.
				ArrayList<Long> ids = (ArrayList<Long>) data
						.getSerializable("user_id_list");
				ArrayList<Long> fetch = (ArrayList<Long>) data
						.getSerializable("original");

				boolean bNeedUpdate = false;
				// Only 1048579 counts as success. On any other code no ids are removed, but the
				// in-flight marks are still cleared and fetchAgain resends.
				boolean bOK = (resultCode == 1048579);

				StringBuffer ss = new StringBuffer();
				for (int i = 0; bOK && i < ids.size(); ++i) {
					ss.append(ids.get(i));
					ss.append(" ");
				}

				Trace.T("get_group_members_impl NOTIFY_GET_MANY_CARD " + bOK
						+ " " + ss.toString());

				// The in-flight marks are cleared whatever the result, so the retry in fetchAgain
				// can ask for the same ids again.
				onFetched(fetch);

				for (int i = 0; bOK && i < ids.size(); ++i) {
					if (removeWaitingList(ids.get(i))) {
						if (bOK && mRecvUpdate && updateWaiting(ids.get(i))) {
							bNeedUpdate = true;
						}
					}
				}

				Trace.T("get_group_members_impl " + bNeedUpdate + " "
						+ mNoDetails.size());

				if (bNeedUpdate) {
					// Unlike onMembers, this callback runs directly on the receiver's thread and
					// is not posted to mHandler.
					mResult.onMembersUpdate(mGroup, mMembers);
				}

				if (mNoDetails.isEmpty()) {
					mRecver.unregReceiver();
					Trace.T("get_group_members_impl finished");
				} else {
					fetchAgain();
				}
			}

		};

		/**
		 * With mReqTimes at 1 after the first request, each resend adds one; the fifth resend
		 * makes it 6, and the next call cancels, giving six requests at most. If every waiting id
		 * is in flight elsewhere, nothing is sent and the counter stays the same. The receiver
		 * stays registered for those replies.
		 */
		protected void fetchAgain() {
			if (mReqTimes > 5) {
				mRecver.unregReceiver();
				Trace.T("cancel " + mReqTimes);
			} else if (!isConnected()) {
				mRecver.unregReceiver();
				Trace.T("error ");
				// This empties the shared in-flight list for every request, not only this one's
				// ids.
				clearFetching();
			} else {
				Trace.T("times:" + mReqTimes + " waiting:" + mNoDetails.size());

				ArrayList<Long> fetch = filterNeedFetch(mNoDetails);
				if (fetch.isEmpty()) {
					Trace.T("waiting " + mNoDetails.toString());
				} else {
					addFetching(fetch);

					mReqTimes++;

					StringBuffer ss = new StringBuffer();
					for (int i = 0; i < mNoDetails.size(); ++i) {
						ss.append(mNoDetails.get(i));
						ss.append(" ");
					}
					Trace.T("get_group_members_impl fetch: " + ss.toString()
							+ " | " + fetch.size());

					RCSAppContext.getInstance().getAidlManager()
							.sendCinMessage(
									CardBroker.takeManyCard(
											fetch,
											RCSAppContext.getInstance()
													.getSelfContact()
													.getUserId(), 0L));
				}
			}
		}

		/**
		 * A null AIDL manager counts as disconnected; otherwise only state 2 counts as connected.
		 */
		protected boolean isConnected() {
			if (RCSAppContext.getInstance().getAidlManager() == null) {
				return false;
			} else {
				boolean bConn = (RCSAppContext.getInstance().getAidlManager()
						.getConnectState() == 2);
				Trace.T("" + bConn);
				return bConn;
			}
		}

		protected boolean removeWaitingList(long id) {
			for (int i = 0; i < mNoDetails.size(); ++i) {
				// The Long from the list is unboxed, so ids are compared by value. Only the first
				// match is removed.
				if (mNoDetails.get(i) == id) {
					mNoDetails.remove(i);
					return true;
				}
			}

			return false;
		}

		/**
		 * The fetched contact replaces the member at the same index, keeping the order. The method
		 * returns false if the id is not a member or the contact manager has no entry for it.
		 */
		protected boolean updateWaiting(long id) {
			for (int m = 0; m < mMembers.size(); ++m) {
				if (mMembers.get(m).getUserId() == id) {
					TContact c = RCSAppContext.getInstance()
							.getContactManager().getContactByUserId(id);
					if (c == null) {
						Trace.T("error");
						return false;
					}

					mMembers.remove(m);
					mMembers.add(m, c);

					return true;
				}
			}

			return false;
		}

	}
	
	/**
	 * Follows the same flow as get_group_members_impl, with some differences. It reads at most
	 * mlimitCont members and makes no connection check before the first fetch. It does not listen
	 * when every id is already in flight. It allows 10 resends and keeps the in-flight marks on
	 * disconnect.
	 */
	class get_group_members_impl_limitCount {
		private RCSGroup mGroup;
		private on_group_members mResult;
		private List<TContact> mMembers;
		private List<Long> mNoDetails;
		private int mReqTimes;
		private boolean mRecvUpdate;
		private int mlimitCont;

		public void onRequest(RCSGroup group, boolean recvUpdate,
				on_group_members result,int limitcont) {
			mResult = result;
			mNoDetails = new ArrayList<Long>();
			mRecvUpdate = recvUpdate;
			mGroup = group;
			mReqTimes = 1;
			mlimitCont=limitcont;

			RCSAppContext.getInstance().workHandler.post(
					new Runnable() {

						@Override
						public void run() {
							doRequest(mGroup);
						}
					});
		}

		private void doRequest(RCSGroup group) {
			mMembers = RCSAppContext.getInstance().getGroupManager()
					.getGroupMembersLimintCount(group.groupId, mNoDetails,mlimitCont);
			Trace.T("get_group_members_impl " + mMembers.size() + " "
					+ mNoDetails.size());

			onResultMembers();

			if (mNoDetails.isEmpty()) {
				// do nothing
				return;
			}

			// Unlike the unlimited variant, this returns without registering, so replies to other
			// requests never update these members.
			ArrayList<Long> fetch = filterNeedFetch(mNoDetails);
			if (fetch.isEmpty()) {
				return;
			}

			addFetching(fetch);

			StringBuffer ss = new StringBuffer();
			for (int i = 0; i < mNoDetails.size(); ++i) {
				ss.append(mNoDetails.get(i));
				ss.append(" ");
			}
			Trace.T("get_group_members_impl fetch: " + ss.toString() + " | "
					+ fetch.size());

			mRecver.regReceiver();

			if (RCSAppContext.getInstance().getSelfContact() != null) {
				RCSAppContext.getInstance().getAidlManager().sendCinMessage(
						CardBroker.takeManyCard(fetch,
								RCSAppContext.getInstance().getSelfContact()
										.getUserId(), 0L));
			}
		}

		private void onResultMembers() {
			RCSAppContext.getInstance().mHandler.post(new Runnable() {

				@Override
				public void run() {
					mResult.onMembers(mGroup, mMembers);
				}

			});
		}

		private SDKReceiver mRecver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter intentFilter) {
				intentFilter.addAction("NOTIFY_GET_MANY_CARD");
			}

			@SuppressWarnings("unchecked")
			public void onReceive(String action, int resultCode, Bundle data) {
				ArrayList<Long> ids = (ArrayList<Long>) data
						.getSerializable("user_id_list");
				ArrayList<Long> fetch = (ArrayList<Long>) data
						.getSerializable("original");

				boolean bNeedUpdate = false;
				boolean bOK = (resultCode == 1048579);

				StringBuffer ss = new StringBuffer();
				for (int i = 0; bOK && i < ids.size(); ++i) {
					ss.append(ids.get(i));
					ss.append(" ");
				}

				Trace.T("get_group_members_impl NOTIFY_GET_MANY_CARD " + bOK
						+ " " + ss.toString());

				onFetched(fetch);

				for (int i = 0; bOK && i < ids.size(); ++i) {
					if (removeWaitingList(ids.get(i))) {
						if (bOK && mRecvUpdate && updateWaiting(ids.get(i))) {
							bNeedUpdate = true;
						}
					}
				}

				Trace.T("get_group_members_impl " + bNeedUpdate + " "
						+ mNoDetails.size());

				if (bNeedUpdate) {
					mResult.onMembersUpdate(mGroup, mMembers);
				}

				if (mNoDetails.isEmpty()) {
					mRecver.unregReceiver();
					Trace.T("get_group_members_impl finished");
				} else {
					fetchAgain();
				}
			}

		};

		protected void fetchAgain() {
			// Going by the same counting as the unlimited variant, this allows ten resends, eleven
			// requests in all.
			if (mReqTimes > 10) {
				mRecver.unregReceiver();
				Trace.T("cancel " + mReqTimes);
			} else if (!isConnected()) {
				// The in-flight marks are left in place here, unlike the unlimited variant, which
				// clears them.
				mRecver.unregReceiver();
				Trace.T("cancel " + mReqTimes);
			} else {
				Trace.T("times:" + mReqTimes + " waiting:" + mNoDetails.size());

				ArrayList<Long> fetch = filterNeedFetch(mNoDetails);
				if (fetch.isEmpty()) {
					Trace.T("waiting " + mNoDetails.toString());
				} else {
					addFetching(fetch);

					mReqTimes++;

					StringBuffer ss = new StringBuffer();
					for (int i = 0; i < mNoDetails.size(); ++i) {
						ss.append(mNoDetails.get(i));
						ss.append(" ");
					}
					Trace.T("get_group_members_impl fetch: " + ss.toString()
							+ " | " + fetch.size());

					RCSAppContext.getInstance().getAidlManager()
							.sendCinMessage(
									CardBroker.takeManyCard(
											fetch,
											RCSAppContext.getInstance()
													.getSelfContact()
													.getUserId(), 0L));
				}
			}
		}

		protected boolean isConnected() {
			if (RCSAppContext.getInstance().getAidlManager() == null) {
				return false;
			} else {
				boolean bConn = (RCSAppContext.getInstance().getAidlManager()
						.getConnectState() == 2);
				Trace.T("" + bConn);
				return bConn;
			}
		}

		protected boolean removeWaitingList(long id) {
			for (int i = 0; i < mNoDetails.size(); ++i) {
				if (mNoDetails.get(i) == id) {
					mNoDetails.remove(i);
					return true;
				}
			}

			return false;
		}

		protected boolean updateWaiting(long id) {
			for (int m = 0; m < mMembers.size(); ++m) {
				if (mMembers.get(m).getUserId() == id) {
					TContact c = RCSAppContext.getInstance()
							.getContactManager().getContactByUserId(id);
					if (c == null) {
						Trace.T("error");
						return false;
					}

					mMembers.remove(m);
					mMembers.add(m, c);

					return true;
				}
			}

			return false;
		}

	}

	/**
	 * 获得指定群的群成员数量
	 * 
	 * @param group
	 * @return
	 */
	public int get_group_memeber_count(RCSGroup group) {
		// A null group or non-positive id gives 0 without asking the group manager.
		if (group == null || group.groupId <= 0) {
			Trace.F("参数错误");
			return 0;
		}
		return RCSAppContext.getInstance().getGroupManager().getGroupMemberCount(group.groupId);
	}

	/**
	 * 邀请联系人到某个群
	 * 
	 * @param group
	 * @param buddys
	 * @return
	 */
	public boolean invite_contacts(RCSGroup group, List<TContact> buddys) {
		if (buddys == null || buddys.isEmpty() || group == null) {
			Trace.F("参数错误");
			return false;
		}

		if (group.groupId <= 0) {
			Trace.F("讨论组id错误");
			return false;
		}

		Trace.F(group.groupName);

		ArrayList<CinBody> bodys = new ArrayList<CinBody>();
		Iterator<TContact> it = buddys.iterator();
		while (it.hasNext()) {
			TContact ct = it.next();
			// The user is skipped. If buddys holds only the user, the request still goes out with
			// no bodies and the method returns true.
			if (RCSAppContext.getInstance().getSelfContact().getUserId() == ct.getUserId()) {
				// 必须自己不能被邀请
				continue;
			}
			String rcsName = ct.getRcsName();
			long userID = ct.getUserId();
			// A null rcs name is sent as an empty string.
			if (rcsName == null) {
				rcsName = "";
			}
			CinBody body = GroupBroker.buildInviteBody(userID, rcsName);
			bodys.add(body);
		}

		String rname = RCSAppContext.getInstance().getSelfContact().getRcsName();
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				GroupBroker.inviteBuddy(group.groupId, rname, bodys));
		return true;
	}

	/**
	 * 退出群。
	 * 
	 * @return
	 */
	public boolean quit_group(RCSGroup group) {
		if (group == null) {
			Trace.F("parameter error");
			return false;
		}

		if (RCSAppContext.getInstance().getSelfContact() == null) {
			Trace.F("app state error");
			return false;
		}

		Trace.F(group.groupName);

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				GroupBroker.quit(group.groupId, RCSAppContext.getInstance().getSelfContact()
						.getRcsName()));

		return true;
	}

	public RCSGroup get_detail_by_group_id(long groupId) {
		return RCSAppContext.getInstance().getGroupManager().findGroup(groupId);
	}

	/**
	 * 删除群成员。
	 */
	public boolean remove_group_member(RCSGroup group, TContact member) {
		// Every precondition is checked before anything is sent, so a false return means no
		// request went out.
		if (group == null || member == null || group.groupId <= 0
				|| member.getUserId() <= 0 || RCSAppContext.getInstance().getSelfContact() == null
				|| RCSAppContext.getInstance().getAidlManager() == null) {
			Trace.F("parameter error");
			return false;
		}

		// The creator can never be kicked, and only the creator may kick anyone.
		if (member.getUserId() == group.creatorId) {
			Trace.F("group creator cannot be removed");
			return false;
		}

		if (!group.isSelfCreator()) {
			Trace.F("onley group creator can kick member out");
			return false;
		}

		Trace.F("remove member " + member.getDisplayName()
				+ " from group " + group.groupName);

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				GroupBroker.kickUser(group.groupId, member.getUserId(),
						RCSAppContext.getInstance().getSelfContact().getRcsName(),
						member.getRcsName()));

		return true;
	}

	public void join_group(long groupId, long max_member_count, String password, on_join_group result) {
		Trace.T(groupId + " " + max_member_count + " " + password);
		join_group_impl impl = new join_group_impl();
		impl.request(groupId, max_member_count, password, result);
	}

	public interface on_join_group {
		void onOK();

		void onFailed(int state);
	}

	class join_group_impl {
		long mGroupID;
		private on_join_group mResult;

		/**
		 * The receiver is registered before the request is sent. The first NOTIFY_GROUP_ENTER
		 * broadcast completes this request, because the group id is not compared.
		 */
		public void request(long groupid, long count, String pwd, on_join_group result) {

			mResult = result;
			mGroupID = groupid;
			mRecv.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					GroupBroker.enterGroup(mGroupID, RCSAppContext.getInstance().getSelfContact()
							.getRcsName(), count, pwd));
		}

		private SDKReceiver mRecv = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter intentFilter) {
				intentFilter.addAction("NOTIFY_GROUP_ENTER");
			}

			@Override
			public void onReceive(String action, int resultCode, Bundle data) {
				if ("NOTIFY_GROUP_ENTER".equals(action)) {
					mRecv.unregReceiver();
					if (resultCode == 1048579) {
						mResult.onOK();
					} else {
						// Any result code other than 1048579 is reported as state 0.
						mResult.onFailed(0);
					}
				}
			}

		};
	}

	public void updateGroupMemberDetail(TContact member) {
		Trace.T(member.getUserId() + " " + member.getRcsName() + " "
				+ member.getPortraitCrc());

		// The first argument is the logged-in account's user id, so mAccount must be set.
		CinRequest request = OrganizeBroker.updateMemberDetail(RCSAppContext.getInstance().mAccount.userId,
				member.getUserId(), member.getRcsName(), member.getPortraitCrc());
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
	}
	
	/**
	 * 1: 接收并提醒
	 */
	public static final int GROUP_MSG_RECEIVE_AND_ALARM = 0x01;
	/**
	 * 2: 接收无提醒
	 */
	public static final int GROUP_MSG_RECEIVE_SCLIENCE = 0x02;
	/**
	 * 3: 不接收
	 */
	public static final int GROUP_MSG_NOT_RECEIVE = 0x03;


	/**
	 * 设置群消息接收方式: 1: 接收并提醒, 2: 接收不提醒, 3: 不接收
	 */
	public void updateGroupSet(long groupId, int msgType, onUpdateGroupSet result) {
		// A type outside 1 to 3, such as 0 or 4, returns silently and the callback is never
		// called.
		if (msgType < GROUP_MSG_RECEIVE_AND_ALARM
				|| msgType > GROUP_MSG_NOT_RECEIVE) {
			return;
		}
		Trace.T(groupId + " " + msgType);
		UpdateGroupSetImpl impl = new UpdateGroupSetImpl();
		impl.set(groupId, msgType, result);
	}

	public static interface onUpdateGroupSet {
		void onOK(long groupId, int msgType);

		void onFailed(int code);
	}

	class UpdateGroupSetImpl {
		private long mGroupID;
		private int mMsgSet;
		private onUpdateGroupSet mResult;

		public void set(long groupId, int msgType, onUpdateGroupSet result) {
			mResult = result;
			mGroupID = groupId;
			mMsgSet = msgType;
			// The receiver is registered before the request, so a quick reply is not missed.
			mRecv.regReceiver();

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					GroupBroker.updateGroupSet(groupId, msgType));
		}

		private SDKReceiver mRecv = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter intentFilter) {
				intentFilter.addAction("NOTIFY_GROUP_UPDATE_SET");
			}

			@Override
			public void onReceive(String action, int resultCode, Bundle data) {
				if ("NOTIFY_GROUP_UPDATE_SET".equals(action)) {
					long groupid = data.getLong("group_id");
					// Replies for other groups are ignored, and the receiver keeps listening.
					if (groupid != mGroupID) {
						return;
					}

					Trace.T(action + " " + resultCode + " " + groupid);

					mRecv.unregReceiver();
					// Only 1048579, with a group manager present, is handled as success. Any other
					// code is reported as failure.
					if (resultCode != 1048579
							|| RCSAppContext.getInstance().getGroupManager() == null) {
						mResult.onFailed(0);
					} else {
						// The server's status value replaces the requested type before it is
						// stored and reported.
						int msgType = data.getInt("status");
						mMsgSet = msgType;

						// 更新本地
						RCSGroup group = RCSAppContext.getInstance().getGroupManager()
								.findGroup(groupid);
						group.msgType = mMsgSet;
						// The local group is updated first, so onOK fires only after the stored
						// copy matches the server.
						RCSAppContext.getInstance().getGroupManager().updateGroup(group);

						mResult.onOK(mGroupID, mMsgSet);
					}
				}
			}

		};
	}
	
	public interface on_get_group_detail_result {
		/**
		 * 成功
		 * @param content
		 * @param count
		 * @param members
		 */
		void onResult(String content, int count, List<TContact> members);
		/**
		 * 失败
		 */
		void onFailed();
		/**
		 * 被删除
		 */
		void onDeleted();
	}

	/**
	 * Handles a single group-info request. It registers for NOTIFY_GROUP_INFO_GET, sends the
	 * query, and on the reply for its own group id unregisters and calls exactly one result
	 * method.
	 */
	class get_group_detail_from_server_impl {
		private long mGroupID;
		private on_get_group_detail_result mResult;

		public void request(long groupid, on_get_group_detail_result result) {
			mGroupID = groupid;
			mResult = result;
			mRecv.regReceiver();
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					GroupBroker.getGroupInfo(mGroupID));
		}

		private SDKReceiver mRecv = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter intentFilter) {
				intentFilter.addAction("NOTIFY_GROUP_INFO_GET");
			}

			@Override
			public void onReceive(String action, int resultCode, Bundle data) {
				if ("NOTIFY_GROUP_INFO_GET".equals(action)) {
					long groupId = data.getLong("group_id");
					// Replies for other groups leave the receiver registered.
					if (mGroupID != groupId) {
						return;
					}

					mRecv.unregReceiver();

					// 1048579 is parsed as success and 1048578 is reported as deleted; every other
					// code is reported as failed.
					if (resultCode == 1048579) {
						parseGroupDetail(data);
					} else if (resultCode == 1048578) {
						mResult.onDeleted();
					} else {
						mResult.onFailed();
					}
				}
			}
			
		};
		
		/**
		 * The raw content bytes are parsed into a message to read the topic, the count and the
		 * member ids. An id unknown to the contact manager gets a new contact holding only that
		 * id, so the list matches the ids one to one and in order.
		 */
		private void parseGroupDetail(Bundle data) {
			byte[] bytes = data.getByteArray("content");
			CinMessage msg = CinMessageReader.parse(bytes);
			String topic = GroupBroker.groupInfoGetName(msg);
			int count = GroupBroker.groupInfoGetCount(msg);
			List<Long> members = GroupBroker.groupInfoGetMembers(msg);

			List<TContact> cs = new ArrayList<TContact>();
			Iterator<Long> it = members.iterator();
			while (it.hasNext()) {
				Long userid = it.next();
				TContact c = RCSAppContext.getInstance().getContactManager()
						.getContactByUserId(userid);
				if (c == null) {
					c = new TContact();
					c.setUserId(userid);
				}
				cs.add(c);
			}

			mResult.onResult(topic, count, cs);
		}

	}

	/**
	 * Runs a background fetch for get_group_members(group) with no callback. It listens until
	 * every requested id has come back, and it never retries.
	 */
	class get_group_members_get_no_details {
		private ArrayList<Long> mNoDetails;

		public void request(ArrayList<Long> no) {
			Trace.T("get_group_members_get_no_details " + no.size());
			// The list is the one get_group_members created locally, so the removeAll calls on it
			// below change nothing the caller holds.
			mNoDetails = no;

			ArrayList<Long> fetch = filterNeedFetch(no);
			// If every id is already in flight, nothing is sent and no receiver is registered.
			if (fetch.isEmpty()) {
				return;
			}

			addFetching(fetch);

			StringBuffer ss = new StringBuffer();
			for (int i = 0; i < no.size(); ++i) {
				ss.append(no.get(i));
				ss.append(" ");
			}
			Trace.T("get_group_members fetch: " + ss.toString() + " | "
					+ fetch.size());

			mRecver.regReceiver();
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(
					CardBroker.takeManyCard(fetch,
									RCSAppContext.getInstance().getSelfContact()
											.getUserId(), 0L));
		}

		private SDKReceiver mRecver = new SDKReceiver() {

			@Override
			public void onAddAction(IntentFilter intentFilter) {
				intentFilter.addAction("NOTIFY_GET_MANY_CARD");
			}

			@SuppressWarnings("unchecked")
			public void onReceive(String action, int resultCode, Bundle data) {
				ArrayList<Long> ids = (ArrayList<Long>) data
						.getSerializable("user_id_list");

				StringBuffer ss = new StringBuffer();

				for (int i = 0; i < ids.size(); ++i) {
					ss.append(ids.get(i));
					ss.append(" ");
				}
				// Clears in-flight ids from "original", the ids asked for, as the other
				// receivers do. The result code is not checked.
				onFetched((ArrayList<Long>) data.getSerializable("original"));
				Trace.T("get_group_members_get_no_details NOTIFY_GET_MANY_CARD "
						+ resultCode + " " + ss.toString());

				// The returned ids are removed whatever the result code. The receiver stays
				// registered until every waiting id has been seen in some reply.
				mNoDetails.removeAll(ids);
				if (mNoDetails.isEmpty()) {
					mRecver.unregReceiver();
				}
			}

		};
	}
}
