/*
 * Decodes server notification requests and turns each one into a call on the CinClientEvent given
 * at construction. receive reads the request's Event value and switches on it. Simple cases read
 * headers or the body inline, while the contact-list, blacklist and contact-list-notify cases go
 * to private helpers. Several cases first unwrap the body as a nested CinMessage with
 * CinHelper.parseMsgFromBody and then read that message's headers. An Event value with no matching
 * case produces no callback, and logoff is a separate entry point that forwards the body text.
 */
package com.dalnetix.cinclient.reqreceived;

import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.ArrayList;
import java.util.List;

public class NotifyReceived {
	/**
	 * Event codes compared against the request's Event value in receive; each one selects a single
	 * switch case.
	 */
	private static final int EVENT_CONTACT_LIST_CHANGED = 2;
	private static final int EVENT_BLACK_LIST_CHANGED = 3;
	private static final int EVENT_SELECTED_MSG_CHANGED = 4;
	private static final int EVENT_REVERSE_CONTACT_VERSION_CHANGED = 5;
	private static final int EVENT_DND_CHANGED = 7;
	private static final int EVENT_SET_SOCIAL_RECIEVE_NOTIFY = 8;
	private static final int EVENT_SET_LAST_SEEN = 9;
	private static final int EVENT_NOTIFY_CLIENT_STATUS = 12;
	private static final int EVENT_NOTIFY_FREE_SMS_QUOTA_CHANGED = 13;
	private static final int EVENT_USER_STATUS_CHANGED = 16;
	private static final int EVENT_NOTIFY_CONTACT_LIST = 17;
	private static final int EVENT_FAVORITE_CONTACT_CHANGED = 20;
	private static final int EVENT_PHONE_BOOK_CHANGED = 21;
	private static final int EVENT_PC_UPLOAD_CONTACT_NOTIFY = 25;
	private static final int EVENT_SELF_AVATAR_CHANGED = 26;
	private static final int EVENT_PC_OFFLINE_UPLOAD_CONTACT_NOTIFY = 28;
	private static final int EVENT_PC_CANCRL_UPLOAD_CONTACT_NOTIFY = 29;
	private static final int NOTIFY_USER_DEFINED_NOTIFY = 111;
	private static final int EVENT_MESSAGE_UNDO_NOTIFY = 106;
	
	/**
	 * Listener that receives every decoded notification; it is set once in the constructor and
	 * used by all methods.
	 */
	private CinClientEvent _event;
	
	public NotifyReceived(CinClientEvent e) {
		_event = e;
	}
	
