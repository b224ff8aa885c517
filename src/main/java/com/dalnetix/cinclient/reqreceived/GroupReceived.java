/*
 * Dispatches group notifications pushed by the server. receive logs the request, reads the event
 * code from its Event header, pulls the group id from From and other values from numbered headers,
 * and forwards them to the matching CinClientEvent callback. The buddy update and buddy leave
 * cases also parse each body as a nested message and build a uid-to-nickname map from it. A code
 * that matches no case produces only the trace line.
 */
package com.dalnetix.cinclient.reqreceived;

import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.HashMap;

public class GroupReceived {
	private static final int EVENT_GROUP_JOINED = 0x10;				// group.joined (accept)
	private static final int EVENT_GROUP_INFO_CHANGED = 0x11;		// group.info.changed(push)
	private static final int EVENT_GROUP_BUDDY_UPDATE = 0x12;		// group.buddy.update(push)
	private static final int EVENT_GROUP_BUDDY_LEAVE = 0x13;		// group.buddy.leave(push)
	private static final int EVENT_GROUP_SET_CHANGED = 0x14; 		// grouplistverson request(push)
	private static final int EVENT_GROUP_JOIN_NOTIFY = 0x15; 		// joinnotify(push)
	private static final int EVENT_GROUP_CREATER_CHANGE_NOTIFY = 0x16; 		// CreaterChangedNotify(push)
	
	/**
	 * All callbacks go to this event sink, which is set once in the constructor and is not checked
	 * for null.
	 */
	private CinClientEvent _event;
	public GroupReceived(CinClientEvent event) {
		_event = event;
	}
	
	public void receive(CinRequest request) {
		Trace.T("dbg message:" + request.toString());
		// The 64-bit Event value is narrowed to int before the switch, so an event value of 0x12
		// selects the buddy-update case.
		int method = (int)request.Event.getInt64();
		switch (method) {
			case EVENT_GROUP_JOINED:
				// group.joined
				long groupid = request.From.getInt64();
				// This case reads every header without a containsHeader check, so all of them are
				// expected to be present on a join message.
				long buddy_uid = request.getHeader((byte)18).getInt64();
				String buddyName = request.getHeader((byte)23).getString();
				String groupName = request.getHeader((byte)22).getString();
				int groupType = (int)request.getHeader((byte)19).getInt64();
				_event.onGroupJoined(groupid, buddy_uid, buddyName, groupType, groupName);
				break;
			case EVENT_GROUP_INFO_CHANGED:
				// group.info.changed
				groupid = request.From.getInt64();
				buddy_uid = request.getHeader((byte)18).getInt64();
				buddyName = request.getHeader((byte)23).getString();
				long ver = request.getHeader((byte)21).getInt64();
				groupType = (int)request.getHeader((byte)19).getInt64();
				groupName = request.getHeader((byte)22).getString();
				// Header 7 is optional here: a missing header yields an empty string instead of
				// being dereferenced.
				String message = request.getHeader((byte)7) == null ? "" :  request.getHeader((byte)7).getString();
				_event.onGroupInfoChanged(groupid, buddy_uid, buddyName, ver, groupType, groupName, message);
				break;
			// The braces keep owner_uid and buddies local to this case so later cases can declare
			// their own names.
			case EVENT_GROUP_BUDDY_UPDATE: {
				// group.buddy.update
				groupid = request.From.getInt64();
				ver = request.getHeader((byte)21).getInt64();
				// A missing header 18 gives a buddy_uid of 0, and a missing header 23 leaves
				// owner_uid null, but header 21 is read unconditionally.
				buddy_uid = request.containsHeader((byte)18) ? request.getHeader((byte)18).getInt64() : 0;
				String owner_uid = null;
				if(request.containsHeader((byte)23)){
					owner_uid = request.getHeader((byte)23).getString();
				}
				HashMap<Long, String> buddies = new HashMap<Long, String>();
				for (CinBody body: request.getBodys()) {
					CinMessage messageBody = CinHelper.parseMsgFromBody(body);
					long uid = messageBody.getHeader((byte)1).getInt64();
					String nickname = messageBody.getHeader((byte)2).getString();
					// If two bodies carry the same uid, the later nickname wins: bodies (5,"a")
					// then (5,"b") leave the map as {5:"b"}.
					buddies.put(uid, nickname);
				}
				// The owner flag is true only when header 10 equals exactly 1; a value such as 2
				// gives false.
				boolean owner = request.getHeader((byte)10).getInt64() == 1 ? true : false;
				Trace.T("dbg sourceName:" + owner_uid);
				_event.onGroupBuddyUpdate(groupid, ver, buddy_uid, owner_uid, buddies, owner);
				break;
			}
			case EVENT_GROUP_BUDDY_LEAVE:
				// group.buddy.leave
				groupid = request.From.getInt64();
				// Unlike buddy update, every header in this case is optional, with 0 or null as
				// the default.
				ver = request.containsHeader((byte)21) ? request.getHeader((byte)21).getInt64() : 0;
				buddy_uid = request.containsHeader((byte)18) ? request.getHeader((byte)18).getInt64() : 0;
				String sourceName = request.containsHeader((byte)23) ? request.getHeader((byte)23).getString() : null;
				HashMap<Long, String> uids = new HashMap<Long, String>();
				for (CinBody body: request.getBodys()) {
					CinMessage messageBody = CinHelper.parseMsgFromBody(body);
					long uid = messageBody.getHeader((byte)1).getInt64();
					String nickname = messageBody.getHeader((byte)2).getString();
					uids.put(uid, nickname);
				}
				_event.onGroupBuddyLeave(groupid, ver, buddy_uid, sourceName, uids);
				break;
				
			case EVENT_GROUP_SET_CHANGED:
				groupid = request.From.getInt64();
				// Header 10 is passed through unchanged as a set-change type, narrowed to int.
				int type = (int)request.getHeader((byte)10).getInt64();
				_event.onGroupSetChanged(groupid, type);
				break;
				
			case EVENT_GROUP_JOIN_NOTIFY:
				groupid = request.From.getInt64();
				// The join notification carries only the group id; no headers are read.
				_event.onGroupJoinedSyncNotify(groupid);
				break;
				
			case EVENT_GROUP_CREATER_CHANGE_NOTIFY:
				{
					groupid = request.From.getInt64();
					buddy_uid = request.getHeader((byte)18).getInt64();
					// The type from header 10 stays a long here, unlike the int used for the
					// set-changed case.
					long printType = request.getHeader((byte)10).getInt64();
					ver = request.getHeader((byte)21).getInt64();
					Trace.T("dbg groupcreater change groupid:"+groupid+",userid:"+buddy_uid+",type:"+printType+",version:"+ver);
					_event.onGroupCreaterChangedNotify(groupid, buddy_uid, printType, ver);
				}
				// There is no default branch, so an unrecognised event code leaves the request
				// unhandled apart from the initial trace.
				break;
		}
	}
}
