/*
 * Builds the client requests for group ("organize") operations and turns the server's answers into
 * listener callbacks. The static builders create a CinRequest, mostly with method byte 9 and an
 * event code from getRequest, then fill numbered headers and, for some, bodies made of nested
 * CinMessage bytes. sendRequest wraps a request in a transaction from the client with this broker
 * as handler. onResponseOk or onRespNotOk then picks a branch by the transaction's event and calls
 * the matching OrganizeBrokerListener method. Many branches read their values back from the
 * original request rather than the response, so the header numbers a builder writes must match
 * what its branch reads.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.model.sync.TContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The EVENT_ codes choose the branch of the two response handlers. One code can serve two
 * builders: EVENT_INITIALIZE serves initialize and getGroupInfo, and EVENT_QUIT serves quit and
 * kickUser. Each pair is told apart by a header tag or by the presence of bodies.
 */
public class OrganizeBroker extends BaseBroker {
	/**
	 * it is notice true/false of enter group.
	 *
	 */
	public static final int EVENT_ENTER_GROUP = 34;

	public static final int EVENT_UPDATE_GROUP_INFO = 1;

	public static final int EVENT_INVITE = 2;

	public static final int EVENT_QUIT = 3;
	
	/** this is enter group,it will return the group_dbversion and members**/
	public static final int EVENT_INITIALIZE = 4;
	

	public static final int EVENT_GET_GROUP_LIST = 5;

	public static final int EVENT_UPDATE_GROUP_SET = 6;

	/**
	 * Both response switches handle this code by handing the raw response, or null on failure, to
	 * onGetGroupInfoResult. getGroupInfo itself sends EVENT_INITIALIZE with the
	 * ORGANIZE_GET_DETAIL tag instead.
	 */
	public static final int EVENT_GET_GROUP_INFO = 7;

	/**
	 * initialize writes this into header 18. Both response handlers compare that header against
	 * ORGANIZE_GET_DETAIL to split the shared EVENT_INITIALIZE branch.
	 */
	private static final String ORGANIZE_INIT = "ORGANIZE_INIT";

	private static final String ORGANIZE_GET_DETAIL = "ORGANIZE_GET_DETAIL";

	public static final int EVENT_IS_MESSAGE = 9;

	public static final int EVENT_GROUP_JOINED = 32;

	public static final int EVENT_YES_OR_NO_ADOPT_INVITE = 36;

	public static final int EVENT_ADMIN_UPDATE = 37;

	public static final int EVENT_DISMISS_GROUP = 38;

	public static final int EVENT_SEEK_ORGANIZE = 41;

	public static final int EVENT_UPDATE_MEMBER_DETAIL = 48;

	/**
	 * Sent by getOfflineMessage under method byte 2, the only builder here that does not use
	 * method 9.
	 */
	public static final int EVENT_OFFLINE_MESSAGE = 109;

	public static final int GROUP_MSG_RECEIVE_AND_ALARM = 1;

	public static final int GROUP_MSG_RECEIVE_SCLIENCE = 2;

	public static final int GROUP_MSG_NOT_RECEIVE = 3;

	public static final int MODIFY_ORGANIZE_NAME = 1;

	public static final int MODIFY_ORGANIZE_PROCLAMATION = 2;

	public static final int MODIFY_ORGANIZE_INTRUDUCTION = 3;

	/**
	 * Both response handlers cast the broker's listener to this type, so a registered listener
	 * that does not implement it fails with ClassCastException on the first reply.
	 */
	public interface OrganizeBrokerListener extends BaseBrokerListener {

		// creategroup
		void onCreateGroupOk(long group_id, String group_name, int member_count,
				long db_version, List<Long> memberList, String notice,
				String group_category, String group_description);

		void onCreateGroupFailed(String errMsg, CinTransaction transaction);

		// EVENT_INITIALIZE
		void onInitOk(long my_id, String group_name, long max_member_count,
				long member_count, int group_flags, long db_version,
				List<Long> memberList, long admin_user, String notice,
				String group_category, String group_description);

		/**
		 * group_id is the request's header 2, which initialize fills with the group id; onInitOk's
		 * first argument comes from the same header.
		 */
		void onInitFailed(long group_id, String errMsg,
				CinTransaction transaction);

