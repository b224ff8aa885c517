/*
 * Carries an organization invitation or application notice as a flat, header-only payload.
 * getMultimedia writes the fields as headers, and setMultimedia copies any recognised header back
 * into its field. Optional fields are left out when unset, so decoding leaves those fields at
 * their previous values rather than resetting them.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;

import java.util.ArrayList;

public class MessageOrganizeNotify extends MessageBase {

	// 消息头domian
	// 以下是邀请的group的信息
	private static final byte INVITE_ID = 1;
	private static final byte INVITE_NAME = 2;
	private static final byte ORGANIZE_NAME = 3;
	private static final byte ACCEPTSTATE = 4;
	private static final byte NOTIFYTYPE = 5;

	// 类型type
	public static final byte DO_ORGANIZE_INVIST = 0;
	public static final byte DO_ORGANIZE_APPLY = 1;
	public static final byte UPDATE_REQUEST_STATUE = 2;

	protected long mInviteId;
	protected String mInviteName;
	protected String mOrganizeName;
	private int mAcceptState;
	private int mNotifyType;

	@Override
	public byte[] getMultimedia() {
		// No payload is built at all for message types 0 and 16.
		if (mType == 0 || mType == 16) {
			return null;
		}
		CinMessage inf = new CinMessage((byte) 2);
		// The invite id is sent only when it is positive, and the names only when they are
		// non-null. Accept state and notify type are always written, even when they are 0.
		if (mInviteId > 0){
			inf.addHeader(new CinHeader(INVITE_ID, mInviteId));
		}
		if (mInviteName != null){
			inf.addHeader(new CinHeader(INVITE_NAME, mInviteName));
		}
		if (mOrganizeName != null){
			inf.addHeader(new CinHeader(ORGANIZE_NAME, mOrganizeName));
		}
		inf.addHeader(new CinHeader(ACCEPTSTATE, mAcceptState));
		inf.addHeader(new CinHeader(NOTIFYTYPE, mNotifyType));
		return inf.toBytes();
	}

	public int getmAcceptState() {
		return mAcceptState;
	}

	public long getmInviteId() {
		return mInviteId;
	}

	public String getmInviteName() {
		return mInviteName;
	}

	public int getmNotifyType() {
		return mNotifyType;
	}

	public String getmOrganizeName() {
		return mOrganizeName;
	}

	/**
	 * Null input is ignored. Headers absent from the payload leave their fields unchanged, and
	 * unknown types are skipped.
	 */
	@Override
	public void setMultimedia(byte[] multimedia) {
		if (multimedia == null) {
			return;
		}
		CinMessage body_msg = CinMessageReader.parse(multimedia);
		ArrayList<CinHeader> headers = body_msg.getHeaders();
		for (CinHeader header : headers) {
			byte type = header.getType();
			switch (type) {
			case INVITE_ID:
				mInviteId = header.getInt64();
				break;
			case INVITE_NAME:
				mInviteName = header.getString();
				break;
			case ACCEPTSTATE:
				// Stored as int64 on the wire and narrowed to int, so values outside the int range
				// wrap.
				mAcceptState = (int) header.getInt64();
				break;
			case ORGANIZE_NAME:
				mOrganizeName = header.getString();
				break;
			case NOTIFYTYPE:
				mNotifyType = (int) header.getInt64();
				break;
			default:
				break;
			}
		}
	}

	public void setmAcceptState(int mAcceptState) {
		this.mAcceptState = mAcceptState;
	}

	public void setmInviteId(long mInviteId) {
		this.mInviteId = mInviteId;
	}

	public void setmInviteName(String mInviteName) {
		this.mInviteName = mInviteName;
	}

	public void setmNotifyType(int mNotifyType) {
		this.mNotifyType = mNotifyType;
	}

	public void setmOrganizeName(String mOrganizeName) {
		this.mOrganizeName = mOrganizeName;
	}

	@Override
	public String getFromID() {
		return null;
	}
}
