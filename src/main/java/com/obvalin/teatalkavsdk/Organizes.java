/*
 * Sends group ("organize") requests for the app's own account and reads group data from local
 * storage. Most methods check the arguments, and sometimes whether the self contact is the group's
 * creator or admin. They then build a request with OrganizeBroker and send it through the app
 * context's AIDL manager, returning before any reply arrives. Where a reply is needed, an
 * SDKReceiver is registered before the request is sent; it unregisters itself on the matching
 * broadcast action and calls a listener interface. entryGroup also writes a notice message into a
 * fixed session, and getOrganizeQRCode builds its result locally without a request. initialize()
 * must run before inst() returns a usable object.
 */
package com.obvalin.teatalkavsdk;

import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinBase64;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.OrganizeNotify;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessageOrganizeNotify;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.settings.CommonSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Organizes
{
	/// 
	/// 属性 change_organize_info的一个入口参数
	/// 设置群信息时的修改类型
	/// 1、修改群名称 2、修改群公告 3、修改群介绍
	/// 
	public static final int MODIFY_ORGANIZE_NAME = 1;
	public static final int MODIFY_ORGANIZE_PROCLAMATION = 2;
	public static final int MODIFY_ORGANIZE_INTRUDUCTION = 3;

	/*
	 * 构造函数，不要让别人构造Organize的实例
	 */
	private Organizes()
	{
	} //Organize

	/**
	 * Single shared instance; it stays null until initialize() runs, and each call to initialize()
	 * replaces it.
	 */
	private static Organizes gGroups;

	/*
	 * 给核心的SDK功能实现模块使用，调用者不要使用这个函数
	 */
	static protected void initialize()
	{
		gGroups = new Organizes();
	} //initialize

	/*
	 * 取得创建好的Organize对象
	 */
	static public Organizes inst()
	{
		// Returns null if initialize() has not been called yet.
		return gGroups;
	} //inst

	/*
	 * 群组入口
	 */	
	public interface on_join_organize
	{
		public void onOK();
		/**
		 * join_organize_impl always passes 0 here, whatever result code arrived.
		 */
		public void onFailed(int err_code);
	} //on_join_organize

	/*
	 * 通过群id进入群
	 */
	class join_organize_impl
	{
		/**
		 * One-shot receiver: it acts on the first NOTIFY_ORGANIZE_ENTER broadcast it sees. It does
		 * not look at the broadcast's data.
		 */
		private SDKReceiver mRecv = new SDKReceiver() {
			@Override
			public void onAddAction(IntentFilter filter) {
			    filter.addAction("NOTIFY_ORGANIZE_ENTER");
			} //(IntentFilter)

			@Override
			public void onReceive(String action, int resultCode, Bundle data) {
			    if ("NOTIFY_ORGANIZE_ENTER".equals(action)) {
			        // Unregistering first means later broadcasts never reach this object again, so
			        // the listener is called at most once.
			        mRecv.unregReceiver();

			        // Only result code 1048579 reaches onOK; every other code, including 0, goes
			        // to onFailed.
			        if (resultCode == 1048579) {
			            mResult.onOK();
			        }
			        else {
			            mResult.onFailed(0);
			        }
			    }
			} //(String, int, Bundle)
		};

		long mGroupID;
		private on_join_organize mResult;

		public void request(long organize_id, long account, String nick, on_join_organize result)
		{
			mResult = result;
			mGroupID = organize_id;

			// The receiver is registered before the request is sent, so a fast reply cannot arrive
			// while nothing is listening.
			mRecv.regReceiver();
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.enterGroup(organize_id, account, nick));
		} //request
	} //join_organize_impl

	/**
	 * Each call builds its own join_organize_impl, so concurrent joins each hold their own
	 * receiver and listener. The request carries the self contact's user id and display name.
	 */
	public void join_organize(long organize_id, on_join_organize result)
	{
		RCSAppContext context = RCSAppContext.getInstance();
		Organizes.join_organize_impl obj = new join_organize_impl();

		TContact contact = context.getSelfContact();
		
		obj.request(organize_id, contact.getUserId(), contact.getDisplayName(), result);
	} //join_organize

	/*
	 * 获取群详情接口
	 */	
	public interface on_get_organize_detail_result
	{
		public void onResult(String organize_name, int group_count, List<TContact> members);
		public void onFailed();
		public void onDeleted();
	} //on_get_organize_detail_result

	class get_organize_detail_from_server_impl
	{
		private on_get_organize_detail_result mResult;

		/**
		 * Reply handler for NOTIFY_ORGANIZE_INFO_GET; it stays registered until a reply with its
		 * own group id arrives.
		 */
		private SDKReceiver mRecv = new SDKReceiver() {
			@Override
			public void onAddAction(IntentFilter filter) {
			    filter.addAction("NOTIFY_ORGANIZE_INFO_GET");
			} //(IntentFilter)

			@Override
			public void onReceive(String action, int resultCode, Bundle data) {
			    if ("NOTIFY_ORGANIZE_INFO_GET".equals(action)) {
			    	long organize_id;
			    	organize_id = data.getLong("organize_id");
			    	// Replies for other group ids leave this receiver registered, so concurrent
			    	// detail requests for different groups each wait for their own reply.
			    	if (mGroupID != organize_id) {
			    		return;
			    	}

			        mRecv.unregReceiver();

			        // 1048579 leads to onResult, 1048578 to onDeleted, and any other code to
			        // onFailed. "content" is read as a serialized list of account ids, and
			        // onResult gets one new TContact holding each id.
			        if (resultCode == 1048579) {
			            String organize_name = data.getString("organize_name");
			            // The "max_count" value is what the listener receives as group_count.
			            int group_count = data.getInt("max_count");
						@SuppressWarnings("unchecked")
						List<Long> account_list = (ArrayList<Long>)data.getSerializable("content");

						List<TContact> contact_list = new ArrayList<TContact>();

			            //这里写的比较丑陋，应该让group_info返回一个list<TContact>的数据结构来避免这里的丑陋代码的出现！！！！！
						Iterator<Long> it_account = account_list.iterator(); 

						while (it_account.hasNext())
						{
							Long value = it_account.next();
							long account = value;
							TContact c = new TContact();
							c.setUserId(account);
							contact_list.add(c);
						} //for

						mResult.onResult(organize_name, group_count, contact_list);
			        }
			        else if (resultCode == 1048578) {
			        	mResult.onDeleted();
			        }
			        else {
			        	mResult.onFailed();
			        }
			    }
			} //(String, int, Bundle)
		};

		private long mGroupID;

		private void parseGroupDetail(Bundle data)
		{		
			CinMessage cin_msg;
			String organize_name;
			int max_count;
			List<Long> account_list;
			
			cin_msg = CinMessageReader.parse(data.getByteArray("content"));

			organize_name = OrganizeBroker.groupInfoGetName(cin_msg);
			max_count = OrganizeBroker.groupInfoGetCount(cin_msg);
			account_list = OrganizeBroker.groupInfoGetMembers(cin_msg);

			List<TContact> contact_list = new ArrayList<TContact>();

			//这里写的比较丑陋，应该让group_info返回一个list<TContact>的数据结构来避免这里的丑陋代码的出现！！！！！
			Iterator<Long> it_account = account_list.iterator(); 

			while (it_account.hasNext())
			{
				Long value = it_account.next();
				long account = value;
				TContact c = RCSAppContext.getInstance().getContactManager().getContactByUserId(account);

				if (c == null) {
					c = new TContact();
					c.setUserId(account);
				}

				contact_list.add(c);
			} //for

			mResult.onResult(organize_name, max_count, contact_list);
		} //parseGroupDetail

		/**
		 * Stores the group id and listener before registering, because the receiver's id filter
		 * and callbacks read these fields.
		 */
		public void request(long organize_id, on_get_organize_detail_result result)
		{
			mGroupID = organize_id;
			mResult = result;

			mRecv.regReceiver();

			long account;
			RCSAppContext context = RCSAppContext.getInstance();
			account = context.mAccount.userId;
			// The account here comes from context.mAccount, not from the self contact used by most
			// other methods.
			context.getAidlManager().sendCinMessage(OrganizeBroker.getGroupInfo(mGroupID, account, 0));
		} //request
	} //get_organize_detail_from_server_impl

	public void get_organize_detail_from_server(long organize_id, on_get_organize_detail_result result)
	{
		Trace.T(organize_id);
		Organizes.get_organize_detail_from_server_impl obj = new get_organize_detail_from_server_impl();

		obj.request(organize_id, result);
	} //get_organize_detail_from_server

	/*
	 * 根据群ID到数据库中获取
	 */	
	public Organize get_detail_by_organize_id(long organize_id)
	{
		// Local lookup through the organize manager only; no request is sent.
		return RCSAppContext.getInstance().getOrganizeManager().findOrganize(organize_id);
	} //get_detail_by_organize_id

	/*
	 * 获取群成员数量
	 */
	public int get_organize_memeber_count(long organize_id)
	{
		int count = 0;
		
		// A zero or negative id returns 0 without querying, so callers cannot tell this from a
		// group that has no members.
		if (organize_id <= 0)
		{
			Trace.F("参数错误");
			return count;
		}
		
		count = RCSAppContext.getInstance().getOrganizeManager().getOrganizeMemberCount(organize_id);
		
		return count;
	} //get_organize_memeber_count

	/*
	 * 获取群成员数量
	 */
	public int get_organize_memeber_count(Organize group)
	{
		int count = 0;
		
		// Same guard as the id overload; a null group or a non-positive groupId gives 0.
		if (group == null || group.groupId <= 0)
		{
			Trace.F("参数错误");
			return count;
		}
		
		count = RCSAppContext.getInstance().getOrganizeManager().getOrganizeMemberCount(group.groupId);
		
		return count;
	} //get_organize_memeber_count

	/*
	 * 获取群组内所有成员
	 */
	public List<TContact> get_Organize_members(Organize group)
    {
        // Invalid input gives a new empty list rather than null, so callers can iterate without a
        // null check.
        if (group == null || group.groupId <= 0)
        {
            Trace.F("参数错误");
            return  new ArrayList<TContact>();
        }

        return RCSAppContext.getInstance().getOrganizeManager().getOrganizeMembers(group.groupId);
    } //get_Organize_members

    /**
     * These three values are the full range 1..3 that updateOrganizeSet accepts; any other type is
     * dropped there.
     */
    public static final int GROUP_MSG_RECEIVE_AND_ALARM = 1;                      //收到消息，接收，有提醒
    public static final int GROUP_MSG_RECEIVE_SCLIENCE =  2;                       //收到消息，接收，无提醒
    public static final int GROUP_MSG_NOT_RECEIVE =  3;                                //收到消息，不接收

    /*
	 * 根据ID拉取到最新的群信息。
	 */	
	public void initializeOrganize(long organize_id)
	{
		RCSAppContext context = RCSAppContext.getInstance();
		
		// Sends the locally stored version from OrganizeDAO; anewInitializeOrganize sends 0 in its
		// place.
		long version = OrganizeDAO.getVersion(organize_id);
		
		TContact contact = context.getSelfContact();
		
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.initialize(organize_id, contact.getUserId(), version));
	} // initializeOrganize

	/*
	 * 重构群信息，全新的拉取群信息，适用于，群信息混乱时使用。
	 */
	public void anewInitializeOrganize(long organize_id)
	{
		RCSAppContext context = RCSAppContext.getInstance();
		
		TContact contact = context.getSelfContact();
		// Passes version 0 instead of the stored version, unlike initializeOrganize.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.initialize(organize_id, contact.getUserId(), 0));
	} // anewInitializeOrganize

	/*
	 * 修改信息并更新数据库
	 */	

	public boolean change_organize_info(Organize organize, String organizeName, 
			String notice, String introduction, String additional, int type)
	{
		TContact contact = RCSAppContext.getInstance().getSelfContact();
		// Only 0 is rejected here; a negative groupId passes this check.
		if (organize.groupId == 0) //parameter error
		{
			return false;
		}

		//只有群主或管理员可以修改
		if (contact.getUserId() != organize.creatorId &&
				contact.getUserId() != organize.admin)
		{
			// Returns false without sending anything when the self contact is neither the creator
			// nor the admin.
			return false;
		}

		//通知服务器更新群信息 (body headers 2, 3, 4: portrait, proclamation, introduction, as in create_Organize)
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				OrganizeBroker.updateGroupInfo(organize.groupId, contact.getUserId(), contact.getDisplayName(), organizeName + "", additional + "",
						notice + "", introduction + "", type));
		// Returns true as soon as the request is handed off, not after the server applies it. Each
		// string argument is joined to "", so a null argument goes out as the text "null".
		return true;
	} // change_organize_info

	/*
	 * 搜索群信息
	 */	

	public void seekOrganize(final String content)
	{
		// The receiver is removed when the search result or
		// NOTIFY_ORGANIZE_MEMBER_CHANGED arrives.
		final ArrayList<Long> organize_list = new ArrayList<Long>();
		// Captured as final so the receiver below can use the self user id when the reply arrives.
		final TContact self = RCSAppContext.getInstance().getSelfContact();

		// Created per call and never stored, so the only link to it is the registration; it
		// unregisters itself on either action.
		SDKReceiver recv = new SDKReceiver()
		{	
			@Override
			public void onAddAction(IntentFilter filter) {
				filter.addAction("NOTIFY_ORGANIZE_SEEK");
				filter.addAction("NOTIFY_ORGANIZE_MEMBER_CHANGED");
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(String action, int resultCode, Bundle data)
			{
				if ("NOTIFY_ORGANIZE_SEEK".equals(action))
				{
					this.unregReceiver();

					// The found ids are not returned to the caller; on result 1048579 each one
					// only triggers a full initialize request with version 0.
					if (resultCode == 1048579)
					{
						organize_list.addAll((ArrayList<Long>) data.getSerializable("list"));
						for(Iterator<Long> it = organize_list.iterator(); it.hasNext();)
						{
							long organize_id = it.next();
							RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.initialize(organize_id, self.getUserId(), 0));
						}
					}
				}
				else if ("NOTIFY_ORGANIZE_MEMBER_CHANGED".equals(action)) {

					this.unregReceiver();

				}
			}
		};

		recv.regReceiver();
		// Registered before the search is sent so the reply cannot be missed.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.seekOrganize(self.getUserId(), content));
	} // seekOrganize

	/*
	 * 异步获取群信息列表
	 */	
	public interface LoadOrganizeResult
	{
		public void onOrganizeList(List<Organize> organize_list);
	}
	
	public void load_Organizes(LoadOrganizeResult result)
	{
		// A null listener makes this a no-op, and no load is started.
		if (result == null)
		{
			return;
		}
		
		Trace.F();
		
		// The listener is handed straight to the organize manager, which is responsible for
		// calling onOrganizeList.
		RCSAppContext.getInstance().getOrganizeManager().safeLoadOrganize(result);
	} // load_Organizes

	// 从服务器获取群列表
	public void get_organize_list()
	{
		TContact contact = RCSAppContext.getInstance().getSelfContact();

		// Without a self contact there is no user id to send, so the request is skipped.
		if (contact == null)
		{
			return;
		}

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.getGroupList(contact.getUserId()));
	} // get_organize_list

	public boolean invite_contacts(Organize group, List<TContact> contact_list)
	{
		// A null group or a null or empty contact list returns false before anything is built.
		if (contact_list == null || contact_list.isEmpty() || group == null)
		{
			Trace.F("参数错误");
			return false;
		}
		
		if (group.groupId <= 0)
		{
			Trace.F("群组id错误");
			return false;
		}

		TContact self = RCSAppContext.getInstance().getSelfContact();

		String group_leader_short_name;
		Trace.F(group.groupName);

		ArrayList<CinBody> account_list = new ArrayList<CinBody>();

		for (TContact c1 : contact_list)
		{
			String name = c1.getRcsName();
			long id = c1.getUserId();
			
			// One invite body per contact; a null RCS name is sent as "". For example, contacts [7
			// "amy", 9 null] give bodies (7, "amy") and (9, "").
			account_list.add(OrganizeBroker.buildInviteBody(id, name != null ? name : ""));
		} //for

		// The inviter's name in the request is the self contact's RCS name.
		group_leader_short_name = self.getRcsName();
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.inviteBuddy(group.groupId, self.getUserId(), group_leader_short_name, account_list)); 

		return true;
	} //invite_contacts

	/*
	 * 群主或管理员发送退群请求
	 */
	public boolean quitOrganize(Organize organize)
	{
		// Accepts only a creator or admin and sends a quit request carrying the self nickname.
		// quit_organize sends the RCS name and refuses the creator.
		if (organize == null)
		{
			Trace.F("parameter error");
			return false;
		}

		long user_id = RCSAppContext.getInstance().getSelfContact().getUserId();

		if (user_id != organize.creatorId && user_id != organize.admin)
		{
			Trace.F("onley group creator can kick member out");
			return false;
		}

		Trace.F("remove member  from group " + organize.groupName);
		// The request holds only the group id and nickname; the result comes back only as true
		// once it is sent.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.quit(organize.groupId, RCSAppContext.getInstance().getSelfContact().getNickName()));

		return true;
	} // quitOrganize

	/*
	 * 主动退群
	 */	
	public boolean quit_organize(Organize organize)
	{
		if (organize == null)
		{
			Trace.F("parameter error");
			return false;
		}

		TContact contact = RCSAppContext.getInstance().getSelfContact();

		if (contact == null)
		{
			Trace.F("app state error");
			return false;
		}

		//群主不可以退群
		if (contact.getUserId() == organize.creatorId)
		{
			return false;
		}

		Trace.F(organize.groupName);
		// Unlike quitOrganize, the name sent here is the self contact's RCS name.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.quit(organize.groupId, RCSAppContext.getInstance().getSelfContact().getRcsName()));

		return true;
	} // quit_organize

	/*
	 * 删除群成员
	 */	
	public boolean remove_organize_member(Organize organize, List<TContact> remove_list)
	{
		// Any missing piece of state returns false, including a missing self contact or AIDL
		// manager.
		if (organize == null || remove_list == null || organize.groupId <= 0 ||
				RCSAppContext.getInstance().getSelfContact() == null ||
				RCSAppContext.getInstance().getAidlManager() == null)
		{
			Trace.F("parameter error");
			return false;
		}

		TContact contact = RCSAppContext.getInstance().getSelfContact();
		//把群创始人从remove_list中删除
		long creator_id = 0;

		//非群组创建者，同时也不是管理员
		if (!organize.isSelfCreator())
		{
			if (organize.admin != contact.getUserId())
			{
				Trace.F("onley group creator can kick member out");
				return false;
			}
		}

		creator_id = organize.creatorId;

		// Edits the caller's list in place: every entry whose id equals creatorId is removed. For
		// example, [creator, 5, 8] becomes [5, 8]. A list that ends up empty is still sent.
		for(Iterator< TContact > itr = remove_list.iterator() ; itr.hasNext() ; ){
			TContact member = itr.next();
			if( member.getUserId() == creator_id )
				itr.remove();
		}

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				OrganizeBroker.kickUser(organize.groupId, contact.getUserId(), contact.getDisplayName(), remove_list));

		return true;
    } // remove_organize_member

    /*
	 * 解散群接口，群创始人专用
	 */	
	public void dismissOrganize(Organize organize)
	{
		TContact contact = RCSAppContext.getInstance().getSelfContact();

		// Only the creator may dismiss the group. Anyone else, or a null organize, returns
		// silently with no result.
		if (organize == null || organize.creatorId != contact.getUserId())
		{
			return;
		}

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.dismissGroup(organize.groupId, contact.getUserId()));

	} //dismissOrganize

	/*
	 * 添加群
	 */	
	public void create_Organize(String group_name, List< TContact > contact_list, String notice, 
			String introduction, String additional)
	{
		final ArrayList<Long> account_list = new ArrayList<Long>();

		if (group_name == null)
		{
			return;
		}

		// A null or empty contact list still creates the group, with an empty account list.
		if (!(contact_list == null) && contact_list.size() > 0)
		{
			for (Iterator< TContact > itr = contact_list.iterator() ; itr.hasNext() ;)
			{
				TContact contact = itr.next();

				// Ids of zero or below are skipped, so [5, 0, 7] yields [5, 7]. The creator is
				// passed separately as the self user id.
				if (contact.getUserId() > 0)
				{
					account_list.add(contact.getUserId());
				}
			} //for
		}

		Trace.F(group_name + " " + account_list.toString());

		TContact self = RCSAppContext.getInstance().getSelfContact();
		// Body headers 2, 3, 4 are read back by OrganizeWorker as portrait, proclamation, introduction.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.createGroup(self.getUserId(), self.getDisplayName(), group_name, account_list, additional, notice, introduction));
	} //create_Organize

	/*
	 * 群成员管理的权利变更，仅仅群主可以执行该操作
	 */
	public void upDateAdmin(Organize organize, final long account_id, final byte is_manager)
	{
		TContact self = RCSAppContext.getInstance().getSelfContact();

		// Only the creator may change admin rights. is_manager is passed through unchecked.
		if (organize.creatorId != self.getUserId())
		{
			return;
		}

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.adminUpDate(organize.groupId, self.getUserId(), account_id, is_manager));
	} //upDateAdmin

	public void updateOrganizeSet(final long organize_id, final int type)
    {
	    // Bounds match GROUP_MSG_RECEIVE_AND_ALARM..GROUP_MSG_NOT_RECEIVE. A type of 4 or 0
	    // returns without sending.
	    final int TYPE_MIN = 1;
	    final int TYPE_MAX = 3;

	    if (type < TYPE_MIN || type > TYPE_MAX)
	    {
	        return;
	    }
	    
		Trace.T(organize_id + " " + type);

        TContact self = RCSAppContext.getInstance().getSelfContact();
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.updateOrganizeSet(organize_id, self.getUserId(), type));
    } //updateOrganizeSet

	/*
	 * 群主是否接受请求
	 */	
	public void yesOrNoAccept(long organize_id, int is_adopt, long acceptor_id, String acceptor_name, String result)
	{
		// No role check here; the arguments go to the request exactly as given, together with the
		// self id and display name.
		TContact self = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.yesOrNoAdoptEntry(self.getUserId(), organize_id, self.getDisplayName(), is_adopt, acceptor_id, acceptor_name, result));
	} //yesOrNoAccept

	/*
	 * 是否接受入群申请
	 */
	public static final long ORGANIZEID = 21001;
	public void entryGroup(final long applicant_id, final String gruop_name)
	{
		// Join notices are kept in one fixed session keyed by ORGANIZEID. It is created with type
		// 9 the first time it is missing.
		RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(ORGANIZEID, null);

		if (session == null)
		{
			session = RCSAppContext.getInstance().getSessionManager().createSession(ORGANIZEID, null, 9);
		}

		//消息去重
		boolean is_repeat = false;

		// Loads every message in that session to look for a pending notice from the same
		// applicant: notify type 2 with accept state -1.
		List<MessageBase> msg_list = MessageDAO.getAllSessionMessage(null, session.getSessionId());

		Iterator<MessageBase> it_msg = msg_list.iterator(); 
		while (it_msg.hasNext())
		{
			MessageBase msg = it_msg.next();

			if (msg.getFrom() == applicant_id)
			{
				// The cast expects every message from this sender in this session to be a
				// MessageOrganizeNotify.
				MessageOrganizeNotify notify = (MessageOrganizeNotify)msg;

				if (notify.getmNotifyType() == 2 && notify.getmAcceptState() == -1)
				{
					is_repeat = true;
					break;
				}
			}
		} //for

		// A duplicate adds no new message, but the enterGroup request below is still sent.
		if (is_repeat)
		{
		}
		else
		{
			// The new message's local sequence is the session's current maximum plus one. For
			// example, 41 gives 42.
			long localsequence = MessageDAO.getMaxLocalSequence(null, session.getSessionId());

			MessageOrganizeNotify msg = (MessageOrganizeNotify) MessageFactory.createMessage(64);
			msg.setFrom(applicant_id);
			msg.setLocalSequence(localsequence + 1);
			msg.setTo(RCSAppContext.getInstance().getSelfContact().getUserId());
			msg.setContent("您申请加入群组" + "\"" + gruop_name + "\"");
			msg.setmOrganizeName(gruop_name);

			msg.setType(64);
			msg.setmNotifyType(2);
			// Notify type 2 and accept state -1 are the exact pair the duplicate check above looks
			// for.
			msg.setmAcceptState(-1);

			MessageDAO.insert(null, msg, session.getSessionId());

			// The session's last message is updated, then NOTIFY_SESSION_LIST_REFRESH is broadcast
			// so the list redraws.
			session.setLastMessage(msg);

			//发送事件通知UI更新界面
			RCSAppContext.getInstance().getBroadcast().c("NOTIFY_SESSION_LIST_REFRESH", 1048577);
		}

		TContact self = RCSAppContext.getInstance().getSelfContact();
		// Sent whether or not the notice was a duplicate.
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.enterGroup(applicant_id, self.getUserId(), self.getDisplayName())); 
	} //entryGroup

	/*
	 * 接受群主的反馈信息，则也做出相应的回收
	 */
	public void acceptEntryOrg(final long accept_id, final int is_adopt, OrganizeNotify org, String result)
	{
		TContact contact = RCSAppContext.getInstance().getSelfContact();

		if (contact == null || org == null)
		{
			return;
		}
        
        String name = org.fromUserName;
        
        // Falls back to the sender id as text when no name is given. For example, fromUserId 12345
        // gives "12345"; with id 0 the name stays null.
        if (name == null)
        {
            if (org.fromUserId != 0)
            {
                name = org.fromUserId + "";
            }
        }

		// 如果同意则将该群添加到数据库
		if (is_adopt == 0)
		{
			// When is_adopt is 0, a bare Organize holding only groupId is inserted locally before
			// the reply is sent.
			Organize group = new Organize();
			group.groupId = accept_id;
			OrganizeDAO.insert(null, group);
		}

		RCSAppContext.getInstance().getAidlManager().sendCinMessage(OrganizeBroker.entryGroup(contact.getUserId(), accept_id, 
				contact.getDisplayName(), is_adopt, org.fromUserId, name, result));
	} //acceptEntryOrg

	public String getOrganizeQRCode(long organizeId)
    {
        // Without a logged-in account or with group id 0, no code is built and null is returned.
        if (RCSAppContext.getInstance().mAccount == null
                || organizeId == 0)
        {
            return null;
        }

        CommonSetting commonSetting = RCSAppContext.getInstance().getSettingManager().getCommonSetting();

        long account = RCSAppContext.getInstance().mAccount.userId;
        String invite_id = RCSAppContext.getInstance().getSelfContact().getRcsName();

        String base_url = commonSetting.getBaseQRUrl();

        CinMessage cin_msg;
        // Message type QR_TYPE_ORGANIZE with headers 1, 2 and 3 holding the group id, the inviting
        // account and the inviter's RCS name.
        cin_msg = new CinMessage(QRCode.QR_TYPE_ORGANIZE);
        cin_msg.addHeader(new CinHeader((byte) 1, organizeId)); //target id
        cin_msg.addHeader(new CinHeader((byte) 2, account)); //invite account
        cin_msg.addHeader(new CinHeader((byte) 3, invite_id)); //invite id

        // The serialized message is Base64-encoded and appended directly to the base QR URL from
        // common settings.
        String code = CinBase64.encode(cin_msg.toBytes());

        return base_url+code;
    }
}