		// EVENT_UPDATE_GROUP_INFO
		void onUpdateInfoOk(long group_id, String group_name, String notice,
				String group_category, String group_description,
				long db_version, int group_flags);

		void onUpdateInfoFailed(long group_id, String errMsg,
				CinTransaction transaction);

		// EVENT_UPDATE_GROUP_SET
		void onUpdateGroupSetOk(long group_id, int group_flags);

		void onUpdateGroupSetFailed(long group_id);

		// EVENT_INVITE
		void onInviteOk(List<Long> memberlist, long group_id);

		void onInviteFailed(long group_id, String errMsg,
				CinTransaction transaction);

		// EVENT_QUIT
		void onQuitOk(long group_id);

		/**
		 * Chosen only when a failed EVENT_QUIT request has no body; a body routes the failure to
		 * onKickFailed instead.
		 */
		void onQuitFailed(long group_id, String errMsg,
				CinTransaction transaction);
		
		// kick
		void onKickFailed(CinTransaction transaction, long group_id,
				long user_id);

		/**
		 * memberIdList holds one id per request body, in body order, each read from that body's
		 * header 1.
		 */
		void onKickOk(CinTransaction transaction, long group_id,
				List<Long> memberIdList);

		// EVENT_GET_GROUP_LIST
		void onGetGroupListOk(long groupTime, List<Long> groups);

		void onGetGroupListFailed(CinTransaction transaction);

		/**
		 * Used for both outcomes: body is the whole response on success and null on failure.
		 * userid is request header 2, which getGroupInfo sets to the group id.
		 */
		void onGetGroupInfoResult(CinTransaction transaction, long userid,
				CinMessage body);

		/** 处理组群邀请回调 **/
		void onYesOrNoAdoptInvite(long group_id, byte is, String message);

		void onYesOrNoAdoptInviteFailed(long group_id,
				CinTransaction transaction);
		
		/** 处理邀请进群回调 **/
		void onGroupInvite(long admin_id, long group_id, byte role, String inviteMess);
		
		void onGroupInviteFailed(long group_id, CinTransaction transaction);
		
		/** 处理是否接收组群信息回调  **/
		void isMessage(long group_id);
		
		/**
		 * Receives request header 2, which isMessage fills with the group id.
		 */
		void isMessageFailed(long group_id);
		
		void adminUpDate(long group_id, long user_id, byte role);
		
		void adminUpDateFailes(long group_id);
		
		/** 处理入群申请好友返回结果 **/
		
		void onEnterGroupResult(boolean success, long group_id, long admin_id, String errMsg, CinTransaction transaction);
		
		/**解散群组回调 **/
		
		void dismissGroup(long group_id, CinTransaction transaction);
		
		void dismissGroupFailed(long group_id,CinTransaction transaction);
		
		/**查询组群回调  **/
		
		void onSeekOrganize(ArrayList<Long> ids);
		
		/**
		 * Receives request header 2, which seekOrganize sets to the caller's id.
		 */
		void onSeekOrganizeFailed(long groupId,CinTransaction transaction);
		
		/**更新群组成员信息回调  **/
		
		void onUpdateMemberDetail(long groupId,boolean success);
		
		/**获取离线消息回调  **/
		
		void getOfflineMessage();
		
		void getOfflineMessageFailed();
	}

	/**
	 * Builds the request directly instead of through getRequest, so no event code is added here;
	 * the handlers treat event 0 as create group. The creator id goes in headers 1 and 2, the name
	 * in header 10, each member in its own header 22, and note, category, description and zone in
	 * headers 1 to 4 of a nested body message.
	 */
	public static CinRequest createGroup(long mydId, String group_name,
			String note, List<Long> memberList, String category,
			String description, String zone) {
		CinRequest request = new CinRequest((byte) 9);
		addHeader(request, (byte) 2, mydId);
		addHeader(request, (byte) 1, mydId);
		addHeader(request, (byte) 10, group_name);

		if (null != memberList) {
			for (Long l : memberList) {
				// Zero ids are skipped and a null list adds no member headers. A null element
				// throws NullPointerException when it is unboxed for this comparison.
				if (l != 0) {
					addHeader(request, (byte) 22,
							l.longValue());
				}
			}
		}

		CinMessage msg = new CinMessage((byte) 9);
		addHeader(msg, (byte) 1, note);
		addHeader(msg, (byte) 2, category);
		addHeader(msg, (byte) 3, description);
		addHeader(msg, (byte) 4, zone);
		// The success branch parses this body back out of the request to get the four texts it
		// reports.
		request.addBody(msg.toBytes());
		return request;
	}

