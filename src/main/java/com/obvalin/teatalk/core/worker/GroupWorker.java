/*
 * Handles group replies from the messaging client: it registers itself as listener of the broker
 * it extends, writes each result into the local group, member-mapping, session and contact stores,
 * and reports outcomes to the UI through CoreService.sendToMain. Creating or entering a group
 * triggers an init request. Its onInitOk reply rewrites the group row and member mapping, and it
 * may post a local notice message into the group's chat. Fields groupId, joinGroupId and
 * isJoinGroup carry that intent from the first callback to onInitOk. The mMembers cache remembers
 * which member ids already had their details stored, so repeated inits skip them.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.GroupMappingDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessageText;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionFactory;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupWorker extends GroupBroker implements GroupBroker.GroupBrokerListener {
	private boolean isJoinGroup;
	private long joinGroupId;
	/**
	 * Id of a group just created here; the matching onInitOk posts the invite notice and then
	 * resets this to 0.
	 */
	private long groupId;
	/**
	 * Ids whose contact details were stored by updateMembersDetail, guarded by its own monitor. It
	 * is emptied on connect, on a group list refresh and before the re-init after creation, so
	 * those paths store every member again.
	 */
	private List<Long> mMembers = new ArrayList<Long>();
	public GroupWorker() {
		// Registers this object as the broker's listener, so the callbacks below receive the
		// client's replies.
		init(CoreContext.getInstance().mCinClient, this);
	}
	
	private void clearMembersCache() {
		Trace.T();
		synchronized (mMembers) {
			mMembers.clear();
		}
	}

	public void onConnected() {
		Trace.T();
		clearMembersCache();
	}

	
	/**
	 * Stores a read, local notice message in the group chat and tells the UI. The session lookup
	 * or creation runs under a lock on the interned string literal, so any other code locking that
	 * same literal is serialised with it. A missing session is created, inserted and given its own
	 * message table named message plus the session id, and the first message then gets local
	 * sequence 1.
	 */
	private void groupNotifyMessage(long groupId,String notice){
	
		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();

		RCSSession session;
		boolean isInserted = false;
		long sequence = 0;
		// 邀请成员加入群消息提醒
		MessageText msg = (MessageText) MessageFactory.createMessage(1,
				CinHelper.getHexUUID());
		msg.setContent(notice);
	
		msg.setRead(true);
		msg.setSequence((long)0);
		synchronized ("SessionDAO") {
			session = SessionDAO.getSession(resolver, groupId);
			if (session != null) {
				// An existing session continues after the current maximum local sequence as
				// returned by the DAO.
				sequence = MessageDAO.getMaxLocalSequence(resolver,
						session.getSessionId()) + 1;
			} else {
				session = SessionFactory.createSession(groupId,
						2);
				isInserted = true;
				// 插入新的会话到数据库
				SessionDAO.insert(resolver, session);
				// The table must exist before MessageDAO.insert below writes into it for this new
				// session.
				ProviderExecSQL
						.execSQL(
								CoreContext.getInstance().getContext()
										.getContentResolver(),
								String.format(
										"CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
										session.getSessionId()));
				sequence = 1;
				
			}
		}

		msg.setLocalSequence(sequence);
		msg.setLocalDatetime(System.currentTimeMillis());
		msg.setDatetime(System.currentTimeMillis());
		msg.setDirection(1);
		MessageDAO.insert(resolver, msg, session.getSessionId());
		// 更新UI
		int type = isInserted ? 1048582 : 1048576;

		// The event type sent with this bundle was chosen by isInserted: one value when this call
		// created the session, another when the session already existed.
		Bundle bundle = MessageWorker.getMsgBundle(msg.getMessageId(),
				session.getSessionId());
		bundle.putString("content", notice);
		CoreService.sendToMain("message_received", type, bundle);
	}
	
	/**
	 * Optional callback told the outcome of each group list request; it is set and read under this
	 * object's lock.
	 */
	IGroupListWatcher mGroupListWatcher;
	public synchronized void setGroupListWatcher(IGroupListWatcher listener) {
		mGroupListWatcher = listener;
	}
	
	public interface IGroupListWatcher {
		void onGroupListResult(boolean succ);
	}

	/**
	 * Both UI events are sent whether or not entry succeeded; only the enter event carries the
	 * success result, while the created event always uses the same type.
	 */
	@Override
	public void onEnterGroupResult(boolean isSuc, long groupId,
			String errMsg, CinTransaction req) {
		Trace.T("yuan errMsg:"+errMsg);
		if (isSuc) {
			RCSGroup g = new RCSGroup();
			g.groupId = groupId;
			GroupDAO.insert(CoreContext.getInstance().getContext()
					.getContentResolver(), g);
			// Stores a row holding only the id, then requests init from version 0 so full details
			// arrive in onInitOk. The flag makes that onInitOk post the join notice; it is set
			// first, as the reply is handled on another thread and may come before the next line.
			joinGroupId = groupId;
			isJoinGroup = true;
			sendMessage(initialize(groupId, 0));
		}

		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		
		CoreService.sendToMain("NOTIFY_GROUP_CREATED",
				1048576, b);
		
		CoreService.sendToMain("NOTIFY_GROUP_ENTER",
				Const.NOTIFY_TYPE.getResultType(isSuc), b);
	}

	@Override
	public void onCreateGroupFailed(String errMsg, CinTransaction req) {
		CoreService.sendToMain("NOTIFY_GROUP_CREATED", false);
	}

	/**
	 * Stores the new group with the active user as creator and replaces its member mapping. After
	 * 1000 ms it clears the member cache and asks for init from version minus one, so a group
	 * created at version 5 is initialised from 4. Setting this.groupId before that request makes
	 * the reply post the invite notice.
	 */
	@Override
	public void onCreateGroupOk(final long groupId, int maxCount, String name, final long version,
			final List<Long> members) {
		Trace.T(groupId + " " + name);
		final ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
		RCSGroup g = new RCSGroup();
		g.groupId = groupId;
		g.groupMaxCount = maxCount;
		g.version = version;
		g.groupName = name;
		g.creatorId = CoreContext.getInstance().mActiveUser.userId;
		g.msgType = 1;
		GroupDAO.insert(resolver, g);
		
		// Delete and insert run under one lock, so no other writer holding SyncTag can interleave
		// between them and see a half-replaced member list.
		synchronized (GroupMappingDAO.SyncTag) {
			Trace.T("GroupMappingDAO delete " + groupId);
			GroupMappingDAO.delete(resolver, groupId);
			
			Trace.T("GroupMappingDAO rawinert " + members.size());
			GroupMappingDAO.rawInsert(groupId, members);
		}
		
		this.groupId = groupId;

		// 延迟一秒后重新初始化群信息
		CoreContext.getInstance().mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearMembersCache();
				sendMessage(initialize(groupId, version - 1));
				Trace.T("initialize " + groupId);
			}
		}, 1000);

		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		b.putLong("VERSION", version);
		CoreService.sendToMain("NOTIFY_GROUP_CREATED", 1048579,
				b);
	}

	/**
	 * Removes the group row, its member mapping, its session and that session's message table,
	 * then tells the UI with a one-element id list and a list refresh.
	 */
	private void onDeleteGroup(long groupId) {
		Trace.T(groupId);
		ArrayList<Long> groupIds = new ArrayList<Long>();
		synchronized (GroupMappingDAO.SyncTag) {
			GroupDAO.delete(null, groupId);
			GroupMappingDAO.delete(null, groupId);
		}
		
		RCSSession session = SessionDAO.getSession(null, groupId);
		if (session != null) {
			SessionDAO.delete(null, groupId);
			ProviderExecSQL.deleteTable(null, "message"
					+ session.getSessionId());
		}
		groupIds.add(groupId);
		Bundle b = new Bundle();
		b.putSerializable("KEY", groupIds);
		CoreService.sendToMain("NOTIFY_SESSION_DELETE",
				1048578, b);
		CoreService.sendToMain("NOTIFY_GROUP_LIST_REFRESH", true);
	}

	/**
	 * Non-null content is forwarded raw to the UI. Otherwise the type depends on the response:
	 * code -124 yields one type, while any other code or no response at all yields another.
	 */
	@Override
	public void onGetGroupInfoResult(CinTransaction req, long groupId,
			byte[] content) {
		if (content != null) {
			Bundle b = new Bundle();
			b.putLong("group_id", groupId);
			b.putByteArray("content", content);
			CoreService.sendToMain("NOTIFY_GROUP_INFO_GET",
					1048579, b);
		} else {
			Bundle b = new Bundle();
			b.putLong("group_id", groupId);
			int type;
			if (req.response() != null && req.response().isResponseCode((byte) -124)) {
				type = 1048578;
			} else {
				type = 1048580;
			}
			CoreService.sendToMain("NOTIFY_GROUP_INFO_GET", type, b);
		}
	}

	@Override
	public void onGetGroupListFailed(CinTransaction req) {
		CoreService.sendToMain("NOTIFY_GROUP_LIST_REFRESH", false);
		synchronized (this) {
			if (mGroupListWatcher != null) {
				mGroupListWatcher.onGroupListResult(false);
			}
		}
		
	}

	/**
	 * fastSync aligns local groups with the server list and returns the ids it dropped; the cast
	 * needs that result to be an ArrayList. For each dropped id the mappings, session and message
	 * table go too, and the UI gets one session-delete event covering all of them.
	 */
	@Override
	public void onGetGroupListOk(List<Long> groupIds, List<String> groupNames) {
		Trace.T(groupIds.size());
		clearMembersCache();
		ArrayList<Long> deletedIds = (ArrayList<Long>) GroupDAO.fastSync(groupIds, groupNames);
		if (!deletedIds.isEmpty()) {
			synchronized (GroupMappingDAO.SyncTag) {
				GroupMappingDAO.fastRemove(deletedIds);
			}
			for (Long id : deletedIds) {
				RCSSession session = SessionDAO.getSession(null, id);
				if (session != null) {
					SessionDAO.delete(null, id);
					ProviderExecSQL.deleteTable(null, "message"
							+ session.getSessionId());
				}
			}
			
			Bundle b = new Bundle();
			b.putSerializable("KEY", deletedIds);
			CoreService.sendToMain("NOTIFY_SESSION_DELETE",
					1048578, b);
		}
		
		CoreService.sendToMain("NOTIFY_GROUP_LIST_REFRESH", true);
		// The watcher is called under the same lock setGroupListWatcher takes, so it cannot be
		// swapped mid-call.
		synchronized (this) {
			if (mGroupListWatcher != null) {
				mGroupListWatcher.onGroupListResult(true);
			}
		}
	
	}
	
	/**
	 * Removes the given id from the member cache, so a later updateMembersDetail stores and
	 * requests it again instead of skipping it.
	 */
	public void onUpdateGroupMember(long groupId) {
		Trace.T(groupId);
		synchronized (mMembers) {
			mMembers.remove(Long.valueOf(groupId));
		}
	}
	
	/**
	 * A -124 response is treated as the group no longer existing and clears it locally; the UI
	 * failure event is sent in every case.
	 */
	@Override
	public void onInitFailed(long groupId, String errMsg, CinTransaction req) {
		if (req.response() != null && req.response().isResponseCode((byte) -124)) {
			Trace.T("not exist " + groupId);
			onDeleteGroup(groupId);
		}
		Trace.F("group request failed");
		CoreService.sendToMain("NOTIFY_GROUP_UPDATE", 1048580);
	}

	/**
	 * Applies a full group snapshot: it updates the group row, replaces the member mapping and
	 * stores details for uncached members. It then posts the invite notice if this group was just
	 * created here, and the join notice if it was just entered.
	 */
	@Override
	public void onInitOk(long groupId, String groupName, int groupNum,
			long owner, int type, long version, List<Long> members, String intro, List<String>names, List<String> numbers) {
		Trace.F("yuan group request suc " + groupId + " " + groupName + " " + version + " msize: " + members.size() + " " + names.size() + " " + numbers.size());
		StringBuffer sb = new StringBuffer();
		// Builds one trace line of id : name pairs; a member without a name at its index is logged
		// with an empty name.
		for (int i = 0; i < members.size(); i++) {
			sb.append(members.get(i) + " : " + (i < names.size() ? names.get(i) : ""));
		}
		Trace.T(sb.toString());
		
		RCSGroup g = new RCSGroup();
		g.groupId = groupId;
		g.groupName = groupName;
		g.groupMaxCount = groupNum;
		g.creatorId = owner;
		g.msgType = type;
		g.version = version;
		g.intro = intro;

		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();

		GroupDAO.update(resolver, g);
		
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		CoreService.sendToMain("NOTIFY_GROUP_UPDATE",
				1048577, b);
		
		synchronized (GroupMappingDAO.SyncTag) {
			Trace.T("GroupMappingDAO delete " + groupId);
			GroupMappingDAO.delete(resolver, groupId);
			
			Trace.T("GroupMappingDAO rawinert " + members.size());
			GroupMappingDAO.rawInsert(groupId, members);
		}
		
		updateMembersDetail(members, names, numbers);
		if (this.groupId == groupId) {
			String content = "";
			// Names are joined with 、 and the trailing separator is dropped, so names A and B give
			// "A、B、" and then "A、B". With no names the list part of the notice stays empty.
			if(names.size()>0){	
				for(int i=0;i<names.size();i++){
					content+=names.get(i)+"、";
				}
				content=content.subSequence(0, content.length()-1).toString();
			}
			groupNotifyMessage(groupId, "你邀请"+content.toString()+"加入了讨论组");
			this.groupId = 0;
		}
		
		// The flag is cleared only by the matching reply, so an init for another group leaves it
		// set.
		if (isJoinGroup && joinGroupId == groupId) {
			groupNotifyMessage(groupId, "你加入了讨论组");
			isJoinGroup = false;
		}
		
		CoreService.sendToMain("NOTIFY_GROUP_MEMBER_CHANGED",
				1048581, b);
		
	}
	
	private boolean isMemberExist(Long member) {
		synchronized (mMembers) {
			return mMembers.contains(member);
		}
	}
	
	/**
	 * members, names and numbers are index-aligned. numbers must be at least as long as members,
	 * or get(i) throws; missing names are stored as empty. Ids already in the cache are skipped; if none remain, nothing is
	 * stored or sent.
	 */
	private void updateMembersDetail(List<Long> members, List<String>names, List<String> numbers) {
		Trace.T(members.size());
		int size = members.size();
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<String> tmpNames = new ArrayList<String>();
		ArrayList<String> tmpNumbers = new ArrayList<String>();
		// Ids stay index-aligned with names and numbers because each skip drops the id, the name
		// and the number of that index together.
		for (int i = 0; i < size; i++) {
			Long number = members.get(i);
			if (isMemberExist(number)) {
				Trace.T("cancel rep " + number);
				//取消重复请求
				continue;
			}
			ids.add(number);
			tmpNames.add(i < names.size() ? names.get(i) : "");
			String sipNumber = numbers.get(i);
			// TextUtils.isEmpty also covers null, so a null or empty number is stored as "1000".
			if (TextUtils.isEmpty(sipNumber)) {
				sipNumber = "1000";
			}
			tmpNumbers.add(sipNumber);
		}
		Trace.T(ids.size());
		
		if (ids.isEmpty()) {
			return;
		}
		
		synchronized (RCSContactDataDAO.TAG) {
			RCSContactDataDAO.fastInsert(ids, tmpNames, tmpNumbers);
		}
		
		// Ids are cached only after the insert, so if the insert throws they are not marked and
		// the next init tries them again.
		synchronized (mMembers) {
			mMembers.addAll(ids);
		}
		
		Trace.T("notify");
		Bundle b = new Bundle();
		b.putSerializable("user_id_list", ids);// 要批量获取联系人资料的ID
		b.putSerializable("original", ids);// 数据发生改变的ID数组
		CoreService.sendToMain("NOTIFY_GET_MANY_CARD", 1048579, b);
		
	}

	@Override
	public void onInviteFailed(long groupId, String errMsg, CinTransaction req) {
		WorkerUtil.showToast(errMsg, req);
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		CoreService.sendToMain("NOTIFY_GROUP_MEMBER_INVITE",
				1048580, b);
	}

	/**
	 * Adds the invited ids to the group mapping, passing the active user's id along with them.
	 */
	@Override
	public void onInviteOk(List<Long> ids, long groupId) {
		Trace.T("yuan grouptest "+groupId+" : "+ids.size());
		
		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();

		synchronized (GroupMappingDAO.SyncTag) {
			GroupMappingDAO.insertBatchMessage(resolver, groupId,
					(CoreContext.getInstance().mActiveUser.userId), ids);
		}

		// 更新UI
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		
		
		CoreService.sendToMain("NOTIFY_GROUP_MEMBER_INVITE",
				1048579, b);
	}

	@Override
	public void onKickFailed(CinTransaction req, long groupId, long userId) {
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		b.putLong("user_id", userId);
		
		
		CoreService.sendToMain("NOTIFY_GROUP_KICK_USER",
				1048580, b);
	}

	/**
	 * Removes only the kicked user's mapping row for that group, under the mapping lock.
	 */
	@Override
	public void onKickOk(CinTransaction req, long groupId, long userId) {
		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();
		synchronized (GroupMappingDAO.SyncTag) {
			GroupMappingDAO.delete(resolver, groupId, userId);
		}
		
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		b.putLong("user_id", userId);
		
		
		CoreService.sendToMain("NOTIFY_GROUP_KICK_USER",
				1048579, b);
	}

	@Override
	public void onQuitFailed(long groupId, String errMsg, CinTransaction req) {
		WorkerUtil.showToast(errMsg, req);
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		
		CoreService.sendToMain("NOTIFY_GROUP_QUIT",
				1048580, b);
	}

	/**
	 * Same local cleanup as onDeleteGroup, but it uses the real content resolver and sends a quit
	 * event instead of the session-delete events.
	 */
	@Override
	public void onQuitOk(long groupId) {
		ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
		GroupDAO.delete(resolver, groupId);
		synchronized (GroupMappingDAO.SyncTag) {
			GroupMappingDAO.delete(resolver, groupId);
		}
		RCSSession session = SessionDAO.getSession(resolver,
				groupId);
		if (session != null) {
			SessionDAO.delete(resolver, groupId);
			
			ProviderExecSQL.deleteTable(resolver, "message"
					+ session.getSessionId());
		}
		// 更新UI
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		
		
		CoreService.sendToMain("NOTIFY_GROUP_QUIT",
				1048579, b);
	}

	@Override
	public void onUpdateGroupSetFailed(long groupId) {
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		CoreService.sendToMain("NOTIFY_GROUP_UPDATE_SET",
				1048580, b);
	}

	@Override
	public void onUpdateGroupSetOk(long groupId, int type) {
		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();
		GroupDAO.updateMessageType(resolver, groupId, type);
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		b.putInt("status", type);
		CoreService.sendToMain("NOTIFY_GROUP_UPDATE_SET",
				1048579, b);
	}

	@Override
	public void onUpdateInfoFailed(long groupId, String errMsg, CinTransaction req) {
		WorkerUtil.showToast(errMsg, req);
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		CoreService.sendToMain("NOTIFY_GROUP_UPDATE",
				1048580, b);
	}

	/**
	 * Only reports success, with the new version under "index"; nothing is written locally here.
	 */
	@Override
	public void onUpdateInfoOk(long groupId, String name, long version, String notes) {
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		b.putLong("index", version);
		CoreService.sendToMain("NOTIFY_GROUP_UPDATE",
				1048579, b);
	}

	@Override
	public void onChangeGroupAdminOk(long groupId, long creator) {
		ContentResolver resolver = CoreContext.getInstance().getContext()
				.getContentResolver();
		GroupDAO.updateCreater(resolver, groupId, creator);
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		b.putLong("group_creater", creator);
		CoreService.sendToMain("NOTIFY_GROUP_CHANGE_ADMIN",
				1048579, b);
	}

	@Override
	public void onChangeAdminFailed(long groupId, String errMsg) {
		Bundle b = new Bundle();
		b.putLong("group_id", groupId);
		CoreService.sendToMain("NOTIFY_GROUP_CHANGE_ADMIN", 1048580, b);
	}
	
	/**
	 * The cast requires msg to be a CinRequest; any other message throws ClassCastException.
	 */
	public void sendMessage(CinMessage msg) {
		sendRequest((CinRequest) msg);
	}

	
	/**
	 * Sends one init request for each group in the local table, each starting from that group's
	 * stored version.
	 */
	public void getGroupDetails() {
		Trace.T();
		Map<Long, RCSGroup> map = GroupDAO.getGroupsHash(null);
		for (Map.Entry<Long, RCSGroup> e:map.entrySet()) {
			RCSGroup g = e.getValue();
			sendMessage(initialize(g.groupId, g.version));
		}
	}
}
