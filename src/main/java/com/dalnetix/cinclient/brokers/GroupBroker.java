/*
 * Builds the group requests of the client protocol and routes their replies to a
 * GroupBrokerListener. Each static builder returns a class-16 CinRequest, tagged with one of the
 * EVENT_ codes through getRequest; createGroup is the exception and carries no tag. After the
 * caller sends a request, onResponseOk or onRespNotOk reads the event back from the transaction
 * and picks a listener callback. Most handlers take their values from the original request's
 * headers rather than from the reply, so each builder and its handler must use the same header
 * numbers.
 */
package com.dalnetix.cinclient.brokers;

import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.ArrayList;
import java.util.List;

public class GroupBroker extends BaseBroker {
	public static final int EVENT_UPDATE_GROUP_INFO = 1;// 更新群资料
	/**
	 * The GROUP_MSG values are receive-setting levels, not event codes;
	 * GROUP_MSG_RECEIVE_AND_ALARM has the same value 1 as EVENT_UPDATE_GROUP_INFO, so the two sets
	 * must not be mixed in one switch.
	 */
	public static final int GROUP_MSG_RECEIVE_AND_ALARM = 1;// 接收群消息并提醒
	public static final int GROUP_MSG_RECEIVE_SCLIENCE = 2;// 接收群消息不提醒
	public static final int GROUP_MSG_NOT_RECEIVE = 3;// 不接收群消息

	/**
	 * Each request kind has an Ok and a Failed callback, except enter group and get group info,
	 * which report both outcomes through one method: a false flag, or null data, marks the
	 * failure.
	 */
	public interface GroupBrokerListener extends BaseBrokerListener {
		void onCreateGroupOk(long userId, int ver, String name, long groupId,
				List<Long> members);

		void onCreateGroupFailed(String reason, CinTransaction trans);

		void onUpdateInfoOk(long groupId, String name, long adminId,
				String megAndVer);

		void onUpdateInfoFailed(long groupId, String reason,
				CinTransaction trans);

		void onInviteOk(List<Long> dest, long groupId);

		void onInviteFailed(long groupId, String reason, CinTransaction trans);

		void onQuitOk(long groupId);

		void onQuitFailed(long groupId, String reason, CinTransaction trans);

		void onKickOk(CinTransaction cinTransactionObject, long groupId,
				long userId);

		void onKickFailed(CinTransaction cinTransactionObject, long groupId,
				long userId);

		void onInitOk(long groupId, String name, int ver, long adminId,
				int option, long ownerId, List<Long> dest, String megAndVer,
				List<String> destNames, List<String> userAlias);

		void onInitFailed(long groupId, String reason, CinTransaction trans);

		void onGetGroupListOk(List<Long> id, List<String> name);

		void onGetGroupListFailed(CinTransaction cinTransactionObject);

		void onEnterGroupResult(boolean isSuc, long groupId, String reason,
				CinTransaction trans);

		void onGetGroupInfoResult(CinTransaction cinTransactionObject,
				long groupId, byte[] data);

		void onUpdateGroupSetOk(long groupId, int settings);

		void onUpdateGroupSetFailed(long groupId);

		void onChangeGroupAdminOk(long groupId, long userId);

		void onChangeAdminFailed(long groupId, String reason);
	}

	public static final int EVENT_INVITE = 2; // 邀请
	public static final int EVENT_QUIT = 3; // 退出群
	public static final int EVENT_INITIALIZE = 4; // 初始化（获取群信息）
	public static final int EVENT_GET_GROUP_LIST = 5;// 获取群列表
	public static final int EVENT_UPDATE_GROUP_SET = 6; // 更新群设置
	public static final int EVENT_GET_GROUP_INFO = 7; // 获取群信息
	public static final int EVENT_ENTER_GROUP = 8; // 进群
	public static final int EVENT_ADMIN_UPDATE = 53; // 群管理员变更