	/** 解散 **/
	public static CinRequest dismissGroup(long my_id, long group_id) {

		// Header 1 holds the group and header 2 the caller, the reverse of initialize. Success
		// reports response header 2 and failure reports request header 2.
		CinRequest request = getRequest((byte) 9, EVENT_DISMISS_GROUP);

		addHeader(request, (byte) 1, group_id);
		addHeader(request, (byte) 2, my_id);
		return request;
	}

	/** get organize information **/
	public static CinRequest getGroupInfo(long group_id, long my_id,
			long group_db_version) {
		// Identical to initialize except for the header 18 tag. That tag sends the reply straight
		// to onGetGroupInfoResult rather than parsing it into onInitOk.
		CinRequest request = getRequest((byte) 9, EVENT_INITIALIZE);
		addHeader(request, (byte) 1, my_id);
		addHeader(request, (byte) 2, group_id);
		addHeader(request, (byte) 21, group_db_version);
		addHeader(request, (byte) 18, ORGANIZE_GET_DETAIL);
		return request;
	}

	/** initialize **/
	public static CinRequest initialize(long group_id, long my_id,
			long group_db_version) {
		CinRequest request = getRequest((byte) 9, EVENT_INITIALIZE);
		addHeader(request, (byte) 1, my_id);
		addHeader(request, (byte) 2, group_id);
		addHeader(request, (byte) 21, group_db_version);
		// Any tag other than ORGANIZE_GET_DETAIL takes the parsing path in onResponseOk and the
		// onInitFailed path in onRespNotOk.
		addHeader(request, (byte) 18, ORGANIZE_INIT);
		return request;
	}

	/** get organize list **/
	public static CinRequest getGroupList(long my_id) {
		// The caller id in header 2 comes back as the first argument of onGetGroupListOk.
		CinRequest request = getRequest((byte) 9, EVENT_GET_GROUP_LIST);
		addHeader(request, (byte) 2, my_id);
		return request;
	}
	
    public static CinRequest updateGroupInfo(long my_id, long group_id,
                                             String note, String group_name, String notice, String category, String description,int group_flags) {
            // Flags go in header 10, the note in header 22 and the four texts in a nested body. On
            // success everything except the db version is read back from this request, so the
            // callback reports what was sent.
            CinRequest request = getRequest((byte) 9,
                    EVENT_UPDATE_GROUP_INFO);
            addHeader(request, (byte) 1, group_id);
            addHeader(request, (byte) 2, my_id);
            addHeader(request, (byte) 10, group_flags);
            addHeader(request, (byte) 22, note);
            CinMessage msg = new CinMessage((byte) 9);
            addHeader(msg, (byte) 1, group_name);
            addHeader(msg, (byte) 2, notice);
            addHeader(msg, (byte) 3, category);
            addHeader(msg, (byte) 4, description);
            request.addBody(msg.toBytes());
            return request;
    }

    public static CinRequest updateOrganizeSet(long group_id, long my_id, int group_flags) {
    	// On success, header 2 (the group id) and header 7 (the flags) are read back from this
    	// request as the two onUpdateGroupSetOk arguments.
    	CinRequest request = getRequest((byte) 9, EVENT_UPDATE_GROUP_SET);
    	addHeader(request, (byte) 1, my_id);
    	addHeader(request, (byte) 2, group_id);
    	addHeader(request, (byte) 7, group_flags);
    	return request;
    }

