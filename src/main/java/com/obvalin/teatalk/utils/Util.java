package com.obvalin.teatalk.utils;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

/** Whether the device is already in a call, so an incoming IM call or meeting invite must wait or be refused. */
public class Util {

	/** A phone call rings or is active. */
	public static boolean isBusying(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
		} catch (SecurityException e) {
			return isTalking(context);
		}
	}

	/** The audio is in a call or communication (a phone or VoIP call is going on). */
	public static boolean isTalking(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am == null) {
			return false;
		}
		int mode = am.getMode();
		return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
	}
}
