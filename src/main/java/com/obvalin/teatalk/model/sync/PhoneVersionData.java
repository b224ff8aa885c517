package com.obvalin.teatalk.model.sync;

/**
 * 
 * Title: 联系人云端版本管理类<br>
 */
public class PhoneVersionData {

	/**
	 * Id and version start at 0, so a fresh object reports 0 for both until the setters run.
	 */
	private long contact_id = 0;
	private long contact_version = 0;
	/**
	 * phoneNumber has no default and stays null until set.
	 */
	private String phoneNumber;

	/**
	 * 得到云端联系人ID
	 * 
	 * @return id
	 */
	public long getContactId() {
		return contact_id;
	}

	/**
	 * 得到云端联系人版本号
	 * 
	 * @return versionId
	 */
	public long getContactVersion() {
		return contact_version;
	}

	/**
	 * 得到联系人电话
	 * 
	 * @return phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * 设置联系人ID
	 * 
	 * @param Id
	 *            id
	 */
	public void setContactId(long Id) {
		contact_id = Id;
	}

	/**
	 * 设置联系人版本号
	 * 
	 * @param version
	 *            长整型的version号
	 */
	public void setContactVersion(long version) {
		contact_version = version;
	}

	/**
	 * 设置联系人电话
	 * 
	 * @param number
	 *            电话号
	 */
	public void setPhoneNumber(String number) {
		phoneNumber = number;
	}
}
