/*
 * Builds the friend-list requests (fetch list, rename, add, answer an application, delete, sharing
 * permission) and turns their results into SocialFriendListener calls. Each builder creates a
 * method-98 request tagged with one EVENT_ code. onResponseOk and onRespNotOk switch on that event
 * and, apart from the list fetch, recover the friend id from the original request rather than the
 * response. The listener held in _listener must implement SocialFriendListener.
 */
package com.dalnetix.cinclient.brokers.social;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialContactBroker extends BaseBroker
{
	/**
	 * Passed to getRequest by the builders and matched against getEvent(tran) in both handlers, so
	 * each value must stay distinct.
	 */
	public static final byte EVENT_GET_SOCIAL_CONTACT_LIST = 33;

	public static final byte EVENT_ADD_FRIEND_APPLICATION = 34;
	
	public static final byte EVENT_UPDATE_FRIEND_INFO = 35;

	public static final byte EVENT_PROCESS_ADD_FRIEND_APPLICATION = 36;

	public static final byte EVENT_DELETE_FRIEND = 38;
	
	public static final byte EVENT_RECEIVESEND_PERMISSION =39;

	/**
	 * 获取朋友列表
	 * 
	 * @param version
	 *        朋友列表最后一次修改时间
	 * @return CinRequest
	 */
	public static CinRequest getSocialContactList(long version)
	{
		CinRequest req = getRequest((byte) 98, EVENT_GET_SOCIAL_CONTACT_LIST);
		// Header 21 carries the list version; the success response returns the new version in the
		// same header.
		addHeader(req, (byte) 21, version);
		return req;
	}

	/**
	 * 更新朋友备注信息
	 * 
	 * @param userId
	 *        朋友的ID
	 * @param remarkName
	 *        朋友新的备注名称
	 * @return CinRequest
	 */
	public static CinRequest updateFriendRemarkName(long userId, String remarkName)
	{
		CinRequest req = getRequest((byte) 98, EVENT_UPDATE_FRIEND_INFO);
		// The friend id and new name go in a nested body message, not request headers; both
		// handlers parse that body again to recover them.
		CinMessage body = new CinMessage((byte) 98);
		body.addHeader(new CinHeader((byte) 1, userId));
		body.addHeader(new CinHeader((byte) 2, remarkName));
		req.addBody(new CinBody(body.toBytes()));
		return req;
	}
	
	/**
	 * 添加朋友申请
	 * 
	 * @param uri
	 *        被加的朋友ID
	 * @param spAccount
	 *        被加朋友的手机号
	 * @param msg
	 *        添加信息
	 * @param positiveWords
	 *        系统添加好友控制
	 * @param relation
	 * @return CinRequest
	 */
	public static CinRequest addFriendApplication(long uri, String spAccount, String msg, String positiveWords, String relation)
	{
		CinRequest req = getRequest((byte) 98, EVENT_ADD_FRIEND_APPLICATION);
		addHeader(req, (byte) 22, uri);
		addHeader(req, (byte) 18, spAccount);
		addHeader(req, (byte) 11, positiveWords);
		addHeader(req, (byte) 70, relation);
		// The body is added only when a message text is supplied; the other headers are always
		// added.
		if (msg != null)
			req.addBody(new CinBody(msg));
		return req;
	}

	/**
	 * 处理添加朋友申请
	 * 
	 * @param toUri
	 *        被加朋友ID
	 * @param isAgreed
	 *        true 允许添加
	 * @param spAccount
	 *        对方朋友手机号
	 * @return CinRequest
	 */
	public static CinRequest processAddFriendApplication(long toUri, boolean isAgreed, String spAccount)
	{
		CinRequest req = getRequest((byte) 98, EVENT_PROCESS_ADD_FRIEND_APPLICATION);
		addHeader(req, (byte) 22, toUri);
		addHeader(req, (byte) 18, spAccount);
		// Acceptance is encoded as 1 and refusal as 2; onResponseOk treats only 1 as accepted.
		addHeader(req, (byte) 10, isAgreed ? 1L : 2L);
		return req;
	}

	/**
	 * 删除朋友
	 * 
	 * @param uri
	 *        被删朋友ID
	 * @return CinRequest
	 */
	public static CinRequest deleteFriend(long uri)
	{
		CinRequest req = getRequest((byte) 98, EVENT_DELETE_FRIEND);
		addHeader(req, (byte) 22, uri);
		return req;
	}
	/**
	 * 设置朋友分享
	 * 
	 * @param uri
	 *        被设置朋友ID
	 * @param status
	 * @return CinRequest
	 */
	public static CinRequest setReceiveSend(long uri, long status)
	{
		CinRequest req = getRequest((byte) 98, EVENT_RECEIVESEND_PERMISSION);
		addHeader(req, (byte) 22, uri);
		// The status goes in header 18, the header number that other requests here use for the
		// phone account.
		addHeader(req, (byte) 18, status);
		return req;
	}

	@Override
	public void onRespNotOk(byte event, CinTransaction tran)
	{
		switch (getEvent(tran))
		{
		case EVENT_GET_SOCIAL_CONTACT_LIST:
			((SocialFriendListener) _listener).onGetContactListFailed(tran);
			break;
		case EVENT_UPDATE_FRIEND_INFO:
			// The friend id is read from the request's nested body, because the failure path does
			// not inspect the response.
			CinMessage req = CinHelper.parseMsgFromBody(tran.request().getBody());
			long friendUri = getLong(req, (byte) 1);
			((SocialFriendListener) _listener).onUpdateFriendRemarkNameFailed(friendUri, tran);
			break;
		case EVENT_ADD_FRIEND_APPLICATION:
			long uri = getLong(tran.request(), (byte) 22);
			((SocialFriendListener) _listener).onAddFriendApplicationFailed(uri, tran);
			break;
		case EVENT_PROCESS_ADD_FRIEND_APPLICATION:
			uri = getLong(tran.request(), (byte) 22);
			((SocialFriendListener) _listener).onProcessFriendApplicationFailed(uri, tran);
			break;
		case EVENT_DELETE_FRIEND:
			uri = getLong(tran.request(), (byte) 22);
			((SocialFriendListener) _listener).onDeleteFriendFailed(uri, tran);
			break;
		case EVENT_RECEIVESEND_PERMISSION:
			uri = getLong(tran.request(), (byte) 22);
			((SocialFriendListener) _listener).onSetReceiveSendPermissionFailed(uri, tran);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResponseOk(CinTransaction tran, CinResponse resp)
	{
		switch (getEvent(tran))
		{
		case EVENT_GET_SOCIAL_CONTACT_LIST:
		    // 获取朋友列表版本
			long version = getLong(resp, (byte) 21);
			ArrayList<Long> contactList = new ArrayList<Long>();
			// Friend ids come from every header 22 in order. Names come from bodies carrying an id
			// in header 1 and a name in header 2. A duplicate id keeps the last name, and an id
			// can appear in the list without a name.
			for (CinHeader h : resp.getHeaders((byte) 22))// 朋友ID
				contactList.add(h.getInt64());
			HashMap<Long, String> friendNameMap = new HashMap<Long, String>();// 朋友姓名<ID,姓名>
			List<CinBody> bodys = resp.getBodys();
			if (bodys != null && bodys.size() > 0)
			{
				for (CinBody b : bodys)
				{
					CinMessage m = CinHelper.parseMsgFromBody(b);
					friendNameMap.put(m.getHeader((byte) 1).getInt64(), m.getHeader((byte) 2).getString());
				}
			}
			((SocialFriendListener) _listener).onGetContactListOk(version, contactList, friendNameMap);
			break;
		case EVENT_UPDATE_FRIEND_INFO:
		    CinMessage req = CinHelper.parseMsgFromBody(tran.request().getBody());
		    // The remark name reported on success is the one that was sent, read back from the
		    // request body.
		    long friendUri = getLong(req, (byte) 1);
		    String remarkName = getString(req, (byte) 2);
			((SocialFriendListener) _listener).onUpdateFriendRemarkNameOK(friendUri, remarkName);
			break;
		case EVENT_ADD_FRIEND_APPLICATION:
			long uri = getLong(tran.request(), (byte) 22);
			// Header 6 of the response is passed to the listener as the friend-list version after
			// the add.
			long minFriendVersion = getLong(resp, (byte) 6);
			((SocialFriendListener) _listener).onAddFriendApplicationOk(uri, minFriendVersion);
			break;
		case EVENT_PROCESS_ADD_FRIEND_APPLICATION:
			uri = getLong(tran.request(), (byte) 22);
			// 处理结果 1表示接受
			boolean isListening = getLong(tran.request(), (byte) 10) == 1;
			((SocialFriendListener) _listener).onProcessFriendApplicationOk(isListening, uri);
			break;
		case EVENT_DELETE_FRIEND:
			uri = getLong(tran.request(), (byte) 22);
			((SocialFriendListener) _listener).onDeleteFriendOk(uri);
			break;
		case EVENT_RECEIVESEND_PERMISSION:
			// Only the friend id is reported; the status that was set is not read back.
			uri = getLong(tran.request(), (byte) 22);
			((SocialFriendListener) _listener).onSetReceiveSendPermissionOk(uri);
			break;
		default:
			break;
		}

	}

	public interface SocialFriendListener extends BaseBrokerListener
	{
		public void onGetContactListOk(long version, ArrayList<Long> uris, HashMap<Long, String> friendNameMap);

		public void onGetContactListFailed(CinTransaction tran);

		public void onUpdateFriendRemarkNameOK(long friendId, String remarkName);
		
		public void onUpdateFriendRemarkNameFailed(long friendId,CinTransaction tran);

		public void onAddFriendApplicationOk(long friendId, long version);

		public void onAddFriendApplicationFailed(long friendId,CinTransaction tran);

		public void onDeleteFriendOk(long friendId);

		public void onDeleteFriendFailed(long friendId,CinTransaction tran);

		public void onProcessFriendApplicationOk(boolean ok, long friendId);

		public void onProcessFriendApplicationFailed(long friendId,CinTransaction tran);
		
		public void onSetReceiveSendPermissionOk(long friendId);

		public void onSetReceiveSendPermissionFailed(long friendId,CinTransaction tran);
	}
}