	/**
	 * 获取群列表
	 * 
	 * @param userid
	 *            用户id
	 */
	public static CinRequest getGroupList(long userid) {
		// The user id goes in header 2, which both response handlers read as a group id; the list
		// event never uses that value.
		CinRequest req = getRequest((byte) 16, EVENT_GET_GROUP_LIST);
		addHeader(req, (byte) 2, userid);
		return req;
	}

	/**
	 * 修改管理员
	 */
	public static CinRequest changeGroupAdmin(long userId, long longGroupid,
			long longValue) {
		CinRequest req = getRequest((byte) 16, EVENT_ADMIN_UPDATE);
		addHeader(req, (byte) 1, userId);
		addHeader(req, (byte) 2, longGroupid);
		// Header 18 holds the new admin id, which the success handler reads back from this
		// request; the group id it reports comes from the reply's header 2.
		addHeader(req, (byte) 18, longValue);
		return req;
	}

	/**
	 * Packs one invitee as a nested class-16 message, with the uid in header 1 and the name in
	 * header 2, serialized into a body. inviteBuddy takes a list of these, and the invite handler
	 * reads header 1 back from each one.
	 */
	public static CinBody buildInviteBody(long uid, String name) {
		CinMessage msg = new CinMessage((byte) 16);
		addHeader(msg, (byte) 1, uid);
		addHeader(msg, (byte) 2, name);
		return new CinBody(msg.toBytes());
	}

	public static int groupInfoGetCount(CinMessage msg) {
		// The 64-bit value is narrowed to int, so any bits above the low 32 are dropped.
		long v = msg.getHeader((byte) 19).getInt64();
		return (int) v;
	}

	public static List<Long> groupInfoGetMembers(CinMessage msg) {
		List<Long> list = new ArrayList<Long>();
		// Ids are kept in header order; a message with no header 22 gives an empty list.
		for (CinHeader h : msg.getHeaders((byte) 22)) {
			list.add(h.getInt64());
		}
		return list;
	}

	public static String groupInfoGetName(CinMessage msg) {
		return msg.getHeader((byte) 23).getString();
	}

	public static CinRequest createGroup(long uid, String name,
			String signature, List<Long> members) {
		// A plain CinRequest is used instead of getRequest, so no event code is attached; the
		// response handlers treat this request under case 0.
		CinRequest req = new CinRequest((byte) 16);
		addHeader(req, (byte) 2, uid);
		// The success handler passes this header 23, which holds the signature argument, to
		// onCreateGroupOk as the name.
		addHeader(req, (byte) 23, signature);
		addHeader(req, (byte) 10, name);
		// Each member becomes its own header 22; the create handler later subtracts the ids the
		// server reports in header 23 of its reply.
		for (Long id : members) {
			addHeader(req, (byte) 22, id.longValue());
		}
		return req;
	}

	/**
	 * 更新群资料
	 * 
	 * @param userId
	 * @param strGroupname
	 * @param strIntro
	 * @param strGroupPhoto
	 *            为null时不传群头像
	 */
	public static CinRequest updateGroupInfo(long userId, String strGroupname,
			String strIntro, String strGroupPhoto) {
		CinRequest req = getRequest((byte) 16, EVENT_UPDATE_GROUP_INFO);
		addHeader(req, (byte) 2, userId);
		// On success the handler reads the name back from header 23 and the photo from header 7 of
		// this request, not from the reply.
		addHeader(req, (byte) 23, strGroupname);
		addHeader(req, (byte) 22, strIntro);
		if (strGroupPhoto != null) { // 仅在修改群头像时传入群头像
			addHeader(req, (byte) 7, strGroupPhoto);
		}
		return req;
	}

	/**
	 * 群设置
	 */
	public static CinRequest updateGroupSet(long longGroupid, int intGroupid) {
		CinRequest req = getRequest((byte) 16, EVENT_UPDATE_GROUP_SET);
		addHeader(req, (byte) 2, longGroupid);
		// The success handler reports this header 7 value as the new settings.
		addHeader(req, (byte) 7, intGroupid);
		return req;
	}

