/*
 * Tracks the app's conferences in mMeetings, one MeetingState per conference id, and its
 * one-to-one VoIP calls in mVOIPs, one per phone number, and drives the AvSession media sessions
 * for them. Outgoing actions such as startCall, voipCall, enterConf, holdConference and hangUp
 * send ConferenceBroker requests through the AIDL manager and move the matching record. Replies
 * and server pushes come back through onReceive on the local broadcast bus, which updates records,
 * opens sessions through voiceConnection and forwards a NOTIFY_UI_ event. VoIP calls get numeric
 * session keys from VoipSequenceGenerator, so they use the same long-keyed session code as
 * conferences. Ending a call writes its call-log row before the session is released and the record
 * dropped, because the log reads talking time, caller flag and members from them.
 */
package com.obvalin.teatalk.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.ConferenceBroker;
import com.dalnetix.cinclient.entity.ConfInfoEntity;
import com.dalnetix.cinclient.entity.ConfUserInfoEntity;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.CallLogDao;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.calllog.CallLogBean;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.receiver.HeadsetPlugReceiver;
import com.obvalin.teatalk.receiver.PhoneStateReceiver;
import com.obvalin.teatalk.utils.AudioSupport;
import com.obvalin.teatalk.utils.Util;
import com.obvalin.webrtc.AvSession;

import app.common.broadcast.local.LocalBroadcast;
import com.galvenex.xyzw.utils.AppLogger;
import lib.core.common.utils.phone.PhoneNumberFormatter;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Registers itself as a LocalBroadcast receiver in the constructor, so an instance handles
 * conference and VoIP notifications as soon as it exists.
 */
public class RtmManagerEUT extends TBaseManager implements LocalBroadcast.Receiver {

	public static final String TAG = "RtmManagerEUT";
	/**
	 * Session made by the last createSession; removeAvSession clears it, and sendDTMF, hangUp,
	 * hangUpVoip, finishConf and releaseSession check it for null before use.
	 */
	private AvSession mCurrentAvSession;
	private BroadcastReceiver mReceiver;
	/**
	 * Conference id last taken from a NOTIFY_CREATE_CONF bundle or passed to answer.
	 * NOTIFY_CONF_200, finishConf, deleteconf and the session removal in hangUp read it rather
	 * than an id of their own, so it must be set before those run. Its starting value 0 is an id
	 * setMeetingState refuses to create a record for.
	 */
	private long mConfId = 0;

	/**
	 * Every session made by createSession, newest at index 0; terminated sessions stay here until
	 * removeAvSession drops them, so getAvSessionByKey and getVoipElapseTime can still read their
	 * talking time when the call log is written.
	 */
	private ArrayList<AvSession> mSessionList = new ArrayList<AvSession>();
	private Context mContext;
	/**
	 * Both listener fields are set on demand by the register helpers and reset to null by the
	 * unregister helpers.
	 */
	private PhoneStateReceiver mPhoneStateReceiver;
	private HeadsetPlugReceiver mHeadsetPlugReceiver;

	/**
	 * Invitees handed to the last startCall; the list object itself is kept, and voiceConnection
	 * copies its entries into each new session's inviting and default lists.
	 */
	private ArrayList<Long> userList = new ArrayList<Long>();

	public RtmManagerEUT(Context context) {
		mContext = context;
        onRegisterReceiver();
	}


    /**
     * Maps VoIP phone numbers to numeric ids; the id, as a decimal string, is the AvSession key
     * for that call and the member added in startSession.
     */
    VoipSequenceGenerator mVoipSequence = new VoipSequenceGenerator();

	/**
	 * Hands out ids from a wrapping counter and remembers which number got which, so repeated
	 * lookups during one call return the same id until removeNumber forgets it.
	 */
	private static class VoipSequenceGenerator
	{
        // sequence ids are generated in this range
        int         mSequenceBegin = 10086;
        int         mSequenceEnd = 24086;
        /**
         * The counter is incremented before use, so the first id returned is 10087; once it passes
         * 24086 it wraps to 10086, which is then returned, giving a cycle of 14001 values from
         * 10086 to 24086.
         */
        int         mCurrentSequence = mSequenceBegin;

        // maps number to id
        HashMap<String, Long>  map = new HashMap<String, Long>();

        /**
         * Returns the stored id for the number. Otherwise, with create false, it returns 0 and
         * stores nothing; with create true, it draws the next sequence value and stores it.
         * HashMap accepts a null key, so a null number can get an id like any other. Example: a
         * first new number gets 10087, a second gets 10088, and asking again for the first still
         * gives 10087.
         */
        public long  VoipIDFromNumber(String mobileNumber, boolean create)
        {
            Long id = map.get(mobileNumber);
            if (id != null)
            {
                Trace.T(mobileNumber+":"+id);
                return id;
            }
            if (!create)
            {
                Trace.T(mobileNumber);
                return 0;
            }

            id = nextSequence();
            map.put(mobileNumber, id);

            Trace.T(mobileNumber+"::"+id);
            return id;
        }

        long   nextSequence()
        {
            ++mCurrentSequence;
            if (mCurrentSequence>mSequenceEnd)
            {
                mCurrentSequence = mSequenceBegin;
            }
            return mCurrentSequence;
        }

        /**
         * Once the mapping is dropped, the next create lookup for this number gets a fresh id, so
         * sessions keyed by the old id can no longer be reached through the number.
         */
        public void  removeNumber(String mobileNumber)
        {
            Trace.T();
            map.remove(mobileNumber);
        }
	}

	/**
	 * One record type serves both kinds of call: conference records are built with an id and keep
	 * mNumber null, while VoIP records are built with a number and keep mMeetingId at 0.
	 * isConference tells them apart, and only conference records arm the 60-second timer.
	 */
	private static class MeetingState
	{
		/**
		 * Only MS_CALLING, MS_WAITING_RECV and MS_RECVING count as busy and only MS_TALKING as
		 * talking, while MS_HOLD is tested on its own. setMeetingState and setVoipState refuse
		 * MS_EMPTY as the state of a new record.
		 */
		public enum MEETING_STATE 
		{
			MS_EMPTY,
			MS_CALLING,
            MS_WAITING_RECV,
            MS_RECVING,
			MS_TALKING,
			MS_HOLD
		}

        /**
         * MS_TALKING, MS_HOLD and MS_EMPTY fall out of the switch and return false.
         */
        public boolean  isBusy()
        {
            switch (mState)
            {
                case MS_CALLING:
                case MS_WAITING_RECV:
                case MS_RECVING:
                    Trace.T("true "+mMeetingId);
                    return true;
            }
            Trace.T("false "+mMeetingId);
            return false;
        }

		public boolean  isTalking()
		{
			switch(mState)
			{

			case MS_TALKING:
				Trace.T("true "+mMeetingId);
				return true;
                default:
				    Trace.T("false "+mMeetingId);
				    return false;

			}

		}

		public boolean isSelf(long confId)
		{
			return mMeetingId == confId;
		}

		public boolean isHold() 
		{
			Trace.T(mState+" "+mMeetingId);
			return mState == MEETING_STATE.MS_HOLD;
		}

		/**
		 * Builds a new id list on each call. With no members set it returns an empty list rather
		 * than null, so callers can iterate the result directly.
		 */
		public ArrayList<Long> getMembersId() {
			ArrayList<Long> membersId = new ArrayList<Long>();
			if(mMembers == null)
			{
				Trace.T("false");
				return membersId;
			}
			for(ConfUserInfoEntity member: mMembers)
			{
				membersId.add(member.mUserId);
			}
			return membersId;
		}

		/**
		 * Hands back the stored list itself, so changes a caller makes, as
		 * updateTalkingMeetingMembers does, alter this record's members directly.
		 */
		public ArrayList<ConfUserInfoEntity> getMembers() {
			Trace.T(mMembers == null?"null":mMembers.toString());
			return mMembers;

		}

		public void setMembers(ArrayList<ConfUserInfoEntity> members) {
            Trace.T(mMeetingId + " " + members.toString());
			mMembers = members;
		}


		/**
		 * Every requested id must match some stored member's mUserId. With members unset the
		 * answer is false; with members set and an empty request it is true. Example: with stored
		 * members 5 and 8, a request for 5 gives true, while a request for 5 and 9 stops at 9 and
		 * gives false.
		 */
		public boolean isContainMembers(ArrayList<Long> members) {
			if(mMembers == null)
			{
				Trace.T("false");
				return false;
			}
			for(Long mid: members)
			{
				boolean suc = false;
				for(ConfUserInfoEntity member: mMembers)
				{
					if(member.mUserId == mid)
					{
						suc = true;
						break;
					}
				}
				if(suc)
				{
					continue;
				}
				else
				{
					Trace.T("false "+mid);
					return false;	
				}
			}
			
			Trace.T("true");
			return true;
		}

