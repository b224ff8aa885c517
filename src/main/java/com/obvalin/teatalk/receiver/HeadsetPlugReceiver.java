package com.obvalin.teatalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.obvalin.enterprise.addin.log.Trace;

/**
 * Watches the wired headset during a call (registered while the call lasts) and tells the listener when
 * it is plugged in or out. It also remembers whether the loudspeaker was on before the plug.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	public interface HeadsetStateListener {
		void onHeadsetPlug();

		void onHeadsetUnplug();
	}

	private final HeadsetStateListener mListener;
	private boolean mSpeakerOnBeforePlug;

	private HeadsetPlugReceiver(HeadsetStateListener listener) {
		mListener = listener;
	}

	public static HeadsetPlugReceiver registeHeadsetPlugReceiver(Context context, HeadsetStateListener listener) {
		HeadsetPlugReceiver receiver = new HeadsetPlugReceiver(listener);
		context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
		return receiver;
	}

	public static void unRegistHeadsetPlugReceiver(Context context, HeadsetPlugReceiver receiver) {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				Trace.T("not registered");
			}
		}
	}

	/** The sticky broadcast's current state arrives at register time; only changes are reported. */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (isInitialStickyBroadcast() || mListener == null) {
			return;
		}
		if (intent.getIntExtra("state", 0) == 1) {
			mListener.onHeadsetPlug();
		} else {
			mListener.onHeadsetUnplug();
		}
	}

	public boolean isSpeakerOnBeforePlug() {
		return mSpeakerOnBeforePlug;
	}

	public void setSpeakerOnBeforePlug(boolean speakerOn) {
		mSpeakerOnBeforePlug = speakerOn;
	}
}
