/*
 * Holds the settings used to build notifications: a launch intent filter string, a launch class
 * name, and 32 int Android resource ids for the app name, icon, ticker, content text and labels
 * for each kind of chat, group and organization message. An instance is filled through its public
 * fields or through one of three constructors, and each constructor sets a different subset and
 * leaves the rest at null or 0. writeToParcel and CREATOR.createFromParcel carry the object
 * through a Parcel as two strings followed by 32 ints, in one fixed order that both sides must
 * share.
 */
package com.obvalin.teatalkavsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All fields are public and mutable, so any caller can change a value after construction, and the
 * next writeToParcel call sends whatever the fields hold at that time.
 */
public class NotificationBuilder implements Parcelable
{

	/**
	 * @Description 用户消息订阅的消息类型
	 */
	public static final String NOTIFICATION_TYPE_IM             = "NOTIFICATION_TYPE_IM";
	/**
	 * Each constant's value is the same text as its name.
	 */
	public static final String NOTIFICATION_TYPE_VOIP           = "NOTIFICATION_TYPE_VOIP";

	/**
	 * @Description 用来决定点击notification 后打开 VoIP 或者 IM
	 */
	public String              mLaunchIntentFilter;    // 跳转Intent类型
	/**
	 * Only the second and third constructors set this field, so with the first constructor it
	 * stays null; Parcel.writeString accepts null, and readString gives null back.
	 */
	public String              mLaunchClassName;

	/**
	 * 以下都是resource id， 以int型表示
	 */
	public int                 mResAppName;
	/**
	 * A field that the chosen constructor does not set keeps the Java default of 0, which is never
	 * a valid Android resource id.
	 */
	public int                 mResAppIcon;
	public int                 mResTickerText;
	public int                 mResContentText;
	public int                 mResTypeFile;
	public int                 mResTypeImage;
	public int                 mResTypeLocation;
	public int                 mResTypeVideo;
	public int                 mResTypeVoice;
	public int                 mResTypeUserDefinedText;
	public int                 mResTypeUserDefinedFile;
	/**
	 * The first constructor does not set this field or mResTypeRichText, so both stay 0 when that
	 * constructor is used.
	 */
	public int                 mResTypeEmotion;
	public int                 mResTypeRichText;
	public int                 mResGroupChatJoin;
	public int                 mResGroupChatQRCodeJoin;
	public int                 mResGroupChatRemove;                // 开除群
	public int                 mResGroupForcedUpdatesNote;         // 强制更新新成员的群名片
	public int                 mResGroupForceLogoutComment;        // 强制退群留言
	public int                 mResGroupGroupName;                 // 强制新群的名称
	public int                 mImageText;
	public int                 mEmailTips;
	public int                 mGroupCreaterChange;
	public int                 mResGroupChatExit;                  // 退出讨论组
	public int                 mOrganizeChatJoin;                  // 进组织通知
	public int                 mOrganizeChatQRCodeJoin;            // 通过二维码进入组织
	public int                 mOrganizeChatRemove;                // 有人被组织开除
	public int                 mOrganizeForcedUpdatesNote;         // 强制更新新成员的组织名片
	public int                 mOrganizeForceLogoutComment;        // 强制退组织留言
	public int                 mOrganizeName;                      // 组织名称更改
	public int                 mOrganizeCreaterChange;             // 管理员转让
	public int                 mOrganizeChatExit;                  // 组织成员退出
	/**
	 * The lowercase "r" in this name is part of the identifier. Only the third constructor sets
	 * it, and it is the last value written to and read from the parcel.
	 */
	public int                 mresTypeSmiley;                     // 小表情

