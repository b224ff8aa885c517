/*
 * Holds one contact notification: an item id, phone number, time string, user id and view state,
 * each read and written through its own getter and setter, with no checks and Java's zero or null
 * defaults until set.
 */
package com.obvalin.teatalk.model.sync;

/**
 * 
 * Title: 联系人通知数据<br>
 */
public class ContactNotification {

	private int mItemId;
	/** 联系人电话 */
	private String mPhoneNo;
	private String mTime;
	private long mUserId;
	private int mViewState;

	public int getItemId() {
		return mItemId;
	}

	public String getPhoneNo() {
		return mPhoneNo;
	}

	public String getTime() {
		return mTime;
	}

	public long getUserId() {
		return mUserId;
	}

	public int getViewState() {
		return mViewState;
	}

	public void setItemId(int mItemId) {
		this.mItemId = mItemId;
	}

	public void setPhoneNo(String mPhoneNo) {
		this.mPhoneNo = mPhoneNo;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public void setUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	public void setViewState(int mViewState) {
		this.mViewState = mViewState;
	}
}