		public String getMeetingCallNumber() {
			return mMeetingCallNumber;
		}

		public void setMeetingCallNumber(String meetingCallNumber) {
			mMeetingCallNumber = meetingCallNumber;
		}

		public boolean getIsCaller() {
			return mIsCaller;
		}

		public void setIsCaller(boolean isCaller) {
			mIsCaller = isCaller;
		}

		private String mMeetingCallNumber;
		private boolean mIsCaller ;
		private long mMeetingId;
		private MEETING_STATE mState;
		private ArrayList<ConfUserInfoEntity> mMembers;
		private String mUUID;
        private String mToken;
        private String mNumber;
        /**
         * Needs both values non-null, so a record whose UUID was never set matches nothing, and
         * FindByUUID skips it.
         */
        public boolean isUUID(String uuid)
        {
            if (uuid != null && mUUID != null)
            {
                return mUUID.equals(uuid);
            }
            return false;
        }
        /**
         * Conference records keep mNumber null and so never match a number here.
         */
        public boolean isSelf(String number)
        {
            if (number == null)
                return false;
            if (mNumber != null)
                return mNumber.equals(number);
            return false;
        }

		/**
		 * Conference record; mNumber is still null when setState runs, so a conference created in
		 * MS_CALLING arms its timer at once. mIsCaller starts true, and the create and invite
		 * paths overwrite it through setMeetingIsCaller.
		 */
		public MeetingState(MEETING_STATE state, long confId)
		{
			mMeetingId = confId;
			setState(state);
			mIsCaller = true;
		}

        /**
         * VoIP record; mNumber is set before setState, so checkTimeout treats it as a
         * non-conference and arms no timer.
         */
        public MeetingState(MEETING_STATE state, String number)
        {
            mNumber = number;
            setState(state);
            mIsCaller = true;
        }

		public long getConfId() {
			return mMeetingId;
		}

		/**
		 * Every state change runs checkTimeout, so the conference timer is armed and cancelled by
		 * the state alone, without a separate call.
		 */
		public void setState(MEETING_STATE state)
		{
			Trace.T("state "+mState+" --> "+state+" "+mMeetingId);
			mState = state;
            checkTimeout();
		}

        /**
         * Message code for the timer and its delay of 60 * 1000 ms, which is 60 seconds.
         */
        static int TIMEOUT_TM_TOKEN = 1;
        static int TIMEOUT_LIMIT = 60*1000;
        /**
         * Bound to the main looper, so onTimeout runs on the main thread whichever thread changed
         * the state.
         */
        Handler  mHandle = new Handler(Looper.getMainLooper())
        {
            @Override
            public void  handleMessage(Message msg)
            {
                if (msg.what == TIMEOUT_TM_TOKEN)
                {
                    onTimeout();
                }
            }
        };
        // a state without a phone number belongs to a conference
        private boolean  isConference()
        {
            return mNumber == null;
        }
        /**
         * For a conference, entering MS_CALLING restarts the 60 s timer and entering MS_TALKING,
         * MS_HOLD or MS_EMPTY cancels it. MS_WAITING_RECV and MS_RECVING leave any pending timer
         * as it is. VoIP records return before the switch.
         */
        private void  checkTimeout()
        {

            if (!isConference())
            {
                 Trace.T("No");
                 return;
            }
            Trace.T(mState.toString());
            switch (mState)
            {
                case MS_CALLING:
                    endTimeout();
                    beginTimeout();
                    break;
                case MS_TALKING:
                case MS_HOLD:
                case MS_EMPTY:
                    endTimeout();
                    break;
            }
        }

        /**
         * Pending messages are removed first, so a record never has more than one timer even if
         * this runs twice.
         */
        private void beginTimeout() {
            Trace.T();
            mHandle.removeMessages(TIMEOUT_TM_TOKEN);
            Message msg = new Message();
            msg.what = TIMEOUT_TM_TOKEN;
            mHandle.sendMessageDelayed(msg, TIMEOUT_LIMIT);
        }

        private void endTimeout() {
            Trace.T();
            mHandle.removeMessages(TIMEOUT_TM_TOKEN);
        }

        /**
         * Posts NOTIFY_CONFERENCE_TIMEOUT on the broadcast bus. This manager receives that action
         * in onReceive and hangs the call up, with is_voip choosing between the conf_id and
         * phone_number keys. Only conference records arm the timer, so the bundle from this path
         * carries is_voip false and a conf_id.
         */
        private void  onTimeout()
        {
            Trace.T();
            boolean  is_conf = isConference();

            Bundle    bundle = new Bundle();
            bundle.putBoolean("is_voip", !is_conf);
            if (is_conf)
            {
                bundle.putLong("conf_id", mMeetingId);
            }
            else
            {
                bundle.putString("phone_number", mNumber);
            }
            RCSAppContext.getInstance().getBroadcast().post("NOTIFY_CONFERENCE_TIMEOUT", 1048579, bundle);
        }

        public String getNumber() {
            return mNumber;
        }

        /**
         * Cancels the timer, stops playback through the RtmManager if the call was still in
         * MS_CALLING, then drops the handler. The record is not to be reused afterwards, because
         * setState reaches the timer helpers, which use mHandle.
         */
        public void shouldBeRemoved()
        {
            Trace.T();
            endTimeout();
            switch (mState)
            {
                case MS_CALLING:
                    RCSAppContext.getInstance().getRtmManager().stopPlay();
                    break;
            }
            mHandle = null;
        }

        public void setToken(String token)
        {
            Trace.T(token);
            mToken = token;
        }

        public String getToken()
        {
            Trace.T(mToken);
            return mToken;
        }

        public void setUUID(String uuid)
        {
            Trace.T("meetingid: "+mMeetingId+" uuid: " + uuid);
            mUUID = uuid;
        }

        public String getUUID()
        {
            Trace.T(mUUID);
            return mUUID;
        }
	}


	/**
	 * mMeetings holds conference records matched by id and mVOIPs holds VoIP records matched by
	 * number. setMeetingState and setVoipState add to them; removeConfById and removeVoipByNumber
	 * take from them.
	 */
	private ArrayList<MeetingState>  mMeetings = new ArrayList<MeetingState>();
    private ArrayList<MeetingState>  mVOIPs = new ArrayList<MeetingState>();


	/**
	 * Sets the token on every record with this id rather than stopping at the first.
	 */
	public void setToken(long confId ,String token)
	{
		for(MeetingState state: mMeetings)
		{
			if(state.isSelf(confId))
			{
				state.setToken(token);
			}
		}
	}

    /**
     * Number of the first talking VoIP record, or an empty string when none is talking.
     */
    public String  getTalkingVoip()
    {
        for(MeetingState state: mVOIPs)
        {
            if(state.isTalking())
            {
                Trace.T(state.getNumber());
                return state.getNumber();
            }
        }
        Trace.T("-1");
        return "";

    }
	/**
	 * First talking conference id, or -1 when none; lookups that are then passed -1 find no record
	 * unless one carries that id.
	 */
	public long getTalkingConferenceId()
	{
		for(MeetingState state: mMeetings)
		{
			if(state.isTalking())
			{
				Trace.T(state.getConfId());
				return state.getConfId();
			}
		}
		Trace.T("-1");
		return -1;
	}

    /**
     * Busy here means MS_CALLING, MS_WAITING_RECV or MS_RECVING; a held conference is not
     * returned.
     */
    public long getTalkingOrBusyingConferenceId()
    {
        for(MeetingState state: mMeetings)
        {
            if(state.isTalking() || state.isBusy())
            {
                Trace.T(state.getConfId());
                return state.getConfId();
            }
        }
        Trace.T("-1");
        return -1;
    }

    public String getTalkingOrBusyingVoip()
    {
        for(MeetingState state: mVOIPs)
        {
            if(state.isTalking() || state.isBusy())
            {
                Trace.T(state.getNumber());
                return state.getNumber();
            }
        }
        Trace.T("-1");
        return "";
    }

