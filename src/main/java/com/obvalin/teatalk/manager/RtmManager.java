/*
 * Manages the app's audio/video call sessions. It keeps a list of AvSession objects with one
 * marked current, sends call requests to the server as RtmBroker messages through the AIDL
 * manager, and handles server events that arrive as local broadcasts in onReceive. An outgoing
 * call goes startCall, then the NOTIFY_AV_CREATE_SESSION reply, then an invite. An incoming one
 * goes NOTIFY_AV_SESSION_INVITED, createSession, then answer or refuse. Both paths end in
 * finishCall, which may write a call log row, releases the session and, once the list is empty,
 * frees the receivers and the speaker. The flags isCalling, isReceiveInviting and
 * isCreatingSession and the field mCurrentCallType are shared by all of these paths.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dalnetix.cinclient.brokers.RtmBroker;
import com.dalnetix.cinclient.entity.RtmUserInfo;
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
import com.obvalin.teatalkavsdk.AVControl;
import com.obvalin.webrtc.AvSession;

import app.common.broadcast.local.LocalBroadcast;
import com.galvenex.xyzw.utils.AppLogger;
import lib.core.common.utils.phone.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RtmManager. Responsible for the listening, monitoring, call
 * control of the MUC,AV
 */
public class RtmManager extends TBaseManager implements LocalBroadcast.NotifyReceiver {
	public static final String TAG = "RtmManager";
	private Context mContext;
    /**
     * Sessions, newest first. createSession inserts at index 0, and removeAvSession makes element
     * 0 current again when more than one session was present. Lookups go by session key with a
     * linear scan.
     */
    private ArrayList<AvSession> mSessionList = new ArrayList<AvSession>();
	private CallLogDao mCallLogDao;
    private BroadcastReceiver mReceiver;

	/**
	 * receiver of the call state
	 */
	private PhoneStateReceiver mPhoneStateReceiver;
	/**
	 * receiver of earphone
	 */
	private HeadsetPlugReceiver mHeadsetPlugReceiver;
	/**
	 * Controller playsound
	 */
	private RtmSoundManager mRtmSoundManager;
	/**
	 * May be null. Every use in this class checks it first, so the manager also runs without a UI
	 * attached.
	 */
	private AVChatListener mAVListener;

	/**
	 * Call kind for the current call, using the mapping in startCall: 0 single audio, 1 single
	 * video, 2 multi-party audio, 3 multi-party video. It picks call log types, the speaker
	 * default and background handling, so it must be kept in step when a call is switched or
	 * merged.
	 */
	private int mCurrentCallType;
    /**
     * Set by startCall and cleared by stopPlay. NOTIFY_AV_INVITEE_BUSY reads it to decide whether
     * the connecting sound must be stopped first.
     */
    private boolean isPlayingConnect = false;
	/**
	 * True from startCall until a peer enters, hangUp runs, session creation fails or
	 * releasResource resets it. While true, startCall returns at once and the busy checks report
	 * busy.
	 */
	private boolean isCalling = false;
	/**
	 * Set when an incoming invite is accepted for ringing or answered as busy. answer, refuse,
	 * hangUp, releasResource and a delete for an unknown session clear it.
	 */
	private boolean isReceiveInviting = false;
	/**
	 * Set while a session this manager asked for (startCall) awaits the server's reply; AVControl
	 * creates sessions through the same broadcast.
	 */
	private boolean isCreatingSession = false;
	/**
	 * Toggled only by mute() and reset by releasResource. isMute() reads the session's own flag,
	 * not this field.
	 */
	private boolean isMute;
	private AvSession mCurrentAvSession;

	/**
	 * Lowered in NOTIFY_AV_USER_QUIT while still calling and set back to true by stopPlay.
	 */
	private boolean busyPlayComplete = true;

	/**
	 * Registers the broadcast receiver first, then takes the sound manager and call log DAO from
	 * the application context rather than from the given context.
	 */
	public RtmManager(final Context context) {
        Trace.T("RtmManager:" + toString());
		mContext = context;
		onRegisterReceiver();
		mRtmSoundManager = RtmSoundManager.getInstance(RCSAppContext.getInstance().getContext());
		mCallLogDao = new CallLogDao(RCSAppContext.getInstance().getContext());
	}

	/**
	 * Sends a system broadcast to the chatting-notification receiver with notification_type 1.
	 * updateAVChatNotification uses the same action with type 4 plus call_type.
	 */
	private void cancleAVChatNotification() {
        Trace.T();
		Intent i = new Intent("com.obvalin.teatalk.audiovideo.chatting.notification.receiver");
		i.putExtra("notification_type", 1);
		RCSAppContext.getInstance().getContext().sendBroadcast(i);
	}

	/**
	 * Same pattern as cancleAVChatNotification, but aimed at the receiver of the incoming-request
	 * notification.
	 */
	private void cancleCalledWaitNotification() {
        Trace.T();
		// send broadcast to cancle the notification of called_waiting
		Intent i = new Intent("com.obvalin.teatalk.audiovideo.request.notification.receiver");
		i.putExtra("notification_type", 1);
		RCSAppContext.getInstance().getContext().sendBroadcast(i);
	}

	/**
	 * Promotes a session to multi-party once it has more than one member. For a session that is
	 * not current, only status 1 becomes 2 and the notification is updated from the session type
	 * (type 1 gives 2, anything else gives 3). For the current session, call type 0 becomes 2 and
	 * 1 becomes 3, and the UI is told to switch. For example, a single audio call (0) with members
	 * [A, B] ends with call type 2 and status 2. Call types that are already multi-party only ask
	 * the UI to refresh its session info.
	 */
	private void checkAndSwitchToMulti(AvSession session) {
        Trace.T(session);
		if (session != mCurrentAvSession) {
			if (session.mMemberList.size() > 1 && session.getSessionStatus() == 1) {
				session.setSessionStatus(2);
				updateAVChatNotification(session.getSessionType() == 1 ? 2 : 3);
			}
			return;
		}

		// Only 0 and 1 are promoted here. Values 2 and 3 fall to the default branch, so a call is
		// never counted as multi-party twice.
		switch (mCurrentCallType) {
		case 0:
			if (session.mMemberList.size() > 1) {
				mCurrentCallType = 2;
				session.setSessionStatus(2);
				RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_SWITCH_TO_MULTI", 1048577);
				updateAVChatNotification(mCurrentCallType);
			}
			break;
		case 1:
			if (session.mMemberList.size() > 1) {
				mCurrentCallType = 3;
				session.setSessionStatus(2);
				RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_SWITCH_TO_MULTI", 1048577);
				updateAVChatNotification(mCurrentCallType);
			}
			break;
		default:
			RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_GET_SESSION_INFO", 1048577);
			break;
		}
	}

	/**
	 * Takes audio focus even when the key matches no session. Only a found session is moved to
	 * state 3 (the state IsTalking checks), announced to the UI and has its timer started.
	 */
	private void connected(String sessionKey) {
        Trace.T(sessionKey);
		mRtmSoundManager.requireAudioFocus();
		AvSession session = getAvSessionByKey(sessionKey);
		if (session != null) {
			session.mState.setState(3);
			RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_CONNECTED", 1048577);
			session.startTime();
		}
	}

