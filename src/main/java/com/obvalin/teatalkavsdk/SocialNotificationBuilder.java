/*
 * Parcelable carrier of a launch target (intent filter string and class name) and a set of int
 * values named mRes…, so that one object can be passed through a Parcel. writeToParcel and CREATOR
 * must handle the fields in the same order. Callers fill the public fields directly or through the
 * full constructor.
 */
package com.obvalin.teatalkavsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class SocialNotificationBuilder implements Parcelable {

	public static final String NOTIFICATION_TYPE_SOCIAL_FRIENDS = "NOTIFICATION_TYPE_SOCIAL_FRIENDS";

	/**
	 * The value ends in SOCIAL_CONTENTS rather than matching the constant's name, so compare
	 * against the constant itself.
	 */
	public static final String NOTIFICATION_TYPE_SOCIAL_MSG = "NOTIFICATION_TYPE_SOCIAL_CONTENTS";

	public String mLaunchClassName;

	public String mLaunchIntentFilter;

	public int mResAppName;
	public int mResAppIcon;
	public int mResSocialFriendsText;
	public int mResSocialRequestAddFrientText;
	public int mResSocialAcceptRequestText;
	public int mResSocialText;
	public int mResARepliedToB;
	public int mResACommentedToB;
	public int mResALikedToB;
	public int mResARepliedToYou;
	public int mResACommentedToYou;
	public int mResALikedToYou;
	public int mResMentionedYou;

	/**
	 * Reads in the exact order writeToParcel writes: intent filter, class name, then the ints,
	 * with RepliedToYou after RepliedToB and CommentedToYou after CommentedToB. This differs from
	 * the declaration order, and any field added must go at the same position on both sides.
	 */
	public static Parcelable.Creator<SocialNotificationBuilder> CREATOR = new Parcelable.Creator<SocialNotificationBuilder>() {

		@Override
		public SocialNotificationBuilder createFromParcel(Parcel source) {
			SocialNotificationBuilder builder = new SocialNotificationBuilder();
			builder.mLaunchIntentFilter = source.readString();
			builder.mLaunchClassName = source.readString();
			builder.mResAppName = source.readInt();
			builder.mResAppIcon = source.readInt();
			builder.mResSocialFriendsText = source.readInt();
			builder.mResSocialRequestAddFrientText = source.readInt();
			builder.mResSocialAcceptRequestText = source.readInt();
			builder.mResSocialText = source.readInt();
			builder.mResARepliedToB = source.readInt();
			builder.mResARepliedToYou = source.readInt();
			builder.mResACommentedToB = source.readInt();
			builder.mResACommentedToYou = source.readInt();
			builder.mResALikedToB = source.readInt();
			builder.mResALikedToYou = source.readInt();
			builder.mResMentionedYou = source.readInt();
			return builder;
		}

		@Override
		public SocialNotificationBuilder[] newArray(int size) {
			return new SocialNotificationBuilder[size];
		}

	};

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLaunchIntentFilter);
		dest.writeString(mLaunchClassName);
		dest.writeInt(mResAppName);
		dest.writeInt(mResAppIcon);
		dest.writeInt(mResSocialFriendsText);
		dest.writeInt(mResSocialRequestAddFrientText);
		dest.writeInt(mResSocialAcceptRequestText);
		dest.writeInt(mResSocialText);
		dest.writeInt(mResARepliedToB);
		dest.writeInt(mResARepliedToYou);
		dest.writeInt(mResACommentedToB);
		dest.writeInt(mResACommentedToYou);
		dest.writeInt(mResALikedToB);
		dest.writeInt(mResALikedToYou);
		dest.writeInt(mResMentionedYou);
	}

	/**
	 * Used by CREATOR. It leaves both strings null and every int zero until they are set.
	 */
	public SocialNotificationBuilder() {
	}

	/**
	 * Parameters follow the parcel order, not the field declaration order, so pass the ...ToYou
	 * values right after their ...ToB values.
	 */
	public SocialNotificationBuilder(String launchIntentFilter, String launchClassName, int resAppName, int resAppIcon,
			int resSocialFriendsText, int resSocialRequestAddFrientText, int resSocialAcceptRequestText,
			int resSocialText, int resARepliedToB, int resARepliedToYou, int resACommentedToB, int resACommentedToYou,
			int resALikedToB, int resALikedToYou, int resMentionedYou) {
		mLaunchIntentFilter = launchIntentFilter;
		mLaunchClassName = launchClassName;
		mResAppName = resAppName;
		mResAppIcon = resAppIcon;
		mResSocialFriendsText = resSocialFriendsText;
		mResSocialRequestAddFrientText = resSocialRequestAddFrientText;
		mResSocialAcceptRequestText = resSocialAcceptRequestText;
		mResSocialText = resSocialText;
		mResARepliedToB = resARepliedToB;
		mResARepliedToYou = resARepliedToYou;
		mResACommentedToB = resACommentedToB;
		mResACommentedToYou = resACommentedToYou;
		mResALikedToB = resALikedToB;
		mResALikedToYou = resALikedToYou;
		mResMentionedYou = resMentionedYou;
	}
}