	// a talking voip call takes precedence over a talking meeting
	private long getCurrentTalkingItem()
	{
		// Stays 0 when nothing is talking, and startSession then adds 0 as the member.
		long talkingItem = 0;
		if(IsMeetingTalking())
		{
			talkingItem = getCurrentConferenceId();	
			Trace.T("meeting:"+talkingItem);
		}
		if(IsVOIPTalking())
		{
			String mobile = getTalkingVoip();
			// create is true, so a talking number that has no id yet gets one here.
			talkingItem = mVoipSequence.VoipIDFromNumber(mobile, true);
			Trace.T("voip:"+talkingItem+" : "+mobile);
		}

		return talkingItem;
	}

	/**
	 * Counts the records in both lists whatever their state, held and pending calls included.
	 */
	public int  getConfSize()
	{
		int msize = mMeetings.size();
		int vsize = mVOIPs.size();
		Trace.T(msize+" "+vsize);
		return msize+vsize;

	}
	public boolean  IsVOIPTalking()
	{
		for(MeetingState state: mVOIPs)
		{
			if(state.isTalking())
			{
				Trace.T("true");
				return true;
			}
		}
		Trace.T("false");
		return false;
	}


	/**
	 * Only the first match is removed. shouldBeRemoved runs before the record leaves the list, so
	 * its timer is cancelled. Returning right after the remove keeps the for-each loop from
	 * continuing over the changed list, which would throw ConcurrentModificationException.
	 */
	public void  removeConfById(long confId)
	{
		for(MeetingState state: mMeetings)
		{
			if (state.isSelf(confId))
			{
				Trace.T(confId+" suc");
                state.shouldBeRemoved();
				mMeetings.remove(state);
				return;
			}
		}
		Trace.T(confId+" not find");

	}
	public void  removeVoipByNumber(String number)
	{
		// The sequence id is forgotten even when no record matches, so a later lookup for this
		// number gets a new id.
		mVoipSequence.removeNumber(number);
		for(MeetingState state: mVOIPs)
		{
			if (state.isSelf(number))
			{
				Trace.T(number+" suc");
                state.shouldBeRemoved();
				mVOIPs.remove(state);
				return;
			}
		}
		Trace.T(number+" not find");
	}