    /**
     * Subscribes this manager, as a NotifyReceiver, to the server-event actions listed below.
     * Actions outside this filter do not reach onReceive through this receiver.
     */
    private void registerReceiver() {
        Trace.T();
        mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
        IntentFilter intf = new IntentFilter();
        intf.addAction("NOTIFY_AV_CREATE_SESSION");
        intf.addAction("NOTIFY_AV_INVITE_USER");
        intf.addAction("NOTIFY_AV_SESSION_INVITED");
        intf.addAction("NOTIFY_AV_SESSION_STATUS_CHANGED");
        intf.addAction("NOTIFY_AV_SESSION_MEMBER_CHANGED");
        intf.addAction("NOTIFY_AV_SESSION_INVITED_RESPONSE");
        intf.addAction("NOTIFY_AV_USER_ENTER");
        intf.addAction("NOTIFY_AV_USER_QUIT");
        intf.addAction("NOTIFY_AV_All_INVITE_USER");
        intf.addAction("NOTIFY_AV_DELETE_SESSION");
        intf.addAction("NOTIFY_AV_SENT_PACKAGE_COUNT");
        intf.addAction("NOTIFY_AV_SEND_PACKAGE_COUNT_RESULT");
        intf.addAction("NOTIFY_AV_AUDIO_VIDEO_SWITCH_RESULT");
        intf.addAction("NOTIFY_AV_AUDIO_VIDEO_SWITCH");
        intf.addAction("NOTIFY_AV_GET_SESSION_INFO");
        intf.addAction("NOTIFY_AV_KEEP_RESTORE_SESSION");
        intf.addAction("NOTIFY_NETWORK_CHANGED");
        intf.addAction("NOTIFY_LOG_OUT");
        intf.addAction("NOTIFY_PRE_LOG_OUT");
        // for invitee busy or received invite.
        intf.addAction("NOTIFY_AV_INVITEE_BUSY");
        intf.addAction("NOTIFY_AV_INVITEE_RECEIVED_INVITE");

        RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, intf);
    }

	/**
	 * Stops any sound and releases audio focus before telling the UI that the call is connecting.
	 * The key is only traced.
	 */
	private void setConnectingState(String sessionKey) {
        Trace.T(sessionKey);
        stopPlay();
        AppLogger.debug(TAG, "setConnectingState--------setConnectingState---------");
        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_CONNECTING", 1048577);
	}

	/**
	 * Pushes the given call type (0 to 3, as in mCurrentCallType) to the chatting notification so
	 * it can show audio or video, single or multi-party.
	 */
	private void updateAVChatNotification(int currentCallType) {
        Trace.T("" + currentCallType);
		Intent i = new Intent("com.obvalin.teatalk.audiovideo.chatting.notification.receiver");
		i.putExtra("notification_type", 4);
		i.putExtra("call_type", currentCallType);
		RCSAppContext.getInstance().getContext().sendBroadcast(i);
	}

	/**
	 * True only when the current session is in state 3, which connected() and restoreSession set.
	 * It is false when no session exists, because getCurrentState then returns -1.
	 */
	public boolean IsTalking() {
        final boolean bT = 3 == getCurrentState();
        Trace.T(Boolean.toString(bT));
        return bT;
	}

	/**
	 * Answer the call.
	 * @param userId the user id
     * @param sessionKey Session key of the called thread
	 */
	public void answer(String sessionKey, long userId, String address) {
        Trace.T(sessionKey +" "+ userId +" "+ address);
		isReceiveInviting = false;
        AvSession session = getAvSessionByKey(sessionKey);
        stopPlay();
        AppLogger.debug(TAG, "answer--------answer---------");
        // Ringing and the invite timer stop here; the session starts and the server is told that we
        // entered it (startTalking sends RtmBroker.enterSession).
        if (session != null) {
			session.stopTimeout();
			ArrayList<Long> userIdList = new ArrayList<Long>();
            userIdList.add(userId);
            startTalking(null, userId);
		}

	}

    /**
     * Only clears the incoming-invite flag. The key is traced and nothing is sent to the server.
     */
    public void answerAndHoldOnCurSession(String sessionKey) {
        Trace.T(sessionKey);
        isReceiveInviting = false;
    }

	/**
	 * Terminates every existing session first; they stay in the list, so earlier calls remain
	 * tracked. The new session belongs to the signed-in user, becomes current and goes to the head
	 * of the list. startCall passes null for the address and key, and the NOTIFY_AV_CREATE_SESSION
	 * reply fills them in. With two or more sessions, the UI is told to show the multi-call view.
	 */
	public void createSession(final String sAddress, final String sessionKey, final int isAudio,
                              final int sessionMode, final boolean isCaller) {
        Trace.T(sAddress +" "+ sessionKey +" "+ isAudio +" "+ sessionMode +" "+ isCaller);
		for (AvSession session : mSessionList) {
			session.Terminate();
        }
        final AvSession session = new AvSession(mContext, sessionKey, isAudio, sessionMode,
                RCSAppContext.getInstance().mAccount.userId, sAddress, false);
        mCurrentAvSession = session;
		mCurrentAvSession.isCaller = isCaller;
        // Every session gets the same timeout listener, so invite and ring timeouts for any call
        // go through timeOutListener below.
        mCurrentAvSession.setTimeOutListener(timeOutListener);
        mSessionList.add(0, mCurrentAvSession);
        if (mSessionList.size() > 1) {
            RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_SHOW_MULTI_CALLS", 1048577);
        }
    }

	/**
	 * Release resources, delete the AvSession, launch has ended abnormal,
	 * update calllog.
	 */
	public void finishCall(final String sessionKey) {
        Trace.T(sessionKey);
        AvSession lastAVSession = null;
        String skey = sessionKey;
        if (skey != null) {
            lastAVSession = getAvSessionByKey(skey);
        }
        if (lastAVSession == null) {
            if (skey == null) {
                lastAVSession = mCurrentAvSession;
                if (lastAVSession != null) {
                    skey = lastAVSession.GetSessionKey();
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        if (lastAVSession != null) {
            // Talking time is narrowed to int for the call log duration.
            int duration = (int) lastAVSession.getTalkingTime();
            if (lastAVSession.isCaller) {
                if (lastAVSession.mDefaultList != null && lastAVSession.mDefaultList.size() > 0) {
                    insertCallLog(lastAVSession.mDefaultList, duration, skey,
                            mCurrentCallType, 0);
                }
            } else {
                ArrayList<Long> memberIdList = new ArrayList<Long>();
                memberIdList.add(lastAVSession.inviterUserId);
                insertCallLog(memberIdList, duration, skey, mCurrentCallType, 0);
            }
            lastAVSession.stopTimeout();
            lastAVSession.stopTime();
            lastAVSession.releaseSession();
            // State -1 matches what getCurrentState reports with no session. When this was the
            // only session, removeAvSession leaves mCurrentAvSession pointing at it, so IsTalking
            // and getCurrentState read -1 afterwards.
            lastAVSession.mState.setState(-1);
            removeAvSession(skey);
        }
        stopPlay();
        AppLogger.debug("CinClientRtmEventImpl", "stopPlay()");
		// Only when the last session is gone are the phone and headset listeners, the speaker and
		// the notifications released and the flags reset.
		if (mSessionList == null || mSessionList.size() < 1) {
			AppLogger.warn("CinClientRtmEventImpl", "releasResource()");
            releasResource();
        }
    }

	/**
	 * Uses TextUtils.equals, so a null key matches a session whose key is still null. This is how
	 * the outgoing session is found before the server has assigned its key.
	 */
	public AvSession getAvSessionByKey(final String sessionKey) {
        for (AvSession session : mSessionList) {
            if (TextUtils.equals(session.GetSessionKey(), sessionKey)) {
                Trace.T(session);
                return session;
            }
        }
        Trace.T(sessionKey +" null");
        return null;
	}

	/**
	 * @Description:get the number of calls
	 */
	public int getAvSessionCount() {
        if (mSessionList == null) {
            Trace.T("0");
            return 0;
        }
        Trace.T(Long.toString(mSessionList.size()));
        return mSessionList.size();
	}

	/**
	 * Get the AvSesion other than the current call.
	 */
	public AvSession getAvSessionExKey(String sessionKey) {
        if (sessionKey == null && mSessionList.size() > 0) {
            Trace.T(mSessionList.get(0));
            return mSessionList.get(0);
        }
        for (AvSession session : mSessionList) {
            if (!TextUtils.equals(session.GetSessionKey(), sessionKey)) {
                Trace.T(session.toString());
                return session;
            }
        }
        return null;
	}

	/**
	 * @Return: if mSessionList.size()>index ,return the SessionKey of the
	 *          index-th element in the mSessionList, else return null
	 */

	public String getAvSessionKeyByIndex(int index) {
        if (mSessionList == null || mSessionList.size() <= index) {
            Trace.T("null " + index);
            return null;
        }
        Trace.T(mSessionList.get(index).GetSessionKey() + " " + index);
        return mSessionList.get(index).GetSessionKey();
	}

	/**
	 * Returns -1 when there is no current session, so switchCamera's "more than one" check also
	 * covers that case.
	 */
	public int getCameraNum() {
		if (getCurrentAvSession() == null) {
			return -1;
		}
		return getCurrentAvSession().GetCameraNum();
	}

	public AvSession getCurrentAvSession() {
		return mCurrentAvSession;

	}

	public int getCurrentCallType() {
        Trace.T(mCurrentCallType);
		return mCurrentCallType;
	}

	/**
	 * Returns -1 with no current session, the same value finishCall writes into a released
	 * session.
	 */
	public int getCurrentState() {
		if (mCurrentAvSession == null) {
			Trace.T(-1L);
			return -1;
		}
        Trace.T(mCurrentAvSession.mState.getState());
		return mCurrentAvSession.mState.getState();
	}

	/**
	 * Returns the session's own list object, not a copy, so changes by the caller affect the
	 * session. It returns null for an unknown key.
	 */
	public List<Long> getSessionAddedList(final String sessionKey) {
        AvSession session = getAvSessionByKey(sessionKey);
        if (session != null) {
            Trace.T(session.mAddedList);
            return session.mAddedList;
        }
        Trace.T("null");
        return null;
	}

	/**
	 * Hold-on members are the peers that put the call on hold; keepSession adds them and
	 * restoreSession removes them. Like the other list getters, this returns the live list.
	 */
	public List<Long> getSessionHoldOnList(final String sessionKey) {
		AvSession session = getAvSessionByKey(sessionKey);
        if (session != null) {
            Trace.T(session.mHoldOnList);
            return session.mHoldOnList;
        }
        Trace.T("null");
        return null;
	}

	/**
	 * The live member list, which the invite, enter and quit events extend or shrink.
	 */
	public List<Long> getSessionMemberList(final String sessionKey) {
        AvSession session = getAvSessionByKey(sessionKey);
        if (session != null) {
            Trace.T(session.mMemberList);
            return session.mMemberList;
        }
        Trace.T("null");
        return null;
	}

	/**
	 * @Description:Get the number of ongoing calls or holding calls.
	 */
	public int getTalkingOrHoldingCallCount() {
        int count = 0;
        for (AvSession session : mSessionList) {
            if (session.mState.getState() == 4 ||
                    session.mState.getState() == 3) {
                count++;
            }
        }
        Trace.T(count);
        return count;
	}

	/**
	 * Hang up the call.
	 */
	public void hangUp(String sessionKey, boolean isAllQuit) {
        Trace.T(sessionKey +" "+ isAllQuit);
        isReceiveInviting = false;
        isCalling = false;
        if (sessionKey != null) {
            CinRequest request = RtmBroker.quitSession(sessionKey, isAllQuit);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
    }

	/**
	 * Quits only this user (isAllQuit false), then finishes the call locally, which logs it and
	 * may release all resources.
	 */
	public void hangUpAndRelease(final String sessionKey) {
        Trace.T();
        AppLogger.debug(TAG, "RtmManager >> hangUpAndRelease > sessionKey = " + sessionKey);
        hangUp(sessionKey, false);
        finishCall(sessionKey);
    }

	/**
	 * Enter the hold on or hold off state.
	 */
	public void holdOn() {
		Trace.T();
        if (mCurrentAvSession.isPeerKeep()) {
            return;
        }
        if (mCurrentAvSession.mIsKeep) {
            CinRequest request = RtmBroker.restoreSession(mCurrentAvSession.GetSessionKey());
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            mCurrentAvSession.mIsKeep = false;
        } else {
            CinRequest request = RtmBroker.keepSession(mCurrentAvSession.GetSessionKey());
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            mCurrentAvSession.mIsKeep = true;
		}

	}

	/**
	 * If the phone call comes in, insert callLog.
	 */
	public void inisertCallLogWithNoUserID(String phoneNum) {
        Trace.T(phoneNum);
        CallLogBean callLog = new CallLogBean();
        AppLogger.debug(TAG, "---------insert no number phone call-------------");
        callLog.base_call_type = 1;
        callLog.countryiso = "TeaTalk";
        callLog.date = System.currentTimeMillis();
        callLog.duration = 0;
        callLog.type = 12;
        callLog.number = phoneNum;
        mCallLogDao.insertCallLog(callLog);
    }

	/**
	 * @Description: Initialization loudspeaker.
	 */
	public void initSpeaker() {
		Trace.T();
		AudioSupport.initSpeaker();
		if (AudioSupport.isWiredHeadsetOn() || mCurrentCallType == 0
                || mCurrentCallType == 2) {
			AudioSupport.speakOnFalse();
		} else {
			AudioSupport.speakOnTrue();
		}
	}

	/**
	 * Insert the analogy of the call duration, type, opponent and other
	 * information to calllog.
	 */
	public void insertCallLog(List<Long> remoteList, int duration, String sessionKey, int callType, int isReadCalllog) {
        Trace.T(remoteList.size() +" "+ duration +" "+ sessionKey +" "+ callType);
        AppLogger.debug(TAG, "------insertCallLog");
		CallLogBean callLog = new CallLogBean();
		// An unknown non-null key leaves session null, so the row is built from callType as a
		// missed call. The busy paths in onReceive rely on this, because they log before any
		// session exists.
		AvSession session = getAvSessionByKey(sessionKey);
		if (session == null && sessionKey == null) {
			AppLogger.debug(TAG, "------skey  null");
			session = mCurrentAvSession;
		}
		// During a phone call the session is dropped, so the row falls to the no-session branch
		// below.
		if (RCSAppContext.getInstance().isInPhoneCall()) {
			AppLogger.debug(TAG, "------RCSAppContext.getInstance--null-");
			session = null;
		}

		// Only the caller branch can make this false, using originalStatus. Callee rows are built
		// on the single-call path, using the first id in remoteList.
		boolean isSingleCall = true;
		if (session != null && session.isCaller) {
			callLog.type = 12;
			int callStatus = session.originalStatus;
			if (callStatus == 1) {
				isSingleCall = true;
			} else {
				isSingleCall = false;
			}
			AppLogger.debug(TAG, "---session.transformType----:" + session.getSessionType());
			// transformType is read for the call kind; -1 defers to mCurrentCallType. For example,
			// a caller with transformType 3 and originalStatus 2 gets base type 5 and type 41.
			// With originalStatus 1, the same case gives base type 2 and type 22.
			switch (session.transformType) {
			case 0:
				callLog.base_call_type = 1;
				callLog.type = 12;
				break;
			case 1:
				callLog.base_call_type = 2;
				callLog.type = 22;
				break;
			// A single call here keeps type 12 from above and only sets base type 1.
			case 2:
				if (isSingleCall) {
					callLog.base_call_type = 1;
				} else {
					callLog.base_call_type = 4;
					callLog.type = 42;
				}
				break;
			case 3:
				if (isSingleCall) {
					callLog.base_call_type = 2;
					callLog.type = 22;
				} else {
					callLog.base_call_type = 5;
					callLog.type = 41;
				}
				break;
			case -1:
				callLog.type = 12;
				switch (mCurrentCallType) {
				case 0:
					callLog.base_call_type = 1;
					break;
				case 1:
					callLog.base_call_type = 2;
					callLog.type = 22;
					break;
				case 2:
					if (isSingleCall) {
						callLog.base_call_type = 1;
					} else {
						callLog.base_call_type = 4;
						callLog.type = 42;
					}
					break;
				case 3:
					if (isSingleCall) {
						callLog.base_call_type = 2;
						callLog.type = 22;
					} else {
						callLog.base_call_type = 5;
						callLog.type = 41;
					}
					break;
				default:
					callLog.type = 12;
					callLog.base_call_type = 1;
					break;
				}
				break;
			default:
				callLog.type = 12;
				callLog.base_call_type = 1;
				break;
			}
		} else {
			// The call was answered by this user, so types 11 and 21 apply for single calls and 42
			// or 41 for multi-party ones.
			if (session != null && !session.isMissedCalls()) {
				switch (session.transformType) {
				case 0:
					callLog.base_call_type = 1;
					callLog.type = 11;
					break;
				case 1:
					callLog.base_call_type = 2;
					callLog.type = 21;
					break;
				case 2:
					callLog.base_call_type = 4;
					callLog.type = 42;
					break;
				case 3:
					callLog.base_call_type = 5;
					callLog.type = 41;
					break;
				case -1:
					callLog.type = 11;
					switch (mCurrentCallType) {
					case 0:
						callLog.base_call_type = 1;
						break;
					case 1:
						callLog.base_call_type = 2;
						callLog.type = 21;
						break;
					case 2:
						callLog.base_call_type = 4;
						callLog.type = 42;
						break;
					case 3:
						callLog.base_call_type = 5;
						callLog.type = 41;
						break;
					default:
						callLog.type = 11;
						callLog.base_call_type = 1;
						break;

					}
					break;
				default:
					callLog.type = 11;
					callLog.base_call_type = 1;
					break;
				}
				if (session != null && session.isMissedCalls()) {
					if (callLog.base_call_type == 1) {
						callLog.type = 13;
					} else {
						callLog.type = 23;
					}
				}
			} else if (session != null && session.isMissedCalls()) {
				switch (mCurrentCallType) {
				case 0:
					callLog.type = 13;
					callLog.base_call_type = 1;
					break;
				case 1:
					callLog.type = 23;
					callLog.base_call_type = 2;
					break;
				case 2:
					callLog.type = 13;
					callLog.base_call_type = 4;
					break;
				case 3:
					callLog.type = 23;
					callLog.base_call_type = 5;
					break;
				default:
					callLog.type = 13;
					callLog.base_call_type = 1;
					break;
				}
			} else {
				callLog.base_call_type = 1;
			}
		}
		// With no session, the row is marked missed from the caller's callType. For example,
		// callType 3 gives type 23 and base type 5.
		if (session == null) {
			AppLogger.debug(TAG, "no session");
			switch (callType) {
			case 0:
				callLog.type = 13;
				callLog.base_call_type = 1;
				break;
			case 1:
				callLog.type = 23;
				callLog.base_call_type = 2;
				break;
			case 2:
				callLog.type = 13;
				callLog.base_call_type = 4;
				break;
			case 3:
				callLog.type = 23;
				callLog.base_call_type = 5;
				break;
			default:
				callLog.type = 13;
				callLog.base_call_type = 1;
				break;
			}
		}
		// A single call uses the contact for the first id when one exists. Otherwise it falls back
		// to the session's dialled phone number for both number and name, and leaves both unset
		// when there is no session either.
		if (isSingleCall) {
			TUser user = RCSContactDataDAO.getContactByUserId(mContext.getContentResolver(), remoteList.get(0));
			if (user != null) {
				callLog.number = PhoneNumberFormatter.format(user.getPhoneNumber());
				callLog.name = user.getDisplayName();
				callLog.user_id = String.valueOf(user.getUserId());
			} else if (session != null) {
				callLog.number = session.mToPhonenum;
				callLog.name = callLog.number;
			}
		} else {
			// Multi-party rows join ids, formatted numbers and names with '_' and trim the
			// trailing '_'. Ids without a contact add no number and use the id as the name. For
			// ids 11 and 22 with only 11 a contact, user_id is "11_22" and the name is that
			// contact's display name followed by "_22".
			StringBuilder built = new StringBuilder();
			StringBuilder builtNum = new StringBuilder();
			StringBuilder nameBuilt = new StringBuilder();
			TUser user;
			for (long remoteId : remoteList) {
				built.append(String.valueOf(remoteId)).append('_');
				user = RCSContactDataDAO.getContactByUserId(mContext.getContentResolver(), remoteId);
				if (user != null) {
					builtNum.append(PhoneNumberFormatter.format(user.getPhoneNumber())).append('_');
				}
				String name = user != null ? user.getDisplayName() : null;
				if (!TextUtils.isEmpty(name)) {
					nameBuilt.append(name);
				} else {
					nameBuilt.append(remoteId);
				}
				nameBuilt.append('_');
			}
			if (builtNum.length() > 0) {
				callLog.number = builtNum.substring(0, builtNum.length() - 1);
			}
			if (nameBuilt.length() > 0) {
				callLog.name = nameBuilt.substring(0, nameBuilt.length() - 1);
			}
			if (built.length() > 0) {
				callLog.user_id = built.substring(0, built.length() - 1);
			}
		}
		AppLogger.debug(TAG, "---------callLog.type--------------------" + callLog.type);
		callLog.date = System.currentTimeMillis();
		callLog.duration = duration;
		callLog.countryiso = "TeaTalk";
		// is_read comes from the caller. Every call in this class passes 0.
		callLog.is_read = isReadCalllog;
		mCallLogDao.insertCallLog(callLog);
	}

	/**
	 * @Description: 当接到呼叫时,判断整天正在干什么,已经调度是否繁忙
	 * @param sessionKey
	 *            为被动呼叫时的sessionKey,对于主动呼叫无影响,传null.
	 * @return 如果正在通话或者进行其它通话，返回true，否则返回false
	 */
	public boolean isAvSessionBusy(String sessionKey) {
		if (TextUtils.isEmpty(sessionKey)) {
			Trace.T(sessionKey + " false");
			return false; // 没有sessionKey,视为非音视频邀请.
        }
        AvSession session = getAvSessionByKey(sessionKey);
        if (session != null) {
            if (session.mState.getState() == 4 || session.mState.getState() == 3) {
                Trace.T(sessionKey + " true");
                return true;
            } else if (session == mCurrentAvSession && isCalling) {
                // 此时,还没有收到对方的sessionkey,当做音视频繁忙难处理.
                Trace.T(sessionKey + " true");
                return true;
            } else {
                Trace.T(sessionKey + " false");
                return false;
            }
        } else {
            Trace.T(sessionKey + " false");
            return false;
        }
    }

	/**
	 * Whether it is busy.
	 */
	public boolean isBusying() {
		final boolean bT = isReceiveInviting || isCalling || RCSAppContext.getInstance().isInPhoneCall();
        Trace.T(Boolean.toString(bT));
        return bT;
	}

	/**
	 * Whether the current session is connected.
	 */
	public boolean isConnected() {
        Trace.T("" + (mCurrentAvSession == null ? false : mCurrentAvSession.mState.isConnected()));
		return (mCurrentAvSession != null ? mCurrentAvSession.mState.isConnected() : false);

	}

	/**
	 * @Description: 当前是否有正在进行中的语音视频
	 */
	public boolean isCurAvSessionBusy() {
		if (isCalling) {
            Trace.T("true");
			return true;
		} else if (mCurrentAvSession != null && (mCurrentAvSession.mState.getState() == 3
				|| mCurrentAvSession.mState.getState() == 4)) {
            Trace.T("true");
			return true;
		} else {
            Trace.T("false");
            return false;
        }

    }

	/**
	 * @Description: 当前是否处于hold on 状态。
	 */
	public boolean isCurAvSessionHoldOn() {
		return (mCurrentAvSession != null && (mCurrentAvSession.isPeerKeep() || mCurrentAvSession.mIsKeep));
	}

	/**
	 * @Description: judging whether being mute or not. return false if
	 *               getCurrentAvSession() is null.
	 */
	public boolean isMute() {
		if (getCurrentAvSession() != null) {
			return getCurrentAvSession().m_isMute;
		} else {
			return false;
		}
	}

	/**
	 * @Description:judging whether receiving the invitation of av.
	 */
	public boolean isReceiveInvite() {
        Trace.T("" + isReceiveInviting);
        return isReceiveInviting;
	}

	/**
	 * Handles a keep event. A hold by this user sets mIsKeep and state 4 and terminates the
	 * session's media; restoreSession rebuilds it. A hold by a peer only records outterID in the
	 * hold-on list, and a single-status session also goes to state 4 and takes audio focus. An
	 * unknown key is ignored.
	 */
	public void keepSession(String sessionKey, long outterID, boolean userKeep) {
        Trace.T(sessionKey +" "+ outterID +" "+ userKeep);
        AvSession session = getAvSessionByKey(sessionKey);
        if (session == null) {
            return;
        }
		if (userKeep) {
			session.mIsKeep = true;
			session.mState.setState(4);
			session.Terminate();
		} else {
			session.addHoldOnMember(outterID);
            if (session.getSessionStatus() == 1) {
                session.mState.setState(4);
				mRtmSoundManager.requireAudioFocus();
			}
		}
	}

	/**
	 * Merger call,add the current call to the merger list,and hang up the
	 * cureent call.
	 */
	public void mergeSession() {
		Trace.T();
        AvSession operaSession;
        if (mCurrentAvSession.GetSessionKey().equals(mSessionList.get(0).GetSessionKey())) {
            operaSession = mSessionList.get(1);
        } else {
            operaSession = mSessionList.get(0);
        }
        // The list object is read before the release so its ids can still be sent below.
        ArrayList<Long> userIdList = (ArrayList<Long>) operaSession.mAddedList;
        hangUpAndRelease(operaSession.GetSessionKey());
        // After the removal, index 0 holds the remaining session; removeAvSession has already made
        // it current when two existed.
        mCurrentAvSession = mSessionList.get(0);

        Bundle data = new Bundle();
        data.putSerializable("data_id_list", userIdList);
        RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_MERGE_SESSION",
                1048577, data);
    }

	/**
	 * Mute.
	 */
	public void mute() {
		if (getCurrentAvSession() == null) {
			Trace.T("null");
			return;
		}
		Trace.T();
		if (!isMute) {
			getCurrentAvSession().SwitchMute(true);
		} else {
			getCurrentAvSession().SwitchMute(false);
		}
		isMute = !isMute;
	}

	/**
	 * @Description: notify AVchat ui network changed
	 */
	public void notifyNetworkstate(int percent) {
		int level = percent / 25;
		if (level == 0) {
			level = 1;
		}
		Bundle extra = new Bundle();
		extra.putInt("AUDIO_VIDEO_NET_CHANGED", level);
		RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_NETWORK_CHANGED",
				1048579, extra);
    }

    @Override
    public void onReceive(String action, int resultType, final Bundle data) {
        Trace.T(action +" type:"+ Integer.toHexString(resultType) +" "+ data.toString() +" this: "+ toString());
        // Only a reply that startCall is waiting for is handled; the flag is cleared at once, so a
        // second reply is ignored.
        if ("NOTIFY_AV_CREATE_SESSION".equals(action)) {
            // A session this manager did not ask for is left to the engine that did.
            if (!isCreatingSession) {
                return;
            }
            isCreatingSession = false;
            // 建立Session:
            if (resultType == 1048579) {
                String sessionKey = data.getString("KEY");
                String address = data.getString("address");
                if (mCurrentAvSession != null) {
                    mCurrentAvSession.stopTimeout();
                }
                AppLogger.info(TAG, "RtmManager >> onReceive > NOTIFY_AV_CREATE_SESSION : "
                        + "TYPE_OPERATION_SUCCEED -> sessionKey = " + sessionKey);
                // If the outgoing session still exists, it gets the server key and address, is
                // initialised, has its invite timer restarted and sends the invite. A released
                // session means the call ended before the reply, so the new server session is quit
                // instead.
                if (mCurrentAvSession != null && !mCurrentAvSession.isReleased()) {
                    mCurrentAvSession.m_sessionKey = sessionKey;
                    mCurrentAvSession.m_address = address;
                    mCurrentAvSession.Init();
                    mCurrentAvSession.startTimeout();
                    CinRequest request;
                    // 建立完成,发送邀请
                    if (mCurrentAvSession.mToPhonenum != null) {
                        request = RtmBroker.invite(sessionKey,
                                RCSAppContext.getInstance().mAccount.userId,
                                RCSAppContext.getInstance().mAccount.mobileNum,
                                RCSAppContext.getInstance().mAccount.name, mCurrentAvSession.mToPhonenum,
                                mCurrentAvSession.mInvitingList.get(0));
                    } else {
                        request = RtmBroker.invite(sessionKey, RCSAppContext.getInstance().mAccount.userId,
                                RCSAppContext.getInstance().mAccount.mobileNum,
                                RCSAppContext.getInstance().mAccount.name,
                                mCurrentAvSession.mInvitingList);
                    }
                    RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);

                    RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_SESSION_CREATED",
                            1048577, data);
                } else {
                    hangUp(sessionKey, false);
                }
            } else if (resultType == 1048580) {
                isCalling = false;
                finishCall(null);
                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_SESSION_CREATE_FAILED",
                        1048577);
                AppLogger.info(TAG, "RtmManager >> onReceive > NOTIFY_AV_CREATE_SESSION : "
                        + "TYPE_OPERATION_FAILED -> sessionKey = null");
            }
        } else if ("NOTIFY_AV_INVITE_USER".equals(action)) {
            String skey = data.getString("KEY");
            AvSession session = getAvSessionByKey(skey);
            if (resultType == 1048579) {
                if (session != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Long> ids = (ArrayList<Long>) data.getSerializable("INVITED_IDS");
                    if (ids != null) {
                        StringBuilder names = new StringBuilder();
                        for (Long invitedUser : ids) {
                            if (names.length() > 0) {
                                names.append(',');
                            }
                            session.mInvitingList.remove(invitedUser);
                            TContact contact = RCSAppContext.getInstance().getContactManager()
                                    .getContactByUserId(invitedUser);
                            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                                names.append(contact.getDisplayName());
                            } else {
                                names.append("unknown");
                            }
                        }
                        if (session.mInvitingList.size() == 0) {
                            session.stopTimeout();
                        }
                        if (session.mInvitingList.size() == 0 && session.mAddedList.size() == 0) {
                            if (session == mCurrentAvSession) {
                                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
                                        1048577);
                            }
                            hangUpAndRelease(skey);
                        } else {
                            if (session.mInvitingList.size() != 0) {
                                session.mMemberList.addAll(session.mInvitingList);
                            }
                            session.mInvitingList.clear();
                            checkAndSwitchToMulti(session);
                        }

                    } else {
                        session.mMemberList.addAll(session.mInvitingList);
                        session.mInvitingList.clear();
                        checkAndSwitchToMulti(session);
                        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_GET_SESSION_INFO",
                                1048577);
                    }
                }
            } else if (resultType == 1048580) {
                boolean toastAndFinish = true;
                if (session != null) {
                    session.stopTimeout();
                    if (session.mAddedList.size() > 0) {
                        StringBuilder names = new StringBuilder();
                        for (Long invitedUser : session.mInvitingList) {
                            if (names.length() > 0) {
                                names.append(',');
                            }
                            TContact contact = RCSAppContext.getInstance().getContactManager()
                                    .getContactByUserId(invitedUser);
                            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                                names.append(contact.getDisplayName());
                            } else {
                                names.append("unknown");
                            }
                        }
                        session.mInvitingList.clear();
                        toastAndFinish = false;
                    } else {
                        if (session.getSessionStatus() == 1) {
                            if (session.mInvitingList != null && session.mInvitingList.size() > 0) {
                                AppLogger.debug(TAG, "----------------notonlineTYPE_OPERATION_FAILED");
                                TContact contact = RCSAppContext.getInstance().getContactManager()
                                        .getContactByUserId(session.mInvitingList.get(0));
                                // the callee need not be a contact
                                if (contact != null) {
                                    contact.isActiveUser();
                                }
                            }
                        } else if (session != null) {
                            session.getSessionStatus();
                        }
                    }
                }
                // Also true for an unknown session, in which case finishCall returns at once
                // because the key matches nothing.
                if (toastAndFinish) {
                    if (session == mCurrentAvSession) {
                        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
                                1048577);
                    }
                    finishCall(skey);
                }
            }
        } else if ("NOTIFY_AV_SESSION_INVITED".equals(action)) {
            // Where the SDK runs AVControl, it takes the invites: answered there, a second ringing
            // session here would time out and quit the call for all.
            if (AVControl.inst() != null) {
                return;
            }
            int type = (int) data.getLong("IS_AUDIO");
            Boolean isMulti = data.getBoolean("IS_MULTIPLAYER");
            final String skey = data.getString("KEY");
            final String address = data.getString("address");
            final long inviter = data.getLong("user_id");
            int audioVideoType;
            switch (type) {
                case 1 :
                case 3 :
                    if (isMulti) {
                        audioVideoType = 2;
                    } else {
                        audioVideoType = 0;
                    }
                    break;
                default : {
                    if (isMulti) {
                        audioVideoType = 3;
                    } else {
                        audioVideoType = 1;
                    }
                }
            }

            // When the device is busy, the server gets busy code 0, the session is quit (only for
            // this user during a phone call, for all otherwise) and a missed call is logged. No
            // local session exists yet, so insertCallLog takes its types from audioVideoType.
            if (Util.isBusying(RCSAppContext.getInstance().getContext())) {
                Trace.T("cancel av request for busying");
                // 通知服务器忙
                CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId,
                        inviter, 0);
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                if (RCSAppContext.getInstance().isInPhoneCall()) {
                    hangUp(skey, false);
                } else {
                    request = RtmBroker.quitSession(skey, true);
                    RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                }
                List<Long> ids = new ArrayList<Long>();
                ids.add(Long.valueOf(inviter));
                insertCallLog(ids, 0, skey, audioVideoType, 0);
                return;
            } else if (RCSAppContext.getInstance().getRtmManagerEUT() != null
                    && RCSAppContext.getInstance().getRtmManagerEUT().IsTalking()) {
                Trace.T("cancel av request for meeting on");
                // 通知服务器忙
                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(Long.valueOf(inviter));
                data.putSerializable("id_list", ids);
                data.putBoolean("is_caller", false);
                data.putInt("call_av_type", audioVideoType);
                data.putString("KEY", skey);
                data.putString("call_av_remote_address", address);

                CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId,
                        inviter, 1);
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                isReceiveInviting = true;
                return;
            } else if (isCurAvSessionBusy()) {
                if (getAvSessionCount() >= 2) {
                    hangUp(skey, true);
                    return;
                } else {
                    ArrayList<Long> ids = new ArrayList<Long>();
                    ids.add(Long.valueOf(inviter));
                    data.putSerializable("id_list", ids);
                    data.putBoolean("is_caller", false);
                    data.putInt("call_av_type", audioVideoType);
                    data.putString("KEY", skey);
                    data.putString("call_av_remote_address", address);

                    CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId,
                            inviter, 1);
                    RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                    isReceiveInviting = true;
                    return;
                }
            }

            // Not busy: busy code 2 is sent and a ringing session is created. createSession
            // terminates any existing sessions first, and isMulti picks mode 2. Phone-number calls
            // (type 3) also copy the codec from VERSION.
            CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId, inviter, 2);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            mCurrentCallType = audioVideoType;
            isReceiveInviting = true;
            // 非busy状态,建立会话
            createSession(address, skey, type, isMulti ? 2 : 1, false);
            if (type == 3) {
                long pstnAudioCodec = data.getLong("VERSION");
                mCurrentAvSession.pstnAudioCodec = pstnAudioCodec;
            }

            mCurrentAvSession.inviterUserId = inviter;
            // Player - gain audio focus
            startPlay(false);
            mCurrentAvSession.startTimeout();
            // Listening for phone-call state lets a ringing or answered GSM call abandon or hold
            // this one.
            registerPhoneStateReceiver();
        } else if ("NOTIFY_AV_USER_ENTER".equals(action)) {
            String skey = data.getString("KEY");
            AvSession session = getAvSessionByKey(skey);
            if (session == null) {
                return;
            }
            session.isRefuse = false;
            long userId = data.getLong("user_id");
            if (userId == RCSAppContext.getInstance().mAccount.userId) {
                if (session == mCurrentAvSession) {
                    RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
                            1048577);
                }
                finishCall(session.GetSessionKey());
                return;
            }
            long videoVercion = data.getLong("VERSION");
            if (session == mCurrentAvSession) {
                isCalling = false;
                if (session.mState.getState() != 3) {
                    setConnectingState(session.GetSessionKey());
                }
                session.getSessionStatus();
                if (mCurrentAvSession.mIsKeep) {
                    if (!session.mAddedList.contains(userId)) {
                        session.mAddedList.add(userId);
                    }
                } else {
                    // 激活
                    if (mCurrentAvSession.mState.getState() != 3) {
                        session.AddMember(userId, false);
                        if (mCurrentAvSession.mToPhonenum != null) {
                            mCurrentAvSession.pstnAudioCodec = videoVercion;
                        }
                        mCurrentAvSession.Start();
                    } else {
                        session.AddMember(userId, true);
                    }
                    if (mCurrentCallType == 1) {
                        AvSession.SessionWindow window = session.getWindowByUserId(userId);
                        swapWindows(window.layoutId);
                    }
                }
                if (mCurrentAvSession.mState.getState() != 3) {
                    connected(session.GetSessionKey());
                }
                // ui 播放视频
                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_USER_ENTER",
                        1048577);
            } else {
                if (!session.mAddedList.contains(userId)) {
                    session.mAddedList.add(userId);
                }
            }
            // stop the invite timer once every member has joined
            if (session.mAddedList.containsAll(session.mMemberList)) {
                session.stopTimeout();
            }
        } else if ("NOTIFY_AV_USER_QUIT".equals(action)) {
            AppLogger.warn("CinClientRtmEventImpl", "NOTIFY_AV_USER_QUIT");
            String skey = data.getString("KEY");
            data.getLong("content");
            final long userId = data.getLong("user_id");
            AvSession session = getAvSessionByKey(skey);

            if (session == null) {
                return;
            }
            session.isMissedCalls(false);
            if (userId == RCSAppContext.getInstance().mAccount.userId) {
                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
                        1048577);
                finishCall(skey);
                return;
            }
            // In a single-party session, an outgoing call still ringing keeps its session and only
            // stops the timer. Otherwise the quit ends the call.
            if (session.getSessionStatus() == 1) {
                if (isCalling) {
                    if (busyPlayComplete) {
                        busyPlayComplete = false;
                    }
                    session.stopTimeout();
                } else {
                    if (session == mCurrentAvSession) {
                        RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_HANG_UP",
                                1048577, data);
                    }
                    finishCall(skey);
                }
            } else {
                // 已经调度为多路，这样处理界面更新
                AppLogger.debug(TAG, "--------userId------------my--------" + RCSAppContext.getInstance().mAccount.userId);
                AppLogger.debug(TAG, "--------userId------------userId--------" + userId);
                // In a multi-party session the peer is removed, and the call ends only when nobody
                // remains in either list.
                session.RemoveMember(userId);
                Trace.T(session);
                if (session.mMemberList.size() == 0 && session.mAddedList.size() == 0) {
                    if (session == mCurrentAvSession) {
                        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
                                1048577);
                    }
                    hangUpAndRelease(skey);

                } else {
                    // 去通话列表里面找人来,然后如果能找到就停止定时器
                    RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_GET_SESSION_INFO",
                            1048577);
                    if (session.mAddedList.containsAll(session.mMemberList)) {
                        session.stopTimeout();
                    }
                }
            }
        } else if ("NOTIFY_AV_DELETE_SESSION".equals(action)) {
            AppLogger.warn("CinClientRtmEventImpl", "NOTIFY_AV_DELETE_SESSION");
            final String skey = data.getString("KEY");
            AvSession session = getAvSessionByKey(skey);
            if (session == null) {
                RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_HANG_UP",
                        1048577, data);
                isReceiveInviting = false;
                return;
            }
            if (session == mCurrentAvSession && !session.isCaller) {
                AppLogger.warn("CinClientRtmEventImpl", "session == mCurrentAvSession---true");
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_HANG_UP",
                                1048578, data);
                    }
                }, 600);
                hangUpAndRelease(skey);
            }
        } else if ("NOTIFY_AV_AUDIO_VIDEO_SWITCH".equals(action)) {
            String skey = data.getString("KEY");
            AvSession session = getAvSessionByKey(skey);
            if (session == null) {
                return;
            }
            boolean audio = data.getBoolean("IS_SWITCH_TO_AUDIO");
            if (session.mIsKeep) {
                CinRequest request = RtmBroker.switchNegotiationResp(skey, false, audio);
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            } else {
                long userId = data.getLong("user_id");
                int type = audio ? 5 : 4;
                if (type == 5
                        && mCurrentCallType == 0) {
                    switchAudioVideo(true, type);
                } else if (type == 4
                        && mCurrentCallType == 1) {
                    switchAudioVideo(true, type);
                } else {// 需要接收到对端音视频切换申请, 播放铃声
                    mRtmSoundManager.playDefaultMessageSound();
                    if (mAVListener != null) {
                        mAVListener.showSwitchAVDialog(type, userId);
                    }
                }
            }
        } else if ("NOTIFY_AV_AUDIO_VIDEO_SWITCH_RESULT".equals(action)) {
            String skey = data.getString("KEY");
            AvSession session = getAvSessionByKey(skey);
            boolean isAgree = data.getBoolean("IS_AGREE");
            if (isAgree) {
                if (session != null) {
                    if (session.mIsHoldOn) {
                        return;
                    }

                    boolean isSwitchToAudio = data.getBoolean("IS_SWITCH_TO_AUDIO");
                    if (!isSwitchToAudio && mCurrentCallType == 0) {

                        mCurrentCallType = 1;
                        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_SWITCH_TO_VIDEO",
                                1048577);
                        updateAVChatNotification(mCurrentCallType);
                    } else if (isSwitchToAudio && mCurrentCallType == 1) {

                        switchToAudio();
                        mCurrentCallType = 0;
                        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_SWITCH_TO_AUDIO",
                                1048577);
                        updateAVChatNotification(mCurrentCallType);
                    }
                }
                RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_HIDE_SWITCH_DIALOG",
                        1048577, data);
            } else {
                if (session != null && session == mCurrentAvSession) {
                    if (mAVListener != null) {
                        mAVListener.showSwitchAVFailedDialog();
                    }
                }
            }
        } else if ("NOTIFY_AV_GET_SESSION_INFO".equals(action)) {
            String skey = data.getString("KEY");
            @SuppressWarnings("unchecked")
            ArrayList<RtmUserInfo> userInfos = (ArrayList<RtmUserInfo>) data.getSerializable("INVITED_IDS");
            AvSession session = getAvSessionByKey(skey);
            if (session != null) {
                long myID = RCSAppContext.getInstance().mAccount.userId;
                if (userInfos != null) {
                    for (RtmUserInfo userInfo : userInfos) {
                        if (!session.mMemberList.contains(userInfo.userId)) {
                            session.mMemberList.add(userInfo.userId);
                        }
                        if (!session.mAddedList.contains(userInfo.userId) && userInfo.isInSession
                                && userInfo.userId != myID) {
                            if (!session.mIsKeep) {
                                session.AddMember(userInfo.userId, true);
                            } else {
                                session.mAddedList.add(userInfo.userId);
                            }
                        }
                    }
                }
                session.mMemberList.remove(myID);
                session.mAddedList.remove(myID);
            }
            RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_GET_SESSION_INFO",
                    1048577);
        } else if ("NOTIFY_AV_All_INVITE_USER".equals(action)) {
            String skey = data.getString("KEY");
            @SuppressWarnings("unchecked")
            ArrayList<Long> userIds = (ArrayList<Long>) data.getSerializable("INVITED_IDS");
            AvSession session = getAvSessionByKey(skey);
            if (session != null) {
                for (Long userId : userIds) {
                    if (!session.mMemberList.contains(userId)) {
                        session.mMemberList.add(userId);
                    }
                }
            }
            if (session != null && session == mCurrentAvSession) {
                checkAndSwitchToMulti(session);
            }
        } else if ("NOTIFY_AV_KEEP_RESTORE_SESSION".equals(action)) {// 切换.
            String skey = data.getString("KEY");
            final long userId = data.getLong("user_id");
            // 包括keep/restore自己,keep/restore对方.
            boolean isKeep = data.getBoolean("IS_KEEP_SESSION");
            boolean isBySelf = userId == 0 || userId == RCSAppContext.getInstance().mAccount.userId;
            data.putBoolean("IS_BY_SELF", isBySelf);
            if (isKeep) {
                keepSession(skey, userId, isBySelf);
            } else {
                AvSession session = getAvSessionByKey(skey);
                if (session != null) {
                    if (!session.mIsHoldOn) {
                        AppLogger.debug(TAG, "-----------------------holdOn restore");
                        restoreSession(skey, userId, isBySelf);
                        RCSAppContext.getInstance().getBroadcast().sendNotifyWithData(
                                "NOTIFY_AV_UI_RESTORE_FROM_HOLD",
                                1048579, data);
                    }
                }
            }
            RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_CALL_HOLD",
                    1048579, data);

        } else if ("NOTIFY_AV_SESSION_STATUS_CHANGED".equals(action)) {
            AppLogger.debug(TAG, "RTM -> " + TAG + " Session Status Changed");
        } else if ("NOTIFY_AV_SESSION_MEMBER_CHANGED".equals(action)) {
            AppLogger.debug(TAG, "RTM -> " + TAG + " Member Changed");
        } else if ("NOTIFY_AV_SESSION_INVITED_RESPONSE".equals(action)) {
            AppLogger.debug(TAG, "RTM -> " + TAG + " Invited Response");
        } else if ("NOTIFY_NETWORK_CHANGED".equals(action)) {
            final int state = data.getByte("network_state");
            if (state != -1) {
                for (AvSession session : mSessionList) {
                    if (session != null) {
                        session.stopNetworkBadTimeout();
                    }
                }
            } else {
                for (AvSession session : mSessionList) {
                    if (session != null) {
                        session.startNetworkBadTimeout(15000);
                    }
                }
            }
        } else if ("NOTIFY_PRE_LOG_OUT".equals(action)
                || "NOTIFY_LOG_OUT".equals(action)) {
            RCSAppContext.getInstance().getBroadcast().sendNotify(
                    "NOTIFY_AV_UI_HANG_UP",
                    1048578);
            // iterate over a copy, hangUpAndRelease removes sessions from the list
            for (AvSession session : new ArrayList<AvSession>(mSessionList)) {
                hangUpAndRelease(session.GetSessionKey());
            }
            onUnRegisterReceiver();
        } else if ("NOTIFY_WAITED_SESSION".equals(action)) {
            long type = data.getLong("type");
            long videoType = data.getLong("status");
            String skey = data.getString("KEY");
            String address = data.getString("token");
            long inviter = data.getLong("from");
            int audioVideoType;
            if (type == 1) {
                audioVideoType = videoType == 2 ? 2
                        : 0;
            } else {
                audioVideoType = videoType == 2 ? 3
                        : 1;
            }
            if (isReceiveInviting || isCalling || RCSAppContext.getInstance().isInPhoneCall()) {
                // 通知服务器忙
                CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId, inviter, 0);
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                if (RCSAppContext.getInstance().isInPhoneCall()) {
                    hangUp(skey, false);
                } else {
                    request = RtmBroker.quitSession(skey, true);
                    RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                }
                List<Long> ids = new ArrayList<Long>();
                ids.add(Long.valueOf(inviter));
                insertCallLog(ids, 0, skey, audioVideoType, 0);
                return;
            } else if (isCurAvSessionBusy()) {
                if (getAvSessionCount() >= 2) {
                    hangUp(skey, true);
                    return;
                } else {
                    ArrayList<Long> ids = new ArrayList<Long>();
                    ids.add(Long.valueOf(inviter));
                    data.putSerializable("id_list", ids);
                    data.putBoolean("is_caller", false);
                    data.putInt("call_av_type", audioVideoType);
                    data.putString("KEY", skey);
                    data.putString("call_av_remote_address", address);

                    CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId,
                            inviter, 1);
                    RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                    isReceiveInviting = true;
                    return;
                }
            } else {
                CinRequest request = RtmBroker.sendBusy(skey, RCSAppContext.getInstance().mAccount.userId, inviter, 2);
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
                mCurrentCallType = audioVideoType;
                isReceiveInviting = true;
                // 非busy状态,建立会话
                createSession(address, skey, type == 1 ? 1 : 2,
                        videoType == 2 ? 2 : 1, false);
                mCurrentAvSession.inviterUserId = inviter;
                startPlay(false);
                mCurrentAvSession.startTimeout();
                registerPhoneStateReceiver();
            }
        } else if ("NOTIFY_AV_INVITEE_BUSY".equals(action)) {
            String skey = data.getString("KEY");
            int isCallOrRecInvit = data.getInt("status");
            AvSession session = getAvSessionByKey(skey);
            if (session != null && session == mCurrentAvSession) {
                if (isCalling) {
                    RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_UI_INVITEE_RECEIVED_INVITE",
                            1048577, data);
                    if (isPlayingConnect) {
                        stopPlay();
                        AppLogger.debug(TAG, "NOTIFY_AV_INVITEE_BUSY--------NOTIFY_AV_INVITEE_BUSY---------");
                    }

                    if (isCallOrRecInvit == 2) { // invitee received invite
                        if (resultType == 1048579) {
                            if (!mRtmSoundManager.isPlaying()) {
                                startPlay(true);
                            }
                        }
                    } else {
                        if (session.getSessionStatus() != 1 &&
                                resultType == 1048579) {
                            if (!mRtmSoundManager.isPlaying()) {
                                startPlay(true);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onRegisterReceiver() {
        Trace.T();
        if (!isRegisterReceiver()) {
            setRegisterReceiver(true);
            registerReceiver();
        }
    }

    @Override
    public void onUnRegisterReceiver() {
        Trace.T();
        setRegisterReceiver(false);
        RCSAppContext.getInstance().getBroadcast().unregisterReceiver(mReceiver);
    }

	/**
	 * Rejects the invite for everyone, removes the waiting notification and ends the call locally.
	 * The same steps run in refuseNoNotification.
	 */
	public void refuse(String sessionKey) {
        Trace.T(sessionKey);
        isReceiveInviting = false;
        if (sessionKey != null) {
            CinRequest request = RtmBroker.quitSession(sessionKey, true);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
		cancleCalledWaitNotification();
		finishCall(sessionKey);
	}

	/**
	 * Identical steps to refuse.
	 */
	public void refuseNoNotification(String sessionKey) {
        Trace.T(sessionKey);
        isReceiveInviting = false;
        if (sessionKey != null) {
            CinRequest request = RtmBroker.quitSession(sessionKey, true);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
		cancleCalledWaitNotification();
		finishCall(sessionKey);
	}

	/**
	 * 注册耳机插拔状态监听器
	 */
	public void registerHeadsetStateReceiver() {
		Trace.T();
		if (mHeadsetPlugReceiver == null) {
			mHeadsetPlugReceiver = HeadsetPlugReceiver
					.registeHeadsetPlugReceiver(RCSAppContext.getInstance().getContext(), mHeadsetStateListener);
		}
	}

	/**
	 * 注册通话状态监听器
	 */
	public void registerPhoneStateReceiver() {
        // Registers once; unregisterPhoneStateRceiver and releasResource clear the field.
        Trace.T();
        if (mPhoneStateReceiver == null) {
            mPhoneStateReceiver = PhoneStateReceiver.registePhoneStateReceiver(
                    RCSAppContext.getInstance().getContext(), mPhoneStateListener);
        }
	}

	/**
	 * Release resources: SPEAKER, phone status monitoring, earphone status
	 * monitoring.
	 */
	public void releasResource() {
		// Run by finishCall when no sessions remain. Besides the listeners, speaker and
		// notifications, it resets the invite, calling and mute flags, so the next call starts
		// clean.
		Trace.T();
		unregisterPhoneStateRceiver();
		unregisterHeadsetStateRceiver();
		AudioSupport.finishSpeaker();
		cancleAVChatNotification();
		cancleCalledWaitNotification();
		mPhoneStateReceiver = null;
		isReceiveInviting = false;
		isCalling = false;
		isMute = false;
	}

	/**
	 * The last session with a matching key is removed; with no match, nothing is removed. When two
	 * or more sessions existed before, the head becomes current and the UI hides the multi-call
	 * view. call_av_swap_session is true only when both keys are non-empty and differ. For
	 * example, removing current key "a" from ["b", "a"] makes "b" current with swap true.
	 */
	public void removeAvSession(final String skey) {
        Trace.T(skey);
		AvSession session = null;
		for (AvSession s : mSessionList) {
			if (TextUtils.equals(s.GetSessionKey(), skey)) {
				session = s;
			}
		}
		boolean priorHasMultiCall = mSessionList.size() > 1;
		mSessionList.remove(session);
		if (priorHasMultiCall) {
			String currentCallId = mCurrentAvSession.GetSessionKey();
			mCurrentAvSession = mSessionList.get(0);
			String newCallId = mCurrentAvSession.GetSessionKey();
			boolean swapSession = true;
			if (TextUtils.isEmpty(currentCallId) || TextUtils.isEmpty(newCallId)
					|| currentCallId.equals(newCallId)) {
				// 呼叫信息相同则不需更换
				swapSession = false;
			}
			Bundle data = new Bundle();
			data.putBoolean("call_av_swap_session", swapSession);
			RCSAppContext.getInstance().getBroadcast().sendNotifyWithData("NOTIFY_AV_HIDE_MULTI_CALLS",
					1048577, data);
		}
	}

	/**
	 * Resume the conversation.
	 *
	 * @param sessionKey SessionKey
	 * @param userId userID
	 * @param userKeep 是否为自己启动通信.
	 */
    public void restoreSession(String sessionKey, long userId, boolean userKeep) {
        Trace.T(sessionKey +" "+ userId +" "+ userKeep);
        AvSession session = getAvSessionByKey(sessionKey);
        if (session == null) {
            return;
        }
        // Audio focus is released before the media is rebuilt or the peer's hold is lifted.
        mRtmSoundManager.abandonAudioFocus();
		session.mIsKeep = false;
		// This user resumes: every other active session is put on hold and terminated, and this
		// session is rebuilt. That means layouts from the listener (or none), Init, re-adding each
		// joined member except ourselves, speaker routing that follows the handsfree state, Start,
		// and state 3.
		if (userKeep) {
			for (AvSession s : mSessionList) {
				if (s != session) {
					if (s.IsSessionActive()) {
						s.mIsKeep = true;
						s.mState.setState(4);
						s.Terminate();
					}
				}
			}
            // The joined ids are copied before Init, and each one is re-added from the copy.
            ArrayList<Long> meter = new ArrayList<Long>();
			for (long m : session.mAddedList) {
				meter.add(m);
			}
			if (mAVListener != null) {
				session.setVideoLayoutList(mAVListener.getLayoutList());
			} else {
				session.setVideoLayoutList(null);
			}
            session.Init();
			for (long m : meter) {
				if (m != RCSAppContext.getInstance().mAccount.userId) {
					session.AddMember(m, false);
				}
            }

			if (AudioSupport.isHandsfree()) {
				AudioSupport.speakOnTrue();
			} else {
				AudioSupport.speakOnFalse();
			}

            session.Start();
            session.mState.setState(3);
		} else {
            session.removeHoldOnMember(userId);
            mRtmSoundManager.stopPlay();
            if (session.getSessionStatus() == 1) {
                session.mState.setState(3);
			}
		}
	}

	/**
	 * Needs a current session; nothing is sent when no account is signed in.
	 */
	public void sendPackageCount(final long packageCount) {
        if (RCSAppContext.getInstance().mAccount != null) {
            CinRequest request = RtmBroker.sentPackageCount(mCurrentAvSession.GetSessionKey(),
                    RCSAppContext.getInstance().mAccount.userId, packageCount);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        }
    }

    public void setAVChatListener(AVChatListener listener) {
        Trace.T(listener == null ? "null" : listener.getClass().toString());
        mAVListener = listener;
    }

    public void setCurrentCallType(final int callType) {
        Trace.T(callType);
        mCurrentCallType = callType;
    }

    /**
     * Start a call.
     *
     * @param callType the call type
     * @param isAudioVideo whether it is a multi-party call
     * @param userIdList the userId list
     * @param surViews the surViews
     * @param phoneNum the phone telephone
     */
    public void startCall(int callType, boolean isAudioVideo, List<Long> userIdList, List<LinearLayout> surViews,
            String phoneNum) {
        Trace.T(" "+ callType +" "+ isAudioVideo +" "+ String.valueOf(userIdList.get(0))
                        +" "+ phoneNum);
        if (!isAudioVideo
                && userIdList.get(0) == RCSAppContext.getInstance().mAccount.userId) {
            return;
        }
        if (isCalling) {
            return;
        }
        isCalling = true;
        // Any other callType leaves mCurrentCallType as it was.
        switch (callType) {
            case 3 :
            case 1 :
                if (isAudioVideo) {
                    mCurrentCallType = 2;
                } else {
                    mCurrentCallType = 0;
                }
                break;
            case 2 :
                if (isAudioVideo) {
                    mCurrentCallType = 3;
                } else {
                    mCurrentCallType = 1;
                }
                break;
        }
        RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_CONNECTING",
                1048577);
		registerPhoneStateReceiver();
		registerHeadsetStateReceiver();
		initSpeaker();
        // 创建Session
        createSession(null, null, callType, isAudioVideo ? 2
                : 1, true);
        if (callType == 2) {
            mCurrentAvSession.setVideoLayoutList(surViews);
        }
        // The invite list and mDefaultList are filled before the request goes out. The reply sends
        // the invite from mInvitingList, and finishCall logs mDefaultList.
        mCurrentAvSession.mInvitingList.clear();
        mCurrentAvSession.mInvitingList.addAll(userIdList);
        mCurrentAvSession.mDefaultList.addAll(userIdList);
        if (callType == 3) {
            mCurrentAvSession.mToPhonenum = phoneNum;
        } else {
            mCurrentAvSession.mToPhonenum = null;
        }
        mCurrentAvSession.startTimeout();
		isPlayingConnect = true;
		AppLogger.debug(TAG, "playRingtone-----------audio_video_connecting");
        // Set just before sending, so that onReceive accepts only this reply.
        isCreatingSession = true;
        CinRequest request = RtmBroker.createSession(callType, isAudioVideo);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
    }

	/**
	 * Requires the audio focus for playback.
	 */
	public void startPlay(final boolean repeat) {
		// Only takes audio focus; repeat is traced and nothing more.
		Trace.T("" + repeat);
		mRtmSoundManager.requireAudioFocus();
	}

	/**
	 * Needs a current session. The given user is added before Start, the order the first join also
	 * uses in NOTIFY_AV_USER_ENTER.
	 */
	public void startSession(long userId) {
        Trace.T(userId);
        getCurrentAvSession().Init();
        getCurrentAvSession().AddMember(userId, false);
        getCurrentAvSession().Start();
    }

	/**
	 * Start talking.
	 */
    public void startTalking(List<LinearLayout> supurViews, final long inviterUserId) {
        if (mCurrentAvSession == null) {
            Trace.T("null");
            return;
        }
        Trace.T();
        mCurrentAvSession.isRefuse = false;
        registerPhoneStateReceiver();
        registerHeadsetStateReceiver();
		initSpeaker();
		if (getCurrentAvSession() != null) {
			if (getCurrentAvSession().IsSessionActive()) {
                if (supurViews != null && getCurrentAvSession().getSessionType() == 1) {
                    getCurrentAvSession().setVideoLayoutList(supurViews);
                    getCurrentAvSession().UpgradeSession();
                }
            } else {
                if (supurViews != null) {
                    getCurrentAvSession().setVideoLayoutList(supurViews);
                }
                startSession(inviterUserId);
                connected(mCurrentAvSession.GetSessionKey());
                AvSession.SessionWindow window = getCurrentAvSession().getWindowByUserId(inviterUserId);
                if (window != null) {
                    swapWindows(window.layoutId);
                }
                mCurrentAvSession.isMissedCalls(false);
                // tell the server that we entered the session
                CinRequest request = RtmBroker.enterSession(mCurrentAvSession.GetSessionKey());
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            }
            if (getCurrentAvSession().getSessionStatus() == 2) {
                CinRequest request = RtmBroker.getSessionInfo(mCurrentAvSession.GetSessionKey());
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            }
        }
    }

    /**
     * Stop player, abandon audio focus.
     */
	public void stopPlay() {
        Trace.T();
        AppLogger.debug(TAG, "----------stopPlay F--");
        busyPlayComplete = true;
        isPlayingConnect = false;
        if (mRtmSoundManager != null) {
            mRtmSoundManager.abandonAudioFocus();
            mRtmSoundManager.stopPlay();
        }
	}

	/**
	 * Exchangesessions (current call, and the other one of the two).
	 */
	public void swapSession(String sessionKey) {
        Trace.T(sessionKey);
        CinRequest request = RtmBroker.keepSession(mCurrentAvSession.GetSessionKey());
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        request = RtmBroker.restoreSession(sessionKey);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
        AvSession session = getAvSessionByKey(sessionKey);
        if (session != null) {
            mCurrentAvSession = session;
            RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_SWAP_SESSION",
                    1048577);
		}
	}

	/**
	 * Audio and video switching.
	 */
	public void switchAudioVideo(final boolean isAgree, int actionType) {
        Trace.T(" "+ isAgree +" "+ actionType);
		String skey = mCurrentAvSession.GetSessionKey();
		if (actionType == 5) {
			CinRequest request = RtmBroker.switchNegotiationResp(skey, isAgree, true);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            if (isAgree) {
				switchToAudio();
                mCurrentCallType = 0;
            }
        } else if (actionType == 4) {
            CinRequest request = RtmBroker.switchNegotiationResp(skey, isAgree, false);
            RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            if (isAgree) {
                mCurrentCallType = 1;
            }
		}
	}

	/**
	 * @Description: switch the position of big surfView and small surfView
	 */
	public void switchBigSmall(LinearLayout surfView) {
		swapWindows(surfView.getId());
	}

	/**
	 * @Description: switch front camera or back camera.
	 */
	public void switchCamera() {
		Trace.T();
		if (getCameraNum() > 1) {
			getCurrentAvSession().SwitchCamera();
		}
	}

	/**
	 * Turn the conversation into an audio call.
	 */
	public void switchToAudio() {
		Trace.T();
		getCurrentAvSession().DowngradeSession();

	}

    /**
     * Asks the server to negotiate a switch to audio; switchToVideoRequst sends the same request
     * with false.
     */
    public void switchToAudioRequst(String sessionKey) {
        Trace.T(sessionKey);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(RtmBroker.switchNegotiate(sessionKey, true));
    }

	/**
	 * @Description: for surfaceView does not display,Put the local
	 *               surfaceviewlayout into background.
	 */
	public void switchToBackground() {
		Trace.T();
        if ((mCurrentCallType == 1 || mCurrentCallType == 3)
                && getCurrentAvSession() != null) {
			getCurrentAvSession().SwitchToBackground();
		}
	}

	/**
	 * @Description: switch to the Visable View when into activity
	 */
	public void switchToReception(List<LinearLayout> supurViews) {
		Trace.T();
		getCurrentAvSession().BringToForground(null, supurViews);
	}

    public void switchToVideoRequst(String sessionKey) {
        Trace.T(sessionKey);
        RCSAppContext.getInstance().getAidlManager().sendCinMessage(RtmBroker.switchNegotiate(sessionKey, false));
    }

	/**
	 * 卸载耳机插拔状态监听器
	 */
	public void unregisterHeadsetStateRceiver() {
		Trace.T();
		HeadsetPlugReceiver.unRegistHeadsetPlugReceiver(RCSAppContext.getInstance().getContext(),
                mHeadsetPlugReceiver);
        mHeadsetPlugReceiver = null;
    }

	/**
	 * 注销通话状态监听器
	 */
	public void unregisterPhoneStateRceiver() {
		Trace.T();
        PhoneStateReceiver.unRegistPhoneStateReceiver(RCSAppContext.getInstance().getContext(),
                mPhoneStateReceiver);
        mPhoneStateReceiver = null;
    }

    // Does nothing at present.
    private void showIfLeaveAudioMsgDialog(long userId, boolean isLeave) {
    }

	/**
	 * @Description: hook for swapping the big and small surfViews; does nothing at present.
	 */
	private void swapWindows(int layoutId) {
	}

	/**
	 * Listener for the AV chat UI.
	 */
	public interface AVChatListener {
		List<LinearLayout> getLayoutList();

		void showSwitchAVDialog(int actionType, long operId);

		void showSwitchAVFailedDialog();
	}

	/**
	 * Listener for the phone call state.
	 */
	private PhoneStateReceiver.PhoneStateListener mPhoneStateListener = new PhoneStateReceiver.PhoneStateListener() {
		@Override
		public void onIncomingIdle() {
			// mIsKeep is not changed here; the restore reply comes back as
			// NOTIFY_AV_KEEP_RESTORE_SESSION.
			Trace.T();
            AppLogger.debug(TAG, "----------onIncomingIdle------");

            // restore the kept session once the phone call is over
            if (mCurrentAvSession != null && mCurrentAvSession.mIsKeep) {
                CinRequest request = RtmBroker.restoreSession(mCurrentAvSession.GetSessionKey());
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            }
		}

		@Override
		public void onIncomingOffHook() {
			// A pending AV call (outgoing or ringing) is abandoned when a phone call is answered.
			// Then a current session that is not held is put on hold at the server.
			Trace.T();

			AppLogger.debug(TAG, "----------onIncomingOffHook------");
			if (isCalling || isReceiveInviting) {
				String sKey = null;
                if (mCurrentAvSession != null) {
                    sKey = mCurrentAvSession.GetSessionKey();
                }

				RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
						1048577);
                hangUpAndRelease(sKey);
            }
            // 电话来时锁住音视频
            if (mCurrentAvSession != null && !mCurrentAvSession.mIsKeep) {
                CinRequest request = RtmBroker.keepSession(mCurrentAvSession.GetSessionKey());
                RCSAppContext.getInstance().getAidlManager().sendCinMessage(request);
            }
		}

		@Override
		public void onIncomingRing() {
			// A ringing phone call only abandons a pending AV call and holds nothing.
			Trace.T();
			AppLogger.debug(TAG, "----------onIncomingRing------");
			if (isCalling || isReceiveInviting) {
				String sKey = null;
                if (mCurrentAvSession != null) {
                    sKey = mCurrentAvSession.GetSessionKey();
                }

                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
						1048577);
                hangUpAndRelease(sKey);
            }
		}

		@Override
		public void onOutgoingCall() {
			// Dialling a phone call abandons a pending AV call, the same as ringing.
			Trace.T();
			AppLogger.debug(TAG, "----------onOutgoingCall------");
			if (isCalling || isReceiveInviting) {
				String sKey = null;
                if (mCurrentAvSession != null) {
                    AppLogger.debug(TAG, "----------mCurrentAvSession---outgoingccc---");
                    sKey = mCurrentAvSession.GetSessionKey();
                }

                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HANG_UP",
						1048577);
                hangUpAndRelease(sKey);

            }
		}
	};

	/**
	 * Listener for the headset state.
	 */
	private HeadsetPlugReceiver.HeadsetStateListener mHeadsetStateListener = new HeadsetPlugReceiver.HeadsetStateListener() {

		@Override
		public void onHeadsetPlug() {
			// The speaker state is saved in the receiver before the audio is forced to the
			// earpiece, so onHeadsetUnplug can restore it.
			Trace.T();
			// save current speaker on/off state
			mHeadsetPlugReceiver.setSpeakerOnBeforePlug(AudioSupport.isHandsfree());
			AudioSupport.speakOnFalse();
			RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HEADSET_PULG_CHANGE",
					1048577);

		}

		@Override
		public void onHeadsetUnplug() {
			// The loudspeaker comes back for video calls (1 and 3), or when it was on before the
			// headset went in.
			Trace.T();
			if ((mCurrentCallType == 1 || mCurrentCallType == 3)
                    || mHeadsetPlugReceiver.isSpeakerOnBeforePlug()) {
				AudioSupport.speakOnTrue();
			}
			RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_HEADSET_PULG_CHANGE",
					1048577);
		}

	};

    /**
     * Handles timeouts for every session. An invite timeout on a multi-party session keeps the
     * call when someone has joined, and otherwise ends it. On a single-party session it ends the
     * call. Any other timeout rejects the call for everyone through refuse.
     */
    private AvSession.TimeOutListener timeOutListener = new AvSession.TimeOutListener() {
        @Override
        public void onTimeoutListener(String sessionKey, boolean isInvite) {
            AvSession session = getAvSessionByKey(sessionKey);
            Trace.T(sessionKey +" "+ isInvite);
            if (isInvite) {
                if (session != null) {
                    if (session.getSessionStatus() == 2) {// 多路
                        session.mInvitingList.clear();
                        // NOTIFY_AV_GET_SESSION_INFO is one of the actions this manager itself
                        // listens for.
                        if (session.mAddedList.size() > 0) {
                            RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_GET_SESSION_INFO",
                                    1048577);
                        } else {
                            hangUpAndRelease(sessionKey);
                            // The check runs after the release, so it holds only when this was the
                            // only session. With two sessions, removeAvSession has already made
                            // the other one current.
                            if (session == mCurrentAvSession) {
                                RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_TIMEOUT",
                                        1048577);
                            }
                        }
                    } else {
                        // The first invitee, or else the first member, and 0 when both lists are
                        // empty.
                        long inviteID = 0;
                        if (session.mInvitingList.size() > 0) {
                            inviteID = session.mInvitingList.get(0);
                        } else if (session.mMemberList.size() > 0) {
                            inviteID = session.mMemberList.get(0);
                        }

                        showIfLeaveAudioMsgDialog(inviteID, true);
                        hangUpAndRelease(sessionKey);
                        if (session == mCurrentAvSession) {
                            RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_TIMEOUT",
                                    1048577);
                        }
                    }
                }
            } else {
                // The session was read before refuse, and the comparison below follows the same
                // rule as for an invite timeout.
                refuse(sessionKey);
                if (session == mCurrentAvSession) {
                    RCSAppContext.getInstance().getBroadcast().sendNotify("NOTIFY_AV_UI_TIMEOUT",
                            1048577);
                }
            }
        }
    };
}