	/**
	 * @Description Parcelable 成员
	 */
	public static Parcelable.Creator<NotificationBuilder> CREATOR = new Parcelable.Creator<NotificationBuilder>()
	                                                              {
		                                                              // Parcel data carries no field names, so the values
		                                                              // must be read in exactly the order writeToParcel
		                                                              // wrote them. For example, if the mResGroupChatExit
		                                                              // read were removed, mOrganizeChatJoin would receive
		                                                              // the value written for mResGroupChatExit, and every
		                                                              // later field would be shifted by one.
		                                                              public NotificationBuilder createFromParcel(Parcel source)
		                                                              {
			                                                              // Starts from the no-arg constructor, and every
			                                                              // field is then overwritten from the parcel, so no
			                                                              // default survives a round trip.
			                                                              NotificationBuilder n_SBuilder = new NotificationBuilder();
			                                                              // The two strings come first because writeToParcel
			                                                              // writes them before any int.
			                                                              n_SBuilder.mLaunchIntentFilter = source.readString();
			                                                              n_SBuilder.mLaunchClassName = source.readString();
			                                                              n_SBuilder.mResAppName = source.readInt();
			                                                              n_SBuilder.mResAppIcon = source.readInt();
			                                                              n_SBuilder.mResTickerText = source.readInt();
			                                                              n_SBuilder.mResContentText = source.readInt();
			                                                              n_SBuilder.mResTypeFile = source.readInt();
			                                                              n_SBuilder.mResTypeImage = source.readInt();
			                                                              n_SBuilder.mResTypeLocation = source.readInt();
			                                                              n_SBuilder.mResTypeVideo = source.readInt();
			                                                              n_SBuilder.mResTypeVoice = source.readInt();
			                                                              n_SBuilder.mResTypeUserDefinedText = source.readInt();
			                                                              n_SBuilder.mResTypeUserDefinedFile = source.readInt();
			                                                              n_SBuilder.mResTypeEmotion = source.readInt();
			                                                              n_SBuilder.mResTypeRichText = source.readInt();
			                                                              n_SBuilder.mResGroupChatJoin = source.readInt();
			                                                              n_SBuilder.mResGroupChatQRCodeJoin = source.readInt();
			                                                              n_SBuilder.mResGroupChatRemove = source.readInt();
			                                                              n_SBuilder.mResGroupForcedUpdatesNote = source.readInt();
			                                                              n_SBuilder.mResGroupForceLogoutComment = source.readInt();
			                                                              n_SBuilder.mResGroupGroupName = source.readInt();
			                                                              n_SBuilder.mImageText = source.readInt();
			                                                              n_SBuilder.mEmailTips = source.readInt();
			                                                              n_SBuilder.mGroupCreaterChange = source.readInt();
			                                                              n_SBuilder.mResGroupChatExit = source.readInt();

			                                                              // mOrganizeChatJoin
			                                                              n_SBuilder.mOrganizeChatJoin = source.readInt();
			                                                              n_SBuilder.mOrganizeChatQRCodeJoin = source.readInt();
			                                                              n_SBuilder.mOrganizeChatRemove = source.readInt();
			                                                              n_SBuilder.mOrganizeForcedUpdatesNote = source.readInt();
			                                                              n_SBuilder.mOrganizeForceLogoutComment = source.readInt();
			                                                              n_SBuilder.mOrganizeName = source.readInt();
			                                                              n_SBuilder.mOrganizeCreaterChange = source.readInt();
			                                                              n_SBuilder.mOrganizeChatExit = source.readInt();
			                                                              n_SBuilder.mresTypeSmiley = source.readInt();
			                                                              return n_SBuilder;
		                                                              }

		                                                              // Returns an array of the requested size with every
		                                                              // slot null. Parcel uses it when it reads a typed
		                                                              // array of these objects.
		                                                              public NotificationBuilder[] newArray(int size)
		                                                              {
			                                                              return new NotificationBuilder[size];
		                                                              }
	                                                              };

	/**
	 * Returns 0 because writeToParcel writes only strings and ints and no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}

	/**
	 * CREATOR needs this constructor so it can build an empty object and fill it field by field.
	 */
	public NotificationBuilder()
	{
	}

	/**
	 * Sets the launch filter and 14 ints. mLaunchClassName stays null, and the emotion, rich-text,
	 * other group, organization and smiley ids stay 0.
	 */
	public NotificationBuilder(String mLaunchIntentFilter, int mResAppName, int mResAppIcon, int mResTickerText,
			int mResContentText, int mResTypeFile, int mResTypeImage, int mResTypeLocation, int mResTypeVideo,
			int mResTypeVoice, int mResTypeUserDefinedText, int mResTypeUserDefinedFile, int mImageText, int mEmailTips,
			int mGroupCreaterChange)
	{
		this.mLaunchIntentFilter = mLaunchIntentFilter;
		this.mResAppName = mResAppName;
		this.mResAppIcon = mResAppIcon;
		this.mResTickerText = mResTickerText;
		this.mResContentText = mResContentText;
		this.mResTypeFile = mResTypeFile;
		this.mResTypeImage = mResTypeImage;
		this.mResTypeLocation = mResTypeLocation;
		this.mResTypeVideo = mResTypeVideo;
		this.mResTypeVoice = mResTypeVoice;
		this.mResTypeUserDefinedText = mResTypeUserDefinedText;
		this.mResTypeUserDefinedFile = mResTypeUserDefinedFile;
		// These explicit zeros equal the default values, so this constructor gives the two group
		// join labels no resource.
		this.mResGroupChatJoin = 0;
		this.mResGroupChatQRCodeJoin = 0;
		this.mImageText = mImageText;
		this.mEmailTips = mEmailTips;
		this.mGroupCreaterChange = mGroupCreaterChange;
	}

