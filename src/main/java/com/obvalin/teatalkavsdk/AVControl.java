/*
 * Drives audio and video calls as one event-driven state machine. Public calls and the local
 * broadcasts caught by on_listen_event become named events passed to on_event, and the
 * constructor's tables bind each state and event to a handler method, looked up by name, and to a
 * next state. Handlers build CinRequest messages with RtmBroker, send them through the AIDL
 * manager, start or stop a call's AVChannel media, and broadcast NOTIFY_AV_UI_* notices. Each call
 * is an AVTalk in m_talk_list, found by session key; handlers keep its own m_state string beside
 * the machine's state. Data spanning asynchronous steps waits in m_creating_params,
 * m_inviting_bundle and m_user_enters, and initialize must run before inst returns an instance.
 */
package com.obvalin.teatalkavsdk;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.dalnetix.cinclient.brokers.RtmBroker;
import com.dalnetix.cinclient.entity.RtmUserInfo;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.utils.AudioSupport;

import app.common.broadcast.local.LocalBroadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The state machinery used here (add_state, add_event, on_event, on_event_sync, is_state) comes
 * from STMachine; the constructor is private, so the instance is reached only through inst.
 */
public class AVControl extends STMachine 
{
	/**
	 * Session type codes: AVTalk.isSingle counts 1 and 3 as one-to-one, and a talk of type 2 has
	 * setMultiVideoSize called on its channel when it is created or received.
	 */
	public static final int SessionType_Solo = 1;
	public static final int SessionType_Multi = 2;
	public static final int SessionType_Solo_8 = 3;
	
	/**
	 * Accept timeout, 60 * 1000 = 60000 ms; on_into_waiting_accept arms it on entry to a waiting
	 * state, and its expiry raises E_TIMEOUT_ACCEPT.
	 */
	private final int callTimeOut = 60 * 1000;
	/**
	 * Machine state names, given to add_state and used as next states in add_event; isActive and
	 * isTalking also compare an AVTalk's m_state against some of them.
	 */
	private final String IDLE = "IDLE";
	private final String SESS_CREATE_FETCH_ID = "SESS_CREATE_FETCH_ID";
	private final String SESSION_CREATING = "SESSION_CREATING";
	private final String SESSION_CREATED = "SESSION_CREATED";
	private final String INVITE_SENDING = "INVITE_SENDING";
	private final String INVITING = "INVITING";
	private final String WAITING_ACCEPT = "WAITING_ACCEPT";
	private final String FETCH_ID_FOR_WAITING_ACCEPT = "FETCH_ID_FOR_WAITING_ACCEPT";
	private final String ACCEPTING = "ACCEPTING";
	private final String TALKING = "TALKING";
	private final String TALKING_PAUSE = "TALKING_PAUSE";
	private final String SESSION_CREATING_1_TALKING = "SESSION_CREATING_1_TALKING";
	private final String SESSION_CREATED_1_TALKING = "SESSION_CREATED_1_TALKING";
	private final String INVITING_1_TALKING = "INVITING_1_TALKING";
	private final String WAITING_ACCEPT_1_TALKING = "WAITING_ACCEPT_1_TALKING";
	private final String ACCEPTING_1_TALKING = "ACCEPTING_1_TALKING";
	private final String TALKING_1_HOLDING = "TALKING_1_HOLDING";
	private final String WAITING_ACCEPT_1_TALKING_PAUSED = "WAITING_ACCEPT_1_TALKING_PAUSED";
	
	/**
	 * Event names passed to on_event; add_event binds each one to a handler per state, so an event
	 * is handled only in states whose table row names it.
	 */
	private final String E_CREATE = "E_CREATE";
	private final String E_CREATE_SUC = "E_CREATE_SUC";
	private final String E_CREATE_FAILED = "E_CREATE_FAILED";
	private final String E_INVITE = "E_INVITE";
	private final String E_INVITE_MORE = "E_INVITE_MORE";
	private final String E_INVITE_180 = "E_INVITE_180";
	private final String E_USER_ENTER = "E_USER_ENTER";
	private final String E_FETCH_ID_FOR_USER_ENTER = "E_FETCH_ID_FOR_USER_ENTER";
	private final String E_RECV_INVITE = "E_RECV_INVITE";
	private final String E_RECV_INVITE_WAIT_FOR_ID = "E_RECV_INVITE_WAIT_FOR_ID";
	private final String E_RECV_INVITE_ACCEPT = "E_RECV_INVITE_ACCEPT";
	private final String E_RECV_INVITE_REFUSE = "E_RECV_INVITE_REFUSE";
	private final String E_RECV_INVITE_SUCCESS = "E_RECV_INVITE_SUCCESS";
	private final String E_RECV_INVITE_FAILED = "E_RECV_INVITE_FAILED";
	private final String E_INVITING_START_CAMERA = "E_INVITING_START_CAMERA";
	private final String E_REQUEST_TO_VIDEO = "E_REQUEST_TO_VIDEO";
	private final String E_RECV_SWITCH_VIDEO_REQUEST = "EVENT_RECV_SWITCH_VIDEO_REQUEST";
	private final String E_RESPONSE_TO_VIDEO = "E_RESPONSE_TO_VIDEO";
	private final String E_RECV_SWITCH_VIDEO_RESPONSE = "E_RECV_SWITCH_VIDEO_RESPONSE";
	private final String E_SELF_CLOSE = "E_SELF_CLOSE";
	private final String E_CLOSE_BY_OTHER = "E_CLOSE_BY_OTHER";
	private final String E_INVITE_SEND_SUC = "E_INVITE_SEND_SUC";
	private final String E_INVITE_SEND_FAILED_SINGLE = "E_INVITE_SEND_FAILED_SINGLE";
	private final String E_INVITE_SEND_FAILED_MULTI_EMPTY = "E_INVITE_SEND_FAILED_MULTI_EMPTY";
	private final String E_INVITE_SEND_FAILED_MULTI_NOT_EMPTY = "E_INVITE_SEND_FAILED_MULTI_NOT_EMPTY";
	private final String E_INVITE_QUIT_SINGLE = "E_INVITE_QUIT_SINGLE";
	private final String E_INVITE_QUIT_MULTI_NOT_EMPTY = "E_INVITE_QUIT_MULTI_NOT_EMPTY";
	private final String E_INVITE_QUIT_MULTI_EMPTY = "E_INVITE_QUIT_MULTI_EMPTY";
	private final String E_CREATE_SESS_BY_NUMBER = "E_CREATE_SESS_BY_NUMBER";
	private final String E_ID_FETCHED = "E_ID_FETCHED";
	private final String E_ID_FETCH_COMPLETE = "E_ID_FETCH_COMPLETE";
	private final String E_ID_FETCH_FAILED = "E_ID_FETCH_FAILED";
	private final String E_INVITING_ID_FETCH_COMPLETE = "E_INVITING_ID_FETCH_COMPLETE";
	private final String E_STOP_REMOTE_VIDEO = "E_STOP_REMOTE_VIDEO";
	private final String E_SWITCH_CAMERA = "E_SWITCH_CAMERA";
	private final String E_SWITCH_ADDRESS = "E_SWITCH_ADDRESS";
	private final String E_TIMEOUT_ACCEPT = "E_TIMEOUT_ACCEPT";
	private final String E_PAUSE = "E_PAUSE";
	private final String E_RESTORE = "E_RESTORE";
	private final String E_SESSION_INFO_FETCHED = "E_SESSION_INFO_FETCHED";
	private final String E_LOCAL_PHONE_TALKING = "E_LOCAL_PHONE_TALKING";
	private final String E_CONFERENCE_OPER = "E_CONFERENCE_OPER";
	
	/**
	 * Set by initialize and returned by inst, so inst gives null until initialize has run.
	 */
	private static AVControl 			g_av;
	/**
	 * Non-null while the broadcast receiver is registered; reg_broadcast_receiver returns early
	 * when it is set and unreg_broadcast_receiver clears it.
	 */
	private BroadcastReceiver 			m_receiver;
	/**
	 * Main-looper handler that on_create_session_suc uses to post E_INVITE, so the invite event
	 * runs in a later turn, after the creation handler has returned.
	 */
	private Handler m_front = new Handler(Looper.getMainLooper());
	
	/**
	 * Callbacks for a caller that names members by string id; camera_cap_callback forwards
	 * captured frames to it, and the object is also handed to the talk's AVChannel.
	 */
	public interface AVDelegate
	{
		public boolean on_start_audio(String session, String id);
		public boolean on_video_capture(String session, int nvideo_format, byte[] nv21_data, int w, int h);
		public int on_start_camera(String session, Point maxTxVideoResolution, Point cameraCurrentTxResolution);
		public int on_show_local_video(String session, SurfaceView local_video_view);
		public boolean on_show_remote_video(String session, String id, SurfaceView remote_video_view);
		public void on_remove_remote_video(String session, String sid);
	}
	/**
	 * Same callbacks with member ids as long values; camera_cap_callback tries this type after
	 * AVDelegate.
	 */
	public interface AVDelegateExt
	{
		public boolean on_start_audio(String session, long id);
		public boolean on_video_capture(String session, int nvideo_format, byte[] nv21_data, int w, int h);
		public int on_start_camera(String session, Point maxTxVideoResolution, Point cameraCurrentTxResolution);
		public int on_show_local_video(String session, SurfaceView local_video_view);
		public boolean on_show_remote_video(String session, long id, SurfaceView remote_video_view);
		public void on_remove_remote_video(String session, long id);
	}
	
	/**
	 * Extends AVDelegateExt with a callback for removing the local video view.
	 */
	public interface AVDelegateWithConference extends AVDelegateExt
	{
		public void on_remove_local_video(String session);
	}
	
	/**
	 * User-enter bundles whose user's number is still being fetched; on_user_enter_id_fetched
	 * replays and removes each one once its number resolves.
	 */
	protected ArrayList<Bundle> 	m_user_enters = new ArrayList<Bundle>();
	/**
	 * Incoming invite held while the inviter's number is fetched; only one is kept, so a second
	 * fetch overwrites it, and it is cleared once replayed.
	 */
	private Bundle 				m_inviting_bundle;
	/**
	 * Parameters of the session being created, set by create_session or create_session_by_number
	 * and read when the server confirms; on_create_session_suc and the self-close handlers clear
	 * it.
	 */
	private CreateSessionParam 	m_creating_params;
	/**
	 * Every known call, searched linearly by key; add_talk keeps keys unique.
	 */
	private ArrayList<AVTalk> 	m_talk_list = new ArrayList<AVControl.AVTalk>();
	/**
	 * Session key and delegate that camera_cap_callback forwards frames to, set by start_av for
	 * the call whose media started last.
	 */
	private String 				m_camera_cb_key;
	private Object 				m_camera_cb_dele;
	
	/**
	 * Main-looper handler on which each AVTalk posts and cancels its accept timeout.
	 */
	private Handler 					m_tmout = new Handler(Looper.getMainLooper());	
	/**
	 * Given to every AVTalk by add_talk; turns a talk's timeout into an E_TIMEOUT_ACCEPT event for
	 * that talk's key.
	 */
	private AVTalk.AVTalkTimeoutDelegate	m_tmout_dele = new AVTalk.AVTalkTimeoutDelegate() {	
		@Override
		public void onTimeout(String key) {
			AVControl.this.onTalkTimeout(key);
		}
	};
	
	/**
	 * The tables bind E_PAUSE only in TALKING and WAITING_ACCEPT_1_TALKING, and E_RESTORE only in
	 * TALKING_PAUSE and WAITING_ACCEPT_1_TALKING_PAUSED.
	 */
	public void pause(boolean pause)
	{
		if (pause)
			on_event(E_PAUSE, null);
		else
			on_event(E_RESTORE, null);
	}
	
	/**
	 * Carries key and member id from stop_recv_remote_video to on_stop_remote_video_send through
	 * on_event.
	 */
	static class StopRecvRemoteVideoParam
	{
		public String key;
		public long id;
	}
	
	public void requestToVideo(String key, boolean is_switch_to_audio)
	{
		// Packed as {key, flag}; onRequestToVideo unpacks by position, so the order must match its
		// casts.
		Object[] param = new Object[] {key, is_switch_to_audio};
		on_event(E_REQUEST_TO_VIDEO, param);
	}
	
	public void responseToVideo(String key, boolean is_agree, boolean is_switch_to_audio)
	{
		// Packed as {key, is_agree, is_switch_to_audio}; onReponseToVideo casts r[0], r[1] and
		// r[2] in this order.
		Object[] param = new Object[] {key, is_agree, is_switch_to_audio};
		on_event(E_RESPONSE_TO_VIDEO, param);
	}
	
	protected void onRequestToVideo(Object obj)
	{
		Object[] r = (Object[])obj;
		String key = (String) r[0];
		Boolean is_switch_to_audio = (Boolean) r[1];
		
		// The talk is only checked for existence; the request itself is built from the key.
		AVTalk tk = get_talk(key);
		if (tk == null)
		{
			Trace.T("error " + key);
			return;
		}
		
		// The flag is inverted before it is sent: is_switch_to_audio false passes true to
		// switchNegotiate.
		CinRequest req = RtmBroker.switchNegotiate(key, !is_switch_to_audio);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
	}
	
