package com.obvalin.teatalk.model.sync;

/**
 * 
 * Title: 手机号与Userid映射数据管理类<br>
 */
public class PhoneNumberMapData {

	private String phoneNumber;
	/**
	 * userId is 0 and phoneNumber null until their setters run.
	 */
	private long userId;
	/** 联系人记录是否启用 */
	private boolean isActive = true;

	/**
	 * 获取电话号码
	 * 
	 * @return 电话号码
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 获取和手机号对应的userid
	 * 
	 * @return userId
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * 获取记录是否有效的字段信息
	 * 
	 * @return true或者false
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * 设置记录是否启用
	 * 
	 * @param isActive
	 *            true为启用
	 */
	public void setIsActive(boolean isActive) {
		// Records start active, so a new mapping counts as enabled until this is called with
		// false.
		this.isActive = isActive;
	}

	/**
	 * 设置电话号码
	 * 
	 * @param phone
	 *            电话号码
	 */
	public void setPhoneNumber(String phone) {
		phoneNumber = phone;
	}

	/**
	 * 设置和手机号对应的userid
	 * 
	 * @param uID
	 *            userid
	 */
	public void setUserId(long uID) {
		userId = uID;
	}
}