    public static CinRequest inviteBuddy(long groupId, long my_id,
			String message, ArrayList<CinBody> bodys) {
    	// Invitees travel only as bodies, normally built by buildInviteBody, and no header 22 is
    	// written. The success branch therefore rebuilds the member list from header 1 of each
    	// body.
    	CinRequest request = getRequest((byte) 9, EVENT_INVITE);
    	addHeader(request, (byte) 1, my_id);
    	addHeader(request, (byte) 2, groupId);
    	addHeader(request, (byte) 23, message);
    	request.addBodys(bodys);
    	return request;
	}

	/**
	 * The invite success branch reads the invitee's id from header 1, so it must hold the user id;
	 * header 2 holds the port id text.
	 */
	public static CinBody buildInviteBody(long userId, String portId) {
		CinMessage message = new CinMessage((byte) 9);
		addHeader(message, (byte) 1, userId);
		addHeader(message, (byte) 2, portId);
		return new CinBody(message.toBytes());
	}
	
	/**
	 * Kick someone out of organize.
	 */
	
	public static CinRequest kickUser(long userid , long group_id , String information , List<TContact> invalid) {
		// Shares EVENT_QUIT with quit, and the handlers tell them apart by whether bodies exist.
		// An empty list adds no bodies, so its success is reported through onQuitOk. A null list
		// throws in the loop.
		CinRequest request = getRequest((byte) 9, EVENT_QUIT);
		addHeader(request, (byte) 1, group_id);
		addHeader(request, (byte) 2, userid);
		addHeader(request, (byte) 23, information);
		for(TContact contact : invalid){
			// one body per kicked contact
			CinMessage message = new CinMessage((byte) 9);
			// Header 1 is what both response handlers read back as the kicked user's id.
			addHeader(message, (byte) 1, contact.getUserId());
			addHeader(message, (byte) 2, contact.getDisplayName());
			request.addBody(message.toBytes());
		}
		return request;
	}
	
	/**
	 * Quit from the group that you are in.
	 */
	public static CinRequest quit(long my_id, String note) {
		// No group header and no body. Having no body is what sends both outcomes to the quit
		// callbacks rather than the kick ones.
		CinRequest request = getRequest((byte) 9, EVENT_QUIT);
		addHeader(request, (byte) 2, my_id);
		addHeader(request, (byte) 23, note);
		return request;
	}

	// 处理是否接收信息
	public static CinRequest isMessage(long group_id, int is_message) {
		// Headers 1 and 2 both carry the group id, and header 7 the receive mode. onRespNotOk
		// passes header 2 to isMessageFailed, so a failure reports the group.
		CinRequest request = getRequest((byte) 9, EVENT_IS_MESSAGE);
		addHeader(request, (byte) 1, group_id);
		addHeader(request, (byte) 2, group_id);
		addHeader(request, (byte) 7, is_message);
		return request;
	}

	// 更新群成员
	public static CinRequest adminUpDate(long my_id, long group_id,
			long user_id, byte role_id) {
		// On success the target user (header 18) and the first byte of the role header 19 are read
		// back from this request.
		CinRequest request = getRequest((byte) 9,
				EVENT_ADMIN_UPDATE);
		addHeader(request, (byte) 1, group_id);
		addHeader(request, (byte) 2, my_id);
		addHeader(request, (byte) 18, user_id);
		addHeader(request, (byte) 19, role_id);
		return request;
	}
	
	//邀请进群信息
	public static CinRequest enterGroup(long my_id, long groupId, String message){
		// Both outcomes call onEnterGroupResult with request header 2 then request header 1 as its
		// second and third arguments. Only the failure call adds an error text.
		CinRequest request = getRequest((byte) 9, EVENT_ENTER_GROUP);
		addHeader(request, (byte) 2, my_id);
		addHeader(request, (byte) 1, groupId);
		addHeader(request, (byte) 23, message);
		return request;
	}
	
	/**
	 * 群申请处理回复
	 */
	public static CinRequest entryGroup(long groupId,long user_id,String note,int is,long admin_id,String ration,String userId){
		// On success the first byte of header 19's value is reported as the role, and the header 5
		// text as the invite message. That text is null when header 5 is absent.
		CinRequest request = getRequest((byte) 9, EVENT_GROUP_JOINED);
		addHeader(request, (byte) 1, groupId);
		addHeader(request, (byte) 2, user_id);
		addHeader(request, (byte) 22, note);
		addHeader(request, (byte) 19, is);
		addHeader(request, (byte) 18, admin_id);
		addHeader(request, (byte) 23, ration);
		addHeader(request, (byte) 5, userId);
		return request;
	}
	
