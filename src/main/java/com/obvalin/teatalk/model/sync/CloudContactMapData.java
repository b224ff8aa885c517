package com.obvalin.teatalk.model.sync;

/**
 * Title: CloudContactId与系统联系人ID映射数据管理类<br>
 * Description: 用于映射系统联系人和Cloud联系人的id<br>
 */
public class CloudContactMapData {

	/** 告诉服务器的联系人id */
	private String cloudCotactId;
	/** 系统联系人ID */
	private long sysContactId;

	/**
	 * 获取联系人在服务器的id
	 * 
	 * @return 告诉服务器的id
	 */
	public String getCloudCotactId() {
		return cloudCotactId;
	}

	/**
	 * 获取本地系统中的联系人id
	 * 
	 * @return 系统联系人id
	 */
	public long getSysContactId() {
		return sysContactId;
	}

	/**
	 * 设置联系人在服务器的id
	 * 
	 * @param csId
	 *            用户在服务器id
	 */
	public void setCloudCotactId(String csId) {
		// The server id is a string while the system id is a long; this object only pairs the two
		// and checks neither.
		this.cloudCotactId = csId;
	}

	/**
	 * 设置本地系统中的联系人id
	 * 
	 * @param sysId
	 *            系统联系人id
	 */
	public void setSysContactId(long sysId) {
		this.sysContactId = sysId;
	}
}
