package com.obvalin.teatalk.manager;

import android.content.ContentResolver;
import android.os.Bundle;

import com.obvalin.teatalk.database.dao.ActiveRegionDAO;
import com.obvalin.teatalk.model.ActiveRegion;

import app.common.broadcast.local.LocalBroadcast;

import java.util.ArrayList;

public class ActiveRegionManager extends TBaseManager implements
		LocalBroadcast.Receiver {
	private ArrayList<ActiveRegion> mMsgList = null;
	private ContentResolver mCr;

	public ActiveRegionManager(ContentResolver cr) {
		onRegisterReceiver();
		this.mCr = cr;

	}

	public ArrayList<ActiveRegion> getActiveRegions() {
		if (mMsgList == null) {
			mMsgList = new ArrayList<ActiveRegion>();
		}
		// Each call reloads from the DAO. The list object returned by the previous call is left
		// untouched; the field is replaced with the new result.
		mMsgList = ActiveRegionDAO.getActiveRegions(mCr);
		return mMsgList;
	}

	@Override
	public void onRegisterReceiver() {

	}

	@Override
	public void onUnRegisterReceiver() {

	}

	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {

	}

	private void registerReceiver() {
	}

}
