package com.obvalin.teatalk.model.sync;

/**
 * 
 * Title: 查找联系人<br>
 */
public class MatchContact {
	/**
	 * These fields are package-private, so classes in this package can set them without the
	 * setters.
	 */
	long _rawId;
	long _version;

	/**
	 * 得到查找到的联系人ID
	 * 
	 * @return id
	 */
	public long getRawId() {
		return _rawId;
	}

	/**
	 * 得到查找到的联系人版本号
	 * 
	 * @return versionId
	 */
	public long getVersion() {
		return _version;
	}

	/**
	 * 设置联系人ID
	 * 
	 * @param rawId
	 *            id
	 */
	public void setRawId(long rawId) {
		_rawId = rawId;
	}

	/**
	 * 设置联系人版本号
	 * 
	 * @param version
	 *            version号
	 */
	public void setVersion(long version) {

		_version = version;
	}

	@Override
	public String toString() {
		// This prints under the name MatchingResult, not MatchContact, which matters when
		// searching logs.
		return "MatchingResult [_rawId=" + _rawId + ", _version=" + _version + "]";
	}
}
