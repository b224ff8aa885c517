/*
 * Controls the platform AudioManager for calls through static state that all callers share.
 * initSpeaker saves the current mode and speakerphone state before switching to in-call mode with
 * the speaker off, and finishSpeaker puts the saved values back. The mute and speaker methods
 * create the manager lazily if it is missing. isSpeakerInit marks that a mode change has happened,
 * and it gates finishSpeaker, isHandsfree and switchSpeaker.
 */
package com.obvalin.teatalk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;

/**
 * 处理avsdk音频控制
 */
public class AudioSupport {
	private static boolean isSpeakerInit = false;
	private static int mInitAudioMode = 0;
	private static boolean isInitSpeackOn = false;
	private static AudioManager mAudioManager = null;

	public static void finishSpeaker() {
		if (mAudioManager != null && isSpeakerInit) {
			mAudioManager.setMode(mInitAudioMode);
			mAudioManager.setSpeakerphoneOn(isInitSpeackOn);
		}
	}

	public static void initSpeaker() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) RCSAppContext.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		}
		// The mode and speaker state are saved before they are changed, so that finishSpeaker can
		// restore what was active before the call.
		mInitAudioMode = mAudioManager.getMode();
		isInitSpeackOn = mAudioManager.isSpeakerphoneOn();
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		mAudioManager.setSpeakerphoneOn(false);
		isSpeakerInit = true;
	}

	public static boolean isHandsfree() {
		if (false == isSpeakerInit) {
			return false;
		}
		return mAudioManager.isSpeakerphoneOn();
	}

	public static boolean isMicMute() {
		try {
			if (mAudioManager != null) {
				return mAudioManager.isMicrophoneMute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 是否连接耳机
	 */

	public static boolean isWiredHeadsetOn() {
		if (mAudioManager != null) {
			return mAudioManager.isWiredHeadsetOn();
		}
		return false;
	}

	/**
	 * When this call creates the manager, it saves the original mode and sets isSpeakerInit, but
	 * it leaves the saved speaker state as it was. Every path returns 0.
	 */
	public static int micMute(boolean aCheck) {
		try {
			if (mAudioManager != null) {
				mAudioManager.setMicrophoneMute(aCheck);
				return 0;
			} else {
				mAudioManager = (AudioManager) RCSAppContext.getInstance().getContext()
						.getSystemService(Context.AUDIO_SERVICE);
				mInitAudioMode = mAudioManager.getMode();
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setMicrophoneMute(aCheck);
				isSpeakerInit = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns 1 when a manager already existed, and 0 after creating one or after an exception.
	 */
	public static int speakOnFalse() {
		try {
			if (mAudioManager != null) {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(false);
				Trace.T();
				return 1;
			} else {
				mAudioManager = (AudioManager) RCSAppContext.getInstance().getContext()
						.getSystemService(Context.AUDIO_SERVICE);
				mInitAudioMode = mAudioManager.getMode();
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setSpeakerphoneOn(false);
				isSpeakerInit = true;
				Trace.T((long) AudioManager.MODE_IN_CALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@SuppressLint("InlinedApi")
	public static int speakOnTrue() {
		try {
			int aMode = AudioManager.MODE_NORMAL;
			// From Honeycomb on, communication mode is used, and older releases use normal mode.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				aMode = AudioManager.MODE_IN_COMMUNICATION;
			} else {
				aMode = AudioManager.MODE_NORMAL;
			}
			if (mAudioManager != null) {
				mAudioManager.setMode(aMode);
				mAudioManager.setSpeakerphoneOn(true);
				Trace.T(aMode);
				// Returns 2 only on the path where the manager already existed.
				return 2;
			} else {
				mAudioManager = (AudioManager) RCSAppContext.getInstance().getContext()
						.getSystemService(Context.AUDIO_SERVICE);
				mInitAudioMode = mAudioManager.getMode();
				mAudioManager.setMode(aMode);
				mAudioManager.setSpeakerphoneOn(true);
				isSpeakerInit = true;
				Trace.T(aMode);
			}
		} catch (Exception e) {
			Trace.T("error " + e.getMessage());
		}
		return 0;
	}

	/**
	 * Returns 0 before any initialisation, or else 2 after turning the speaker on and 1 after
	 * turning it off, whatever the called method itself returned.
	 */
	public static int switchSpeaker() {
		if (!isSpeakerInit) {
			return 0;
		}
		if (!mAudioManager.isSpeakerphoneOn()) {
			speakOnTrue();
			return 2;
		} else {
			speakOnFalse();
			return 1;

		}
	}

}
