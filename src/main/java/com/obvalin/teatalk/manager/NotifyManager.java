/*
 * Subscribes, as soon as it is constructed, to four app-level notifications through the shared
 * local broadcast, and sorts each incoming one by name in onReceive.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;

import app.common.broadcast.local.LocalBroadcast;

public class NotifyManager implements LocalBroadcast.Receiver {

	private BroadcastReceiver mReceiver;

	private boolean mHasPopPCUploadContactDialog = false;

	public NotifyManager() {
		registerReceiver();
	}

	private void registerReceiver() {

		// The receiver made by the shared broadcast wraps this object, so matching notifications
		// reach onReceive with their name, status and bundle.
		mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFY_LOG_OFF");
		filter.addAction("NOTIFY_ONLY_UPGRADE");
		filter.addAction("NOTIFY_CINCLIENT_LOGON");
		filter.addAction("NOTIFY_PC_UPLOAD_CONTACT_NOTIFICATION");
		RCSAppContext.getInstance().getBroadcast()
				.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onReceive(String name, int status, Bundle bundle) {

		if (name.equals("NOTIFY_LOG_OFF")) {

		} else if (name.equals("NOTIFY_ONLY_UPGRADE")) {

		} else if (name.equals("NOTIFY_CINCLIENT_LOGON")) {
			if (1048579 == status) {
			}
		} else if (name.equals("NOTIFY_PC_UPLOAD_CONTACT_NOTIFICATION")){
			
			
		}
	}

	public void createPCUploadContactDialog(final Context context) {
		
	}

}