	/**
	 * Acts on the talk whose own state is TALKING, or else on the active talk. The media is terminated and the talk removed
	 * before the quit is sent, and the UI gets both the local-phone close and the generic hang-up
	 * notice.
	 */
	protected void onLocalPhoneWhenTalking(Object obj)
	{
		AVTalk tk = get_talking();
		if (tk == null)
			tk = get_active_talk();
		if (tk == null)
		{
			return;
		}
		
		tk.m_medias.Terminate();
		remove_talk(tk.m_key);
		
		// Quits with false, as on_self_close does; the incoming-side quits pass true.
		CinRequest req = RtmBroker.quitSession(tk.m_key, false);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY", tk.m_key);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_CLOSE_BY_LOCAL_PHONE", 1048577, bundle);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	/**
	 * The incoming bundle goes to the UI unchanged; the user's answer comes back through
	 * responseToVideo.
	 */
	protected void onRecvToVideo(Object obj)
	{
		Bundle obj_bundle = (Bundle) obj;
		
		String key = obj_bundle.getString("KEY");
		long id = obj_bundle.getLong("user_id");
		Boolean is_switch_to_audio = obj_bundle.getBoolean("IS_SWITCH_TO_AUDIO");
		
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_RECV_SWITCH_TO_VIDEO_REQUEST", 1048577, obj_bundle);
	}
	
	protected void onReponseToVideo(Object obj)
	{
		Object[] r = (Object[])obj;
		String key = (String) r[0];
		Boolean is_agree = (Boolean) r[1];
		Boolean is_switch_to_audio = (Boolean) r[2];
		
		// The reply is sent first, with the inverse of is_agree as its third argument.
		CinRequest req = RtmBroker.switchNegotiationResp(key, is_switch_to_audio, !is_agree);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		// When the request was not a switch to audio, only the reply goes out: no UI notice and no
		// local media change.
		if (!is_switch_to_audio)
		{
			return;
		}
		
		// For a switch-to-audio request the bundle carries IS_SWITCH_TO_AUDIO = !is_agree and
		// asyncSwitchAV gets toVideo = is_agree; agreeing gives false and true, refusing gives
		// true and false.
		Bundle bundle = new Bundle();
		bundle.putString("KEY", key);
		bundle.putBoolean("IS_SWITCH_TO_AUDIO", !is_agree);
		
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_SWITCH_AV", 1048581, bundle);
		
		asyncSwitchAV(key, is_agree);
	}
	
	/**
	 * Handles the peer's answer to our own switch request; a refusal only forwards the incoming
	 * bundle to the UI.
	 */
	protected void onRecvReponseToVideo(Object obj)
	{
		Bundle obj_bundle = (Bundle) obj;
		
		String key = obj_bundle.getString("KEY");
		long id = obj_bundle.getLong("user_id");
		Boolean is_agree = obj_bundle.getBoolean("IS_AGREE");
		Boolean is_switch_to_audio = obj_bundle.getBoolean("IS_SWITCH_TO_AUDIO");
		
		if (!is_agree)
		{
			Trace.T("switch av rejected");
			RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_SWITCH_AV_REFUSED", 1048581, obj_bundle);
			return;
		}
		
		
		// On agreement the UI gets the same bundle, and toVideo is the inverse of the peer's
		// IS_SWITCH_TO_AUDIO: false there switches the media to video.
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_SWITCH_AV", 1048581, obj_bundle);
		asyncSwitchAV(key, !is_switch_to_audio);
	}
	
