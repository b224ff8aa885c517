/*
 * Keeps organization notices from the database and announces when a background load finishes.
 * Construction starts load, which reads the full notice list into mLoadDelegate on a new thread.
 * It then posts NOTIFY_ORGANIZE_NOTIFY_REFRESH on the app's main handler. The other public methods
 * go straight to OrganizeNotifyDAO and do not use the loaded list.
 */
package com.obvalin.teatalk.manager;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.os.Bundle;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.OrganizeNotifyDAO;
import com.obvalin.teatalk.model.OrganizeNotify;

import app.common.broadcast.local.LocalBroadcast;

import java.util.ArrayList;
import java.util.List;

public class OrgNotifyManager implements LocalBroadcast.Receiver {

	private ContentResolver mCr;

	private List<OrganizeNotify> mLoadDelegate = new ArrayList<OrganizeNotify>();

	private BroadcastReceiver mReceiver;

	public OrgNotifyManager(ContentResolver cr) {
		mCr = cr;
		load();
	}

	private void load() {

		Thread thread = new Thread() {
			public void run() {
				mLoadDelegate = OrganizeNotifyDAO.getOrgNotifyList(mCr);

				// Posting through the handler sends the notify on the handler's thread, not on the
				// worker thread.
				RCSAppContext.getInstance().mHandler.post(new Runnable() {

					@Override
					public void run() {
						RCSAppContext
								.getInstance()
								.getBroadcast()
								.sendNotify("NOTIFY_ORGANIZE_NOTIFY_REFRESH",
										1048579);

					}
				});
			}
		};
		thread.start();
	}

	public void deleteNotify(long _id) {
		OrganizeNotifyDAO.delete(mCr, _id);
	}

	public OrganizeNotify getOrgNotify(long _id) {
		return OrganizeNotifyDAO.getOrganizeNotify(mCr, _id);
	}

	public List<OrganizeNotify> getOrgNotifyList() {
		return OrganizeNotifyDAO.getOrgNotifyList(mCr);
	}

	@Override
	public void onReceive(String name, int status, Bundle bundle) {

		// A refresh notification starts another full background reload.
		if ("NOTIFY_ORGANIZE_NOTIFY_REFRESH".equals(name)) {
			load();
		}
	}

	public void updateOrgNotify(OrganizeNotify note) {
		OrganizeNotifyDAO.update(mCr, note);
	}
}
