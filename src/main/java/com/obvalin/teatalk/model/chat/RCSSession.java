/*
 * Models one chat conversation: its id and type, the peer, counters and display flags, plus cached
 * contact, group, organize and message objects. Identity rests only on the session id, which both
 * equals and hashCode use, so sessions can serve as hash keys while their other fields change.
 * Peer display text is resolved lazily through the contacts and IDNumberPair lookups. The
 * Parcelable pair writes and reads the id, strings, counters, flags and max version in one fixed
 * order. Contact, group, organize and message references are not parceled and come back null.
 */
package com.obvalin.teatalk.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.IDNumberPair;
import com.obvalin.teatalkavsdk.SDKProfile;

public class RCSSession implements Parcelable {
	/**
	 * Session type codes stored in mSessionType; they are plain ints, and setSessionType does not
	 * check them.
	 */
	public static final int SESSION_PUBLIC_SESSIONID 				= -1;
	public static final int SESSION_TYPE_SINGLE 					= 0;
	public static final int SESSION_TYPE_MULTIPLE 					= 1;
	public static final int SESSION_TYPE_GROUP 						= 2;
	public static final int SESSION_TYPE_NOTIFY						= 3;
	public static final int SESSION_TYPE_EUT_NOTIFICATION 			= 4;
	public static final int SESSION_TYPE_PUBLIC_ACCOUNT 			= 5;
	public static final int SESSION_TYPE_PUBLIC_PLATFORM 			= 6;
	public static final int SESSION_TYPE_PUBLIC_EMAIL 				= 7;
	public static final int SESSION_TYPE_ORGANIZE	 				= 8;
	public static final int SESSION_TYPE_ORGANIZE_NOTIFICATION      = 9;
	
	protected String mSessionId;
	protected int mSessionType;
	/**
	 * -1 means no peer is set; getPublicAccount treats any non-positive id as having no account.
	 */
	protected long mPeerId = -1L;
	protected String mMobileNumber;
	protected String mName;
	protected String mUserIds;
	protected int mTotalCount;
	protected int mUnreadCount;
	protected int mTimePromptResource;
	protected boolean isTop;
	protected boolean isShow;
	protected boolean mHasGetHistory;
	protected TContact mContact;
	protected RCSGroup mGroup;
	protected Organize mOrganize;
	protected MessageBase mDraftMessage;
	protected MessageBase mLastMessage;
	protected MessageBase mLastShowTimeMessage;
	
	protected boolean isShowTimePrompt;
	private long mMaxVersion;
	
	protected RCSSession(){ }
	protected RCSSession(long peerId, int sessionType) {

		// Every multiple-type session gets the same fixed id, so all such sessions compare equal
		// and hash alike. Other types get a fresh hex UUID from CinHelper.
		if (sessionType == RCSSession.SESSION_TYPE_MULTIPLE) {
			this.mSessionId = "_multiple";
		} else {
			this.mSessionId = CinHelper.getHexUUID();
		}

		this.mPeerId = peerId;
		this.mSessionType = sessionType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain RCSSession, even
		// with the same id.
		if (RCSSession.class != obj.getClass())
			return false;
		RCSSession other = (RCSSession) obj;
		// Two sessions whose ids are both null are equal.
		if (mSessionId == null) {
			if (other.mSessionId != null)
				return false;
		} else if (!mSessionId.equals(other.mSessionId))
			return false;
		return true;
	}

	public TContact getContact() {
		return mContact;
	}

	public MessageBase getDraftMessage() {
		return mDraftMessage;
	}

	public RCSGroup getGroup() {
		return mGroup;
	}

	public MessageBase getLastMessage() {
		return mLastMessage;
	}

	public MessageBase getLastShowTimeMessage() {
		return mLastShowTimeMessage;
	}

	public long getMaxVersion() {
		return mMaxVersion;
	}

	public String getMobileNumber() {
		return mMobileNumber;
	}

	public String getName() {
		return mName;
	}

	public Organize getOrganize() {
		return mOrganize;
	}

	public long getPeerId() {
		return mPeerId;
	}

	/**
	 * get peer name.
	 */
	public String getPeerName() {
		// With contacts enabled, the contact is fetched once and cached in mContact. A non-empty
		// display name is returned; an empty or null one falls back to the user id as text. If
		// contacts are disabled or no contact is found, the peer number is used.
		if (SDKProfile.inst().isContactsEnabled()) {
			if (mContact == null) {
				mContact = Contacts.inst().get_contact_detail(getPeerId());
			}

			if (mContact != null) {
				if (mContact.getDisplayName() != null && !mContact.getDisplayName().equals("")) {
					return mContact.getDisplayName();
				} else {
					return Long.toString(mContact.getUserId());
				}
			}
		}

		return getPeerNumber();
	}