	public static CinRequest inviteBuddy(long uid, String name,
			ArrayList<CinBody> dest) {
		CinRequest req = getRequest((byte) 16, EVENT_INVITE);
		// No header 22 is added, so the invite handler falls back to the bodies to learn whom was
		// invited.
		addHeader(req, (byte) 2, uid);
		addHeader(req, (byte) 23, name);
		req.addBodys(dest);
		return req;
	}

	public static CinRequest quit(long groupId, String name) {
		// A quit carries no body; that absence is what makes both handlers report a quit rather
		// than a kick.
		CinRequest req = getRequest((byte) 16, EVENT_QUIT);
		addHeader(req, (byte) 2, groupId);
		addHeader(req, (byte) 23, name);
		return req;
	}

	public static CinRequest kickUser(long groupId, long userid,
			String groupName, String request) {
		// A kick reuses EVENT_QUIT. The attached body, with the kicked user in header 1 and the
		// request text in header 2, is what makes the handlers call the kick callbacks. They read
		// the kicked id back from header 1 of that body.
		CinRequest req = getRequest((byte) 16, EVENT_QUIT);
		addHeader(req, (byte) 2, groupId);
		addHeader(req, (byte) 23, groupName);
		CinMessage msg = new CinMessage((byte) 16);
		addHeader(msg, (byte) 1, userid);
		addHeader(msg, (byte) 2, request);
		req.addBody(msg.toBytes());
		return req;
	}

	public static CinRequest initialize(long groupId, long myUid) {
		CinRequest req = getRequest((byte) 16, EVENT_INITIALIZE);
		addHeader(req, (byte) 2, groupId);
		// Header 21 carries the caller's own uid, next to the group id in header 2.
		addHeader(req, (byte) 21, myUid);
		return req;
	}

	/**
	 * 获取群信息
	 * 
	 * @param longGroupid
	 */
	public static CinRequest getGroupInfo(long longGroupid) {
		CinRequest req = getRequest((byte) 16, EVENT_GET_GROUP_INFO);
		addHeader(req, (byte) 2, longGroupid);
		return req;
	}

	public static CinRequest enterGroup(long longGroupid, String StrGroupNumber,
			long longUid, String strVer) {
		CinRequest req = getRequest((byte) 16, EVENT_ENTER_GROUP);
		addHeader(req, (byte) 2, longGroupid);
		addHeader(req, (byte) 23, StrGroupNumber);
		// The uid goes in header 10 and the version string in header 22. The result callback
		// reports only the group id from header 2.
		addHeader(req, (byte) 10, longUid);
		addHeader(req, (byte) 22, strVer);
		return req;
	}