	/**
	 * Same header layout as entryGroup, but with a long decision and event 36. Its success branch
	 * also reads the first byte of header 19 and the optional header 5 text.
	 */
	public static CinRequest yesOrNoAdoptEntry(long groupId,long user_id,String note,long is,long admin_id,String ration,String userId){
		CinRequest request = getRequest((byte) 9, EVENT_YES_OR_NO_ADOPT_INVITE);
		addHeader(request, (byte) 1, groupId);
		addHeader(request, (byte) 2, user_id);
		addHeader(request, (byte) 22, note);
		addHeader(request, (byte) 19, is);
		addHeader(request, (byte) 18, admin_id);
		addHeader(request, (byte) 23, ration);
		addHeader(request, (byte) 5, userId);
		return request;
	}
	
	
	public static String groupInfoGetName(CinMessage message) {
		return message.getHeader((byte) 23).getString();
	}

	public static int groupInfoGetCount(CinMessage message) {
		// The cast to int keeps only the low 32 bits of the 64-bit header value.
		return (int) message.getHeader((byte) 19).getInt64();
	}


	/**
	 * Returns one id per header 22, in header order.
	 */
	public static List<Long> groupInfoGetMembers(CinMessage message) {
		List<Long> members = new ArrayList<Long>();
		List<CinHeader> headers = message
				.getHeaders((byte) 22);
		for (CinHeader header : headers) {
			members.add(header.getInt64());

		}
		return members;
	}
	
	/** 查询 **/
	public static CinRequest seekOrganize(long my_id , String key){
		// The caller id fills headers 1 and 2 and the search key goes in header 23. Success
		// reports the ids in the response's header 22 entries.
		CinRequest request = getRequest((byte) 9, EVENT_SEEK_ORGANIZE);
		addHeader(request, (byte) 2, my_id);
		addHeader(request, (byte) 1, my_id);
		addHeader(request, (byte) 23, key);
		return request;
	}
	/** 组群成员详细信息 **/
	public static CinRequest updateMemberDetail(long targetId,long source_id,String portid,String groupId){
		// The target id fills headers 1 and 2, the source id header 18, the port text header 23
		// and the group id text header 70. Both outcomes report request header 80 with a success
		// flag.
		CinRequest request = getRequest((byte) 9, EVENT_UPDATE_MEMBER_DETAIL);
		addHeader(request, (byte) 1, targetId);
		addHeader(request, (byte) 2, targetId);
		addHeader(request, (byte) 18, source_id);
		addHeader(request, (byte) 23, portid);
		addHeader(request, (byte) 70, groupId);
		return request;
	}
	/** 获取离线消息 **/
	public static  CinRequest getOfflineMessage(long my_id){
		// Uses method byte 2 rather than 9. Neither callback receives any data from the reply.
		CinRequest request = getRequest((byte) 2, EVENT_OFFLINE_MESSAGE);
		addHeader(request, (byte) 1, my_id);
		addHeader(request, (byte) 2, my_id);
		return request;
	}

