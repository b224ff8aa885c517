/*
 * Registers a subclass as a local broadcast receiver through the application context's broadcast
 * object, taking the actions to listen for from onAddAction; unregReceiver clears the registration
 * so that regReceiver can register again.
 */
package com.obvalin.teatalkavsdk;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;

import app.common.broadcast.local.LocalBroadcast;

public abstract class SDKReceiver implements LocalBroadcast.Receiver {
	private BroadcastReceiver m_receiver;

	public SDKReceiver() {
	}
	
	/**
	 * Returns at once when already registered. It also does nothing, leaving m_receiver null, when
	 * the application context instance is null.
	 */
	public void regReceiver() {
		if (null != m_receiver) {
			return;
		}

		if (null != RCSAppContext.getInstance()) {
			m_receiver = RCSAppContext.getInstance().getBroadcast()
					.newReceiver(this);
			IntentFilter filter = new IntentFilter();
			onAddAction(filter);
			RCSAppContext.getInstance().getBroadcast()
					.register(m_receiver, filter);
		}
	}

	public void unregReceiver() {
		RCSAppContext.getInstance().getBroadcast().unregister(m_receiver);
		m_receiver = null;
	}

	@Override
	public abstract void onReceive(String action, int reason, Bundle data);
	
	public abstract void onAddAction(IntentFilter filter);
}
