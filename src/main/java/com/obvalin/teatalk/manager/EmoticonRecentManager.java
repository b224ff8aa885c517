/*
 * Keeps the recently used emoticons, up to 24 of them, for the emoticon panel. getAllRecentEmoj
 * reloads the in-memory list from EmoticonRecentDAO. updateRecentEmojRecord moves a used emoticon
 * to the front of that list and tells the DAO which record to replace when the list is full. The
 * list starts empty, so it should be loaded with getAllRecentEmoj before updates are made.
 */
package com.obvalin.teatalk.manager;

import android.content.ContentResolver;
import android.os.Bundle;

import com.obvalin.teatalk.database.dao.EmoticonRecentDAO;
import com.obvalin.teatalk.model.EmoticonModel;

import app.common.broadcast.local.LocalBroadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近使用表情管理
 */
public class EmoticonRecentManager implements LocalBroadcast.Receiver {

	/**
	 * 最近使用的表情list缓存
	 */
	private List<EmoticonModel> mRecentEmojList = new ArrayList<EmoticonModel>();

	private ContentResolver mCr;

	private static final String TAG = "EmoticonRecentManager";
	
	/**
	 * Capacity of the recent list; once it holds this many entries, each update names the last
	 * entry as the one to replace.
	 */
	private static final int mRecentEmojMaxCount = 24;
	
	public EmoticonRecentManager(ContentResolver cr) {
		mCr = cr;
		registerReceiver();
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver() {

	}
	
	public List<EmoticonModel> getAllRecentEmoj(){
		// Replaces the cache with a fresh database read, so later updates are measured against the
		// stored records.
		mRecentEmojList =  EmoticonRecentDAO.getAllRecentUseEmoticon(mCr);
		return mRecentEmojList;
	}

	public int getRecentEmojCount(){
		return EmoticonRecentDAO.getRecentEmojCount(mCr);
	}
	
	public void updateRecentEmojRecord(EmoticonModel model){
		EmoticonModel matchInsert = null;
		// The replacement target is picked before the move: with 24 entries it is the entry at
		// index 23, the oldest one, and it is passed to insertOrUpdate.
		if(mRecentEmojList.size() >= mRecentEmojMaxCount){
			//超过容量则替换掉最后的,更新有序排列
			matchInsert = mRecentEmojList.get(mRecentEmojMaxCount - 1);
		}
		
		// Removing an existing entry first keeps a repeated use from appearing twice in the list.
		if(mRecentEmojList.contains(model)){
			mRecentEmojList.remove(model);
		}
		mRecentEmojList.add(0, model);
		
		EmoticonRecentDAO.insertOrUpdate(mCr , model ,matchInsert );
	}
	
	@Override
	public void onReceive(String action, int nResultCode, Bundle extras) {

	}
	
}
