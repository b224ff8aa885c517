/*
 * Describes one tag operation, made of a tag id, a user id, an operation code and a tag name, as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel move the four fields in the same order:
 * tagId, userId, operate, tagName.
 */
package com.obvalin.teatalk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TagOperate  implements Parcelable {
    public static final int TAG_ADD_USER=1;  //加人到分组
    public static final int TAG_DELETE_USER=2;  //移除好友
    public static final int TAG_CREATE_TAG=3;
    private long tagId;
    private long userId;
    private int operate;
    private String tagName;
	public int getOperate() {
		return operate;
	}
	public long getTagId() {
		return tagId;
	}
	public String getTagName() {
		return tagName;
	}
	public long getUserId() {
		return userId;
	}
	/**
	 * Accepts any int; nothing here checks it against TAG_ADD_USER, TAG_DELETE_USER or
	 * TAG_CREATE_TAG.
	 */
	public void setOperate(int operate) {
		this.operate = operate;
	}
	public void setTagId(long tagId) {
		this.tagId = tagId;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(tagId);
		dest.writeLong(userId);
		dest.writeInt(operate);
		dest.writeString(tagName);
		
	}
	
	public static final Parcelable.Creator<TagOperate> CREATOR = new Parcelable.Creator<TagOperate>() {

		@Override
		public TagOperate createFromParcel(Parcel source) {
			// Fields are set directly on a fresh instance, so swapping these reads against
			// writeToParcel would silently exchange tagId and userId, both being longs.
			TagOperate tagOperate = new TagOperate();
			tagOperate.tagId=source.readLong();
			tagOperate.userId=source.readLong();
			tagOperate.operate=source.readInt();
			tagOperate.tagName=source.readString();
			return tagOperate;
		}
		@Override
		public TagOperate[] newArray(int size) {
			return new TagOperate[size];
		}
	};
	
	
}