	/**
	 * The Event value is narrowed to int before the switch, so only its low 32 bits are compared
	 * against the codes.
	 */
	public void receive(CinRequest req) {
		int event = (int)req.Event.getInt64();
		switch (event) {
		case EVENT_CONTACT_LIST_CHANGED: {
			/*
			 * 联系人列表改变
			 */
			contactListChanged(req);
		} break;
		case EVENT_BLACK_LIST_CHANGED: {
			// 黑名单列表改变
			blackListChanged(req);
		} break;
		case EVENT_SELECTED_MSG_CHANGED: {
			/*
			 * 选中消息改变
			 */
			req.getHeader((byte) 21).getInt64();
			CinMessage msg = CinHelper.parseMsgFromBody(req.getBody());
			// op is true only when nested header 1 equals 1, and only then are the body bytes and
			// header 3 read; otherwise the callback gets 0 and null for them.
			boolean op = (msg.getHeader((byte) 1).getInt64() == 1);
			long pid = msg.getHeader((byte) 2).getInt64();
			byte[] tem1= null;
			long tem2 =0L;
			if (op){
				tem1 = msg.getBody().getValue();
				tem2 = msg.getHeader((byte) 3).getInt64();
			}
			_event.onFavoriteMsgChanged(op,pid,tem2,tem1);
		} break;
		case EVENT_REVERSE_CONTACT_VERSION_CHANGED: {
			/*
			 * 反向添加改变
			 */
			long uid = req.getHeader((byte) 21).getInt64();
			CinMessage msg = CinHelper.parseMsgFromBody(req.getBody());
			long reverseId = msg.getHeader((byte) 1).getInt64();
			String reverseNumber = msg.getHeader((byte) 2).getString();
			// Header 3 is optional, so reverseName stays null when it is absent.
			String reverseName = null;
			if(msg.getHeader((byte) 3) != null)
				reverseName= msg.getHeader((byte) 3).getString();
			_event.reverseContactChanged(uid,reverseId,reverseNumber,reverseName);
		} break;
		case EVENT_DND_CHANGED: {
			// Period and start time are read only when op is 1; for any other op the callback gets
			// false and -1 for both.
			int op  = (int)req.getHeader((byte) 10).getInt64();
			long period = -1L;
			long startTime = -1;
			if(op == 1){
				period  = req.getHeader((byte) 6).getInt64();
				startTime = req.getHeader((byte) 12).getInt64();
			}
			_event.onDNDSettingChanged(op==1, period, startTime);
		} break;
		case EVENT_SET_SOCIAL_RECIEVE_NOTIFY: {
			CinMessage msg = CinHelper.parseMsgFromBody(req.getBody());
			// Type 1 and type 2 each report one flag, true when the first byte of header 18 is 1;
			// any other type makes no callback.
			int type = (int)msg.getHeader((byte) 10).getInt64();
			if(type == 1){
				//设置群消息提示
					_event.onSetReceiveContentChanged(msg.getHeader((byte) 18).getValue()[0]==1);
			}else if(type == 2){
				//设置好友圈消息提示
				_event.onSetReceiveFriendChanged(msg.getHeader((byte) 18).getValue()[0]==1);
			}
		} break;
		// The flag is true only when the first byte of header 19 equals 1.
		case EVENT_SET_LAST_SEEN: {
			//设置可隐身状态
			_event.onSetLastSeenChanged(req.getHeader((byte) 19).getValue()[0] == 1);
		} break;
		case EVENT_NOTIFY_CLIENT_STATUS: {
				long from = req.From.getInt64();
				boolean isDisConnect = false;
				long otherOnline = 0;
				// When header 6 is present, the client is reported as connected with that header's
				// value; when it is absent, a disconnect is reported with otherOnline 0.
				if (req.containsHeader((byte) 6)){
					otherOnline = req
							.getHeader((byte) 6).getInt64();
					isDisConnect = false;
				}else{
					isDisConnect = true;
				}
			_event.onClientStatusChanged(from,isDisConnect,otherOnline );
		} break;
		case EVENT_NOTIFY_FREE_SMS_QUOTA_CHANGED: {
			long accid=req.getHeader((byte) 18).getInt64();
			long freesmsquota=req.getHeader((byte) 22).getInt64();
			_event.onFreeSmsQuotaChange(accid, freesmsquota);
		} break;

		case EVENT_USER_STATUS_CHANGED: {
			req.getHeader((byte) 1).getInt64();
			req.getHeader((byte) 2).getInt64();
			long uid = req.getHeader((byte) 18).getInt64();
			// Only the first byte of header 19 is passed on as the status.
			byte  status = req.getHeader((byte) 19).getValue()[0];
			_event.onUserStatusChanged(uid,status);

		} break;
		
		case EVENT_FAVORITE_CONTACT_CHANGED:{
			long uid = req.getHeader((byte) 21).getInt64();
			// The bodies are passed on unparsed, so the listener decodes them itself.
			_event.onFavoriteContactChanged(uid,req.getBodys());
		}break;
		case EVENT_PHONE_BOOK_CHANGED: {
			//电话本变更
			   long uid = req.getHeader((byte) 21).getInt64();
			   long reurseVerTonumber =0L;
			   // Header 10 is optional, and 0 is passed when it is absent.
			   if(req.getHeader((byte) 10)!=null)
			      reurseVerTonumber= req.getHeader((byte) 10).getInt64();
			   _event.onPhoneBookChanged(uid, reurseVerTonumber); 
	
		} break;
		case EVENT_PC_UPLOAD_CONTACT_NOTIFY: {
			//PC上传通讯录通知
			_event.onPCUploadContactNotify();
		} break;
		case EVENT_SELF_AVATAR_CHANGED: {
			String name = req.getHeader((byte) 21).getString();
			byte[] bytes = req.getBody().getValue();
			_event.selfAvatarChanged(name, bytes);
		} break;
		case EVENT_PC_OFFLINE_UPLOAD_CONTACT_NOTIFY: {
			//PC离线上传通讯录通知
			_event.onPCOfflineUploadContactNotify();
		}break;
		case EVENT_PC_CANCRL_UPLOAD_CONTACT_NOTIFY:{
			//PC取消上传通讯录通知
			_event.onPCCancelUploadContactNotify();
		}break;
		case EVENT_MESSAGE_UNDO_NOTIFY:{
			//消息撤销
			long pid = req.getHeader((byte) 1).getInt64();
			long  uid = req.getHeader((byte) 2).getInt64();
			long createTime =req.getHeader((byte) 18).getInt64();
			_event.onUndoMessage(pid, uid, createTime);
		}break;

		case EVENT_NOTIFY_CONTACT_LIST: {
			contactListNotify(req);
		}break;
		case NOTIFY_USER_DEFINED_NOTIFY: {
			/*
			 * 自定义通知
			 */
			long fromId  = req.getHeader((byte) 1).getInt64();
			long toId = req.getHeader((byte) 2).getInt64();
			String notifyStr="";
			// notifyStr stays empty when there is no body. With header 28, the body goes through
			// CinHelper.getDecodeToken using the shared token, that header's bytes and the
			// encryption type from MessageBroker, and a null result leaves the string empty.
			// Without header 28, the body is read directly as a string.
			if(req!=null && req.getBody()!=null){
				if(req.containsHeader((byte) 28)){
					byte[] decodeBody=CinHelper.getDecodeToken(req.getBody().getValue(),
							CinHelper.token,
							req.getHeader((byte) 28).getValue(),
							MessageBroker.checkMsgEncType(req));
					if(decodeBody!=null)
						notifyStr=new String(decodeBody);
				}else{
					notifyStr=req.getBody().getString();
				}
			}
			Trace.T("kai content:" + notifyStr);
			_event.onUserDefinedNotify(fromId,toId,notifyStr );
		}break;
		}
	}
	