    @Override
	public void onResponseOk(CinTransaction trans, CinResponse response) {
		OrganizeBrokerListener listener = (OrganizeBrokerListener) _listener;
		// Holds whatever the builder put in header 2. That is the group id for initialize,
		// getGroupInfo, updateOrganizeSet, inviteBuddy and isMessage, and the caller's id for
		// getGroupList, dismissGroup, quit, enterGroup and seekOrganize.
		long user_id = getLong(trans.request(), (byte) 2);
		switch (getEvent(trans)) {
		case 0: // create group

			// Only the group id, member count and db version come from the response. The texts and
			// members are taken from the request that createGroup built.
			long group_id = getLong(response, (byte) 18);
			int member_count = (int) getLong(response, (byte) 19);
			long db_version = getLong(response, (byte) 21);
			List<Long> memberList = new ArrayList<Long>();
			CinMessage m = CinHelper.parseMsgFromBody(trans.request().getBody());
			String group_name = m.getHeader((byte) 1).getString();
			String notice = m.getHeader((byte) 2).getString();
			String group_category = m.getHeader((byte) 3).getString();
			String group_description = m.getHeader((byte) 4).getString();
			// The member list is the nonzero ids createGroup wrote as header 22, not a list
			// returned by the server.
			List<CinHeader> headers = trans.request().getHeaders(
					(byte) 22);

			for (CinHeader header : headers) {
				memberList.add(header.getInt64());
			}
			
			listener.onCreateGroupOk(group_id,group_name,member_count,db_version,memberList,notice,group_category,group_description);
			break;

		case EVENT_INITIALIZE:

			// The tag written by getGroupInfo or initialize decides between passing on the raw
			// response and parsing it.
			String temp = getString(trans.request(), (byte) 18);
			if (temp.equals(ORGANIZE_GET_DETAIL)) {
				listener.onGetGroupInfoResult(trans, user_id, response);
				break;
			}

			// When the transaction's response has no body, no listener method is called at all.
			if (trans.response().getBody() != null) {
				CinMessage m2 = CinHelper.parseMsgFromBody(response.getBody());
				// Missing body headers fall back to defaults. For example, a body with only header
				// 1 yields empty-free name, null notice, category and description, admin 0, member
				// count 0 and max count 100.
				String groupname = m2.getHeader((byte) 1) == null ? ""
						: m2.getHeader((byte) 1)
								.getString();
				String notice2 = m2.getHeader((byte) 2) == null ? null
						: m2.getHeader((byte) 2)
								.getString();
				String category2 = m2.getHeader((byte) 3) == null ? null
						: m2.getHeader((byte) 3)
								.getString();
				String description2 = m2.getHeader((byte) 4) == null ? null
						: m2.getHeader((byte) 4).getString();
				long adminuser = m2.getHeader((byte) 5) == null ? 0
						: m2.getHeader((byte) 5).getInt64();
				long membercount = m2.getHeader((byte) 6) == null ? 0
						: m2.getHeader((byte) 6)
								.getInt64();
				long maxmembercount = m2.getHeader((byte) 7) == null ? 100
						: m2.getHeader((byte) 7)
								.getInt64();
				// The db version and flags come from the response's own headers, not from the
				// parsed body.
				long db_version2 = getLong(response, (byte) 21);
				int group_flags2 = (int) getLong(response, (byte) 10);
				List<Long> memberList2 = new ArrayList<Long>();
				List<CinHeader> headers2 = response
						.getHeaders((byte) 22);
				for (CinHeader header : headers2) {
					memberList2.add(header.getInt64());
				}
				listener.onInitOk(user_id, groupname, maxmembercount,
						membercount, group_flags2, db_version2, memberList2,
						adminuser, notice2, category2, description2);
			}
			break;

		case EVENT_GET_GROUP_LIST:
			List<Long> groups = new ArrayList<Long>();
			List<CinHeader> groupHeaders = response
					.getHeaders((byte) 22);
			for (CinHeader header : groupHeaders) {
				// Null header entries are skipped, so groups only holds the ids that are present.
				if (null != header) {
					groups.add(header.getInt64());
				}
			}
			// Reports request header 2, the caller id that getGroupList set, as the first
			// argument.
			listener.onGetGroupListOk(trans.request()
					.getHeader((byte) 2).getInt64(), groups);
			break;

		case EVENT_UPDATE_GROUP_SET:
			// Both values are read back from the request: header 2 is the group and header 7 the
			// flags that were sent.
			listener.onUpdateGroupSetOk(
					user_id,
					(int) trans.request().getHeader((byte) 7)
							.getInt64());
			break;

		case EVENT_GET_GROUP_INFO:
			listener.onGetGroupInfoResult(trans,
					user_id, response);
			break;

		case EVENT_INVITE:// 邀请

			List<Long> memberlist =  new ArrayList<Long>();
			boolean hasHeaders = false;
			for(CinHeader h: trans.request().getHeaders((byte) 22)){
				memberlist.add(h.getInt64());
				hasHeaders = true;
			}
			// without member headers, the members come from the bodies
			if(!hasHeaders){
				// Null bodies and bodies that do not parse are skipped. For example, three bodies
				// with one null give a two-id list.
				for(CinBody body: trans.request().getBodys()){
					if(body == null)
						continue;
					CinMessage msg = CinHelper.parseMsgFromBody(body);
					if(msg == null)
						continue;
					memberlist.add(msg.getHeader((byte) 1).getInt64());
				}
			}
			listener.onInviteOk(
					memberlist, user_id);

			break;

		case EVENT_QUIT:

			// bodies are present when members were kicked
			if(trans.request().getBodys() != null && trans.request().getBodys().size()>0){
					List<Long> uids = new ArrayList<Long>();
					for(CinBody body : trans.request().getBodys()){
						CinMessage msg = CinHelper.parseMsgFromBody(body);
						long kick_id = getLong(msg, (byte) 1);
						uids.add(kick_id);
					}
				    listener.onKickOk(trans, user_id, uids);
			} else{
			listener.onQuitOk(user_id);

			}break;

		case EVENT_UPDATE_GROUP_INFO:

			long i_db_version = getLong(response, (byte) 21);
			// Everything except the db version is echoed from the request: body headers 1 to 4 and
			// request header 10 as the flags.
			CinMessage m1 = CinHelper.parseMsgFromBody(trans.request().getBody());
			String i_groupname = m1.getHeader(
					(byte) 1).getString();
			String i_notice = m1.getHeader((byte) 2)
					.getString();
			String i_category = m1.getHeader((byte) 3)
					.getString();
			String i_description = m1.getHeader((byte) 4)
					.getString();
			int group_flags2 = (int) trans.request()
					.getHeader((byte) 10).getInt64();
			listener.onUpdateInfoOk(
					user_id, i_groupname, i_notice,
					i_category, i_description, i_db_version, group_flags2);
			break;

		case EVENT_YES_OR_NO_ADOPT_INVITE:
			
			// Only the first byte of header 19's value is used, whatever length addHeader wrote.
			byte i = trans.request().getHeader((byte) 19).getValue()[0];
			CinHeader message=trans.request().getHeader((byte) 5);
			String mess=null;
			if(message!=null){
				mess=message.getString();
			}
			listener.onYesOrNoAdoptInvite(
					getLong(response, (byte) 2),
					i,mess);
			break;
			
		case EVENT_ADMIN_UPDATE:
			
			// Reports response header 2, then request header 18 as the user and the first byte of
			// request header 19 as the role.
			listener.adminUpDate(
					getLong(response, (byte) 2),
					trans.request().getHeader((byte) 18).getInt64(),
					trans.request().getHeader((byte) 19).getValue()[0]);
			break;
			
			
		case EVENT_DISMISS_GROUP:
			
			listener.dismissGroup(
					getLong(response, (byte) 2), trans);
			break;
			
		case EVENT_SEEK_ORGANIZE:
			ArrayList<Long> ids = new ArrayList<Long>();
			// Each header 22 in the response becomes one found group id.
			for(CinHeader header : response.getHeaders((byte) 22)){
				ids.add(header.getInt64());
			}
			listener.onSeekOrganize(ids);
			break;
			
		case EVENT_GROUP_JOINED:
			
			// The role is the first byte of header 19. The message text is null when header 5 is
			// absent.
			byte role = trans.request().getHeader((byte) 19).getValue()[0];
			CinHeader inviteHeader = trans.request().getHeader((byte) 5);
			listener.onGroupInvite(trans.request().getHeader((byte) 1).getInt64(),
					user_id, role, inviteHeader != null ? inviteHeader.getString() : null);
			break;

		case EVENT_ENTER_GROUP:
			
			// Reports success with request header 2 and header 1 and a null error text.
			listener.onEnterGroupResult(true, user_id, trans.request().
					getHeader((byte) 1).getInt64(), null, trans);
			break;

		case EVENT_IS_MESSAGE:
			
			listener.isMessage(getLong(response, (byte) 2));
			break;
			
			/**
			 * member is update detail
			 */
			case EVENT_UPDATE_MEMBER_DETAIL:
			// Reads header 80 from the request and reports it with success set to true.
			listener.onUpdateMemberDetail(getLong(trans.request(), (byte) 80), true);
			break;
			case EVENT_OFFLINE_MESSAGE:
				listener.getOfflineMessage();
				break;

		default:
			break;
		}
	}

