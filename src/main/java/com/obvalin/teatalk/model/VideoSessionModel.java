/*
 * Plain holder pairing a video-call participant's user id and name with the LinearLayout and id of
 * the window showing them, plus a caller flag.
 */
package com.obvalin.teatalk.model;

import android.widget.LinearLayout;

public class VideoSessionModel {
	private long userId;
	/**
	 * Defaults to true, so a model counts as the caller until setCaller(false) is called.
	 */
	private boolean isCaller = true;
	private String userName;
	private LinearLayout videoWindow;
	private int    videoWindowsId;
	public long getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public LinearLayout getVideoWindow() {
		return videoWindow;
	}
	public int getVideoWindowsId() {
		return videoWindowsId;
	}
	public boolean isCaller() {
		return isCaller;
	}
	public void setCaller(boolean isCaller) {
		this.isCaller = isCaller;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setVideoWindow(LinearLayout videoWindow) {
		this.videoWindow = videoWindow;
	}
	public void setVideoWindowsId( int videoWindowsId) {
		this.videoWindowsId = videoWindowsId;
	}
}
