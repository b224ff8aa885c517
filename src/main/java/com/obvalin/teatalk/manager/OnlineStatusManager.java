/*
 * Sends online-status requests for the signed-in user and listens for the related notifications.
 * Both public methods build a message with OnlineStatusBroker, keyed by the self contact's user
 * id, and hand it to the AIDL manager. onReceive sorts the three registered notification names.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.OnlineStatusBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.sync.TContact;

import app.common.broadcast.local.LocalBroadcast;

import java.util.HashMap;
import java.util.List;

public class OnlineStatusManager implements LocalBroadcast.Receiver {

	private ContentResolver mCr;

	private BroadcastReceiver mReceiver;

	/**
	 * The receiver is registered during construction, so notifications can reach onReceive as soon
	 * as the object exists.
	 */
	public OnlineStatusManager(ContentResolver cr) {
		mCr = cr;
		registerReceiver();
	}

	private void registerReceiver() {

		mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFY_CHANGE_SELF_ONLINE_STATUS");
		filter.addAction("NOTIFY_GET_USERS_ONLINE_STATUS");
		filter.addAction("NOTIFY_OTHER_CLIENT_ONLINE_STATUS");
		RCSAppContext.getInstance().getBroadcast()
				.registerReceiver(mReceiver, filter);
	}

	public void changeSelfOnlineStatus(final byte status) {

		// Needs a self contact to be present, because both sending methods read its user id before
		// building the message.
		TContact selfContact = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext.getInstance().getAidlManager()
				.sendCinMessage(OnlineStatusBroker
						.changeSelfOnlineStatus(selfContact.getUserId(), status));
	}

	public void getUsersOnlineStatus(final List<Long> userIds) {

		TContact selfContact = RCSAppContext.getInstance().getSelfContact();
		RCSAppContext.getInstance().getAidlManager()
				.sendCinMessage(OnlineStatusBroker
						.getUsersOnlineStatus(selfContact.getUserId(), userIds));
	}

	@Override
	public void onReceive(String name, int status, Bundle bundle) {

		if ("NOTIFY_CHANGE_SELF_ONLINE_STATUS".equals(name)) {

		} else if ("NOTIFY_GET_USERS_ONLINE_STATUS"
				.equals(name)) {

			if (1048579 == status) {
				// The content entry is read as a map from user id to status byte, and only when
				// the status equals 1048579.
				HashMap<Long, Byte> usersOnlineStatus = (HashMap<Long, Byte>) bundle
						.getSerializable("content");
			}
		} else if ("NOTIFY_OTHER_CLIENT_ONLINE_STATUS"
				.equals(name)) {

		}

	}

}