	@Override
	public void onRespNotOk(byte code, CinTransaction trans) {
		// The same cast and header 2 read as in onResponseOk, so each failure callback gets the
		// value its builder put in header 2.
		OrganizeBrokerListener listener = (OrganizeBrokerListener) _listener;
		long user_id = getLong(trans.request(), (byte) 2);
		switch (getEvent(trans)) {
		case 0: // create group
			listener.onCreateGroupFailed(getErrMsg(trans), trans);
			break;

		case EVENT_INITIALIZE:
			// Keeps getGroupInfo's failure on the same callback as its success, with a null body
			// to signal failure.
			if(getString(trans.request(),(byte) 18).equals(ORGANIZE_GET_DETAIL)){
				listener.onGetGroupInfoResult(trans, user_id, null);
				break;
			}
			listener.onInitFailed(user_id, getErrMsg(trans), trans);
		
			break;

		case EVENT_GET_GROUP_LIST:

			listener.onGetGroupListFailed(trans);
			break;

		case EVENT_UPDATE_GROUP_SET:
			listener.onUpdateGroupSetFailed(user_id);
			break;

		case EVENT_GET_GROUP_INFO:
			listener.onGetGroupInfoResult(trans, user_id,
					null);
			break;
			
		case EVENT_INVITE:
			listener.onInviteFailed(
					user_id, getErrMsg(trans), trans);
			break;

		case EVENT_QUIT:
			
			// Checks only getBody(), so onKickFailed receives one id, read from that body's header
			// 1, even when several users were kicked.
			if(trans.request().getBody() != null){
				CinMessage m = CinHelper.parseMsgFromBody(trans.request().getBody());
				long kick_id = getLong(m, (byte) 1);
				listener.onKickFailed(trans, user_id, kick_id);
			}else{
			listener.onQuitFailed(user_id, getErrMsg(trans), trans);
			
			}break;

		case EVENT_UPDATE_GROUP_INFO:

			listener.onUpdateInfoFailed(user_id, getErrMsg(trans), trans);
			break;

		case EVENT_YES_OR_NO_ADOPT_INVITE:
			listener.onYesOrNoAdoptInviteFailed(user_id, trans);
			break;
			
		case EVENT_ADMIN_UPDATE:
			
			listener.adminUpDateFailes(user_id);
			break;
			
		case EVENT_IS_MESSAGE:
			
			listener.isMessageFailed(user_id);
			break;
			
		case EVENT_GROUP_JOINED:
			
			listener.onGroupInviteFailed(user_id, trans);
			break;

		case EVENT_ENTER_GROUP:
			
			// Uses the same argument order as the success branch, adding the error text.
			listener.onEnterGroupResult(false, user_id, 
					trans.request().getHeader((byte) 1).getInt64(),
					getErrMsg(trans), trans);
			break;
			
		case EVENT_DISMISS_GROUP:
			listener.dismissGroupFailed(user_id, trans);
			break;
			
		case EVENT_SEEK_ORGANIZE:
			listener.onSeekOrganizeFailed(user_id, trans);
			break;
		case EVENT_UPDATE_MEMBER_DETAIL:
			// Reads header 80 from the request and reports it with success set to false.
			listener.onUpdateMemberDetail(
					getLong(trans.request(), (byte) 80), false);
			break;
		case EVENT_OFFLINE_MESSAGE:
			listener.getOfflineMessageFailed();
			break;
		default:
			break;
		}
	}

	public void sendRequest(CinRequest request, String stateName) {
		// A request with method 12 gets a transaction with no handler, so this broker's response
		// dispatch is not attached to it. Every other request is routed back to onResponseOk or
		// onRespNotOk.
		CinTransaction trans = _client.createTransaction(request, request.isMethod((byte) 12) ? null : this);

		// The state name is attached before the request is sent, so it is already on the
		// transaction when a reply is handled.
		trans.setStateObject(stateName);
		trans.sendRequest();
	}
}
