/*
 * Keeps one system contact for sync, with name, nickname, birthday, note and the email, address
 * and company lists in a BaseSyncContact and the phone items in a separate list. parseFromMsg
 * passes this object to ContactParseUtil as its listener, and the header and body callbacks store
 * the parsed values. toCinMessage goes the other way and builds a header from the name fields plus
 * one body per item list and the note, and getBodyForUpload turns that into bytes. compareTo
 * orders contacts by name, then by their first phone item.
 */
package com.obvalin.teatalk.model.sync;

import android.text.TextUtils;

import com.dalnetix.cinclient.ContactParseUtil;
import com.dalnetix.cinclient.entity.BaseSyncContact;
import com.dalnetix.cinclient.entity.ContactDataItem;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title: 系统联系人数据管理类<br>
 * Description: 用于联系人同步信息管理<br>
 */
public class SysContact implements ContactParseUtil.ContactParseListener,
		Comparable<SysContact> {

	/**
	 * Phones are not read from or written to this object; phoneList holds them.
	 */
	private BaseSyncContact commonData;
	private String md5Key;
	/**
	 * Starts as an empty list, but setPhoneList and onParseBodyOk store whatever reference they
	 * are given, including null.
	 */
	private List<ContactDataItem> phoneList = new ArrayList<ContactDataItem>();

	public SysContact() {
		commonData = new BaseSyncContact();
	}

	public List<ContactDataItem> getAddressList() {
		return commonData == null ? null : commonData.getAddressList();
	}

	public String getBirthday() {
		return commonData == null ? null : commonData.getBirthday();
	}

	/**
	 * Each call rebuilds the message from current fields, so it also re-sorts the item lists in
	 * place.
	 */
	public byte[] getBodyForUpload() {
		CinMessage message = toCinMessage();
		return message.toBytes();
	}

	public BaseSyncContact getCommonData() {
		return commonData;
	}

	public List<ContactDataItem> getCompanyList() {
		return commonData == null ? null : commonData.getCompanyList();
	}

	public long getContactId() {
		return commonData == null ? 0 : commonData.getContactId();
	}

	public List<ContactDataItem> getEmailList() {
		return commonData == null ? null : commonData.getEmailList();
	}

	public String getMd5Key() {
		return md5Key;
	}

	public String getName() {
		return commonData == null ? null : commonData.getName();
	}

	public String getNickName() {
		return commonData == null ? null : commonData.getNickName();
	}

	public String getNote() {
		return commonData == null ? null : commonData.getNote();
	}

	public List<ContactDataItem> getPhoneList() {
		return phoneList;
	}

	/**
	 * 是否是空联系人
	 */
	public boolean isEmpty() {
		// Returns false at the first field with content; TextUtils.isEmpty treats null and ""
		// alike, so a contact whose name is "" and has no other data counts as empty.
		if (!TextUtils.isEmpty(getName()))
			return false;

		if (phoneList != null) {
			if (!phoneList.isEmpty())
				return false;
		}

		if (!TextUtils.isEmpty(getNickName()))
			return false;

		if (!TextUtils.isEmpty(getBirthday()))
			return false;

		if (!TextUtils.isEmpty(getNote()))
			return false;

		if (!getAddressList().isEmpty())
			return false;

		if (!getEmailList().isEmpty())
			return false;

		if (!getCompanyList().isEmpty())
			return false;

		return true;
	}

	@Override
	public void onParseBodyOk(List<ContactDataItem> phoneList,
			List<ContactDataItem> emailList, List<ContactDataItem> addressList,
			List<ContactDataItem> companyList, String note) {
		// Stores the given list references directly, so later changes by the parser's caller to
		// these lists show up here.
		setPhoneList(phoneList);
		commonData.setEmailList(emailList);
		commonData.setAddressList(addressList);
		commonData.setCompanyList(companyList);
		commonData.setNote(note);
	}

	@Override
	public void onParseHeaderOk(String name, String nickName, String birthday,
			boolean isNative) {
		// 将名字、昵称、生日信息写入内部变量
		commonData.setName(name);
		commonData.setNickName(nickName);
		commonData.setBirthday(birthday);
	}

	/**
	 * 解析联系人body，并获取各个联系方式列表
	 * 
	 * @param message
	 *            解析的消息
	 */
	public void parseFromMsg(CinMessage message) {
		// Fills this object only through the two callbacks, so fields the message does not carry
		// keep their previous values.
		ContactParseUtil.parse(message, this);
	}

	/**
	 * 设置联系人对象
	 * 
	 * @param commonData
	 *            联系人对象
	 */
	public void setCommonData(BaseSyncContact commonData) {
		this.commonData = commonData;
	}

	/**
	 * 设置MD5值
	 * 
	 * @param key
	 *            keyid
	 */
	public void setMd5Key(String key) {
		md5Key = key;
	}

	/**
	 * 设置电话列表
	 * 
	 * @param phoneList
	 *            电话列表
	 */
	public void setPhoneList(List<ContactDataItem> phoneList) {
		this.phoneList = phoneList;
	}

	/**
	 * 转换为CinMessage
	 * 
	 * @return 消息体
	 */
	public CinMessage toCinMessage() {
		CinMessage message = ContactParseUtil.getMessage(commonData.getName(),
				commonData.getNickName(), commonData.getBirthday(), false);

		// body类型：1电话，2邮箱，4地址，3公司
		if (this.phoneList != null) {
			// Sorting in place makes the encoded body independent of the order items were added,
			// and the caller's list stays sorted afterwards.
			Collections.sort(this.phoneList);
			byte[] phonesBody = ContactParseUtil.appendBodys(1, this.phoneList);
			message.addBody(phonesBody);
		}
		if (commonData != null) {
			// Email, address and company bodies are added only when their list has items, while a
			// non-null but empty phone list still gets a phone body.
			if (commonData.getEmailList() != null
					&& commonData.getEmailList().size() > 0) {
				Collections.sort(commonData.getEmailList());
				byte[] emailBody = ContactParseUtil.appendBodys(2,
						commonData.getEmailList());
				message.addBody(emailBody);
			}

			if (commonData.getAddressList() != null
					&& commonData.getAddressList().size() > 0) {
				Collections.sort(commonData.getAddressList());
				byte[] addressBody = ContactParseUtil.appendBodys(4,
						commonData.getAddressList());
				message.addBody(addressBody);
			}

			if (commonData.getCompanyList() != null
					&& commonData.getCompanyList().size() > 0) {
				Collections.sort(commonData.getCompanyList());
				byte[] companyBody = ContactParseUtil.appendBodys(3,
						commonData.getCompanyList());
				message.addBody(companyBody);
			}
		}

		// The note is written as its own body and only when it is non-empty.
		if (!TextUtils.isEmpty(commonData.getNote())) {
			byte[] noteBody = ContactParseUtil.appendNote(commonData.getNote());
			message.addBody(noteBody);
		}

		return message;
	}

	// 仅为了调试方便，重写的toString函数
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("name:");
		sb.append(commonData != null ? commonData.getName() : "null");
		sb.append("--mobile:");
		// Only the first phone's data is shown, or nothing when there are no phones.
		sb.append(phoneList != null && phoneList.size() > 0 ? phoneList.get(0)
				.getData() : "");

		return sb.toString();
	}

	// 首先依据姓名排序再依据手机排序
	@Override
	public int compareTo(SysContact another) {
		// Contacts without a name sort after named ones: "" against "Li" returns 1, and two
		// unnamed contacts compare as 0 without looking at phones.
		if (TextUtils.isEmpty(commonData.getName())) {
			return TextUtils.isEmpty(another.commonData.getName()) ? 0 : 1;
		} else if (TextUtils.isEmpty(another.commonData.getName())) {
			return -1;
		} else {
			// String.compareTo compares UTF-16 code units, so "Zoe" sorts before "anna".
			int result = commonData.getName().compareTo(
					another.commonData.getName());
			if (result == 0) {
				// With equal names, a contact that has phones sorts first, otherwise the first
				// phone items decide through ContactDataItem's own ordering.
				if (phoneList.isEmpty()) {
					return another.phoneList.isEmpty() ? 0 : 1;
				} else if (another.phoneList.isEmpty()) {
					return -1;
				} else {
					result = phoneList.get(0)
							.compareTo(another.phoneList.get(0));
				}
			}
			return result;
		}
	}
}