	private void asyncSwitchAV(String key, final boolean toVideo)
	{
		// A missing talk is logged and nothing is switched.
		AVTalk talk = get_talk(key);
		if (talk == null)
		{
			Trace.T("error");
			return;
		}
		
		// Going to video turns the speaker flag on before the post, so decideSpeaker in the
		// runnable routes to the speaker; going to audio keeps whatever the user last set.
		if (toVideo)
		{
			talk.m_is_speaker_on = true;
		}
		
		
		// The channel switch and audio routing run later through m_ui_handler, not in the caller's
		// turn.
		m_ui_handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (toVideo)
				{
					decideSpeaker(talk);
					talk.m_medias.toVideo();
				}
				else
				{
					decideSpeaker(talk);
					talk.m_medias.toAudio();
				}
			}});
	}
	
	/**
	 * Routing rule applied after every speaker change: a wired headset forces the speaker off,
	 * otherwise the talk's m_is_speaker_on decides.
	 */
	private void decideSpeaker(AVTalk talk)
	{
		if (!AudioSupport.isWiredHeadsetOn())
		{
			if (talk.m_is_speaker_on)
			{
				Trace.T("true");
				AudioSupport.speakOnTrue();
			}
			else
			{
				Trace.T("false");
				AudioSupport.speakOnFalse();
			}
		}
		else
		{
			Trace.T("false");
			AudioSupport.speakOnFalse();
		}
	}
	
	/**
	 * Per-call record: session key, caller flag, types, media channel and delegate, plus member
	 * ids grouped by status. The onMember* methods move an id into one status list and out of
	 * others, then broadcast the whole picture through onMemberChanged.
	 */
	private static class AVTalk
	{
		public static interface AVTalkTimeoutDelegate
		{
			public void onTimeout(String key);
		}
		
		public String					m_key;
		public boolean m_is_caller;
		public boolean m_is_hold;
		public boolean m_is_paused;
		public int m_type;
		public boolean m_is_speaker_on;	// speaker is enabled when it is originally true, or video is turned on
		public int m_session_type;
		/**
		 * Call state kept beside the machine state; it starts empty, which isActive and isTalking
		 * both treat as neither active nor talking.
		 */
		public String					m_state = new String();
		/**
		 * Everyone the caller asked to invite; onMemberChanged reports the part with no other
		 * status as IDLE.
		 */
		public List<Long> m_to_invite 	= new ArrayList<Long>();
		/**
		 * Ids whose invite is being sent; on_invite_suc moves them to m_waiting_accept.
		 */
		public List<Long> m_inviting 	= new ArrayList<Long>();
		public List<Long> m_waiting_accept 	= new ArrayList<Long>();
		/**
		 * Ids in the call; on_answer_invite starts media with the first entry, which
		 * on_receive_invite sets to the inviter.
		 */
		public List<Long> m_attendees= new ArrayList<Long>();
		public List<Long> m_hangups 	= new ArrayList<Long>();
		public List<Long> m_busy 		= new ArrayList<Long>();
		
		/**
		 * Media address the channel was built with; on_switch_address compares new addresses
		 * against it.
		 */
		public String m_media_addr;
		/**
		 * Ids opened by conference operations; they count against getMaxConferenceNum together
		 * with other open streams.
		 */
		public List<Long> 			m_conference_opened 	= new ArrayList<Long>();
		/**
		 * AVDelegate or AVDelegateExt from create or accept; handed to the media channel and to
		 * camera_cap_callback.
		 */
		public Object				m_delegate;	
		/**
		 * Built when a session is created or an invite arrives; several handlers test it for null
		 * before use.
		 */
		public AVChannel m_medias;		
		/**
		 * Cancels this talk's pending timeout; nothing happens when none is posted.
		 */
		public void stopTimeout(Handler handler)
		{
			Trace.T();
			handler.removeCallbacks(m_timeout);
		}
		
		/**
		 * Removes any earlier post first, so a talk has at most one pending timeout and re-arming
		 * restarts the full delay.
		 */
		public void startTimeout(int millis, Handler handler)
		{
			Trace.T(millis);
			handler.removeCallbacks(m_timeout);
			handler.postDelayed(m_timeout, millis);
		}
		
		/**
		 * One Runnable per talk, so removeCallbacks cancels only this talk's timeout; the delegate
		 * is read when the timeout fires.
		 */
		private Runnable m_timeout = new Runnable() {
			
			@Override
			public void run() 
			{
				if (m_tmout_dele != null)
					m_tmout_dele.onTimeout(m_key);
			}
		};
		
		/**
		 * Set by add_talk to AVControl's shared timeout delegate.
		 */
		public AVTalkTimeoutDelegate 		m_tmout_dele;
		
		public boolean isSingle()
		{
			// Types 1 and 3 are one-to-one; anything else is treated as multi.
			return m_session_type == 1 || m_session_type == 3;
		}
				
		/**
		 * Removes every occurrence of t; after a removal i and sz both drop, so the element that
		 * moved into slot i is checked too. Example: [5, 5, 7] minus 5 removes at i = 0 twice and
		 * leaves [7]. Each Long is unboxed, so values, not object identities, are compared.
		 */
		private void ArrayRemove(List<Long> l, long t)
		{
			int sz = l.size();
			for (int i = 0; i < sz; i++)
				if (l.get(i) == t)
				{
					l.remove(i);
					i--;
					sz--;
				}
		}
		
		/**
		 * Appends t only when no equal value is present, so adds made through here never duplicate
		 * an id.
		 */
		private void ArrayAdd(List<Long> l, long t)
		{
			int sz = l.size();
			for (int i = 0; i < sz; i++)
				if (l.get(i) == t)
				{
					return;
				}
			l.add(t);
		}
		
		/**
		 * The notice carries only user_id, not the session key.
		 */
		private void Broadcast(String action, long id)
		{
			Bundle bundle = new Bundle();
			bundle.putLong("user_id", id);
			RCSAppContext.getInstance().getBroadcast().broadcast(action, 1048581, bundle);
		}
		
		/**
		 * New invitees are marked inviting without touching their other statuses.
		 */
		public void onMemberInviteMore(List<Long> phones)
		{
			for (int i = 0; i < phones.size(); i++)
			{
				ArrayAdd(m_inviting, phones.get(i));
			}
			
			onMemberChanged();
		}
		
		/**
		 * Failed invitees leave the inviting list; with no other status they show as IDLE again if
		 * they are in m_to_invite.
		 */
		public void onMemberInviteFailed(List<Long> phones)
		{
			for (int i = 0; i < phones.size(); i++)
			{
				ArrayRemove(m_inviting, phones.get(i));
			}
			
			onMemberChanged();
		}
		
		/**
		 * A ringing member leaves hangups, attendees and inviting for waiting; m_busy is left as
		 * it is.
		 */
		public void onMemberRing(long phone)
		{
			ArrayRemove(m_hangups, phone);
			ArrayRemove(m_attendees, phone);
			ArrayRemove(m_inviting, phone);
			ArrayAdd(m_waiting_accept, phone);
			
			onMemberChanged();
		}
		
		/**
		 * A busy member is taken out of all four other lists before being added to m_busy and
		 * announced to the UI.
		 */
		public void onMemberBusy(long phone)
		{
			ArrayRemove(m_hangups, phone);
			ArrayRemove(m_attendees, phone);
			ArrayRemove(m_inviting, phone);
			ArrayRemove(m_waiting_accept, phone);
			ArrayAdd(m_busy, phone);
			
			onMemberChanged();
			Broadcast("NOTIFY_AV_UI_USER_BUSY", phone);
		}
		
		/**
		 * Joining clears every other status; the UI also gets a USER_ENTER notice with the id.
		 */
		public void onMemberTalking(long phone)
		{
			ArrayRemove(m_hangups, phone);
			ArrayRemove(m_inviting, phone);
			ArrayRemove(m_waiting_accept, phone);
			ArrayRemove(m_busy, phone);
			ArrayAdd(m_attendees, phone);
			
			onMemberChanged();
			Broadcast("NOTIFY_AV_UI_USER_ENTER", phone);
		}
		
		/**
		 * A hangup clears attendee, inviting and waiting status; m_busy is left as it is.
		 */
		public void onMemberHangup(long phone)
		{
			Trace.T(phone);
			
			ArrayAdd(m_hangups, phone);
			ArrayRemove(m_attendees, phone);
			ArrayRemove(m_inviting, phone);
			ArrayRemove(m_waiting_accept, phone);
			
			onMemberChanged();
		}
		
		/**
		 * Each list is copied so the broadcast holds a snapshot, and IDLE is m_to_invite minus
		 * every other status. Example: to_invite [1, 2, 3, 4], attendees [1], waiting [2], busy
		 * [3] gives IDLE [4].
		 */
		private void onMemberChanged()
		{
			ArrayList<Long> l_talking = new ArrayList<Long>(m_attendees);
			ArrayList<Long> l_wait = new ArrayList<Long>(m_waiting_accept);
			ArrayList<Long> l_inviting = new ArrayList<Long>(m_inviting);
			ArrayList<Long> l_busy = new ArrayList<Long>(m_busy);
			ArrayList<Long> l_hangup = new ArrayList<Long>(m_hangups);
			ArrayList<Long> l_idle = new ArrayList<Long>(m_to_invite);
			
			l_idle.removeAll(l_talking);
			l_idle.removeAll(l_wait);
			l_idle.removeAll(l_inviting);
			l_idle.removeAll(l_busy);
			l_idle.removeAll(l_hangup);
			
			Bundle bundle = new Bundle();
				
			bundle.putSerializable("TALKING",l_talking);
			bundle.putSerializable("WAITING-RECV",l_wait);
			bundle.putSerializable("INVITING",l_inviting);
			bundle.putSerializable("BUSY",l_busy);
			bundle.putSerializable("HANGUP",l_hangup);
			bundle.putSerializable("IDLE",l_idle);
			bundle.putString("KEY", this.m_key);
			
			Trace.T(l_talking);
			Trace.T(l_wait);
			Trace.T(l_inviting);
			Trace.T(l_busy);
			Trace.T(l_hangup);
			Trace.T(l_idle);
			
			RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_MEMBER_CHANGED", 1048581, bundle);
		}
	}
	
	/**
	 * Create request carried from the public create methods, through E_CREATE or the number fetch,
	 * to create_session and on_create_session_suc.
	 */
	private static class CreateSessionParam
	{
		/**
		 * Set from multi_flag to SessionType_Multi or SessionType_Solo; it goes both into
		 * createSession and to the new AVChannel as its media type.
		 */
		public int type;
		public int nSessionType;//1:1 2:multi 3:solo for8
		/**
		 * Filled only while numbers still need ids; nulled once ids_to_invite is set.
		 */
		public List<String> nums_to_invite;
		public List<Long> ids_to_invite;	
		public Object delegate;
		/**
		 * Stays 0 unless createM sets it.
		 */
		public long groupId;
	}
		
	public void setMultiVideoRatio(int w, int h)	
	{
		// These are static AVChannel fields, so the values are shared by all channels.
		AVChannel.MULTI_VIDEO_WIDTH = w;
		AVChannel.MULTI_VIDEO_HEIGHT = h;
	}
	public void fetchSessionDetail(String session_key)
	{
		// Unknown keys are ignored; the answer arrives as NOTIFY_AV_GET_SESSION_INFO, which
		// on_listen_event turns into E_SESSION_INFO_FETCHED.
		AVTalk talk = get_talk(session_key);
		if (talk != null)
		{
			Trace.T(session_key);
			CinRequest req = RtmBroker.getSessionInfo(talk.m_key);
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		}
	}
	
	public void create(boolean multi_flag, int type, List<Long> ids_to_invite, AVDelegateExt delegate)
	{
		Trace.T(ids_to_invite.toString());
		// The caller's list is stored as is and later becomes the talk's m_to_invite itself, not a
		// copy.
		CreateSessionParam params = new CreateSessionParam();	
		
		params.nSessionType = type;
		params.type = multi_flag ? SessionType_Multi : SessionType_Solo;
		params.delegate = delegate;		
		params.ids_to_invite = ids_to_invite;	
		params.nums_to_invite = null;
		
		on_event(E_CREATE, params);	
		
	}
	public void createM(long groupId, boolean multi_flag, int type, List<Long> ids_to_invite, AVDelegateExt delegate)
	{
		Trace.T(ids_to_invite.toString());
		CreateSessionParam params = new CreateSessionParam();
		
		// Same as create with ids, plus a group id that goes into the createSession request.
		params.groupId = groupId;
		params.nSessionType = type;
		params.type = multi_flag ? SessionType_Multi : SessionType_Solo;
		params.delegate = delegate;		
		params.ids_to_invite = ids_to_invite;	
		params.nums_to_invite = null;
		
		on_event(E_CREATE, params);	
		
	}
	
	public void create(boolean multi_flag, int type, List<String> nums_to_invite, AVDelegate delegate)
	{
		Trace.T(nums_to_invite.toString());
		CreateSessionParam params = new CreateSessionParam();
		
		params.nSessionType = type;
		params.type = multi_flag ? SessionType_Multi : SessionType_Solo;
		params.nums_to_invite = nums_to_invite;
		params.delegate = delegate;
		
		// When check_id_by_number reports the numbers as known, they are swapped for ids and
		// E_CREATE is raised at once; otherwise E_CREATE_SESS_BY_NUMBER starts a fetch, an event
		// only initStatesWithPhoneNum binds.
		if (IDNumberPair.inst().check_id_by_number(nums_to_invite))
		{
			params.ids_to_invite = IDNumberPair.inst().get_id_by_number(params.nums_to_invite);
			params.nums_to_invite = null;
			on_event(E_CREATE, params);
		}
		else
			on_event(E_CREATE_SESS_BY_NUMBER, params);
	}
	
	public boolean is_camera_auto_focus()
	{
		// Fixed answer; no camera is queried.
		return true;
	}
	
	public boolean external_camera_preview()
	{
		return true;
	}
	
	public boolean is_idle()
	{
		// Reads the machine state, not any AVTalk, so it is true only while the machine is in
		// IDLE.
		return is_state(IDLE);
	}
	
	public void accept(String key, AVDelegate delegate)
	{
		Trace.T(key);
		
		AVTalk tk = get_talk(key);
		if (tk == null)
		{
			Trace.T("error not exist " + key);
			return;
		}

		// Stored before the event so on_answer_invite can pass it to the channel; an unknown key
		// is logged and no event is raised.
		tk.m_delegate = delegate;
		
		on_event(E_RECV_INVITE_ACCEPT, key);
	}
	
	public void accept(String key, AVDelegateExt delegate)
	{
		Trace.T(key);
		
		AVTalk tk = get_talk(key);
		if (tk == null)
		{
			Trace.T("error not exist " + key);
			return;
		}

		// Same as the AVDelegate overload, for delegates using long ids.
		tk.m_delegate = delegate;
		
		on_event(E_RECV_INVITE_ACCEPT, key);
	}
	
	public void refuse(String key)
	{
		Trace.T(key);
		
		// No talk lookup here; the state tables decide whether a refusal applies in the current
		// state.
		on_event(E_RECV_INVITE_REFUSE, key);
	}
	
	public void hangup(String key)
	{
		// An empty key means the active talk; when there is none, a null key is passed on.
		if (TextUtils.isEmpty(key))
		{
			AVTalk tk = get_talk_dummy(key);
			if (tk == null)
				key = null;
			else
				key = tk.m_key;
		}
		
		Trace.T(key);

		on_event(E_SELF_CLOSE, key);
	}
	
	public void addMembers(ArrayList<Long> ids_more, String key)
	{
		// Packed as {ids, key}; onInviteMore unpacks by position.
		Object[] param = new Object[] {ids_more, key};
		on_event(E_INVITE_MORE, param);
	}
	
	public boolean isMemberOpened(String key, long id)
	{
		AVTalk talk = get_talk(key);
		// True only when the talk's channel lists id among its open streams; an unknown talk or
		// missing channel gives false.
		if (talk != null && talk.m_medias != null)
		{
			ArrayList<Long> opened = talk.m_medias.allOpenedStreams();
			if (opened != null && opened.contains(id))
				return true;
			return false;
		}
		else
		{
			Trace.T("error");
		}

		return false;
	}
	
	public void startLocalVideo(String key)
	{
		on_event(E_INVITING_START_CAMERA, key);
	}
	
	public boolean camera_cap_callback(byte[] data, int width, int height)
    {
		// AVDelegate is tried before AVDelegateExt and both get the format 17; with no delegate
		// the method returns true.
		if (m_camera_cb_dele != null && m_camera_cb_dele instanceof AVDelegate)
		{
			AVDelegate dele = (AVDelegate) m_camera_cb_dele;
			return dele.on_video_capture(m_camera_cb_key, 17, data, width, height);
		}
		if (m_camera_cb_dele != null && m_camera_cb_dele instanceof AVDelegateExt)
		{
			AVDelegateExt dele = (AVDelegateExt) m_camera_cb_dele;
			return dele.on_video_capture(m_camera_cb_key, 17, data, width, height);
		}
		
		return true;
    }
	
	public boolean setSpeakerOn(String key, boolean on)
	{
		// An empty key targets the active talk; false means no talk or no channel.
		AVTalk talk = get_talk_dummy(key);
		if (talk == null || talk.m_medias == null)
		{
			Trace.T("not exist ");
			return false;
		}

		Trace.T(Boolean.toString(on));
		// Only a real change reroutes audio; the same value leaves routing untouched.
		if (talk.m_is_speaker_on == on)
		{
			
		}
		else
		{
			talk.m_is_speaker_on = on;
			decideSpeaker(talk);
		}
		
		return true;
	}
	
	public boolean isSpeakerOn(String key)
	{
		AVTalk talk = get_talk_dummy(key);
		if (talk == null || talk.m_medias == null)
		{
			Trace.T("not exist ");
			return false;
		}
		
		return talk.m_is_speaker_on;
	}
	
	public boolean setMute(String key, boolean on)
	{
		AVTalk talk = get_talk_dummy(key);
		if (talk == null || talk.m_medias == null)
		{
			Trace.T("not exist ");
			return false;
		}

		Trace.T(Boolean.toString(on));
		// The current call state goes along: isTalking is true for TALKING and the listed combined
		// talking states.
		talk.m_medias.setMute(on, isTalking(talk.m_state));
		
		return true;
	}
	
	public boolean isMute(String key)
	{
		AVTalk talk = get_talk_dummy(key);
		if (talk == null || talk.m_medias == null)
		{
			return false;
		}
		
		// Reads the channel's mute flag directly; false when there is no talk or channel.
		return talk.m_medias.m_isMute;
	}
	
	public Boolean is_front_cmera(String key)
	{
		AVTalk tk = get_talk(key);
		if (tk != null && tk.m_medias != null)
		{
			boolean r = tk.m_medias.isFrontCamera();
			Trace.T(key + " " + r); 
			return r;
		}
		
		Trace.T(key + " error"); 
		// Null rather than false for an unknown talk, so callers must check before unboxing.
		return null;
	}
	
	public void switch_camera(String key)
	{
		Trace.T(key); 
		
		// Dispatched with on_event_sync where the other public calls use on_event.
		on_event_sync(E_SWITCH_CAMERA, key); 
	}
	
	protected void stop_recv_remote_video(String key, long id)
	{
		Trace.T(key + " " + id); 
		
		// Wraps key and id for on_stop_remote_video_send.
		StopRecvRemoteVideoParam param = new StopRecvRemoteVideoParam();
		param.key = key;
		param.id = id;
		
		on_event(E_STOP_REMOTE_VIDEO, param);
	}
		
	/**
	 * Starts media with the first peer. The UI hears IN_TALK first, the accept timeout is
	 * cancelled, audio routing is set, and the capture target points at this talk before Init and
	 * Start, so camera_cap_callback reaches this talk's delegate from the start. The first member
	 * is added with false as the second argument, while later entrants go through add_av_member
	 * with true.
	 */
	private void start_av(AVTalk talk, long id)
	{
		Trace.T(); 
		Bundle bundle = new Bundle();
		bundle.putString("KEY", talk.m_key);
		bundle.putLong("user_id", id);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_IN_TALK", 1048577, bundle);
		
		talk.stopTimeout(m_tmout);
		
		initSpeaker(talk);		
		m_camera_cb_key = talk.m_key;
		m_camera_cb_dele = talk.m_delegate;
		
		talk.m_medias.Init();
		talk.m_medias.AddMember(id, false);
		talk.m_medias.Start();
	}
	
	/**
	 * Resets audio state through AudioSupport, then applies this talk's speaker rule.
	 */
	private void initSpeaker(AVTalk talk)
	{
		AudioSupport.initSpeaker();
		decideSpeaker(talk);
	}
	
	/**
	 * Slots in use are open streams not in m_conference_opened plus every conference-opened id,
	 * and one more is allowed while that stays below the cap. Example: open [a, b, c], conference
	 * [b] gives 2 + 1 = 3, below 4, so true.
	 */
	protected boolean canOpenAVNotAssigned(AVTalk tk)
	{
		boolean ok = false;
		
		ArrayList<Long> allOpend = tk.m_medias.allOpenedStreams();
		int used = 0;
		for (int i = 0; i < allOpend.size(); i++)
		{
			Long strId = allOpend.get(i);
			if (!isOpenedInConference(strId, tk))
			{
				used++;
			}
		}
		
		used += tk.m_conference_opened.size();
		
		ok = used < getMaxConferenceNum();
		
		return ok;
	}
	
	/**
	 * Cap of four shared by the open check and the eviction check.
	 */
	int getMaxConferenceNum()
	{		
		return 4;
	}
	
	/**
	 * Null id, talk or list gives false.
	 */
	protected boolean isOpenedInConference(Long id, AVTalk talk)
	{
		if (id == null || talk == null || talk.m_conference_opened == null)
			return false;
		
		if (talk.m_conference_opened.contains(id))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Picks a stream to free once four or more are open: the first open stream not
	 * conference-opened, else the first open stream. Example: open [a, b, c, d] with conference
	 * [a, b] picks c; with all four conference-opened it picks a. Below four, or with no list, it
	 * returns null.
	 */
	protected Long checkToClosed(AVTalk tk)
	{
		ArrayList<Long> allOpend = tk.m_medias.allOpenedStreams();
		Trace.T(allOpend);
		
		if (allOpend == null || allOpend.size() < getMaxConferenceNum())
		{
			Trace.T("no need to close");
			return null;
		}
		
		int size = allOpend.size();
		Long toClose = null;
		for (int i = 0; i < size; i++)
		{
			Long sid = allOpend.get(i);
			if (!isOpenedInConference(sid, tk))
			{
				toClose = sid;
				break;
			}
		}
		
		if (toClose == null)
		{
			toClose = allOpend.get(0);
			Trace.T("error close " + toClose);
		}
		else
		{
			Trace.T("to close " + toClose);
		}
		
		return toClose;
	}
	
	protected void doOpenMedia(Long id, AVTalk talk)
	{
		// An id already conference-opened is not opened twice.
		if (talk.m_conference_opened.contains(id))
		{
			Trace.T("error reopen canceled");
			return;
		}
				
		// A stream is evicted first when the cap is reached, then the id is recorded and added to
		// all channels.
		Long checked = checkToClosed(talk);
		if (checked != null)
		{
			Trace.T("close free " + checked);
			talk.m_medias.removeMemberFromAll(checked);
		}
		
		Trace.T("open " + id);
		talk.m_conference_opened.add(id);
		talk.m_medias.addMemberToAll(id);
	}
	
	protected void doCloseMedia(Long id, AVTalk talk)
	{
		Trace.T(talk.m_conference_opened);	
		Trace.T("close " + id);
		// id is a Long, so remove(Object) drops that value, not the element at an index.
		talk.m_conference_opened.remove(id);
		talk.m_medias.removeMemberFromAll(id);		
	}
	
	protected boolean queryRemoteOpen(AVTalk talk, long id)
	{
		// Ids opened by a conference operation always pass; others need a free slot.
		if (talk.m_conference_opened != null && talk.m_conference_opened.contains(id))
		{
			return true;
		}
		
		return canOpenAVNotAssigned(talk);
	}
	
	public AVTalk get_talk(String key)
	{
		// Linear search by key; a miss is logged and null returned.
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			if (m_talk_list.get(i).m_key.equals(key))
				return m_talk_list.get(i);
		}
		Trace.T(key + " null");
		
		return null;
	}
	
	// an empty key falls back to the active talk
	private AVTalk get_talk_dummy(String key)
	{
		if (!TextUtils.isEmpty(key))
			return get_talk(key);
		
		return get_active_talk();
	}
	
	/**
	 * Any non-empty state other than IDLE and SESSION_CREATING counts, including WAITING_ACCEPT.
	 */
	private boolean isActive(String s)
	{
		if (TextUtils.isEmpty(s))
			return false;
		
		String[] states = new String[] {
				IDLE, SESSION_CREATING
		};
		int sz = states.length;
		for (int i = 0; i < sz; i++)
		{
			if (s.equals(states[i]))
				return false;
		}
		
		return true;
	}
	
	private boolean isTalking(String s)
	{
		if (TextUtils.isEmpty(s))
			return false;
		
		// States whose talk has a call in progress; setMute passes the result to the channel and
		// the quit path removes media members only here.
		String[] states = new String[] {
				TALKING, SESSION_CREATING_1_TALKING, INVITING_1_TALKING,
				WAITING_ACCEPT_1_TALKING, ACCEPTING_1_TALKING, TALKING_1_HOLDING
		};
		int sz = states.length;
		for (int i = 0; i < sz; i++)
		{
			if (s.equals(states[i]))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the first active talk in list order, that is the earliest added among them.
	 */
	private AVTalk get_active_talk()
	{
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			AVTalk talk = m_talk_list.get(i);
			if (isActive(talk.m_state))
			{
				Trace.T(" " + talk.m_key);
				return talk;
			}
		}
		
		Trace.T(" null");
		
		return null;
	}
	
	/**
	 * Exact WAITING_ACCEPT only; the user-judge handler also gives a second incoming talk this
	 * m_state, so both kinds are found here.
	 */
	private AVTalk get_waiting_accept()
	{
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			AVTalk talk = m_talk_list.get(i);
			if (talk.m_state != null && talk.m_state.equals(WAITING_ACCEPT))
			{
				Trace.T(" " + talk.m_key);
				return talk;
			}
		}
		
		Trace.T(" null");
		
		return null;
	}
	
	/**
	 * Exact TALKING only; used by pause, address switch and the TALKING entry hook.
	 */
	private AVTalk get_talking()
	{
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			AVTalk talk = m_talk_list.get(i);
			if (talk.m_state != null && talk.m_state.equals(TALKING))
			{
				Trace.T(" " + talk.m_key);
				return talk;
			}
		}

		Trace.T(" null");
		
		return null;
	}
	
	/**
	 * First talk flagged by on_pause; on_restore resumes it.
	 */
	private AVTalk get_paused()
	{
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			AVTalk talk = m_talk_list.get(i);
			if (talk.m_is_paused == true)
			{
				Trace.T(" " + talk.m_key);
				return talk;
			}
		}
		Trace.T(" null");
		return null;
	}
	
	/**
	 * An existing key returns the stored talk unchanged, ignoring the other arguments.
	 */
	private AVTalk add_talk(String key, boolean caller, boolean hold, int type, int session_type)
	{
		Trace.T(key + " " + caller);
		
		for (AVTalk talk : m_talk_list)
		{
			if (talk.m_key.equals(key))
				return talk;
		}
		
		AVTalk talk = new AVTalk();
		talk.m_key = key;
		talk.m_is_caller = caller;
		talk.m_is_hold = hold;
		talk.m_type = type;
		talk.m_session_type = session_type;
		talk.m_tmout_dele = this.m_tmout_dele;
		// A new talk starts unpaused with the speaker off; callers then set the speaker from
		// isVideo where they need it.
		talk.m_is_paused = false;
		
		talk.m_is_speaker_on = false;
		
		m_talk_list.add(talk);
		return talk;
	}
	
	/**
	 * The timeout stops first so a pending E_TIMEOUT_ACCEPT cannot fire for a talk already gone;
	 * only the first match is removed.
	 */
	private void remove_talk(String key)
	{
		Trace.T(key);
		
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			if (m_talk_list.get(i).m_key.equals(key))
			{
				AVTalk talk = m_talk_list.get(i);
				talk.stopTimeout(m_tmout);
				m_talk_list.remove(talk);
				break;
			}
		}
	}
	
	/**
	 * Order: media stopped, talk removed, audio routing reset, then HANG_UP without IS_BY_SELF.
	 */
	private void talk_finished(AVTalk talk)
	{
		Trace.T(talk.m_key);
		AVChannel medias = talk.m_medias;
		if (medias != null)
			medias.Terminate();
		
		remove_talk(talk.m_key);
		
		AudioSupport.finishSpeaker();
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY", talk.m_key);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	/**
	 * Same teardown, with IS_BY_SELF in the notice.
	 */
	private void talk_finished(AVTalk talk, boolean isBySelf)
	{
		Trace.T(talk.m_key);
		AVChannel medias = talk.m_medias;
		if (medias != null)
			medias.Terminate();
		
		remove_talk(talk.m_key);
		
		AudioSupport.finishSpeaker();
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY", talk.m_key);
		bundle.putBoolean("IS_BY_SELF", isBySelf);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	/**
	 * Raises E_SELF_CLOSE through hangup for each talk that has a key.
	 */
	private void hangupAll()
	{
		Trace.T2();
		for (AVTalk tk : m_talk_list)
		{
			String key = tk.m_key;
			if (key != null)
				hangup(key);
		}
	}
	
	/**
	 * Same as hangupAll, indexing with a size read once before the loop.
	 */
	protected void onSDKLogoff()
	{	
		Trace.T();
		int sz = m_talk_list.size();
		for (int i = 0; i < sz; i++)
		{
			AVTalk tk = m_talk_list.get(i);
			String key = tk.m_key;
			if (key != null)
				hangup(key);
		}
	}
	
	protected void onInviteMore(Object obj)
	{
		Object[] r = (Object[])obj;
		ArrayList<Long> ids_more = (ArrayList<Long>) r[0];
		String key = (String) r[1];
				
		AVTalk tk = get_talk(key);
		if (tk == null)
		{
			Trace.T("error " + key);
			return;
		}

		// The new ids show as inviting before the request goes out; the account's id, number and
		// name identify the inviter.
		tk.onMemberInviteMore(ids_more);
		
		CinRequest req = RtmBroker.invite(key, RCSAppContext.getInstance().mAccount.userId, RCSAppContext.getInstance().mAccount.mobileNum, RCSAppContext.getInstance().mAccount.name, ids_more);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
	}
	
	private void onTalkTimeout(String key)
	{
		Trace.T(key);
		// Runs as the timeout's event, so the current state's row decides what a timeout means.
		on_event(E_TIMEOUT_ACCEPT, key);
	}
	
	/**
	 * Entry hook of the waiting states; the String argument comes from the machine and is not
	 * used. Arms the 60000 ms timeout on the talk whose m_state is WAITING_ACCEPT.
	 */
	protected void on_into_waiting_accept(String type)
	{
		Trace.T();
		
		AVTalk talk = get_waiting_accept();
		talk.startTimeout(callTimeOut, m_tmout);
	}
	
	/**
	 * Every inviting id becomes waiting except those in INVITED_IDS, which move to hangups.
	 * Example: inviting [1, 2, 3] with INVITED_IDS [3] leaves waiting [1, 2] and hangups [3].
	 */
	protected void on_invite_suc(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		talk.m_waiting_accept.addAll(talk.m_inviting);
		
		ArrayList<Long> hangup_list = (ArrayList<Long>)bundle.getSerializable("INVITED_IDS");
		if (hangup_list != null && hangup_list.isEmpty() == false)
		{
			talk.m_waiting_accept.removeAll(hangup_list);
			talk.m_hangups.addAll(hangup_list);
		}
		talk.m_inviting.clear();
		
		// Keeps the talk's state in step with the machine, which moves to INVITING on this event.
		talk.m_state = INVITING;
		talk.onMemberChanged();
	}
	/**
	 * One-to-one invite failed: the UI sees the cleared list, then the call ends with HANG_UP.
	 */
	protected void on_invite_failed_single(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		talk.m_inviting.clear();
		talk.onMemberChanged();
		talk_finished(talk);
	}
	/**
	 * Same ending for a multi call with nobody waiting or present.
	 */
	protected void on_invite_failed_multi_empty(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		talk.m_inviting.clear();
		talk.onMemberChanged();
		talk_finished(talk);
	}
	/**
	 * Multi call with others left: only the ids in INVITED_IDS leave inviting, and the machine
	 * goes on to TALKING.
	 */
	protected void on_invite_failed_multi_not_empty(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		ArrayList<Long> hangup_list = (ArrayList<Long>)bundle.getSerializable("INVITED_IDS");
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		talk.onMemberInviteFailed(hangup_list);
	}
	
	/**
	 * Sends enterSession and starts media with m_attendees[0], the inviter recorded by
	 * on_receive_invite. The talk's m_state becomes TALKING here while the machine waits in
	 * ACCEPTING, or goes straight to TALKING or TALKING_PAUSE from the waiting-beside-a-call
	 * states.
	 */
	protected void on_answer_invite(Object obj)
	{
		Trace.T();
		
		String key = (String) obj;
		CinRequest req = RtmBroker.enterSession(key);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		AVTalk talk = get_talk(key);
		talk.m_state = TALKING;
		talk.m_medias.set_delegate(talk.m_delegate);
		start_av(talk, talk.m_attendees.get(0));
	}
	protected void on_refuse_invite(Object obj)
	{
		String key = (String) obj;
		Trace.T(key);
		// Quits with true and removes the talk; the UI notice carries IS_BY_SELF true.
		CinRequest req = RtmBroker.quitSession(key, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		remove_talk(key);
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY", key);
		bundle.putBoolean("IS_BY_SELF", true);	
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	protected void on_refuse_invite_by_timeout(Object obj)
	{
		String key = (String) obj;
		Trace.T(key);
		// Same as a refusal, but the notice has no IS_BY_SELF.
		CinRequest req = RtmBroker.quitSession(key, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		remove_talk(key);
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY", key);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	protected void on_self_close(Object obj)
	{
		String key = (String) obj;
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		// Quits with false, then ends the talk as closed by self.
		CinRequest req = RtmBroker.quitSession(talk.m_key, false);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		talk_finished(talk, true);
	}
	
	protected void on_close_by_other(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		long id = bundle.getLong("user_id");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		// When the event's user_id is our own account the notice has no IS_BY_SELF; for any other
		// id it carries IS_BY_SELF true.
		if (id == RCSAppContext.getInstance().mAccount.userId)
			talk_finished(talk);
		else
			talk_finished(talk, true);
	}
	
	protected void on_receive_invite(Object obj)
	{		
		Bundle bundle = (Bundle) obj;
		
		// IS_AUDIO is read as a long and narrowed to the channel's media type.
		int type = (int) bundle.getLong("IS_AUDIO");
		boolean is_multi_flag = bundle.getBoolean("IS_MULTIPLAYER");
		int session_type = bundle.getInt("call_av_type");
		String key = bundle.getString("KEY");
		String addr = bundle.getString("address");
		long id = bundle.getLong("user_id");		
		Trace.T(key + " " + id);
		
		// The incoming talk waits in WAITING_ACCEPT with a channel built without delegate, which
		// on_answer_invite supplies later; the speaker flag follows isVideo.
		AVTalk talk = add_talk(key, false, false, type, session_type);
		talk.m_state = WAITING_ACCEPT;
		talk.m_media_addr = addr;
		talk.m_medias = new AVChannel(RCSAppContext.getInstance().getContext(), key, type, addr, RCSAppContext.getInstance().mAccount.userId, null);
		talk.m_is_speaker_on = talk.m_medias.isVideo();
		if (session_type == 2)
			talk.m_medias.setMultiVideoSize();
		
		// A busy reply with status 2 goes to the inviter before the UI hears of the invite.
		CinRequest req = RtmBroker.sendBusy(key, RCSAppContext.getInstance().mAccount.userId, id, 2);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		// UI回调
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_SDKAV_RECV_INVITE", 1048577, bundle);
		// The inviter is recorded as an attendee so on_answer_invite can start media with it.
		talk.onMemberTalking(id);
	}
	
	/**
	 * Leaves the session on the server, then stops media, drops the talk and restores audio
	 * routing before telling the UI.
	 */
	protected void on_recv_invite_failed(Object obj)
	{		
		String key = ((Bundle) obj).getString("KEY");
		
		CinRequest req = RtmBroker.quitSession(key, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		AVTalk talk = get_talk(key);
		// A missing talk or channel skips the media stop; the removal and notice still happen.
		if (talk != null && talk.m_medias != null)
			talk.m_medias.Terminate();
		
		remove_talk(key);
		
		AudioSupport.finishSpeaker();
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY", key);
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	/**
	 * Only logs; the machine's move to TALKING runs on_into_talking, which asks for the session's
	 * members.
	 */
	protected void on_recv_invite_success(Object obj)
	{		
		Bundle bundle = (Bundle) obj;
		
		String key = bundle.getString("KEY");
		
		Trace.T(key);
	}
	
	private boolean checkLocalPhone(Bundle bundle)
	{
		// True when no phone call is in progress; otherwise busy with status 1 and a quit are
		// sent, and false drops the invite.
		if (!RCSAppContext.getInstance().isInPhoneCall())
			return true;
		
		String key = bundle.getString("KEY");
		long id = bundle.getLong("user_id");		
		Trace.T(key + " " + id);
		
		CinRequest req = RtmBroker.sendBusy(key, RCSAppContext.getInstance().mAccount.userId, id, 1);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		req = RtmBroker.quitSession(key, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		return false;
	}
	
	protected void on_receive_invite_in_busy(Object obj)
	{		
		Bundle bundle = (Bundle) obj;
		
		int type = (int) bundle.getLong("IS_AUDIO");
		boolean is_multi_flag = bundle.getBoolean("IS_MULTIPLAYER");
		String key = bundle.getString("KEY");
		String addr = bundle.getString("address");
		long id = bundle.getLong("user_id");		
		Trace.T(key + " " + id);
		
		// A talk already known under this key in a non-IDLE state marks a repeated invite, which
		// is ignored.
		AVTalk tk = get_talk(key);
		if (tk != null && tk.m_state != null && !tk.m_state.equals(IDLE))
		{
			Trace.T("error server repeat invite " + key + " " + id);
			return;
		}

		// 告诉服务器：我忙线
		CinRequest req = RtmBroker.sendBusy(key, RCSAppContext.getInstance().mAccount.userId, id, 1);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		req = RtmBroker.quitSession(key, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		// Does nothing when no talk exists under the key.
		remove_talk(key);
	}
	
	/**
	 * Records a second incoming call beside the ongoing one: a WAITING_ACCEPT talk and its channel
	 * are created, busy with status 1 is still sent, and the UI gets the IN_TALKING invite notice.
	 * Unlike on_receive_invite, the speaker flag stays off and no multi video size is set.
	 */
	protected void on_receive_invite_in_busy_user_judge(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		
		int type = (int) bundle.getLong("IS_AUDIO");
		boolean is_multi_flag = bundle.getBoolean("IS_MULTIPLAYER");
		int session_type = bundle.getInt("call_av_type");
		String key = bundle.getString("KEY");
		String addr = bundle.getString("address");
		long id = bundle.getLong("user_id");
		Trace.T(key + " " + id);
		
		AVTalk talk = add_talk(key, false, false, type, session_type);
		talk.m_state = WAITING_ACCEPT;
		talk.m_media_addr = addr;
		talk.onMemberTalking(id);
		talk.m_medias = new AVChannel(RCSAppContext.getInstance().getContext(), key, type, addr, RCSAppContext.getInstance().mAccount.userId, null);
		
		CinRequest req = RtmBroker.sendBusy(key, RCSAppContext.getInstance().mAccount.userId, id, 1);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_SDKAV_RECV_INVITE_IN_TALKING", 1048577, bundle);
	}
	
	/**
	 * Reconciles the call's members with the server: self is skipped, members not in the session
	 * are marked ringing, and newcomers go through E_USER_ENTER, or E_FETCH_ID_FOR_USER_ENTER when
	 * numbers are required and the number is unknown. A non-empty address then raises
	 * E_SWITCH_ADDRESS.
	 */
	protected void on_talking_session_info_fetched(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		String addr = bundle.getString("address");
		ArrayList<RtmUserInfo> id_session_info = (ArrayList<RtmUserInfo>)bundle.getSerializable("INVITED_IDS");
		
		AVTalk talk = get_talk(key);
		// A missing talk or list ends the handler quietly.
		if (talk == null || id_session_info == null)
			return;
		
		if (RCSAppContext.getInstance().mAccount == null)
		{
			return;
		}
		long my_id = RCSAppContext.getInstance().mAccount.userId;
		
		for (RtmUserInfo detail : id_session_info)
		{
			long id = detail.userId;
			if (id == my_id)
				continue;
			
			if (!detail.isInSession)
			{
				talk.onMemberRing(id);
				continue;
			}
			
			// Members already attending are not announced again.
			if (!talk.m_attendees.contains(id))
			{
				Bundle tmp = new Bundle();
				tmp.putLong("user_id", detail.userId);
				tmp.putString("KEY", talk.m_key);
				
				if (!SDKProfile.inst().isMobileNumberOnly())
				{
					on_event(E_USER_ENTER, tmp);
				}
				else
				{
					String number = IDNumberPair.inst().get_number_by_id(detail.userId);
					if (number != null)
					{
						on_event(E_USER_ENTER, tmp);
					}
					else
					{
						on_event(E_FETCH_ID_FOR_USER_ENTER, tmp);
					}	
				}
			}
		}
		
		if (addr != null && addr.length() > 0)
		{
			on_event(E_SWITCH_ADDRESS, addr);
		}			
	}
	
	/**
	 * Acts on the talk whose m_state is TALKING, not on a talk named by key.
	 */
	protected void on_switch_address(Object obj)
	{
		String addr = (String) obj;
		if (addr == null || addr.isEmpty())
		{
			Trace.T("empty");
			return;
		}
		
		AVTalk talk = get_talking();
		if (talk == null)
		{
			Trace.T("error");
			return;
		}
		// An equal address, compared ignoring case, changes nothing; a new one is stored and
		// passed to the channel.
		if (talk.m_media_addr != null && !talk.m_media_addr.isEmpty() && talk.m_media_addr.equalsIgnoreCase(addr))
		{
			Trace.T("addr equal " + talk.m_media_addr + "-->" + addr);
			return;
		}
		
		Trace.T("addr changed " + talk.m_media_addr + "-->" + addr);
		talk.m_media_addr = addr;
		talk.m_medias.changedRemoteAddr(addr);
	}
	
	protected void on_user_enter_when_talking(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		long id = bundle.getLong("user_id");
		
		AVTalk talk = get_talk(key);
		// Repeat entries and our own id are ignored.
		if (talk.m_attendees != null && talk.m_attendees.contains(id))
		{
			Trace.T("cancel re-enter");
			return;
		}
		
		Trace.T(id);
		
		if (id == RCSAppContext.getInstance().mAccount.userId)
		{
			Trace.T("self error");
			return;
		}
		
		// The entrant is recorded as an attendee even when no media slot is free.
		add_av_member(talk, id, true);
		talk.onMemberTalking(id);
	}
	
	private void add_av_member(AVTalk tk, long id, boolean is_audio)
	{
		Trace.T(); 
		
		// Media opens only when queryRemoteOpen finds the id conference-opened or a slot free.
		if (queryRemoteOpen(tk, id))
		{
			tk.m_medias.AddMember(id, is_audio);
		}
	}

	/**
	 * Marks the TALKING talk paused, which is how on_restore finds it, and asks the server to keep
	 * the session.
	 */
	protected void on_pause(Object obj)
	{
		AVTalk tk = get_talking();
		if (tk != null)
		{
			Trace.T(tk.m_key);
			tk.m_is_paused = true;
			CinRequest req = RtmBroker.keepSession(tk.m_key);
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
			
			AVChannel medias = tk.m_medias;
		}
	}
	
	/**
	 * Resumes the first paused talk and tells the server with restoreSession.
	 */
	protected void on_restore(Object obj)
	{
		AVTalk tk = get_paused();
		if (tk != null)
		{
			Trace.T(tk.m_key);
			tk.m_is_paused = false;
			CinRequest req = RtmBroker.restoreSession(tk.m_key);
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
			
			AVChannel medias = tk.m_medias;
		}
	}
	
	protected void on_stop_remote_video_send(Object obj)
	{
		StopRecvRemoteVideoParam param = (StopRecvRemoteVideoParam) obj;
		AVTalk talk = get_talk(param.key);
		// A missing talk is only logged; the stop request is built from the key and sent either
		// way.
		if (talk == null)
		{
			Trace.T("not found");
		}
		
		Trace.T(param.id);
		ArrayList<Long> stops = new ArrayList<Long>();
		stops.add(param.id);
		
		CinRequest req = RtmBroker.stopRecvMedia(param.key, stops, RCSAppContext.getInstance().mAccount.userId, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
	}
	
	protected void on_switch_camera_talking(Object obj)
	{
		// A missing talk or channel is logged and nothing switches.
		AVTalk talk = get_talk((String) obj);
		if (talk == null || talk.m_medias == null)
		{
			Trace.T("error");
			return;
		}
		
		Trace.T();
		talk.m_medias.SwitchCamera();
	}
	
	protected void on_inviting_start_camera(Object obj)
	{
		String key = (String) obj;
		AVTalk talk = get_talk(key);
		if (talk == null)
		{
			Trace.T("error " + key);
			return;
		}
		
		// Starts local video before anyone has answered, in the creating and inviting states.
		talk.m_medias.startLocalVideo();
	}
	
	/**
	 * Applies speak-permission changes: each id_list entry maps an id to open (true) or close
	 * (false); one-to-one calls are ignored. Entries run in HashMap iteration order, which decides
	 * which stream an open evicts. Example: {7: true, 9: false} opens 7 and closes 9.
	 */
	protected void on_conference_oper(Object obj)
	{
		Bundle obj_bundle = (Bundle) obj;
		
		String key = obj_bundle.getString("KEY");
		HashMap<Long, Boolean> id_list = (HashMap<Long, Boolean>)obj_bundle.getSerializable("id_list");
		
		Trace.T(obj_bundle.toString());
		Trace.T(id_list.size());

		AVTalk talk = get_talk(key);
		if (talk == null || talk.isSingle())
		{
			Trace.T("invalid conference oper for session " + key);
			return;
		}
		
		Iterator<Map.Entry<Long, Boolean>> it = id_list.entrySet().iterator(); 
		while (it.hasNext())
		{
			Map.Entry<Long, Boolean> entry = it.next();
			
			Long id = entry.getKey();
			boolean open = entry.getValue();
			if (open)
			{
				doOpenMedia(id, talk);
			}
			else
			{
				doCloseMedia(id, talk);
			}		
		}
	}
	
	/**
	 * Keeps params for on_create_session_suc; the request carries type, session type and group id,
	 * not the invitees.
	 */
	protected void create_session(Object obj)
	{
		CreateSessionParam params = (CreateSessionParam) obj;
		m_creating_params = params;	
		
		Trace.T(params.ids_to_invite);
		CinRequest req = RtmBroker.createSession(params.type, params.nSessionType, params.groupId);				
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
	}
	
	/**
	 * Builds the caller-side talk from the saved params: the invite list is the caller's own list
	 * object, the channel gets the delegate, and the speaker flag follows isVideo. The params are
	 * cleared before the invite runs, and audio is routed before the UI hears SESSION_CREATED.
	 */
	protected void on_create_session_suc(Object obj)
	{
		Trace.T();
		
		Bundle bundle = (Bundle) obj;
		final String key = bundle.getString("KEY");
		String addr = bundle.getString("address");
		
		final AVTalk talk = add_talk(key, true, false, m_creating_params.type, m_creating_params.nSessionType);
		talk.m_media_addr = addr;
		talk.m_to_invite = m_creating_params.ids_to_invite;
		talk.m_delegate = m_creating_params.delegate;
		talk.m_state = SESSION_CREATED;
		
		talk.m_medias = new AVChannel(RCSAppContext.getInstance().getContext(), key, m_creating_params.type, addr, RCSAppContext.getInstance().mAccount.userId, talk.m_delegate);
		talk.m_is_speaker_on = talk.m_medias.isVideo();
		if (m_creating_params.nSessionType == SessionType_Multi)
			talk.m_medias.setMultiVideoSize();
		
		m_creating_params = null;
		
		// Posted rather than raised directly, so E_INVITE is handled after this handler returns;
		// E_INVITE is bound only in SESSION_CREATED.
		m_front.post(new Runnable() {
			
			@Override
			public void run() {
				on_event(E_INVITE, key);
			}
		});
		
		decideSpeaker(talk);
		
		// UI回调
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_SESSION_CREATED", 1048577, bundle);
	}
	
	protected void on_create_session_failed(Object obj)
	{
		Trace.T();
		
		// Only the UI is told; m_creating_params keeps its value until the next create replaces
		// it.
		RCSAppContext.getInstance().getBroadcast().broadcastStatus("NOTIFY_AV_UI_SESSION_CREATE_FAILED", 1048577);
	}
	
	protected void on_invite_to(Object obj)
	{
		String key = (String) obj;
		
		AVTalk talk = get_talk(key);
		// Inviting is reset to the whole m_to_invite list and shown, then one invite goes out for
		// all of them.
		talk.m_inviting.clear();
		talk.m_inviting.addAll(talk.m_to_invite);
		talk.onMemberChanged();
		
		Trace.T(talk.m_to_invite);
		CinRequest req = RtmBroker.invite(key, RCSAppContext.getInstance().mAccount.userId, RCSAppContext.getInstance().mAccount.mobileNum, RCSAppContext.getInstance().mAccount.name, talk.m_to_invite);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
	}
	
	/**
	 * Multi call left with nobody: the talk ends with a HANG_UP notice.
	 */
	protected void on_other_quit_multi_empty(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		talk_finished(talk);
	}
	
	/**
	 * Others remain, so the UI is only told who quit.
	 */
	protected void on_other_quit_multi_not_empty(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		long id = bundle.getLong("user_id");
		
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_USER_QUIT", 1048577, bundle);
	}
	
	/**
	 * One-to-one callee quit while being invited: only local video stops, with no Terminate, and
	 * the UI gets OTHER_REFUSE instead of HANG_UP.
	 */
	protected void on_quit_and_finish_by_refuse(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);

		AVChannel medias = talk.m_medias;
		if (medias != null)
			medias.stopLocalVideo();
		
		remove_talk(talk.m_key);
		
		AudioSupport.finishSpeaker();
		
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_OTHER_REFUSE", 1048577, bundle);
	}
	
	/**
	 * Ends the talk with a HANG_UP notice without IS_BY_SELF.
	 */
	protected void on_quit_and_finish(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		AVTalk talk = get_talk(key);
		talk_finished(talk);
	}
	
	protected void on_quit_and_not_finish(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		Trace.T(key);
		
		long new_conf_user_id = bundle.getLong("content");
		long id = bundle.getLong("user_id");
		// MOBILE_PHONE is null when the number is unknown; it is added to the incoming bundle
		// before forwarding.
		String mobile_phone = IDNumberPair.inst().get_number_by_id(id);
		bundle.putString("MOBILE_PHONE", mobile_phone);

		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_USER_QUIT", 1048577, bundle);
	}
	
	protected void on_180(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		
		String key = bundle.getString("KEY");
		Trace.T(key);
		int err = bundle.getInt("status");
		
		AVTalk talk = get_talk(key);
		// Status 1 announces busy and marks the member busy, status 2 announces ringing and marks
		// it ringing; any other status changes nothing.
		if (err == 1)
		{
			RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_SDKAV_BUSY", 1048577, bundle);
			// 对方忙线移除挂断名单
			talk.onMemberBusy(bundle.getLong("user_id"));
			
			return;
		}
		else if (err == 2)
		{
			RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_SDKAV_RINGING", 1048577, bundle);
			talk.onMemberRing(bundle.getLong("user_id"));
			return;
		}
	}
	
	/**
	 * The number fetch for a new session is abandoned before createSession was sent, so only the
	 * params are dropped.
	 */
	protected void on_self_close_when_session_create(Object obj)
	{
		Trace.T();
		
		m_creating_params = null;
	}
	
	/**
	 * Creation is abandoned before a key exists, so HANG_UP goes out with an empty bundle.
	 */
	protected void on_self_close_when_session_creating(Object obj)
	{
		Trace.T();
		
		m_creating_params = null;
		
		Bundle bundle = new Bundle();
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_HANG_UP", 1048577, bundle);
	}
	
	/**
	 * Entry hook of TALKING: asks for member details of the talk whose m_state is TALKING; the
	 * reply reaches on_talking_session_info_fetched.
	 */
	protected void on_into_talking(String type)
	{
		Trace.T();
		
		AVTalk talk = get_talking();
		if (talk != null)
		{
			CinRequest req = RtmBroker.getSessionInfo(talk.m_key);
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
		}
	}
	
	/**
	 * Saves the params; fetch results return as NOTIFY_SDK_ID_FETCHED and become E_ID_FETCHED or
	 * E_ID_FETCH_FAILED.
	 */
	protected void create_session_by_number(Object obj)
	{
		Trace.T();
		
		CreateSessionParam params = (CreateSessionParam) obj;
		m_creating_params = params;
		
		IDNumberPair.inst().fetch_id_by_number(params.nums_to_invite);
	}
	
	protected void on_create_session_id_fetched(Object obj)
	{
		List<Long> ids = null;
		
		ids = IDNumberPair.inst().get_id_by_number(m_creating_params.nums_to_invite);
		// A null result is taken as not yet complete, and the state waits for the next
		// E_ID_FETCHED.
		if (ids == null)
		{
			Trace.T("not finish");
		}
		else
		{
			m_creating_params.ids_to_invite = ids;
			m_creating_params.nums_to_invite = null;
			// With ids known, E_ID_FETCH_COMPLETE runs create_session with the same params object.
			on_event(E_ID_FETCH_COMPLETE, m_creating_params);
		}
	}
	
	/**
	 * Keeps the invite for when the number arrives and starts the lookup; in the number table's
	 * talking states this runs without leaving the state.
	 */
	protected void on_receive_invite_fetch_id(Object obj)
	{
		m_inviting_bundle = (Bundle) obj;
		
		long id = m_inviting_bundle.getLong("user_id");
		Trace.T(id);
		IDNumberPair.inst().fetch_number_by_id(id);
	}
	
	protected void on_recv_invite_fetch_id_failed(Object obj)
	{
		Trace.T();
		
		if (m_inviting_bundle == null)
		{
			Trace.T("m_inviting_bundle null");
			return;
		}
		
		// Declines the held invite with a quit; the bundle itself is kept.
		String key = m_inviting_bundle.getString("KEY");
		CinRequest req = RtmBroker.quitSession(key, true);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(req);
	}
	
	protected void on_waiting_accept_id_fetched(Object obj)
	{
		if (m_inviting_bundle == null)
		{
			Trace.T("m_inviting_bundle null");
			return;
		}
		
		long id = m_inviting_bundle.getLong("user_id");
		// A number still unknown leaves the invite held for a later fetch.
		String mobile_phone = IDNumberPair.inst().get_number_by_id(id);
		if (mobile_phone == null)
		{
			Trace.T("m_inviting_bundle id not exist");
			return;
		}
		
		m_inviting_bundle.putString("MOBILE_PHONE", mobile_phone);
		// Replayed as E_ID_FETCH_COMPLETE, which the table routes to on_receive_invite; clearing
		// it afterwards keeps a later fetch from replaying it.
		on_event(E_ID_FETCH_COMPLETE, m_inviting_bundle);
		
		m_inviting_bundle = null;
	}
	
	protected void on_user_enter_fetch_id(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		long id = bundle.getLong("user_id");
		Trace.T(id);
		
		m_user_enters.add(bundle);
		IDNumberPair.inst().fetch_number_by_id(id);
	}
	
	protected void on_user_enter_id_fetched(Object obj)
	{
		Trace.T();
		
		// Each fetch retries every waiting entry; resolved ones are replayed as E_USER_ENTER and
		// removed, with i stepped back so the next entry is not skipped.
		for (int i = 0; i < m_user_enters.size(); i++)
		{
			Bundle bundle = m_user_enters.get(i);
			long id = bundle.getLong("user_id");
			String mobile_phone = IDNumberPair.inst().get_number_by_id(id);
			if (mobile_phone != null)
			{
				on_event(E_USER_ENTER, bundle);
				
				m_user_enters.remove(i);
				i--;
			}
		}
		
		// An invite held during a call is replayed as E_INVITING_ID_FETCH_COMPLETE once its number
		// resolves.
		if (m_inviting_bundle != null)
		{
			long id = m_inviting_bundle.getLong("user_id");
			String mobile_phone = IDNumberPair.inst().get_number_by_id(id);
			if (mobile_phone != null)
			{
				m_inviting_bundle.putString("MOBILE_PHONE", mobile_phone);
				on_event(E_INVITING_ID_FETCH_COMPLETE, m_inviting_bundle);

				m_inviting_bundle = null;
			}
		}
	}
	
	/**
	 * For a call not yet accepted the server's list is only reported: in-session ids as TALKING,
	 * others as WAITING-RECV, plus group_id, without changing the talk's lists.
	 */
	protected void on_no_start_session_info_fetched(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		String key = bundle.getString("KEY");
		ArrayList<RtmUserInfo> id_session_info = (ArrayList<RtmUserInfo>)bundle.getSerializable("INVITED_IDS");
		
		ArrayList<Long> inSession = new ArrayList<Long>();
		ArrayList<Long> notInSession = new ArrayList<Long>();
		
		if (RCSAppContext.getInstance().mAccount == null)
		{
			return;
		}
		long my_id = RCSAppContext.getInstance().mAccount.userId;
		
		int sz = id_session_info.size();
		for (int i = 0; i < sz; i++)
		{
			RtmUserInfo detail = id_session_info.get(i);
			long id = detail.userId;
			if (id == my_id)
				continue;
			
			if (detail.isInSession)
			{
				inSession.add(id);
			}
			else
			{
				notInSession.add(id);
			}
		}
		
		long groupId = bundle.getLong("group_id");
		
		Bundle tmp = new Bundle();
		tmp.putString("KEY", key);
		tmp.putSerializable("TALKING",inSession);
		tmp.putSerializable("WAITING-RECV",notInSession);
		tmp.putLong("group_id", groupId);
		
		RCSAppContext.getInstance().getBroadcast().broadcast("NOTIFY_AV_UI_MEMBER_CHANGED", 1048581, tmp);
	}
	
	protected void on_answered_in_inviting(Object obj)
	{
		Bundle bundle = (Bundle) obj;
		AVTalk talk = get_talk(bundle.getString("KEY"));
		long id = bundle.getLong("user_id");
		
		// Caller side: the first entrant makes the call TALKING and starts media with its id.
		// m_state is set before the self check, so an entry with our own id changes the state but
		// starts nothing.
		talk.m_state = TALKING;
		Trace.T(id);
		if (id == RCSAppContext.getInstance().mAccount.userId)
		{
			Trace.T("self error");
			return;
		}
		start_av(talk, id);
		talk.onMemberTalking(id);
	}
	
	/**
	 * Decides from explicit flags: speaker on when either flag is set and no wired headset is in.
	 */
	private void decideSpeaker(boolean setToSpeaker, boolean isVideo)
	{
		if (!AudioSupport.isWiredHeadsetOn())
		{
			if (setToSpeaker || isVideo)
			{
				Trace.T("true");
				AudioSupport.speakOnTrue();
			}
			else
			{
				Trace.T("false");
				AudioSupport.speakOnFalse();
			}
		}
		else
		{
			Trace.T("false");
			AudioSupport.speakOnFalse();
		}
	}
	public static AVControl inst()
	{
		return g_av;
	}
	/**
	 * Each call builds a fresh instance, publishes it as the singleton and registers its receiver.
	 */
	protected static void initialize()
	{
		Trace.T();
		
		AVControl av = new AVControl();
		g_av = av;
		
		av.reg_broadcast_receiver();
	}
	
	private void reg_broadcast_receiver()
	{
		// Registration happens once per instance.
		if (m_receiver != null)
			return;
		
		Trace.T();
		m_receiver = RCSAppContext.getInstance().getBroadcast().createReceiver(new LocalBroadcast.Listener() {
			
			@Override
			public void onReceive(String action, int flag, Bundle data)
			{
				AVControl.this.on_listen_event(action, flag, data);
			}
		});
		
		IntentFilter filter = new IntentFilter();
		add_listen_event(filter);
		
		RCSAppContext.getInstance().getBroadcast().registerReceiver(m_receiver, filter);
	}
	
	private void unreg_broadcast_receiver() 
	{
		Trace.T();	
		RCSAppContext.getInstance().getBroadcast().unregisterReceiver(m_receiver);
		m_receiver = null;
	}
	
	/**
	 * Actions the receiver listens for; on_listen_event dispatches on the same strings.
	 */
	private void add_listen_event(IntentFilter filter)
	{
		filter.addAction("NOTIFY_AV_CREATE_SESSION");
		filter.addAction("NOTIFY_AV_INVITE_USER");
		filter.addAction("NOTIFY_AV_USER_ENTER");
		filter.addAction("NOTIFY_AV_USER_QUIT");
		filter.addAction("NOTIFY_AV_INVITEE_BUSY");
		filter.addAction("NOTIFY_AV_DELETE_SESSION");
		filter.addAction("NOTIFY_AV_SESSION_INVITED");
		filter.addAction("NOTIFY_SDK_ID_FETCHED");
		filter.addAction("NOTIFY_AV_GET_SESSION_INFO");
		filter.addAction("NOTIFY_NETWORK_CHANGED");
		filter.addAction("NOTIFY_LOG_OUT");
		filter.addAction("NOTIFY_PRE_LOG_OUT");
		filter.addAction("NOTIFY_SDK_ENTER_SESSION_RESULT");
		filter.addAction("NOTIFY_AV_AUDIO_VIDEO_SWITCH");
		filter.addAction("NOTIFY_AV_AUDIO_VIDEO_SWITCH_RESULT");
		filter.addAction("NOTIFY_PHONE_OFFHOOK");
		filter.addAction("NOTIFY_PHONE_NEW_OUTGOING_CALL");
		filter.addAction("NOTIFY_SPEAK_PERMISSION_CHANGED");
	}
	
	/**
	 * Turns broadcasts into machine events. Wherever a result is reported, flag 1048579 is read as
	 * success and any other flag as failure.
	 */
	private void on_listen_event(String action, int flag, Bundle data)
	{
		Trace.T(action + " " + flag + " " + data.toString());
		
		if (action.equals("NOTIFY_AV_CREATE_SESSION"))
		{
			if (flag == 1048579)
				on_event(E_CREATE_SUC, data);
			else
				on_event(E_CREATE_FAILED, null);
		}
		else if (action.equals("NOTIFY_AV_INVITE_USER"))
		{
			// The talk is needed only on failure, to classify it. A failed invite of a session that
			// is no talk here (RtmManager's) is left to that manager.
			AVTalk talk = get_talk(data.getString("KEY"));
			if (flag == 1048579)
				on_event(E_INVITE_SEND_SUC, data);
			else if (talk != null)
			{
				if (talk.isSingle())
					on_event(E_INVITE_SEND_FAILED_SINGLE, data);
				else if (talk.m_waiting_accept.isEmpty() && talk.m_attendees.isEmpty())
					on_event(E_INVITE_SEND_FAILED_MULTI_EMPTY, data);
				else
					on_event(E_INVITE_SEND_FAILED_MULTI_NOT_EMPTY, data);
			}
		}
		else if (action.equals("NOTIFY_AV_USER_ENTER"))
		{
			AVTalk talk;
			long id = data.getLong("user_id");
			// A USER_ENTER with our own id on a known talk closes that talk through
			// E_CLOSE_BY_OTHER; for an unknown talk it falls through to the enter path.
			if (id == RCSAppContext.getInstance().mAccount.userId)
			{
				talk = get_talk(data.getString("KEY"));
				if (talk != null)
				{
					if (talk.isSingle())
						on_event(E_CLOSE_BY_OTHER, data);
					else
						on_event(E_CLOSE_BY_OTHER, data);
					return;
				}
			}
			
			// Without the number-only profile entries pass straight on; with it, an unknown number
			// is fetched first.
			if (!SDKProfile.inst().isMobileNumberOnly())
			{
				on_event(E_USER_ENTER, data);
			}
			else
			{
				String number = IDNumberPair.inst().get_number_by_id(id);
				if (number != null)
				{
					on_event(E_USER_ENTER, data);
				}
				else
				{
					on_event(E_FETCH_ID_FOR_USER_ENTER, data);
				}
			}
		}
		else if (action.equals("NOTIFY_AV_USER_QUIT"))
		{
			// A quit for an unknown talk is ignored; our own id means the call was closed on us.
			AVTalk talk = get_talk(data.getString("KEY"));
			if (talk == null)
				return;
			
			long id = data.getLong("user_id");
			if (id == RCSAppContext.getInstance().mAccount.userId)
			{
				// 被动关闭会话
				if (talk.isSingle())
					on_event(E_CLOSE_BY_OTHER, data);
				else
					on_event(E_CLOSE_BY_OTHER, data);
				return;
			}
			
			// Read before onMemberHangup removes the id from attendees, so it tells whether the
			// quitter had joined.
			boolean join = talk.m_attendees.contains(id);
			data.putBoolean("is_join", join);
			
			talk.onMemberHangup(id);			
			// Classified after the hangup is recorded, so the emptiness test excludes the quitter.
			// Example: attendees [7], waiting [] and 7 quits gives MULTI_EMPTY.
			if (talk.isSingle())
			{
				on_event(E_INVITE_QUIT_SINGLE, data);
			}
			else
			{
				if (!talk.m_waiting_accept.isEmpty() || !talk.m_attendees.isEmpty())
				{
					// Media members are removed only while the talk is in a talking state.
					if (isTalking(talk.m_state))
						talk.m_medias.removeMember(id);
					
					on_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, data);
				}
				else 
				{
					on_event(E_INVITE_QUIT_MULTI_EMPTY, data);
				}
			}
		}
		else if (action.equals("NOTIFY_AV_INVITEE_BUSY"))
		{
			// Busy and ringing replies share one event; on_180 tells them apart by status.
			on_event(E_INVITE_180, data);
		}
		else if (action.equals("NOTIFY_AV_DELETE_SESSION"))
		{
			on_event(E_CLOSE_BY_OTHER, data);
		}
		else if (action.equals("NOTIFY_AV_SESSION_INVITED"))
		{
			long id = data.getLong("user_id");
			
			// A local phone call declines the invite before the machine sees it.
			if (!checkLocalPhone(data))
				return;
			
			if (!SDKProfile.inst().isMobileNumberOnly())
			{
				on_event(E_RECV_INVITE, data);
			}
			else
			{
				String number = IDNumberPair.inst().get_number_by_id(id);
				if (number == null)
				{
					on_event(E_RECV_INVITE_WAIT_FOR_ID, data);
				}
				else
				{
					data.putString("MOBILE_PHONE", number);
					on_event(E_RECV_INVITE, data);
				}
			}
		}
		else if (action.equals("NOTIFY_SDK_ID_FETCHED"))
		{
			// These events carry no data; handlers re-read IDNumberPair.
			if (flag == 1048579)
				on_event(E_ID_FETCHED, null);
			else
				on_event(E_ID_FETCH_FAILED, null);
		}
		else if (action.equals("NOTIFY_SDK_ENTER_SESSION_RESULT"))
		{
			if (flag == 1048579)
				on_event(E_RECV_INVITE_SUCCESS, data);
			else
				on_event(E_RECV_INVITE_FAILED, data);
		}
		else if ("NOTIFY_AV_GET_SESSION_INFO".equals(action))
		{
			on_event(E_SESSION_INFO_FETCHED, data);
		}
		else if ("NOTIFY_PRE_LOG_OUT".equals(action) || "NOTIFY_LOG_OUT".equals(action))
		{
			// Both logout notices end every call.
			hangupAll();
		}
		else if (action.equals("NOTIFY_AV_AUDIO_VIDEO_SWITCH"))
		{
			on_event(E_RECV_SWITCH_VIDEO_REQUEST, data);
		}
		else if (action.equals("NOTIFY_AV_AUDIO_VIDEO_SWITCH_RESULT"))
		{
			on_event(E_RECV_SWITCH_VIDEO_RESPONSE, data);
		}
		else if (action.equals("NOTIFY_PHONE_OFFHOOK"))
		{
			// Off-hook and new outgoing calls both raise E_LOCAL_PHONE_TALKING, which ends the
			// current call in the states that bind it.
			on_event(E_LOCAL_PHONE_TALKING, data);
		}
		else if (action.equals("NOTIFY_PHONE_NEW_OUTGOING_CALL"))
		{
			on_event(E_LOCAL_PHONE_TALKING, data);
		}
		else if (action.equals("NOTIFY_SPEAK_PERMISSION_CHANGED"))
		{
			// Speak-permission changes become conference open and close operations.
			on_event(E_CONFERENCE_OPER, data);
		}
	}	
	
	private AVControl()
	{		
		// The table is chosen once per instance from SDKProfile.
		if (SDKProfile.inst().isMobileNumberOnly())
			initStatesWithPhoneNum();
		else
			initStatesWithID();
	}
	
	
	/**
	 * ID-based table. A getDeclaredMethod failure for a misnamed handler is printed and skips
	 * every later row, so handler renames must be mirrored here.
	 */
	private void initStatesWithID()
	{
		Trace.T();
		
		// Decides the E_RECV_INVITE rows of TALKING and TALKING_PAUSE: with it, a second invite
		// waits beside the call for the user; without it, the invite is declined as busy.
		boolean one_to_one_only = !SDKProfile.inst().isV5();
		
		try
		{
			state s;
			
			// IDLE accepts only session creation and incoming invites.
			s = add_state(IDLE, null, null);
			s.add_event(E_CREATE, SESSION_CREATING, getClass().getDeclaredMethod("create_session", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite", new Class[] {Object.class}));
			
			s = add_state(SESSION_CREATING, null, null);
			s.add_event(E_CREATE_SUC, SESSION_CREATED, getClass().getDeclaredMethod("on_create_session_suc", new Class[] {Object.class}));
			s.add_event(E_CREATE_FAILED, IDLE, getClass().getDeclaredMethod("on_create_session_failed", new Class[] {Object.class}));
			// While a call is being set up, further invites are declined as busy and the machine
			// stays put.
			s.add_event(E_RECV_INVITE, SESSION_CREATING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close_when_session_creating", new Class[] {Object.class}));
			
			s = add_state(SESSION_CREATED, null, null);
			s.add_event(E_INVITE, INVITE_SENDING, getClass().getDeclaredMethod("on_invite_to", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, SESSION_CREATED, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_INVITING_START_CAMERA, SESSION_CREATED, getClass().getDeclaredMethod("on_inviting_start_camera", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, SESSION_CREATED, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			
			s = add_state(INVITE_SENDING, null, null);
			s.add_event(E_INVITE_SEND_SUC, INVITING, getClass().getDeclaredMethod("on_invite_suc", new Class[] {Object.class}));
			s.add_event(E_INVITE_SEND_FAILED_SINGLE, IDLE, getClass().getDeclaredMethod("on_invite_failed_single", new Class[] {Object.class}));
			s.add_event(E_INVITE_SEND_FAILED_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_invite_failed_multi_empty", new Class[] {Object.class}));
			// A failed invite with others still waiting or present continues as TALKING.
			s.add_event(E_INVITE_SEND_FAILED_MULTI_NOT_EMPTY, TALKING, getClass().getDeclaredMethod("on_invite_failed_multi_not_empty", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, INVITE_SENDING, getClass().getDeclaredMethod("on_other_quit_multi_not_empty", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, INVITE_SENDING, getClass().getDeclaredMethod("on_other_quit_multi_empty", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, INVITE_SENDING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_INVITING_START_CAMERA, INVITE_SENDING, getClass().getDeclaredMethod("on_inviting_start_camera", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, INVITE_SENDING, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			
			s = add_state(INVITING, null, null);
			s.add_event(E_INVITE_180, INVITING, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			// The first entrant turns INVITING into TALKING.
			s.add_event(E_USER_ENTER, TALKING, getClass().getDeclaredMethod("on_answered_in_inviting", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, IDLE, getClass().getDeclaredMethod("on_quit_and_finish_by_refuse", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, INVITING, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));			
			s.add_event(E_RECV_INVITE, INVITING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_INVITING_START_CAMERA, INVITING, getClass().getDeclaredMethod("on_inviting_start_camera", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, INVITING, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			
			// add_state's second argument is the entry hook; here it arms the accept timeout.
			s = add_state(WAITING_ACCEPT, getClass().getDeclaredMethod("on_into_waiting_accept", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, WAITING_ACCEPT, getClass().getDeclaredMethod("on_no_start_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_ACCEPT, ACCEPTING, getClass().getDeclaredMethod("on_answer_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_REFUSE, IDLE, getClass().getDeclaredMethod("on_refuse_invite", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_TIMEOUT_ACCEPT, IDLE, getClass().getDeclaredMethod("on_refuse_invite_by_timeout", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			
			// ACCEPTING waits for the enter-session result.
			s = add_state(ACCEPTING, null, null);
			s.add_event(E_RECV_INVITE_FAILED, IDLE, getClass().getDeclaredMethod("on_recv_invite_failed", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_SUCCESS, TALKING, getClass().getDeclaredMethod("on_recv_invite_success", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, ACCEPTING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			
			// TALKING's entry hook asks the server for session info.
			s = add_state(TALKING, getClass().getDeclaredMethod("on_into_talking", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, TALKING, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, TALKING, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, TALKING, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, TALKING, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			// TODO:待定流程
			if (!one_to_one_only)
            {
				s.add_event(E_RECV_INVITE, TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
            }
			else
            {
				s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy_user_judge", new Class[] {Object.class}));         
            }
			s.add_event(E_STOP_REMOTE_VIDEO, TALKING, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, TALKING, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, TALKING, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_PAUSE, TALKING_PAUSE, getClass().getDeclaredMethod("on_pause", new Class[] {Object.class}));
			s.add_event(E_INVITE_MORE, TALKING, getClass().getDeclaredMethod("onInviteMore", new Class[] {Object.class}));
			s.add_event(E_REQUEST_TO_VIDEO, TALKING, getClass().getDeclaredMethod("onRequestToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_REQUEST, TALKING, getClass().getDeclaredMethod("onRecvToVideo", new Class[] {Object.class}));
			s.add_event(E_RESPONSE_TO_VIDEO, TALKING, getClass().getDeclaredMethod("onReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_RESPONSE, TALKING, getClass().getDeclaredMethod("onRecvReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
			s.add_event(E_CONFERENCE_OPER, TALKING, getClass().getDeclaredMethod("on_conference_oper", new Class[] {Object.class}));
		
			s = add_state(TALKING_PAUSE, null, null);
			s.add_event(E_SESSION_INFO_FETCHED, TALKING_PAUSE, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, TALKING_PAUSE, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, TALKING_PAUSE, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, TALKING_PAUSE, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			// TODO:待定流程
			if (!one_to_one_only)
            {
				s.add_event(E_RECV_INVITE, TALKING_PAUSE, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
            }
			else
            {
				s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_receive_invite_in_busy_user_judge", new Class[] {Object.class}));
            }
			s.add_event(E_STOP_REMOTE_VIDEO, TALKING_PAUSE, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, TALKING_PAUSE, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, TALKING_PAUSE, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_RESTORE, TALKING, getClass().getDeclaredMethod("on_restore", new Class[] {Object.class}));
			s.add_event(E_INVITE_MORE, TALKING_PAUSE, getClass().getDeclaredMethod("onInviteMore", new Class[] {Object.class}));
			s.add_event(E_REQUEST_TO_VIDEO, TALKING_PAUSE, getClass().getDeclaredMethod("onRequestToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_REQUEST, TALKING_PAUSE, getClass().getDeclaredMethod("onRecvToVideo", new Class[] {Object.class}));
			s.add_event(E_RESPONSE_TO_VIDEO, TALKING_PAUSE, getClass().getDeclaredMethod("onReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_RESPONSE, TALKING_PAUSE, getClass().getDeclaredMethod("onRecvReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
		
			// A second call waits beside an ongoing one: events of the ongoing call keep the
			// machine here, its end leaves the new call in WAITING_ACCEPT, and accepting, refusing
			// or timing out the new call returns to TALKING.
			s = add_state(WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_into_waiting_accept", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, WAITING_ACCEPT, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_ACCEPT, TALKING, getClass().getDeclaredMethod("on_answer_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_REFUSE, TALKING, getClass().getDeclaredMethod("on_refuse_invite", new Class[] {Object.class}));
			s.add_event(E_TIMEOUT_ACCEPT, TALKING, getClass().getDeclaredMethod("on_refuse_invite_by_timeout", new Class[] {Object.class}));
			s.add_event(E_STOP_REMOTE_VIDEO, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_PAUSE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_pause", new Class[] {Object.class}));
			s.add_event(E_INVITE_MORE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("onInviteMore", new Class[] {Object.class}));
			s.add_event(E_REQUEST_TO_VIDEO, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("onRequestToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_REQUEST, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("onRecvToVideo", new Class[] {Object.class}));
			s.add_event(E_RESPONSE_TO_VIDEO, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("onReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_RESPONSE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("onRecvReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
			
			// Same for a paused call; decisions on the new call return to TALKING_PAUSE, and
			// E_RESTORE moves to WAITING_ACCEPT_1_TALKING.
			s = add_state(WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_into_waiting_accept", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, WAITING_ACCEPT, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_ACCEPT, TALKING_PAUSE, getClass().getDeclaredMethod("on_answer_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_REFUSE, TALKING_PAUSE, getClass().getDeclaredMethod("on_refuse_invite", new Class[] {Object.class}));
			s.add_event(E_TIMEOUT_ACCEPT, TALKING_PAUSE, getClass().getDeclaredMethod("on_refuse_invite_by_timeout", new Class[] {Object.class}));
			s.add_event(E_STOP_REMOTE_VIDEO, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_RESTORE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_restore", new Class[] {Object.class}));
			s.add_event(E_INVITE_MORE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("onInviteMore", new Class[] {Object.class}));
			s.add_event(E_REQUEST_TO_VIDEO, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("onRequestToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_REQUEST, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("onRecvToVideo", new Class[] {Object.class}));
			s.add_event(E_RESPONSE_TO_VIDEO, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("onReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_RECV_SWITCH_VIDEO_RESPONSE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("onRecvReponseToVideo", new Class[] {Object.class}));
			s.add_event(E_LOCAL_PHONE_TALKING, IDLE, getClass().getDeclaredMethod("onLocalPhoneWhenTalking", new Class[] {Object.class}));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Number-based table: adds SESS_CREATE_FETCH_ID for creating by number,
	 * FETCH_ID_FOR_WAITING_ACCEPT for invites from unknown numbers, and number-fetch rows in
	 * INVITING and the talking states. TALKING always sends a second invite down the user-judge
	 * path. Unlike the ID table, its talking states bind no invite-more, video-switch, local-phone
	 * or conference rows. Handler names must match as in the ID table.
	 */
	private void initStatesWithPhoneNum()
	{
		Trace.T();
		
		
		try
		{
			state s;
			
			s = add_state(IDLE, null, null);
			s.add_event(E_CREATE, SESSION_CREATING, getClass().getDeclaredMethod("create_session", new Class[] {Object.class}));
			s.add_event(E_CREATE_SESS_BY_NUMBER, SESS_CREATE_FETCH_ID, getClass().getDeclaredMethod("create_session_by_number", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, FETCH_ID_FOR_WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite_fetch_id", new Class[] {Object.class}));
			
			s = add_state(SESS_CREATE_FETCH_ID, null, null);
			// E_ID_FETCHED stays here until on_create_session_id_fetched raises
			// E_ID_FETCH_COMPLETE, which runs create_session.
			s.add_event(E_ID_FETCHED, SESS_CREATE_FETCH_ID, getClass().getDeclaredMethod("on_create_session_id_fetched", new Class[] {Object.class}));
			s.add_event(E_ID_FETCH_COMPLETE, SESSION_CREATING, getClass().getDeclaredMethod("create_session", new Class[] {Object.class}));
			s.add_event(E_ID_FETCH_FAILED, IDLE, getClass().getDeclaredMethod("on_create_session_failed", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close_when_session_create", new Class[] {Object.class}));
			
			s = add_state(SESSION_CREATING, null, null);
			s.add_event(E_CREATE_SUC, SESSION_CREATED, getClass().getDeclaredMethod("on_create_session_suc", new Class[] {Object.class}));
			s.add_event(E_CREATE_FAILED, IDLE, getClass().getDeclaredMethod("on_create_session_failed", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, SESSION_CREATING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, SESSION_CREATING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close_when_session_creating", new Class[] {Object.class}));
			
			s = add_state(SESSION_CREATED, null, null);
			s.add_event(E_INVITE, INVITE_SENDING, getClass().getDeclaredMethod("on_invite_to", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, SESSION_CREATED, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, SESSION_CREATED, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			
			s = add_state(INVITE_SENDING, null, null);
			s.add_event(E_INVITE_SEND_SUC, INVITING, getClass().getDeclaredMethod("on_invite_suc", new Class[] {Object.class}));
			s.add_event(E_INVITE_SEND_FAILED_SINGLE, IDLE, getClass().getDeclaredMethod("on_invite_failed_single", new Class[] {Object.class}));
			s.add_event(E_INVITE_SEND_FAILED_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_invite_failed_multi_empty", new Class[] {Object.class}));
			s.add_event(E_INVITE_SEND_FAILED_MULTI_NOT_EMPTY, TALKING, getClass().getDeclaredMethod("on_invite_failed_multi_not_empty", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, INVITE_SENDING, getClass().getDeclaredMethod("on_other_quit_multi_not_empty", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, INVITE_SENDING, getClass().getDeclaredMethod("on_other_quit_multi_empty", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, INVITE_SENDING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, INVITE_SENDING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			
			s = add_state(INVITING, null, null);
			s.add_event(E_INVITE_180, INVITING, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, TALKING, getClass().getDeclaredMethod("on_answered_in_inviting", new Class[] {Object.class}));
			s.add_event(E_FETCH_ID_FOR_USER_ENTER, INVITING, getClass().getDeclaredMethod("on_user_enter_fetch_id", new Class[] {Object.class}));
			s.add_event(E_ID_FETCHED, INVITING, getClass().getDeclaredMethod("on_user_enter_id_fetched", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, IDLE, getClass().getDeclaredMethod("on_quit_and_finish_by_refuse", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, INVITING, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));			
			s.add_event(E_RECV_INVITE, INVITING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, INVITING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));

			s = add_state(FETCH_ID_FOR_WAITING_ACCEPT, null, null);
			// Same pattern for an incoming invite: E_ID_FETCH_COMPLETE replays it through
			// on_receive_invite into WAITING_ACCEPT.
			s.add_event(E_ID_FETCHED, FETCH_ID_FOR_WAITING_ACCEPT, getClass().getDeclaredMethod("on_waiting_accept_id_fetched", new Class[] {Object.class}));
			s.add_event(E_ID_FETCH_COMPLETE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite", new Class[] {Object.class}));
			s.add_event(E_ID_FETCH_FAILED, IDLE, getClass().getDeclaredMethod("on_recv_invite_fetch_id_failed", new Class[] {Object.class}));
			
			s.add_event(E_RECV_INVITE, FETCH_ID_FOR_WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, FETCH_ID_FOR_WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));

			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));

			s = add_state(WAITING_ACCEPT, getClass().getDeclaredMethod("on_into_waiting_accept", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, WAITING_ACCEPT, getClass().getDeclaredMethod("on_no_start_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_ACCEPT, ACCEPTING, getClass().getDeclaredMethod("on_answer_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_REFUSE, IDLE, getClass().getDeclaredMethod("on_refuse_invite", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, WAITING_ACCEPT, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_TIMEOUT_ACCEPT, IDLE, getClass().getDeclaredMethod("on_refuse_invite_by_timeout", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			
			s = add_state(ACCEPTING, null, null);
			s.add_event(E_RECV_INVITE_FAILED, IDLE, getClass().getDeclaredMethod("on_recv_invite_failed", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_SUCCESS, TALKING, getClass().getDeclaredMethod("on_recv_invite_success", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, ACCEPTING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, ACCEPTING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			
			s = add_state(TALKING, getClass().getDeclaredMethod("on_into_talking", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, TALKING, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, TALKING, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, TALKING, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_FETCH_ID_FOR_USER_ENTER, TALKING, getClass().getDeclaredMethod("on_user_enter_fetch_id", new Class[] {Object.class}));
			s.add_event(E_ID_FETCHED, TALKING, getClass().getDeclaredMethod("on_user_enter_id_fetched", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, TALKING, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			// TODO:待定流程
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy_user_judge", new Class[] {Object.class}));
			// A held invite whose number resolved during the call takes the same user-judge path
			// as one with a known number.
			s.add_event(E_INVITING_ID_FETCH_COMPLETE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy_user_judge", new Class[] {Object.class}));
			// An invite from an unknown number during a call is fetched without leaving TALKING.
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, TALKING, getClass().getDeclaredMethod("on_receive_invite_fetch_id", new Class[] {Object.class}));
			s.add_event(E_STOP_REMOTE_VIDEO, TALKING, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, TALKING, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, TALKING, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_PAUSE, TALKING_PAUSE, getClass().getDeclaredMethod("on_pause", new Class[] {Object.class}));
			
			s = add_state(TALKING_PAUSE, null, null);
			s.add_event(E_SESSION_INFO_FETCHED, TALKING_PAUSE, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, IDLE, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, IDLE, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, TALKING_PAUSE, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, TALKING_PAUSE, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_FETCH_ID_FOR_USER_ENTER, TALKING_PAUSE, getClass().getDeclaredMethod("on_user_enter_fetch_id", new Class[] {Object.class}));
			s.add_event(E_ID_FETCHED, TALKING_PAUSE, getClass().getDeclaredMethod("on_user_enter_id_fetched", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, TALKING_PAUSE, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, IDLE, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			// TODO:待定流程
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_receive_invite_in_busy_user_judge", new Class[] {Object.class}));
			s.add_event(E_INVITING_ID_FETCH_COMPLETE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_receive_invite_in_busy_user_judge", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, TALKING_PAUSE, getClass().getDeclaredMethod("on_receive_invite_fetch_id", new Class[] {Object.class}));
			s.add_event(E_STOP_REMOTE_VIDEO, TALKING_PAUSE, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, TALKING_PAUSE, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, TALKING_PAUSE, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_RESTORE, TALKING, getClass().getDeclaredMethod("on_restore", new Class[] {Object.class}));
	
			s = add_state(WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_into_waiting_accept", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, WAITING_ACCEPT, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_FETCH_ID_FOR_USER_ENTER, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_user_enter_fetch_id", new Class[] {Object.class}));
			s.add_event(E_ID_FETCHED, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_user_enter_id_fetched", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
				
			// TODO:待定流程
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_ACCEPT, TALKING, getClass().getDeclaredMethod("on_answer_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_REFUSE, TALKING, getClass().getDeclaredMethod("on_refuse_invite", new Class[] {Object.class}));
			s.add_event(E_TIMEOUT_ACCEPT, TALKING, getClass().getDeclaredMethod("on_refuse_invite_by_timeout", new Class[] {Object.class}));
			s.add_event(E_STOP_REMOTE_VIDEO, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_PAUSE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_pause", new Class[] {Object.class}));
	
			s = add_state(WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_into_waiting_accept", new Class[] {String.class}), null);
			s.add_event(E_SESSION_INFO_FETCHED, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_talking_session_info_fetched", new Class[] {Object.class}));
			s.add_event(E_SELF_CLOSE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_self_close", new Class[] {Object.class}));
			s.add_event(E_CLOSE_BY_OTHER, WAITING_ACCEPT, getClass().getDeclaredMethod("on_close_by_other", new Class[] {Object.class}));
			s.add_event(E_INVITE_180, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_180", new Class[] {Object.class}));
			s.add_event(E_USER_ENTER, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_user_enter_when_talking", new Class[] {Object.class}));
			s.add_event(E_FETCH_ID_FOR_USER_ENTER, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_user_enter_fetch_id", new Class[] {Object.class}));
			s.add_event(E_ID_FETCHED, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_user_enter_id_fetched", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_SINGLE, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_NOT_EMPTY, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_quit_and_not_finish", new Class[] {Object.class}));
			s.add_event(E_INVITE_QUIT_MULTI_EMPTY, WAITING_ACCEPT, getClass().getDeclaredMethod("on_quit_and_finish", new Class[] {Object.class}));
					
			// TODO:待定流程
			s.add_event(E_RECV_INVITE_WAIT_FOR_ID, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_receive_invite_in_busy", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_ACCEPT, TALKING_PAUSE, getClass().getDeclaredMethod("on_answer_invite", new Class[] {Object.class}));
			s.add_event(E_RECV_INVITE_REFUSE, TALKING_PAUSE, getClass().getDeclaredMethod("on_refuse_invite", new Class[] {Object.class}));
			s.add_event(E_TIMEOUT_ACCEPT, TALKING_PAUSE, getClass().getDeclaredMethod("on_refuse_invite_by_timeout", new Class[] {Object.class}));
			s.add_event(E_STOP_REMOTE_VIDEO, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_stop_remote_video_send", new Class[] {Object.class}));
			s.add_event(E_SWITCH_CAMERA, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_switch_camera_talking", new Class[] {Object.class}));
			s.add_event(E_SWITCH_ADDRESS, WAITING_ACCEPT_1_TALKING_PAUSED, getClass().getDeclaredMethod("on_switch_address", new Class[] {Object.class}));
			s.add_event(E_RESTORE, WAITING_ACCEPT_1_TALKING, getClass().getDeclaredMethod("on_restore", new Class[] {Object.class}));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
	}
}
