/*
 * Carries an account's identity, credentials and profile strings, passed between Android
 * components as a Parcelable. The password and token live as byte arrays; getPwdStr and
 * getTokenStr render them through CinHelper.bytes2Hex, and setPwd and setToken fill them through
 * CinHelper.toByteArray. writeToParcel and CREATOR.createFromParcel exchange every field in one
 * fixed order, so a field added to one must be added at the same position in the other.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.util.CinHelper;

/**
 * 激活用户信息
 * 
 */
public class UserAccount implements Parcelable {
	public long userId;
	public String mobileNum;
	/**
	 * Filled only by unparceling; getPwdStr does not read it but hex-encodes password instead.
	 */
	public String pwdStr;
	public byte[] password;
	public byte[] token;
	public String name;
	public String realname;
	public int status;
	public String extSystemId;
	public String extSystemEmail;
	public String acount;
	public String userType;
	public long userLevel;
	public String usernum;
	public String remark;
	public String cardType;
	public String cardnum;
	public String address;
	public String label;
	public String ext_01;
	public String ext_02;
	public String ext_03;
	public String ext_04;
	public String ext_05;
	public String company;
	public String departmentinfo;
	public String position;
	public String geogPosinfo;
	public String phoneNumber;
    public String mood;
    
	public String getPwdStr() {
		return CinHelper.bytes2Hex(password);
	}

	public String getTokenStr() {
		return CinHelper.bytes2Hex(token);
	}

	public void setPwd(String pwd) {
		password = CinHelper.toByteArray(pwd);
	}

	public void setToken(String token) {
		this.token = CinHelper.toByteArray(token);
	}

	@Override
	public String toString() {
		// Prints only userId, mobileNum and name, keeping the password and token bytes out of the
		// text.
		return "ActiveUser [userId=" + userId + ", mobileNum=" + mobileNum
				+ ", name=" + name + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userId);
		dest.writeString(mobileNum);
		dest.writeString(pwdStr);
		// password and token must both be non-null before parceling, since their lengths are read
		// directly; each array is preceded by its length so the reader can size its buffer.
		dest.writeInt(password.length);
		dest.writeByteArray(password);
		dest.writeInt(token.length);
		dest.writeByteArray(token);
		dest.writeString(name);
		dest.writeInt(status);
		dest.writeString(extSystemId);
		dest.writeString(realname);
		dest.writeString(extSystemEmail);
		dest.writeString(acount);
		dest.writeString(userType);
		dest.writeLong(userLevel);
		dest.writeString(usernum);
		dest.writeString(remark);
		dest.writeString(cardType);
		dest.writeString(cardnum);
		dest.writeString(address);
		dest.writeString(label);
		dest.writeString(ext_01);
		dest.writeString(ext_02);
		dest.writeString(ext_03);
		dest.writeString(ext_04);
		dest.writeString(ext_05);
		dest.writeString(company);
		dest.writeString(departmentinfo);
		dest.writeString(position);
		dest.writeString(geogPosinfo);
		dest.writeString(phoneNumber);
		dest.writeString(mood);
	}

	public static final Parcelable.Creator<UserAccount> CREATOR = new Parcelable.Creator<UserAccount>() {

		@Override
		public UserAccount createFromParcel(Parcel source) {
			UserAccount activeUser = new UserAccount();
			activeUser.userId = source.readLong();
			activeUser.mobileNum = source.readString();
			activeUser.pwdStr = source.readString();
			// The length written ahead of the bytes sizes a new array that readByteArray then
			// fills; readByteArray throws if the array length differs from the one stored with the
			// bytes, so each length read must stay paired with its array read.
			activeUser.password = new byte[source.readInt()];
		    source.readByteArray(activeUser.password);
			
			activeUser.token = new byte[source.readInt()];
			source.readByteArray(activeUser.token);
			//ID序列化顺序与声明不一致
			activeUser.name = source.readString();
			activeUser.status = source.readInt();
			activeUser.extSystemId = source.readString();
			activeUser.realname = source.readString();
			activeUser.extSystemEmail = source.readString();
			activeUser.acount = source.readString();
			activeUser.userType = source.readString();
			activeUser.userLevel = source.readLong();
			activeUser.usernum = source.readString();
			activeUser.remark = source.readString();
			activeUser.cardType = source.readString();
			activeUser.cardnum = source.readString();
			activeUser.address = source.readString();
			activeUser.label = source.readString();
			activeUser.ext_01 = source.readString();
			activeUser.ext_02 = source.readString();
			activeUser.ext_03 = source.readString();
			activeUser.ext_04 = source.readString();
			activeUser.ext_05 = source.readString();
			activeUser.company = source.readString();
			activeUser.departmentinfo = source.readString();
			activeUser.position = source.readString();
			activeUser.geogPosinfo = source.readString();
			activeUser.phoneNumber = source.readString();
			// mood closes both sequences, so a new field goes after mood in writeToParcel and
			// after this read here.
			activeUser.mood=source.readString();
			return activeUser;
		}

		@Override
		public UserAccount[] newArray(int size) {
			return new UserAccount[size];
		}
	};
}
