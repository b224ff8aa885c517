/*
 * Span that keeps StyleSpan's text styling and also holds one mentioned user's id, name, name with
 * prefix, a length and the text before and after the mention. Parcelling writes StyleSpan's own
 * part first and then the six extra fields. The Parcel constructor, which CREATOR calls, reads
 * them back in that same order.
 */
package com.obvalin.teatalk.model.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.StyleSpan;

/**
 * Span that also carries the data for one mentioned user. Its own fields are parcelled by hand
 * after StyleSpan's own part.
 */
public class AtSomebodyModel extends StyleSpan {
	/**
	 * Reads in exactly the order and types writeToParcel writes. A field added to only one side,
	 * or moved, makes every later read take the wrong value.
	 */
	protected AtSomebodyModel(Parcel p) {
		super(p);
		userId = p.readLong();
		userName = p.readString();
		userNameWithAt = p.readString();
		length = p.readInt();
		str_before = p.readString();
		str_after = p.readString();
	}

	public static final Parcelable.Creator<AtSomebodyModel> CREATOR = new Parcelable.Creator<AtSomebodyModel>() {
		public AtSomebodyModel createFromParcel(Parcel p) {
			return new AtSomebodyModel(p);
		}

		public AtSomebodyModel[] newArray(int size) {
			return new AtSomebodyModel[size];
		}
	};
	private long userId;
	private String userName;
	private String userNameWithAt;
	private int length;
	private String str_before;
	private String str_after;

	/**
	 * All mention fields stay at their defaults (0 or null) until the setters fill them in.
	 */
	public AtSomebodyModel(int style) {
		super(style);
	}

	public int getLength() {
		return length;
	}

	public String getStr_after() {
		return str_after;
	}

	public String getStr_before() {
		return str_before;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserNameWithAt() {
		return userNameWithAt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setStr_after(String str_after) {
		this.str_after = str_after;
	}

	public void setStr_before(String str_before) {
		this.str_before = str_before;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNameWithAt(String userNameWithAt) {
		this.userNameWithAt = userNameWithAt;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// StyleSpan's data must come first because the Parcel constructor hands the parcel to
		// super before reading the extra fields.
		super.writeToParcel(parcel, arg1);
		parcel.writeLong(userId);
		parcel.writeString(userName);
		parcel.writeString(userNameWithAt);
		parcel.writeInt(length);
		parcel.writeString(str_before);
		parcel.writeString(str_after);
	}
}