	/** 带上intent 类名的实现 */
	public NotificationBuilder(String mLaunchIntentFilter, String mLaunchClassName, int mResAppName, int mResAppIcon,
			int mResTickerText, int mResContentText, int mResTypeFile, int mResTypeImage, int mResTypeLocation,
			int mResTypeVideo, int mResTypeVoice, int mResTypeUserDefinedText, int mResTypeUserDefinedFile,
			int mResTypeEmotion, int mResTypeRichText, int mResGroupChatJoin, int mResGroupChatQRCodeJoin,
			int mResGroupChatRemove, int mResGroupForcedUpdatesNote, int mResGroupForceLogoutComment,
			int mResGroupGroupName, int mImageText, int mEmailTips, int mGroupCreaterChange, int mResGroupChatExit,
			int mOrganizeChatJoin, int mOrganizeChatQRCodeJoin, int mOrganizeChatRemove,
			int mOrganizeForcedUpdatesNote, int mOrganizeForceLogoutComment, int mOrganizeName,
			int mOrganizeCreaterChange, int mOrganizeChatExit)
	{
		// Sets both strings and 31 ints: every field except mresTypeSmiley, which stays 0. Java
		// chooses between this overload and the next one by argument count, 33 here against 26
		// there.
		this.mLaunchIntentFilter = mLaunchIntentFilter;
		this.mLaunchClassName = mLaunchClassName;
		this.mResAppName = mResAppName;
		this.mResAppIcon = mResAppIcon;
		this.mResTickerText = mResTickerText;
		this.mResContentText = mResContentText;
		this.mResTypeFile = mResTypeFile;
		this.mResTypeImage = mResTypeImage;
		this.mResTypeLocation = mResTypeLocation;
		this.mResTypeVideo = mResTypeVideo;
		this.mResTypeVoice = mResTypeVoice;
		this.mResTypeUserDefinedText = mResTypeUserDefinedText;
		this.mResTypeUserDefinedFile = mResTypeUserDefinedFile;
		this.mResTypeEmotion = mResTypeEmotion;
		this.mResTypeRichText = mResTypeRichText;
		this.mResGroupChatJoin = mResGroupChatJoin;
		this.mResGroupChatQRCodeJoin = mResGroupChatQRCodeJoin;
		this.mResGroupChatRemove = mResGroupChatRemove;
		this.mResGroupForcedUpdatesNote = mResGroupForcedUpdatesNote;
		this.mResGroupForceLogoutComment = mResGroupForceLogoutComment;
		this.mResGroupGroupName = mResGroupGroupName;
		this.mImageText = mImageText;
		this.mEmailTips = mEmailTips;
		this.mGroupCreaterChange = mGroupCreaterChange;
		this.mResGroupChatExit = mResGroupChatExit;

		// The eight organization ids are what separate this constructor from the next one, which
		// leaves them all at 0.
		this.mOrganizeChatJoin = mOrganizeChatJoin;
		this.mOrganizeChatQRCodeJoin = mOrganizeChatQRCodeJoin;
		this.mOrganizeChatRemove = mOrganizeChatRemove;
		this.mOrganizeForcedUpdatesNote = mOrganizeForcedUpdatesNote;
		this.mOrganizeForceLogoutComment = mOrganizeForceLogoutComment;
		this.mOrganizeName = mOrganizeName;
		this.mOrganizeCreaterChange = mOrganizeCreaterChange;
		this.mOrganizeChatExit = mOrganizeChatExit;
	}