	/**
	 * 解析
	 * 
	 * @param req
	 */
	private void contactListNotify(CinRequest req) {
		// The method returns without a callback when header 10 is missing. Status 1 only fires
		// onGetUserIdNotify, status 0 collects entries from the bodies, and any other status does
		// nothing.
		if (req == null || !req.containsHeader((byte) 10)) {
			return;
		}
		long status = req.getHeader((byte) 10).getInt64();
		if (status == 1L) {
			_event.onGetUserIdNotify();

		} else if (status == 0L) {
			ArrayList<Long> contactsIds = new ArrayList<Long>();
			ArrayList<String> contactsNames = new ArrayList<String>();
			ArrayList<String> contactsRemarks = new ArrayList<String>();
			// Each body is a nested message. Entries missing header 1 or 2 are skipped, and so are
			// entries with a null or empty name or an id of 0 or less. An empty string is added
			// when there is no remark, which keeps the three lists index-aligned: bodies (5,"A"),
			// (0,"B") and (7,"C","r") give ids [5,7], names [A,C] and remarks ["",r].
			for (CinBody body : req.getBodys()) {
				CinMessage message = CinHelper.parseMsgFromBody(body);
				if (!message.containsHeader((byte) 1)
						|| !message.containsHeader((byte) 2)) {
					continue;
				}
				long contactsId = message.getHeader((byte) 1).getInt64();
				String contactsName = message.getHeader((byte) 2).getString();
				String contactsRemark=null;
				if(message.containsHeader((byte) 3)){
					contactsRemark=message.getHeader((byte) 3).getString();
				};
				if (contactsName != null && contactsName.length() > 0
						&& contactsId > 0L) {
					contactsNames.add(contactsName);
					contactsIds.add(contactsId);
					if(contactsRemark!=null){
						contactsRemarks.add(contactsRemark);
					}else{
						contactsRemarks.add("");
					}
				}
			}
			// The listener is called only when at least one entry passed the checks.
			if (contactsIds.size() > 0) {
				_event.onContactListNotify(contactsIds, contactsNames,contactsRemarks);
			}else{
				contactsIds.clear();
				contactsNames.clear();
				contactsRemarks.clear();
			}
		}
	}


	public void logoff(CinRequest req) {
		// A request without a body passes null to logoff.
		String cont = req.getBody()==null ? null: req.getBody().getString();
		_event.logoff(cont);
	}
	
	/**
	 * 联系人列表改变
	 * @param req
	 */
	private void contactListChanged(CinRequest req) {
		long uid = req.getHeader((byte) 21).getInt64();
		
		List<Long> added = new ArrayList<Long>();
		List<CinMessage> addedInfo = new ArrayList<CinMessage>();
		List<Long> deleted = new ArrayList<Long>();
		
		// Each body is a nested message. Header 2 equal to 0 deletes the id in header 1; any other
		// value means add or update, and that message's own body is parsed again into an info
		// message, so added and addedInfo share indices.
		for(CinBody b : req.getBodys())
		{			
			CinMessage msg = CinHelper.parseMsgFromBody(b);
			long pid = msg.getHeader((byte) 1).getInt64();
			int op = (int)msg.getHeader((byte) 2).getInt64();
			// 0为删除  1为增加
			if (op == 0) {
				deleted.add(pid);
			}else {
				/*
				 * 增加或更新
				 */
				added.add(pid);
				CinMessage infoMsg = CinHelper.parseMsgFromBody(msg.getBody());
				addedInfo.add(infoMsg);
			}
		}
		// The listener gets all three lists even when some of them are empty.
		_event.onContactListChanged(uid,added, addedInfo,deleted);
	}
	
	/**
	 * 黑名单列表改变
	 * @param req
	 */
	private void blackListChanged(CinRequest req) {
		long uid = req.getHeader((byte) 21).getInt64();
		// Unlike the other cases, the body bytes here are parsed directly with CinMessageReader.
		CinMessage msg = CinMessageReader.parse(req.getBody().getValue());
		int opt = (int)msg.getHeader((byte) 10).getInt64();
		// Opt 2 clears the whole list and passes -1 and nulls. For other opts the id, number and
		// name are read first; opt 1 then reports an add and opt 0 a removal, and any other value
		// makes no callback.
		if (opt == 2) {
			/*
			 *All Clear
			 * 清空黑名单
			 */
			_event.blacklistChanged(true,uid,true,-1L,null,null);
		}else {
			/*
			 * 添加或者删除
			 */
			long pid = msg.getHeader((byte) 18).getInt64();
			String pnumber = msg.getHeader((byte) 11).getString();
			String pname =msg.getHeader((byte) 23).getString();
			if (opt == 1) {
				// ADD
				_event.blacklistChanged(false,uid,true,pid,pname,pnumber);
			}else if (opt == 0) {
				// The name is passed before the number, which is the reverse of the order they are
				// read.
				_event.blacklistChanged(false,uid,false,pid,pname,pnumber);
			}
		}
	}

}