	// ------------------------------------------------------------
	@Override
	public void onRespNotOk(byte class_, CinTransaction tran) {
		// The cast requires the registered listener to implement GroupBrokerListener, otherwise a
		// ClassCastException is thrown.
		GroupBrokerListener l = (GroupBrokerListener) _listener;
		// Header 2 is read before the switch for every event; for create and list it holds a user
		// id and is ignored.
		long groupid = getLong(tran.request(), (byte) 2);
		switch (getEvent(tran)) {
		case 0: // 建群
			l.onCreateGroupFailed(getErrMsg(tran), tran);
			break;
		case EVENT_INVITE:
			l.onInviteFailed(groupid, getErrMsg(tran), tran);
			break;
		case EVENT_QUIT:
			if (tran.request().getBody() != null) {// 被踢
				l.onKickFailed(tran,
						groupid,
						getLong(CinHelper.parseMsgFromBody(tran.request()
								.getBody()), (byte) 1));
			} else {// 退群
				l.onQuitFailed(groupid, getErrMsg(tran), tran);
			}
			break;
		case EVENT_INITIALIZE:
			l.onInitFailed(groupid, getErrMsg(tran), tran);
			break;
		case EVENT_UPDATE_GROUP_INFO:
			l.onUpdateInfoFailed(groupid, getErrMsg(tran), tran);
			break;
		case EVENT_GET_GROUP_INFO:
			// Failure is reported through the same callback as success, with null in place of the
			// data.
			l.onGetGroupInfoResult(tran, groupid, null);
			break;
		case EVENT_GET_GROUP_LIST:
			l.onGetGroupListFailed(tran);
			break;
		case EVENT_ENTER_GROUP:
			l.onEnterGroupResult(false, groupid, getErrMsg(tran), tran);
			break;
		case EVENT_UPDATE_GROUP_SET:
			l.onUpdateGroupSetFailed(groupid);
			break;
		case EVENT_ADMIN_UPDATE:
			Trace.T("yuan groupfail:" + getErrMsg(tran));
			l.onChangeAdminFailed(groupid, getErrMsg(tran));
			break;
		// Events not listed here get no callback.
		default:
		}

	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse resp) {
		GroupBrokerListener l = (GroupBrokerListener) _listener;
		long groupid = getLong(tran.request(), (byte) 2);
		switch (getEvent(tran)) {
		case 0: { // 建群
			// In the create response, header 23 lists the requested members that were not added. The
			// rest of the requested ids in header 22 are passed on, and GroupWorker maps them as the
			// members. Example: requested 5, 6 and 7, server returned 6, so 5 and 7 are reported.
			long userid = getLong(resp, (byte) 18);
			// The version is read as 64 bits and narrowed to int.
			int myVer = (int) getLong(resp, (byte) 19);
			long Owner = getLong(resp, (byte) 21);
			String name = getString(tran.request(), (byte) 23);
			List<Long> id = new ArrayList<Long>();
			List<Long> groupSucMem = new ArrayList<Long>();
			for (CinHeader h : tran.request().getHeaders((byte) 22)) {
				id.add(h.getInt64());
			}
			for (CinHeader h : resp.getHeaders((byte) 23)) {
				groupSucMem.add(h.getInt64());
			}
			id.removeAll(groupSucMem);
			// The reply's header 18 goes to the userId parameter, and header 21 goes to the
			// groupId parameter.
			l.onCreateGroupOk(userid, myVer, name, Owner, id);
			break;
		}

		case EVENT_INVITE: {
			List<Long> dest = new ArrayList<Long>();
			List<Long> inviteSucMem = new ArrayList<Long>();
			// Ids come from the request's header 22 when it has any. Otherwise they come from
			// header 1 of each body built by buildInviteBody; null bodies and bodies that parse to
			// null are skipped.
			boolean isExistId = false;
			for (CinHeader h : tran.request().getHeaders((byte) 22)) {
				isExistId = true;
				dest.add(h.getInt64());
			}
			if (!isExistId) {
				for (CinBody body : tran.request().getBodys()) {
					if (body != null) {
						CinMessage msg = CinHelper.parseMsgFromBody(body);
						if (msg != null) {
							CinHeader h = msg.getHeader((byte) 1);
							dest.add(h.getInt64());
						}
					}

				}
			}
			for (CinHeader h : resp.getHeaders((byte) 23)) {
				inviteSucMem.add(h.getInt64());
			}
			// Leaves only the invitees missing from the response's header 23 (those not added), so
			// onInviteOk receives the ones that were added, which GroupWorker maps.
			dest.removeAll(inviteSucMem);
			l.onInviteOk(dest, groupid);
			break;
		}
		case EVENT_QUIT: {
			if (tran.request().getBody() != null) {// 被踢
				l.onKickOk(tran,
						groupid,
						getLong(CinHelper.parseMsgFromBody(tran.request()
								.getBody()), (byte) 1));
			} else {// 退群
				l.onQuitOk(groupid);
			}
			break;
		}
		case EVENT_INITIALIZE:
			// A success reply without a body produces no callback at all.
			if (tran.response().getBody() != null) {
				String groupname = getString(resp, (byte) 23);
				int myVer = (int) getLong(resp, (byte) 19);
				long owner = getLong(resp, (byte) 22);
				long userid = getLong(resp, (byte) 21);
				int option = (int) getLong(resp, (byte) 10);
				String megAndVer = getString(resp, (byte) 7);
				List<Long> dest = new ArrayList<Long>();
				List<String> destNames = new ArrayList<String>();
				List<String> userAlias = new ArrayList<String>();
				// Each body describes one member: the id in header 1, the name in header 2 and an
				// optional alias in header 3. Adding null when the alias is missing keeps the
				// three lists index-aligned. For example, members 5 with alias "a" and 6 without
				// one give dest [5, 6] and userAlias ["a", null].
				for (CinBody body : resp.getBodys()) {
					CinMessage msg = CinHelper.parseMsgFromBody(body);
					CinHeader h = msg.getHeader((byte) 1);
					dest.add(h.getInt64());
					h = msg.getHeader((byte) 2);
					destNames.add(h.getString());
					if (msg.containsHeader((byte) 3)) {
						h = msg.getHeader((byte) 3);
						userAlias.add(h.getString());
					} else {
						userAlias.add(null);
					}

				}
				// The reply's header 22 is passed as adminId and header 21 as ownerId.
				l.onInitOk(groupid, groupname, myVer, owner, option, userid,
						dest, megAndVer, destNames, userAlias);
			}
			break;

		case EVENT_GET_GROUP_INFO: {
			// The whole serialized reply is passed on for the listener to parse.
			l.onGetGroupInfoResult(tran, groupid, resp.toBytes());
			break;
		}
		case EVENT_GET_GROUP_LIST: {
			List<Long> id = new ArrayList<Long>();
			List<String> name = new ArrayList<String>();
			// Ids and names are paired by position across headers 22 and 23; the code does not
			// check that the two counts match.
			for (CinHeader h : resp.getHeaders((byte) 22)) {
				id.add(h.getInt64());
			}
			for (CinHeader h : resp.getHeaders((byte) 23)) {
				name.add(h.getString());
			}
			l.onGetGroupListOk(id, name);
			break;
		}
		case EVENT_ENTER_GROUP:
			l.onEnterGroupResult(true, groupid, null, tran);
			break;
		case EVENT_UPDATE_GROUP_SET:
			// The setting reported is the one the request asked for, read from its header 7, not a
			// value from the reply.
			l.onUpdateGroupSetOk(groupid, (int) tran.request()
					.getHeader((byte) 7).getInt64());
			break;
		case EVENT_UPDATE_GROUP_INFO: {
			// The reply's header 21 is passed on as the adminId argument.
			long userid = getLong(resp, (byte) 21);
			// 未修改群头像时请求中没有该头
			String photo = tran.request().containsHeader((byte) 7) ? tran
					.request().getHeader((byte) 7).getString() : null;
			l.onUpdateInfoOk(groupid, tran.request().getHeader((byte) 23)
					.getString(), userid, photo);
			break;
		}
		case EVENT_ADMIN_UPDATE: {
			// Replaces the group id read from the request with the one in the reply's header 2.
			groupid = getLong(resp, (byte) 2);
			long userid = tran.request().getHeader((byte) 18).getInt64();
			Trace.T("yuan admin update groupid:" + groupid + ", newadminid:"
					+ userid);
			l.onChangeGroupAdminOk(groupid, userid);
			break;
		}
		default: {
		}
		}

	}

	/**
	 * 是否为群ID
	 */
	public static boolean isGroupId(long userid) {
		// Group ids are the twelve-digit numbers 900000000000 through 900999999999, with both ends
		// included.
		if (userid >= 900000000000L && userid <= 900999999999L)
			return true;
		else
			return false;
	}

	/** 是否为PP服务ID*/
	public static boolean isPPServiceId(long userid) {
		// The range is half-open: 600000000000 is accepted, but 700000000000 is not.
		if (userid >= 600000000000L && userid < 700000000000L)
			return true;
		else
			return false;
	}

	/** 是否为合法的用户ID*/
	public static boolean isValidUserId(long userid) {
		// Accepts nine- and ten-digit ids, from 100000000 to 9999999999; this range does not
		// overlap the group or service ranges.
		if (userid >= 100000000L && userid <= 9999999999L)
			return true;
		else
			return false;
	}
}