	/**
	 * Sets both strings, the 23 ints from mResAppName through mResGroupChatExit, and
	 * mresTypeSmiley. The eight organization ids stay 0.
	 */
	public NotificationBuilder(String mLaunchIntentFilter, String mLaunchClassName, int mResAppName, int mResAppIcon,
			int mResTickerText, int mResContentText, int mResTypeFile, int mResTypeImage, int mResTypeLocation,
			int mResTypeVideo, int mResTypeVoice, int mResTypeUserDefinedText, int mResTypeUserDefinedFile,
			int mResTypeEmotion, int mResTypeRichText, int mResGroupChatJoin, int mResGroupChatQRCodeJoin,
			int mResGroupChatRemove, int mResGroupForcedUpdatesNote, int mResGroupForceLogoutComment,
			int mResGroupGroupName, int mImageText, int mEmailTips, int mGroupCreaterChange, int mResGroupChatExit,
			int mresTypeSmiley)
	{
		this.mLaunchIntentFilter = mLaunchIntentFilter;
		this.mLaunchClassName = mLaunchClassName;
		this.mResAppName = mResAppName;
		this.mResAppIcon = mResAppIcon;
		this.mResTickerText = mResTickerText;
		this.mResContentText = mResContentText;
		this.mResTypeFile = mResTypeFile;
		this.mResTypeImage = mResTypeImage;
		this.mResTypeLocation = mResTypeLocation;
		this.mResTypeVideo = mResTypeVideo;
		this.mResTypeVoice = mResTypeVoice;
		this.mResTypeUserDefinedText = mResTypeUserDefinedText;
		this.mResTypeUserDefinedFile = mResTypeUserDefinedFile;
		this.mResTypeEmotion = mResTypeEmotion;
		this.mResTypeRichText = mResTypeRichText;
		this.mResGroupChatJoin = mResGroupChatJoin;
		this.mResGroupChatQRCodeJoin = mResGroupChatQRCodeJoin;
		this.mResGroupChatRemove = mResGroupChatRemove;
		this.mResGroupForcedUpdatesNote = mResGroupForcedUpdatesNote;
		this.mResGroupForceLogoutComment = mResGroupForceLogoutComment;
		this.mResGroupGroupName = mResGroupGroupName;
		this.mImageText = mImageText;
		this.mEmailTips = mEmailTips;
		this.mGroupCreaterChange = mGroupCreaterChange;
		this.mResGroupChatExit = mResGroupChatExit;
		// Only this constructor sets the smiley id.
		this.mresTypeSmiley = mresTypeSmiley;
	}

	/**
	 * @Description Parcelable 成员
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		// The flags argument is ignored. The strings are written first, then the ints, and the
		// order must stay the same as the reads in createFromParcel.
		dest.writeString(mLaunchIntentFilter);
		dest.writeString(mLaunchClassName);
		dest.writeInt(mResAppName);
		dest.writeInt(mResAppIcon);
		dest.writeInt(mResTickerText);
		dest.writeInt(mResContentText);
		dest.writeInt(mResTypeFile);
		dest.writeInt(mResTypeImage);
		dest.writeInt(mResTypeLocation);
		dest.writeInt(mResTypeVideo);
		dest.writeInt(mResTypeVoice);
		dest.writeInt(mResTypeUserDefinedText);
		dest.writeInt(mResTypeUserDefinedFile);
		dest.writeInt(mResTypeEmotion);
		dest.writeInt(mResTypeRichText);
		dest.writeInt(mResGroupChatJoin);
		dest.writeInt(mResGroupChatQRCodeJoin);
		dest.writeInt(mResGroupChatRemove);
		dest.writeInt(mResGroupForcedUpdatesNote);
		dest.writeInt(mResGroupForceLogoutComment);
		dest.writeInt(mResGroupGroupName);
		dest.writeInt(mImageText);
		dest.writeInt(mEmailTips);
		dest.writeInt(mGroupCreaterChange);
		dest.writeInt(mResGroupChatExit);

		// mOrganizeChatJoin
		dest.writeInt(mOrganizeChatJoin);
		dest.writeInt(mOrganizeChatQRCodeJoin);
		dest.writeInt(mOrganizeChatRemove);
		dest.writeInt(mOrganizeForcedUpdatesNote);
		dest.writeInt(mOrganizeForceLogoutComment);
		dest.writeInt(mOrganizeName);
		dest.writeInt(mOrganizeCreaterChange);
		dest.writeInt(mOrganizeChatExit);
		// A new field has to be added at the same position here and in createFromParcel. Otherwise
		// every value read after that position lands in the wrong field.
		dest.writeInt(mresTypeSmiley);
	}
}