	public String getPeerNumber() {
		// Looks up the number for the peer id. When the lookup gives null or an empty string, the
		// session name is returned instead, and that may itself be null.
		String number = IDNumberPair.inst().get_number_by_id(getPeerId());

		if (number == null || number.length() == 0) {
			number = getName();
		}

		return number;
	}

	public PublicEntity getPublicAccount() {

		// Only positive peer ids are searched in the focus list, so the default -1 returns null
		// without a lookup.
		if(mPeerId > 0){
			return  RCSAppContext.getInstance().getPublicAccountsManager().FindPublicFromFocusList(mPeerId);
		}

		return null;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public int getSessionType() {
		return mSessionType;
	}

	public int getTimePromptResource() {
		return mTimePromptResource;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public int getUnreadCount() {
		return mUnreadCount;
	}

	public String getUserIds() {
		return mUserIds;
	}

	public boolean hasGetHistory() {
		return mHasGetHistory;
	}

	@Override
	public int hashCode() {
		// Hash built from the session id alone to stay consistent with equals; a null id hashes to
		// 31 (31 * 1 + 0).
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mSessionId == null) ? 0 : mSessionId.hashCode());
		return result;
	}

	public boolean isShow() {
		return isShow;
	}

	public boolean isShowTimePrompt() {
		return isShowTimePrompt;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setContact(TContact contact) {
		mContact = contact;
	}

	public void setDraftMessage(MessageBase draftMessage) {
		mDraftMessage = draftMessage;
	}

	public void setGetHistory(boolean hasGetHistory) {

		this.mHasGetHistory = hasGetHistory;
	}

	public void setGroup(RCSGroup group) {
		mGroup = group;
	}

	public void setLastMessage(MessageBase lastMessage) {
		mLastMessage = lastMessage;
	}

	public void setLastShowTimeMessage(MessageBase lastShowTimeMessage) {
		mLastShowTimeMessage = lastShowTimeMessage;
	}

	public void setMaxVersion(long maxVersion) {
		this.mMaxVersion = maxVersion;
	}

	public void setMobileNumber(String mobileNumber) {
		mMobileNumber = mobileNumber;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setOrganize(Organize organize) {
		mOrganize = organize;
	}

	public void setPeerId(long peerId) {
		mPeerId = peerId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public void setSessionType(int sessionType) {
		mSessionType = sessionType;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public void setShowTimePrompt(boolean isShowTimePrompt) {
		this.isShowTimePrompt = isShowTimePrompt;
	}

	public void setTimePromptResource(int timePromptResource) {
		mTimePromptResource = timePromptResource;
	}

	public void setTop(boolean isTop) {

		this.isTop = isTop;
	}

	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}

	public void setUnreadCount(int unreadCount) {
		mUnreadCount = unreadCount;
	}

	public void setUserIds(String userIds) {
		mUserIds = userIds;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel exactly. A new field
		// has to be added at the same position in both.
		dest.writeString(mSessionId);
		dest.writeString(mMobileNumber);
		dest.writeInt(mSessionType);
		dest.writeInt(mTotalCount);
		dest.writeInt(mUnreadCount);
		dest.writeInt(mTimePromptResource);
		dest.writeLong(mPeerId);
		dest.writeString(mName);
		dest.writeString(mUserIds);
		// Booleans are written as bytes 1 or 0, and the reader treats only 1 as true.
		dest.writeByte((byte) (isTop ? 1 : 0));
		dest.writeByte((byte) (isShowTimePrompt ? 1 : 0));
		dest.writeByte((byte) (mHasGetHistory ? 1 : 0));
		dest.writeByte((byte) (isShow ? 1 : 0));
		dest.writeLong(mMaxVersion);
	}

	public static final Parcelable.Creator<RCSSession> CREATOR = new Parcelable.Creator<RCSSession>() {

		@Override
		public RCSSession createFromParcel(Parcel source) {

			// Uses the no-argument constructor, so no UUID is generated; the id is taken from the
			// parcel instead.
			RCSSession session = new RCSSession();

			session.mSessionId = source.readString();
			session.mMobileNumber = source.readString();
			session.mSessionType = source.readInt();
			session.mTotalCount = source.readInt();
			session.mUnreadCount = source.readInt();
			session.mTimePromptResource = source.readInt();
			session.mPeerId = source.readLong();
			session.mName = source.readString();
			session.mUserIds = source.readString();

			session.isTop = source.readByte() == 1;
			session.isShowTimePrompt = source.readByte() == 1;
			session.mHasGetHistory = source.readByte() == 1;
			session.isShow = source.readByte() == 1;
			session.mMaxVersion = source.readLong();
			return session;
		}

		@Override
		public RCSSession[] newArray(int size) {

			return new RCSSession[size];
		}
	};
}