    /**
     * Checks conferences first, then VoIP calls, and returns true at the first talking record in
     * either list.
     */
    public boolean  IsTalking()
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isTalking())
            {
                Trace.T("true meeting");
                return true;
            }
        }
        for(MeetingState state: mVOIPs)
        {
            if (state.isTalking())
            {
                Trace.T("true voip");
                return true;
            }
        }
        Trace.T("false");
        return false;

    }

	public boolean  IsMeetingTalking()
	{
		for(MeetingState state: mMeetings)
		{
			if (state.isTalking())
			{
				Trace.T("true ");
				return true;
			}
		}
		Trace.T("false");
		return false;

	}

    /**
     * Counts conference records in MS_HOLD or MS_TALKING; getTalkingOrHoldingVOIPCount does the
     * same for VoIP records.
     */
    public int getTalkingOrHoldingCallCount()
    {
        int sum = 0;
        for(MeetingState state: mMeetings)
        {
            if (state.isHold() || state.isTalking())
            {
                sum += 1;
            }
        }

        Trace.T(sum);
        return sum;
    }

    public int getTalkingOrHoldingVOIPCount()
    {
        int sum = 0;
        for(MeetingState state: mVOIPs)
        {
            if (state.isHold() || state.isTalking())
            {
                sum += 1;
            }
        }

        Trace.T(sum);
        return sum;
    }

	/**
	 * Applies to every record with this id, not just the first.
	 */
	private void setMeetingMembers(long confId, ArrayList<ConfUserInfoEntity> members)
	{
        Trace.T(confId + " " + members.toString());
		for(MeetingState state: mMeetings)
		{
			if (state.isSelf(confId))
			{
				state.setMembers(members);
			}
		}

	}

    /**
     * Returns false when no record matches, which insertConferenceLog then treats the same as a
     * callee.
     */
    private boolean getMeetingIsCaller(long confId)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                return state.getIsCaller();
            }
        }
        return false;
    }

    /**
     * Returns the record's live list; null when no record has this id or its members were never
     * set.
     */
    private ArrayList<ConfUserInfoEntity> getMeetingMembers(long confId)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                return state.getMembers();
            }
        }
        return null;
    }

    private ArrayList<Long> getMeetingMembersId(long confId)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                return state.getMembersId();
            }
        }
        return null;
    }

    /**
     * Empty string, not null, when no record matches.
     */
    public String getMeetingCallNumber(long confId)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                return state.getMeetingCallNumber();
            }
        }
        return "";
    }

    private void setMeetingCallNumber(long confId, String n)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                state.setMeetingCallNumber(n);
            }
        }
    }

	private void setMeetingIsCaller(long confId, boolean isCaller)
	{
		for(MeetingState state: mMeetings)
		{
			if (state.isSelf(confId))
			{
				state.setIsCaller(isCaller);
			}
		}
	}

    /**
     * Returns an empty string when no record matches. getUUID itself returns null for a record
     * whose UUID was never set, and hangUp tests for both before sending a close request.
     */
    public String  UUIDFromConferenceID(long confId)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                Trace.T(confId);
                return state.getUUID();
            }
        }
        Trace.T(" not found "+confId);
        return "";
    }

    /**
     * Same contract for VoIP records, looked up by number.
     */
    public String  UUIDFromVoipNumber(String number)
    {
        for(MeetingState state: mVOIPs)
        {
            if (state.isSelf(number))
            {
                Trace.T(number);
                return state.getUUID();
            }
        }
        Trace.T(" not found "+number);
        return "";
    }

    /**
     * Stops at the first record with this id, unlike setToken and setMeetingCallNumber, which
     * visit every match.
     */
    public void setConferenceUUID(long confId, String uuid)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                state.setUUID(uuid);
                return;
            }
        }
        Trace.T(" not found "+confId);
    }


    public void setVoipUUID(String number, String uuid)
    {
        for(MeetingState state: mVOIPs)
        {
            if (state.isSelf(number))
            {
                state.setUUID(uuid);
                return;
            }
        }
        Trace.T(" not found "+number);
    }

    /**
     * Returns null rather than an empty string when no record matches, and enterConf skips storing
     * a null token.
     */
    public String getToken(long confId)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                return state.getToken();
            }
        }
        return null;
    }


    public String getToken(String number)
    {
        for(MeetingState state: mVOIPs)
        {
            if (state.isSelf(number))
            {
                return state.getToken();
            }
        }
        return null;
    }

    /**
     * Returns false when no record has this id, and also when the record has no member list yet.
     */
    public boolean  isMembersInMeeting(long confId, ArrayList<Long> members)
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isSelf(confId))
            {
                Trace.T(confId);
                return state.isContainMembers(members);
            }
        }
        Trace.T("false");
        return false;
    }

	/**
	 * Updates the first record with this id. A new record is created only when none exists, and
	 * never for MS_EMPTY or id 0, so passing MS_EMPTY for an unknown id does nothing and an unset
	 * mConfId never gets a record. Example: setMeetingState(42, MS_CALLING) with no record for 42
	 * adds one in MS_CALLING and arms its 60 s timer.
	 */
	private void setMeetingState(long confId, MeetingState.MEETING_STATE state)
	{
        Trace.T(confId+" "+state);
		for(MeetingState meeting: mMeetings)
		{
			if (meeting.isSelf(confId))
			{
				meeting.setState(state);
				return ;
			}
		}

        if ((state == MeetingState.MEETING_STATE.MS_EMPTY) || (confId == 0))
        {
            Trace.T("cancel invalid ");
            return;
        }
        Trace.T("add");
		MeetingState meeting = new MeetingState(state, confId);
		mMeetings.add(meeting);


	}

    /**
     * VoIP counterpart, keyed by number; a null number or MS_EMPTY never creates a record.
     */
    private void setVoipState(String number, MeetingState.MEETING_STATE state)
    {
        Trace.T(number+" "+state);
        for(MeetingState voip: mVOIPs)
        {
            if (voip.isSelf(number))
            {
                voip.setState(state);
                return ;
            }
        }


        if ((state == MeetingState.MEETING_STATE.MS_EMPTY) || (number == null))
        {
            Trace.T("cancel invalid ");
            return;
        }
        Trace.T("add");
        MeetingState voip = new MeetingState(state, number);
        mVOIPs.add(voip);


    }

	/**
	 * Terminates every existing session but leaves it in mSessionList, then makes the new session
	 * current and puts it at index 0. key becomes the session key, the account's user id is passed
	 * in, and timeouts are reported to timeOutListener.
	 */
	public void  createSession(String address, String key, int mediaTypes, int modes, boolean bCaller)
	{

		Trace.T(key);
		for (AvSession session : mSessionList)
		{
			session.Terminate();
		}
		AppLogger.log(TAG, "-----------------ADDRESS:" + address);
		mCurrentAvSession = new AvSession(mContext, key, mediaTypes,
				modes, RCSAppContext.getInstance().mAccount.userId, address,
				true);
		mCurrentAvSession.isCaller = bCaller;	
		mCurrentAvSession.setTimeOutListener(timeOutListener );
		mSessionList.add(0, mCurrentAvSession);	
	}

    /**
     * True when any conference or VoIP record is in MS_CALLING, MS_WAITING_RECV or MS_RECVING.
     */
    public boolean  isBusying()
    {
        boolean yes = isMeetingBusying() || isVoipBusying();
        Trace.T(""+yes);
        return yes;
    }

    public boolean  isMeetingBusying()
    {
        for(MeetingState state: mMeetings)
        {
            if (state.isBusy())
            {
                Trace.T("true");
                return true;
            }
        }
        Trace.T("false");
        return false;
    }

    public boolean isVoipBusying()
    {
        for(MeetingState state: mVOIPs)
        {
            if (state.isBusy())
            {
                Trace.T("true");
                return true;
            }
        }
        Trace.T("false");
        return false;
    }

	public long  getCurrentConferenceId()
	{
		return mConfId;

	}

	/**
	 * confId is unboxed for the log call, so a null id fails before the request is built.
	 */
	public void showConfInfo(Long confId) {
		Trace.T(confId.longValue());
		CinRequest cinRequest = ConferenceBroker.confShow(
				RCSAppContext.getInstance().mAccount.userId, confId,
				1);
		RCSAppContext.getInstance().getAidlManager()
				.sendCinMessage(cinRequest);
	}
	/**
	 * Clears the caller's list after sending, so the same list object comes back empty.
	 */
	public void attendeeAppend(Long confId, ArrayList<Long> appendlist) {
	    Trace.T(appendlist);
		CinRequest appendRequest = ConferenceBroker.attendeeAppend(
				RCSAppContext.getInstance().mAccount.userId, confId,
				appendlist);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(
				appendRequest);
		appendlist.clear();
	}

	/**
	 * The filter lists the actions onReceive branches on, including NOTIFY_CONFERENCE_TIMEOUT,
	 * which MeetingState posts itself.
	 */
	private void registerReceiver() {
		mReceiver = RCSAppContext.getInstance().getBroadcast()
				.createReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFY_CREATE_CONF");
		filter.addAction("NOTIFY_CONF_CLOSE_AND_DELETE");
		filter.addAction("NOTIFY_ATTENDEE_APPEND");
		filter.addAction("NOTIFY_CONF_SHOW");
		filter.addAction("NOTIFY_ENTER_CONF");
		filter.addAction("NOTIFY_CONF_CLOSE_AND_NOT_DELETE");
		filter.addAction("NOTIFY_CONF_200");

		filter.addAction("NOTIFY_CONF_ATTENDEE_ADD_OR_DELETE_NOTIFY");
		filter.addAction("NOTIFY_CONF_DELETE_NOTIFY");
		filter.addAction("NOTIFY_MESSAGE_CONFERENCE");
        filter.addAction("NOTIFY_VOIP_200");
        filter.addAction("NOTIFY_VOIP_BYE");
        filter.addAction("NOTIFY_CONF_BYE");
        filter.addAction("NOTIFY_CONFERENCE_TIMEOUT");

		RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, filter);
	}

	/**
	 * The flag kept by the base class makes this idempotent, so a second call does not register a
	 * second receiver.
	 */
	@Override
	public void onRegisterReceiver() {
		if (!isRegisterReceiver()) {
			setRegisterReceiver(true);
			registerReceiver();
		}
	}

	@Override
	public void onUnRegisterReceiver() {
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		Trace.T(action+" type:"+type+" bundle:"+(bundle==null?"":bundle.toString()));
		if ("NOTIFY_CREATE_CONF".equals(action))			//send createconf
		{

			// mConfId is overwritten before the type is checked, for either type code, so a later
			// NOTIFY_CONF_200 or hangUp reads this id.
			mConfId = bundle.getLong("KEY");

			String number = bundle.getString("MOBILE_PHONE");
			if (type == 1048579)			//createconf success
			{
				AppLogger.log(TAG, "---------------TYPE_OPERATION_SUCCEED--confId:"
						+ mConfId);
				// A caller's conference record is created here. mConfId is non-zero and no record
				// exists yet, so setMeetingState adds one in MS_CALLING and starts its 60 s timer,
				// and the two setters that follow then find it.
				setMeetingState(mConfId, MeetingState.MEETING_STATE.MS_CALLING);
				setMeetingIsCaller(mConfId, true);
                setMeetingCallNumber(mConfId, number);
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CREATE_CONF",
								1048579,
								bundle);
			} else if (type == 1048580) 	//createconf failed
			{
				RCSAppContext.getInstance().getBroadcast().post("NOTIFY_UI_CREATE_CONF", 1048580, bundle);
                // The record for mConfId is removed after the UI is told; removeConfById only logs
                // when no record exists.
                removeConfById(mConfId);
				AppLogger.log(TAG, "RtmManager >> onReceive > NOTIFY_AV_CREATE_SESSION : TYPE_OPERATION_FAILED -> sessionKey = null");
			}
		} else if (action.equals("NOTIFY_ENTER_CONF"))	//EnterConf
		{
			if (type == 1048579) 			//EnterConf success
			{
				if (bundle != null) {
					long fromConfId = bundle.getLong("from");
					long confId = bundle.getLong("to");
					RCSAppContext
							.getInstance()
							.getBroadcast()
							.post("NOTIFY_UI_ENTER_CONF",
									1048579,
									bundle);
					AppLogger.log(TAG,
							"---------------NOTIFY_ENTER_CONF-----fromConfId");
				}
			} else if (type == 1048580) 
			{
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_ENTER_CONF",
								1048580,
								bundle);
				AppLogger
						.log(TAG,
								"---------------NOTIFY_ENTER_CONF--TYPE_OPERATION_FAILED---");
			}
		} else if (action.equals("NOTIFY_CONF_200")) //confitation ok
		{
		    // The state change uses mConfId, not the bundle's to value, so it moves the conference
		    // last set by NOTIFY_CREATE_CONF or answer; MS_TALKING also cancels that conference's
		    // timer.
		    setMeetingState(mConfId, MeetingState.MEETING_STATE.MS_TALKING);
			Long fromUserId = bundle.getLong("from");
			Long confId = bundle.getLong("to");
			String keyUUID = bundle.getString("KEY");
			String token = bundle.getString("token");
			AppLogger.log(TAG, "---------------NOTIFY_CONF_200");
			
			setConferenceUUID(fromUserId, ConferenceBroker.KEYUUID);
			CinRequest ack = ConferenceBroker.ACKOk(RCSAppContext.getInstance().mAccount.userId, fromUserId, ConferenceBroker.KEYUUID);
			RCSAppContext.getInstance().getAidlManager().sendCinMessage(ack);		
			RCSAppContext.getInstance().getBroadcast().post("NOTIFY_UI_CONF_200", 1048579, bundle);
			// voiceConnection must run before the two lines below: it creates the new
			// mCurrentAvSession, keyed by the decimal id, which then receives the token as its
			// remote address.
			voiceConnection(fromUserId, token);
			mCurrentAvSession.m_address = token;
			mCurrentAvSession.setRemoteAddress(token);

		}
        else if (action.equals("NOTIFY_VOIP_200"))
        {
            String  mobile = bundle.getString("MOBILE_PHONE");
            String token = bundle.getString("token");

            // The UUID is read before the state change; both rely on the record voipCall made for
            // this number.
            String uuid = UUIDFromVoipNumber(mobile);
            setVoipState(mobile, MeetingState.MEETING_STATE.MS_TALKING);

            CinRequest ack = ConferenceBroker.VoipACKOk(RCSAppContext.getInstance().mAccount.userId, mobile, uuid);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(ack);
            RCSAppContext.getInstance().getBroadcast().post("NOTIFY_UI_VOIP_200", 1048579, bundle);
            RCSAppContext.getInstance().getRtmManager().stopPlay();
            // create is true, so the number keeps its existing id or gets one. The id's decimal
            // string becomes the session key, and startSession then finds this number talking and
            // adds the same id as the member.
            long result = mVoipSequence.VoipIDFromNumber(mobile, true);
            voiceConnection(result, token);
            mCurrentAvSession.m_address = token;
            mCurrentAvSession.setRemoteAddress(token);
            startSession();

        }
		else if (action.equals("NOTIFY_MESSAGE_CONFERENCE"))
		{
			// A fresh UUID is drawn for every invite, before the bundle and busy checks, so even
			// an invite that is then dropped replaces the shared KEYUUID.
			ConferenceBroker.KEYUUID = UUID.randomUUID().toString();
			AppLogger.log(TAG,
					"---------------NOTIFY_MESSAGE_CONFERENCE");

			if (bundle != null) 
			{
                // A busy device ignores the invite entirely: no record is created, so a later BYE
                // or refusal finds nothing to close.
                if (Util.isBusying(RCSAppContext.getInstance().getContext())) 
                {
                    Trace.T("cancel meeting  invite for busy");
				    return;
                }

				long userId = bundle.getLong("from");
				long toUserId = bundle.getLong("to");
				long indexCreateConfUserId = bundle.getLong("index");
				String mobileNo = bundle.getString("MOBILE_PHONE");
				long keyConfId = bundle.getLong("KEY");
				AppLogger.log(TAG, "receive conf invite...from : " + userId
						+ "...toUserId : " + toUserId + "...indexCreateConfUserId : "
						+ indexCreateConfUserId + "...mobileNo : " + mobileNo + "...keyConfId : " + keyConfId);

                boolean  is_localtalking = Util.isTalking(RCSAppContext.getInstance().getContext());

                // MS_WAITING_RECV creates the record as busy without arming a timer, since
                // checkTimeout leaves that state alone. The record is then marked as callee and
                // given the new UUID and the inviter's number.
                setMeetingState(keyConfId, MeetingState.MEETING_STATE.MS_WAITING_RECV);
				setMeetingIsCaller(keyConfId, false);
				setConferenceUUID(keyConfId, ConferenceBroker.KEYUUID);
                setMeetingCallNumber(keyConfId, mobileNo);
                if (!is_localtalking)
                {
                    // Adds keys to this same bundle object; when a local call is already talking,
                    // this step is skipped.
                    intoAudioVideoCallWaited(bundle);
                }
			}
		} else if ("NOTIFY_ATTENDEE_APPEND".equals(action)) {
			AppLogger.log(TAG,
					"---------------NOTIFY_ATTENDEE_APPEND");
			if (type == 1048579) 
			{
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_ATTENDEE_APPEND",
								1048579,
								bundle);
			} else if (type == 1048580) 
			{
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_ATTENDEE_APPEND",
								1048580,
								bundle);
			}
		}
		else if ("NOTIFY_CONF_SHOW".equals(action)) {
			AppLogger.log(TAG,
					"---------------NOTIFY_CONF_SHOW");
			if (type == 1048579) {
				// Members are stored only when conf_info is present, and under the conference id
				// that entity carries, not mConfId.
				ConfInfoEntity entity = (ConfInfoEntity) bundle
						.getSerializable("conf_info");
				ArrayList<ConfUserInfoEntity> list = (ArrayList<ConfUserInfoEntity>) bundle
						.getSerializable("conf_user_list");
				if (entity != null) 
				{
					setMeetingMembers(entity.mConfId, list);

				}
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CONF_SHOW",
								1048579,
								bundle);
			} else if (type == 1048580) {
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CONF_SHOW",
								1048580,
								bundle);
			}
		} else if ("NOTIFY_CONF_CLOSE_AND_DELETE".equals(action)) {
			AppLogger.log(TAG,
					"---------------NOTIFY_CONF_CLOSE_AND_DELETE");
			if (type == 1048579) {
				AppLogger
						.log(TAG,
								"---------------NOTIFY_CONF_CLOSE_AND_DELETE_SUCCEED");
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CONF_CLOSE_AND_DELETE",
								1048579,
								bundle);
			} else if (type == 1048580) {
				AppLogger
						.log(TAG,
								"---------------NOTIFY_CONF_CLOSE_AND_DELETE_FAILED");
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CONF_CLOSE_AND_DELETE",
								1048580,
								bundle);
			}
		} else if ("NOTIFY_CONF_CLOSE_AND_NOT_DELETE"
				.equals(action)) {
			AppLogger
					.log(TAG,
							"---------------NOTIFY_CONF_CLOSE_AND_NOT_DELETE");
			if (type == 1048579) {
				AppLogger
						.log(TAG,
								"---------------NOTIFY_CONF_CLOSE_AND_NOT_DELETE-SUCCEED");
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CONF_CLOSE_AND_NOT_DELETE",
								1048579,
								bundle);
			} else if (type == 1048580) {
				AppLogger
						.log(TAG,
								"---------------NOTIFY_CONF_CLOSE_AND_NOT_DELETE_FAILED");
				RCSAppContext
						.getInstance()
						.getBroadcast()
						.post("NOTIFY_UI_CONF_CLOSE_AND_NOT_DELETE",
								1048580,
								bundle);
			}
		} else if ("NOTIFY_CONF_DELETE_NOTIFY".equals(action)) {
			AppLogger.log(TAG,
					"---------------NOTIFY_CONF_DELETE_NOTIFY");
			RCSAppContext
					.getInstance()
					.getBroadcast()
					.post("NOTIFY_UI_CONF_DELETE_NOTIFY",
							1048579, bundle);
		}  else if ("NOTIFY_CONF_ATTENDEE_ADD_OR_DELETE_NOTIFY"
				.equals(action)) {
			AppLogger.log(TAG,
					"---------------NOTIFY_CONF_DELETE_NOTIFY");

            // The merge targets whichever conference is talking at this moment, not a conference
            // named in the bundle.
            ArrayList<ConfUserInfoEntity> newList = (ArrayList<ConfUserInfoEntity>) bundle
                    .getSerializable("list");
            updateTalkingMeetingMembers(newList);

			RCSAppContext
					.getInstance()
					.getBroadcast()
					.post("NOTIFY_UI_CONF_ATTENDEE_ADD_OR_DELETE_NOTIFY",
							1048579, bundle);
		}
        else if ("NOTIFY_CONF_BYE".equals(action)) {
            String uuid = bundle.getString("KEY");
            // BYE bundles are matched by UUID, so a record whose UUID was never set cannot be
            // closed here. The UI event is posted whether or not a record was found.
            MeetingState  state = FindByUUID(mMeetings, uuid);
            if (state != null)
            {
                // The log is written before removal because insertConferenceLog reads the caller
                // flag and members from the record.
                insertConferenceLog(Long.toString(state.getConfId()));
                removeConfById(state.getConfId());
            }
            RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .post("NOTIFY_UI_CONF_BYE",
                            1048579, bundle);
        }
        else if ("NOTIFY_VOIP_BYE".equals(action)) {
            String uuid = bundle.getString("KEY");
            MeetingState state = FindByUUID(mVOIPs, uuid);
            if (state != null)
            {
                // Talking time comes from the session keyed by the number's id; removeVoipByNumber
                // then drops both the record and that id mapping.
                insertVOIPLog(state.getNumber(), (int)getVoipElapseTime(state.getNumber()), 0);
                removeVoipByNumber(state.getNumber());
            }
            RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .post("NOTIFY_UI_VOIP_BYE",
                            1048579, bundle);
        }
        else if ("NOTIFY_CONFERENCE_TIMEOUT".equals(action))
        {
            // Playback is stopped before the hang-up for both kinds of timeout.
            RCSAppContext.getInstance().getRtmManager().stopPlay();

            if (bundle.getBoolean("is_voip"))
            {
                Trace.T("voip timeout");
                hangUpByNotificationVOIP(bundle.getString("phone_number"));
            }
            else
            {
                Trace.T("conference timeout");
                hangUpByNotification(bundle.getLong("conf_id"));
            }
        }

	}
	
	public void  notifyNetworkstate(int netLevel)
	{
        // scale the raw value down, reporting at least level 1
        netLevel/=25;
        // Integer division truncates, so a raw 80 becomes 3 and 100 becomes 4, while anything from
        // -24 to 24 becomes 0 and is then raised to 1.
        if (netLevel == 0)
            netLevel=1;

		Bundle mBundle = new Bundle();
		mBundle.putInt("AUDIO_VIDEO_NET_CHANGED", netLevel);
		RCSAppContext
				.getInstance()
				.getBroadcast()
				.post("NOTIFY_AV_UI_NETWORK_CHANGED",
						1048579, mBundle);
	}

	
    /**
     * Opens a new current session as caller under key through createSession, which terminates the
     * earlier sessions. The inviting list is cleared and refilled from userList, while the default
     * list is appended to without clearing.
     */
    public void   voiceConnection(String key, String address)
	{
		Trace.T("id:"+key+" address:"+(address==null?"":address));

		createSession(address, key, 1, 1, true);
		AudioSupport.initSpeaker();
        AudioSupport.speakOnFalse();

		mCurrentAvSession.mInvitingList.clear();
        mCurrentAvSession.mInvitingList.addAll(userList);
        mCurrentAvSession.mDefaultList.addAll(userList);
		AppLogger.log(TAG,
				"-------------------VOICECONNECTION");

	}
    /**
     * The id becomes its decimal string, so conference 42 and VoIP id 10087 give keys "42" and
     * "10087", the same strings removeAvSession and getVoipElapseTime look for.
     */
    public void   voiceConnection(Long confId, String address)
    {
        Trace.T("confid:"+confId+" address:"+(address==null?"":address));
        voiceConnection(String.valueOf(confId), address);
    }

	/**
	 * Does nothing when no session is current.
	 */
	public void  sendDTMF(int n)
	{
        if (mCurrentAvSession != null)
        {
            Trace.T(n);
            mCurrentAvSession.SendDtmf(n,false);
        }

	}

	
	public AvSession getCurrentAvSession() {
	    Trace.T(mCurrentAvSession);
		return mCurrentAvSession;
	}

	
	/**
	 * Expects mCurrentAvSession to be set, as voiceConnection does. The member added is the
	 * talking VoIP id if there is one, else mConfId when a conference is talking, else 0.
	 */
	public void   startSession()
	{
		Trace.T();
        long    member = getCurrentTalkingItem();
		AudioSupport.initSpeaker();
		mCurrentAvSession.Init();
		mCurrentAvSession.AddMember(member, false);
		mCurrentAvSession.Start();
		mCurrentAvSession.startTime();
	}
    /**
     * Unlike startSession, returns quietly when no session exists. Registering the listeners again
     * does nothing extra, because both helpers skip when already registered.
     */
    public void  startTalking()
    {
        if (null == mCurrentAvSession){
            return;
        }
        Trace.T();
        mCurrentAvSession.isRefuse = false;
        registerPhoneStateReceiver();
        registerHeadsetStateReceiver();
        AudioSupport.initSpeaker();
        startSession();
    }

	/**
	 * Replaces userList with the given list, registers the phone and headset listeners, and asks
	 * the server to create the conference. The conference record itself is created only when
	 * NOTIFY_CREATE_CONF comes back with 1048579.
	 */
	public void  startCall(ArrayList<Long> userList)
    {

        Trace.T(userList);
		this.userList = userList;	
		registerPhoneStateReceiver();
		registerHeadsetStateReceiver();
		CinRequest cinRequest = ConferenceBroker.createConf(RCSAppContext.getInstance().mAccount.userId, userList);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(cinRequest);
	}
	
	/**
	 * Registers at most once; the field stays non-null until unregisterHeadsetStateRceiver clears
	 * it.
	 */
	public void  registerHeadsetStateReceiver() {
	    Trace.T();
		if (null == mHeadsetPlugReceiver) {
			mHeadsetPlugReceiver = HeadsetPlugReceiver
					.registeHeadsetPlugReceiver(RCSAppContext.getInstance().getContext(),
							mHeadsetStateListener);
		}
	}
	
	public void  unregisterHeadsetStateRceiver() {
	    Trace.T();
		HeadsetPlugReceiver.unRegistHeadsetPlugReceiver(
				RCSAppContext.getInstance().getContext(),
				mHeadsetPlugReceiver);
		mHeadsetPlugReceiver = null;
		
	}
	

	public void  registerPhoneStateReceiver() {
	    Trace.T();
		if (null == mPhoneStateReceiver) {
			mPhoneStateReceiver = PhoneStateReceiver.registePhoneStateReceiver(
					RCSAppContext.getInstance().getContext(),
					mPhoneStateListener);
		}
	}
	
	public void  unregisterPhoneStateRceiver() {
	    Trace.T();
		PhoneStateReceiver.unRegistPhoneStateReceiver(
				RCSAppContext.getInstance().getContext(), mPhoneStateReceiver);
		mPhoneStateReceiver = null;
	}

    /**
     * Unregisters both listeners, finishes the speaker setup and broadcasts cancel intents for the
     * two call notifications. The callers in this class release the session before calling this.
     */
    public void  releasResource()
    {
        Trace.T();
        unregisterPhoneStateRceiver();
        unregisterHeadsetStateRceiver();
        AudioSupport.finishSpeaker();
        cancleAVChatNotification();
        cancleCalledWaitNotification();
        mPhoneStateReceiver = null;
    }
	/**
	 * Broadcasts to the chatting-notification receiver action with notification_type 1;
	 * cancleCalledWaitNotification does the same for the request-notification action.
	 */
	private void  cancleAVChatNotification() {
        Trace.T();
		Intent intent = new Intent(
				"com.obvalin.teatalk.audiovideo.chatting.notification.receiver");
		intent.putExtra("notification_type",
				1);
		RCSAppContext.getInstance().getContext().sendBroadcast(intent);
	}

	private void  cancleCalledWaitNotification() {
        Trace.T();
		Intent intent = new Intent(
				"com.obvalin.teatalk.audiovideo.request.notification.receiver");
		intent.putExtra("notification_type",
				1);
		RCSAppContext.getInstance().getContext().sendBroadcast(intent);
	}
	
	/**
	 * Removes the last session whose key matches; if none matches, remove(null) leaves the list
	 * unchanged. The current session is cleared in either case, so key is expected to belong to
	 * it.
	 */
	public void  removeAvSession(String key)
	{
		Trace.T(key);
		AvSession temp = null;
		for (AvSession session : mSessionList)
		{
			if ((session.GetSessionKey()).equals(key))
			{
				temp = session;
			}
		}
		mSessionList.remove(temp);
		mCurrentAvSession = null;

	}


	// finds an even port whose successor is free as well
	public String getRangePort() throws Exception {
		for (int chacknum = 10000; chacknum <= 60000; chacknum++) {
			if (chackUdpSocket(chacknum) > 0 && chackUdpSocket(chacknum + 1) > 0 && chacknum % 2 == 0) {
				return "0.0.0.0:" + chacknum;
			}
		}
		return null;
	}

	/**
	 * Matches on the session key string; since the list is newest first, the newest matching
	 * session wins.
	 */
	public AvSession getAvSessionByKey(String key) {
		for (AvSession session : mSessionList) {
			if ((session.GetSessionKey()).equals(key)) {
				Trace.T(key+"suc");
				return session;
			}
		}
		Trace.T(key+"null");
		return null;
	}

	/**
	 * Returns the bound port, or 0 when binding throws SocketException; the socket is closed
	 * before returning in both cases.
	 */
	private int chackUdpSocket(int port) {
		int flagPort = 0;
		DatagramSocket datagramSocket = null;
		try {
			datagramSocket = new DatagramSocket(port);
			flagPort = datagramSocket.getLocalPort();
		} catch (SocketException e) {
			flagPort = 0;
			e.printStackTrace();
		} finally {
			if (datagramSocket != null) {
				datagramSocket.close();
			}
		}
		return flagPort;
	}

	/**
	 * Both events post NOTIFY_AV_UI_HEADSET_PULG_CHANGE. The plug handler first stores
	 * AudioSupport.isHandsfree() on the receiver and calls speakOnFalse, and does nothing once the
	 * receiver has been unregistered.
	 */
	private HeadsetPlugReceiver.HeadsetStateListener mHeadsetStateListener = new HeadsetPlugReceiver.HeadsetStateListener() {

		@Override
		public void onHeadsetPlug() {

            try
            {
                Trace.T();
                if (mHeadsetPlugReceiver != null) {
                    mHeadsetPlugReceiver
                            .setSpeakerOnBeforePlug(AudioSupport.isHandsfree());

                    AudioSupport.speakOnFalse();
                    RCSAppContext
                            .getInstance()
                            .getBroadcast()
                            .postAction("NOTIFY_AV_UI_HEADSET_PULG_CHANGE",
                                    1048577);
                }
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
            }
		}

		@Override
		public void onHeadsetUnplug() {
            Trace.T();
			RCSAppContext
					.getInstance()
					.getBroadcast()
					.postAction("NOTIFY_AV_UI_HEADSET_PULG_CHANGE",
							1048577);

		}

	};

	/**
	 * An outgoing phone call, or an incoming one going off hook, ends the app's current conference
	 * and VoIP call; ringing and idle take no action here.
	 */
	private PhoneStateReceiver.PhoneStateListener mPhoneStateListener = new PhoneStateReceiver.PhoneStateListener() {

		@Override
		public void onOutgoingCall() {
            Trace.T();
            closeVoipAndConferenceForRCS();
		}

		@Override
		public void onIncomingRing() {
            Trace.T();
		}

		@Override
		public void onIncomingOffHook() {
            Trace.T();
			closeVoipAndConferenceForRCS();
		}

		@Override
		public void onIncomingIdle() {
            Trace.T();
		}

	};

	/**
	 * Hangs up at most one conference and one VoIP call, the first talking or busy record of each,
	 * through the ByNotification variants, which also post the hang-up notice to the UI.
	 */
	void closeVoipAndConferenceForRCS() {
        if (IsMeetingTalking() || isMeetingBusying())
        {
            Trace.T("close meeting");
            long    talking_id =  getTalkingOrBusyingConferenceId();
            hangUpByNotification(talking_id);
        }
        if (IsVOIPTalking() || isVoipBusying())
        {
            Trace.T("close voip");
            String  talking_voip = getTalkingOrBusyingVoip();
            hangUpByNotificationVOIP(talking_voip);
        }

	}

	/**
	 * Sends close-and-delete for fromId and writes the log while the session's talking time is
	 * still readable. It then releases the session and listeners and removes the session keyed by
	 * mConfId and the record for fromId.
	 */
	public void  finishConf(long fromId) {
        Trace.T(fromId);
		AppLogger.logDebug("zdtest0827", "finish conf in rtmManagereut ..."); 
		long userId = RCSAppContext.getInstance().mAccount.userId;
		
		CinRequest cInRequest = ConferenceBroker.confCloseAndDelete(userId, fromId);
		RCSAppContext.getInstance().getAidlManager().sendCinMessage(cInRequest);
		
		AppLogger.log(TAG, ">>>>>>>>>>>>>>>>>>>FINISHCONF");
		insertConferenceLog(Long.toString(fromId));
		if (mCurrentAvSession != null) 
		{

			mCurrentAvSession.stopTime();
			mCurrentAvSession.releaseSession();
		}
		releasResource();
		removeAvSession(String.valueOf(mConfId));
		removeConfById(fromId);
	}

    /**
     * Holds the conference through holdConference, then tells the UI with
     * NOTIFY_UI_CONF_HOLDED_TURNTO_TIPS.
     */
    public void holdConferenceAndCloseUI(long id)
    {
        Trace.T(id);
        holdConference(id, true);
        RCSAppContext.getInstance().getBroadcast().postAction("NOTIFY_UI_CONF_HOLDED_TURNTO_TIPS", 1048581);
    }

    public void  enterConf(Long fromId, Long toId, String key, String savedToken)
    {
        Trace.T("from:" + fromId + " confid:" + toId
                + " uuid:" + (key==null?"":key) + " token:" + (savedToken==null?"":savedToken));


        // A non-null token is saved on a matching record before the request is sent, so
        // holdConference can resend it when resuming.
        if (savedToken!=null) setToken(toId, savedToken);
        CinRequest request = ConferenceBroker.enterConf(fromId, toId, key, savedToken);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        // MS_CALLING creates the record if none exists and toId is non-zero, and restarts the 60 s
        // timer.
        setMeetingState(toId, MeetingState.MEETING_STATE.MS_CALLING);
    }
	
	public void  answer(Activity activity, long confId) {
		Trace.T(""+confId);
		// Making confId current means a following NOTIFY_CONF_200 moves this conference and hangUp
		// removes its session.
		mConfId = confId;
		setMeetingState(mConfId, MeetingState.MEETING_STATE.MS_TALKING);
	}
	
	public void  refuse(String xccp_Id) {
        Trace.T();
		// Logging comes first, so the record's caller flag and members are still there. xccp_Id
		// must parse as a long, or Long.parseLong throws NumberFormatException before the record
		// is removed.
		insertConferenceLog(xccp_Id);
		removeConfById(Long.parseLong(xccp_Id));
	}

	/**
	 * Same as refuse but with a numeric id, so there is no parsing step; refuseMeetingInvite below
	 * does the same.
	 */
	public void  refuseForInvite(long confId)
	{
		Trace.T();
		insertConferenceLog(Long.toString(confId));
		removeConfById(confId);
	}
	
	
	public void  refuseMeetingInvite(long keyConfId)
	{
		Trace.T(keyConfId);
		insertConferenceLog(Long.toString(keyConfId));
		removeConfById(keyConfId);
	}

	/**
	 * Resuming goes through enterConf with the record's saved UUID and token. Holding sends
	 * close-and-not-delete with the UUID and marks the record MS_HOLD, which cancels its timer.
	 */
	public void  holdConference(long conferenceId, boolean hold)
	{
        Trace.T(conferenceId+" "+hold);
		if (!hold) {
			RCSAppContext
			.getInstance()
					.getRtmManagerEUT()
					.enterConf(RCSAppContext.getInstance()
							.mAccount.userId, conferenceId, UUIDFromConferenceID(conferenceId),
							getToken(conferenceId));
		} else {
			CinRequest confCloseAndNotDelete = ConferenceBroker.confCloseAndNotDelete(
                    RCSAppContext
                            .getInstance()
                            .mAccount.userId, conferenceId,
                    UUIDFromConferenceID(conferenceId));

			RCSAppContext.getInstance().getAidlManager().sendCinMessage(confCloseAndNotDelete);
			setMeetingState(conferenceId, MeetingState.MEETING_STATE.MS_HOLD);
		}
	}
	
	/**
	 * Builds one call-log row. The duration comes from the session whose key equals xcapId, or 0
	 * if there is none. The type is 52 when this side created the conference and 51 otherwise, and
	 * member ids, phone numbers and names are joined with underscores. xcapId must parse as a
	 * long.
	 */
	public void  insertConferenceLog(String xcapId) {
        Trace.T(xcapId);
		CallLogBean bean = new CallLogBean();
		long duration = 0;
		long id = Long.parseLong(xcapId);
		AvSession session = getAvSessionByKey(xcapId);
		if (session != null)
		{
            duration = session.getTalkingTime();
		}
		if (getMeetingIsCaller(id))
		{
			bean.type = 52;
		}
		else 
		{
			bean.type = 51;
		}
		List<Long> members = getMeetingMembersId(id);
		if(members != null)
		{
			StringBuilder userIdBuilder = new StringBuilder();
			StringBuilder contactsBuilder = new StringBuilder();
			StringBuilder names = new StringBuilder();
			// Each member adds its id, a formatted phone number only when a contact exists, and a
			// name that falls back to the formatted number, then to the bare id. Example: members
			// 7 and 9, where only 7 has a contact with a display name, give user_id "7_9", a
			// number holding only 7's formatted phone, and a name of 7's display name followed by
			// "_9".
			for(long userId: members)
			{
				userIdBuilder.append(String.valueOf(userId)).append('_');
				TUser  contact = RCSContactDataDAO.getContactByUserId(mContext.getContentResolver(), userId);
				if (contact != null)
				{
					contactsBuilder.append(PhoneNumberFormatter.format(contact.getPhoneNumber())).append('_');
				}
				String name = (contact == null)?null:contact.getDisplayName();
				if(!TextUtils.isEmpty(name))
				{
					names.append(name);
				}
				else
				{
					names.append(contact != null ? PhoneNumberFormatter.format(contact.getPhoneNumber()) : String.valueOf(userId));
				}
				names.append('_');
			}
            // Each builder ends with a trailing underscore, cut off here; an empty builder leaves
            // its field unset.
            if (contactsBuilder.length()>0)
            {
                bean.number = contactsBuilder.substring(0, contactsBuilder.length()-1);
            }
            if (names.length()>0)
            {
                bean.name = names.substring(0, names.length()-1);
            }
			if (userIdBuilder.length()>0) bean.user_id = userIdBuilder.substring(0, userIdBuilder.length()-1);
		}

		
		bean.date = System.currentTimeMillis();
		bean.duration = (int) duration;
		bean.base_call_type = 6;
		bean.countryiso = "TeaTalk";
		bean.is_read = 0;
		CallLogDao dao = new CallLogDao(
                RCSAppContext.getInstance().getContext());
		dao.insertCallLog(bean);
	}

    /**
     * Writes a VoIP log row of type 32. With a matching contact it stores the formatted number,
     * display name and user id; otherwise the formatted number serves as both name and number, and
     * user_id stays unset.
     */
    public void  insertVOIPLog(String number, int  talk_time, int  is_read)
    {
        CallLogBean bean = new CallLogBean();
        bean.type = 32;
        TContact  contact = RCSAppContext.getInstance().getContactManager().getContactByPhoneNumber(number);
        if (contact != null)
        {
            bean.number = PhoneNumberFormatter.format(number);
            bean.name = contact.getDisplayName();
            bean.user_id = String.valueOf(contact.getUserId());
        }
        else
        {
            bean.name = bean.number = PhoneNumberFormatter.format(number);
        }
        bean.date = System.currentTimeMillis();
        bean.duration = talk_time;
        bean.base_call_type = 3;
        bean.countryiso = "TeaTalk";
        bean.is_read = is_read;

        Trace.T(number+" "+bean.name+" "+talk_time);
        CallLogDao dao = new CallLogDao(RCSAppContext.getInstance().getContext());
        dao.insertCallLog(bean);


    }

    /**
     * Looks up the number's sequence id, creating one if missing, and returns the talking time of
     * the first session with that key, or 0. A freshly created id matches no session, so that case
     * also gives 0.
     */
    public long  getVoipElapseTime(String voip_number)
    {
        String session_key = String.valueOf(mVoipSequence.VoipIDFromNumber(voip_number, true));
        for (AvSession session : mSessionList)
        {
            if (session.GetSessionKey() != null)
            {
                if (session.GetSessionKey().equals(session_key))
                {
                    return session.getTalkingTime();
                }
            }
        }
        return 0;
    }

	public  void   hangUp(long conferenceId, boolean isInviting)
	{
        Trace.T(conferenceId);
		long userId = RCSAppContext.getInstance().mAccount.userId;

        // The close request goes out only when the record has a non-empty UUID; the log, the
        // session release and the record removal follow either way.
        String uuid = UUIDFromConferenceID(conferenceId);
        if (uuid != null && uuid.length()>0)
        {
            CinRequest request = ConferenceBroker.confCloseAndNotDelete(userId, conferenceId, uuid);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
		AppLogger.log(TAG, ">>>>>>>>>>>>>>>>>>>HANGUP");
		insertConferenceLog(Long.toString(conferenceId));		
		if(mCurrentAvSession != null)
		{
			mCurrentAvSession.stopTime();
			mCurrentAvSession.releaseSession();
			releasResource();
			// The session removed is the one keyed by mConfId, which matches conferenceId only
			// when that conference was the one made current.
			removeAvSession(String.valueOf(mConfId));
		}
        removeConfById(conferenceId);
	}

    public void  hangUpByNotification(long conferenceId)
    {
        Trace.T(conferenceId);
        hangUp(conferenceId, false);
        RCSAppContext.getInstance().getBroadcast().postAction("NOTIFY_UI_CONF_HANGUP_BY_NOTIFICATION",
                1048581);
    }

    /**
     * VoIP counterpart of hangUpByNotification; both post the same UI action.
     */
    public void  hangUpByNotificationVOIP(String phone_number)
    {
        Trace.T(phone_number);
        hangUpVoip(phone_number);
        RCSAppContext.getInstance().getBroadcast().postAction("NOTIFY_UI_CONF_HANGUP_BY_NOTIFICATION",
                1048581);
    }

    public void  voipCall(String mobile)
    {
        Trace.T(mobile);
        try
        {
            // A fresh UUID and a local port pair go with the call request. The record is created
            // in MS_CALLING and then given the UUID, which later matches the VoIP BYE. Any
            // exception skips the remaining steps, so no record is created when the request is not
            // sent.
            String  uuid = UUID.randomUUID().toString();
            String rtp_address = getRangePort();
            CinRequest request = ConferenceBroker.voipCall(RCSAppContext.getInstance().mAccount.userId,
                    mobile, uuid, rtp_address);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            setVoipState(mobile, MeetingState.MEETING_STATE.MS_CALLING);
            setVoipUUID(mobile, uuid);
        }
        catch (Exception ee)
        {

        }
    }
    public void  hangUpVoip(String mobile)
    {
        Trace.T(mobile);
        long userId = RCSAppContext.getInstance().mAccount.userId;

        // Talking time is read and the log written before the session is released.
        int  talk_time = (int)getVoipElapseTime(mobile);
        insertVOIPLog(mobile, talk_time, 0);

        String uuid = UUIDFromVoipNumber(mobile);
        if (uuid != null && uuid.length()>0)
        {
            CinRequest request = ConferenceBroker.voipClose(userId, mobile, uuid);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
        if(mCurrentAvSession != null)
        {
            mCurrentAvSession.stopTime();
            mCurrentAvSession.releaseSession();
            releasResource();
            // create is false here; the id exists because getVoipElapseTime created it if missing,
            // and removeVoipByNumber forgets it last.
            removeAvSession(String.valueOf(mVoipSequence.VoipIDFromNumber(mobile, false)));
        }
        removeVoipByNumber(mobile);
    }



	/**
	 * Stops the timer and releases the current session, but unlike hangUp it keeps the session in
	 * mSessionList and as mCurrentAvSession and leaves the records alone.
	 */
	public  void   releaseSession()
	{
        Trace.T();
		AppLogger.log(TAG, ">>>>>>>>>>>>>>>>>>>RELEASESESSION");
		if(mCurrentAvSession != null)
		{
			mCurrentAvSession.stopTime();
			mCurrentAvSession.releaseSession();
		}
			
	}
    /**
     * Finishes whichever conference mConfId holds.
     */
    public void   deleteconf()
    {
        Trace.T();
        finishConf(mConfId);
    }

	/**
	 * Adds keys to the invite bundle in place: user_id copied from index (an index of 12 gives
	 * user_id 12), an empty address, and fixed type and media values.
	 */
	private void  intoAudioVideoCallWaited(Bundle bundle){
		Trace.T(bundle == null?"":bundle.toString());
        bundle.putLong("user_id", bundle.getLong("index"));
		bundle.putString("address", "");
		bundle.putInt("type", 4);
		bundle.putLong("IS_AUDIO", 4L);
		bundle.putBoolean("IS_MULTIPLAYER", false);

	}

	private AvSession.TimeOutListener timeOutListener = new AvSession.TimeOutListener() {

		@Override
		public void onTimeoutListener(String key, boolean isTimeout) {
			getAvSessionByKey(key);
		}
	};

    /**
     * Returns the first record in the list whose UUID equals guid, or null; a null guid matches
     * nothing.
     */
    private MeetingState  FindByUUID(ArrayList<MeetingState> list, String guid)
    {
        for (MeetingState state: list)
        {
            if (state.isUUID(guid))
            {
                Trace.T("true");
                return  state;
            }
        }
        Trace.T("null");
        return null;
    }

    /**
     * Replaces, by user id, entries in the talking conference's member list with the incoming ones
     * and appends new ones. When that conference has no list yet, the incoming list is stored as
     * is. Example: stored [1, 2] and incoming [2', 3] give [1, 2', 3], with 2' replacing the old
     * entry for user 2.
     */
    private  void   updateTalkingMeetingMembers(ArrayList<ConfUserInfoEntity> insert_members)
    {
        long    talking_conference_id = getTalkingConferenceId();

        ArrayList<ConfUserInfoEntity> local_members =
                getMeetingMembers(talking_conference_id);
        if (local_members != null)
        {
            for (ConfUserInfoEntity insert_member: insert_members)
            {
                for (ConfUserInfoEntity local_member: local_members)
                {
                    if (local_member.mUserId == insert_member.mUserId)
                    {
                        // Breaking right after the remove stops the inner loop before it steps
                        // over the changed list.
                        local_members.remove(local_member);
                        break;
                    }
                }
                local_members.add(insert_member);
            }
            insert_members = local_members;
        }
        setMeetingMembers(talking_conference_id, insert_members);
    }

    /**
     * Returns members whose status is 1, 2 or 3. An unknown conference, or one without members,
     * gives an empty list.
     */
    public  ArrayList<Long>  getMeetingOnlineMembers(Long conferenceid)
    {
        ArrayList<ConfUserInfoEntity> members = getMeetingMembers(conferenceid);
        ArrayList<Long>  online_members = new  ArrayList<Long>();
        if (members == null)
        {
            return online_members;
        }

        for (ConfUserInfoEntity member: members)
        {
            switch (member.mStatus)
            {
                case 1:
                case 2:
                case 3:
                    online_members.add(member.mUserId);
                    break;
            }
        }
        return online_members;
    }
}
