/*
 * Holds a public account's profile (id, name, portrait id, description, intro, message and
 * attention flags) plus a raw menu blob, filled either from a CinMessage's headers via
 * parseFromMsg or from an Android Parcel. The menu blob is kept as bytes and only turned into
 * PublicMenuEntity objects by parseMenuBlob, which replaces menuList on success. A Parcel round
 * trip carries the blob rather than the parsed menu list, and createFromParcel parses it again, so
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.dalnetix.cinclient.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;

import java.util.ArrayList;
import java.util.Iterator;

public class PublicEntity implements Parcelable {

	private static final long serialVersionUID = -8167014990576296817L;
	/**
	 * Header type codes matched against CinHeader.getType() in parseFromMsg; no case handles 0x07,
	 * so such a header falls to the default branch and is ignored.
	 */
	private static final byte HEADER_PUBLIC_ID = 0x01;
	private static final byte HEADER_PUBLIC_NAME = 0x02;
	private static final byte HEADER_PORTRAIT_ID = 0x03;
	private static final byte HEADER_DESCRIPTION = 0x04;
	private static final byte HEADER_ISRECEIVEMSG = 0x05;
	private static final byte HEADER_ISATTENTIVE = 0x06;
	private static final byte HEADER_INTRO = 0x08;

	private String description;
	private String intro;
	private long publicId;
	private boolean isAttentive;
	private String name;
	/**
	 * Defaults to true, so it stays true when a parsed message carries no HEADER_ISRECEIVEMSG
	 * header.
	 */
	private boolean isReceiveMsg = true;
	private String portraitId;
	/**
	 * Serialized menu as received; it is parsed into menuList only when parseMenuBlob is called.
	 */
	private byte[] mMenuBlob;
	/**
	 * Starts empty rather than null, so getMenuList returns a list before any parsing; setMenuList
	 * can still set it to null.
	 */
	private ArrayList<PublicMenuEntity> menuList = new ArrayList<PublicMenuEntity>();

	public String getDescription() {
		return description;
	}

	public String getIntro() {
		return intro;
	}

	public byte[] getMenuBlob() {
		return mMenuBlob;
	}

	public ArrayList<PublicMenuEntity> getMenuList() {
		return menuList;
	}

	public String getName() {
		return name;
	}

	public String getPortraitId() {
		return portraitId;
	}

	public long getPublicId() {
		return publicId;
	}

	public boolean isAttentive() {
		return isAttentive;
	}

	public boolean isReceiveMessage() {
		return isReceiveMsg;
	}

	/**
	 * 解析公众号信息
	 * 
	 * @param msg
	 *            公众号的body信息
	 */
	public void parseFromMsg(CinMessage msg) {
		// Later headers of the same type overwrite earlier ones; unrecognised types change
		// nothing.
		Iterator<CinHeader> it = msg.getHeaders().iterator();
		while (it.hasNext()) {
			CinHeader header = it.next();
			switch (header.getType()) {
			case HEADER_PUBLIC_ID:
				this.publicId = header.getInt64();
				break;
			case HEADER_PUBLIC_NAME:
				this.name = header.getString();
				break;
			case HEADER_PORTRAIT_ID:
				this.portraitId = header.getString();
				break;
			case HEADER_DESCRIPTION:
				this.description = header.getString();
				break;
			case HEADER_ISRECEIVEMSG:
				this.isReceiveMsg = header.getInt64() == 0;
				break;
			case HEADER_ISATTENTIVE:
				this.isAttentive = header.getInt64() == 1;
				break;
			case HEADER_INTRO:
				this.intro = header.getString();
				break;
			default:
				break;
			}
		}

		// Fallback used only when no HEADER_DESCRIPTION header was seen: the outer body is decoded
		// as a nested message, and that message's body string becomes the description.
		if (this.description == null && msg.getBody() != null) {
			CinMessage subMsg = CinHelper.parseMsgFromBody(msg.getBody());
			if (subMsg.getBody() != null) {
				this.description = subMsg.getBody().getString();
			}
		}
	}

	/**
	 * 解析公众号菜单信息
	 */
	public ArrayList<PublicMenuEntity> parseMenuBlob() {
		// A null or empty blob returns null and leaves menuList untouched.
		if (this.mMenuBlob == null || this.mMenuBlob.length == 0) {
			return null;
		}

		try {
			// Built in a temporary list so that a parse failure partway through leaves the
			// previous menuList in place.
			ArrayList<PublicMenuEntity> tempList = new ArrayList<PublicMenuEntity>();
			CinMessage msg = CinMessageReader.parse(this.mMenuBlob);
			// Each body of the outer message is itself an encoded message describing one top-level
			// menu.
			for (CinBody body : msg.getBodys()) {
				CinMessage subMsg = CinHelper.parseMsgFromBody(body);
				PublicMenuEntity menu = new PublicMenuEntity();
				menu.parseFromMsg(subMsg);
				tempList.add(menu);
			}
			this.menuList = tempList;
			return tempList;
		} catch (Exception ex) {
			// Any exception during parsing is logged and reported as a null result rather than
			// rethrown.
			Trace.T("error parse menu bolb");
			return null;
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setIsAttentive(boolean isAttentive) {
		this.isAttentive = isAttentive;
	}

	public void setIsReceiveMessage(boolean isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public void setMenuBlob(byte[] menuBlob) {
		this.mMenuBlob = menuBlob;
	}

	public void setMenuList(ArrayList<PublicMenuEntity> menuList) {
		this.menuList = menuList;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPortraitId(String portraitId) {
		this.portraitId = portraitId;
	}

	public void setPublicId(long publicId) {
		this.publicId = publicId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(this.publicId);
		dest.writeString(this.name);
		dest.writeString(this.portraitId);
		dest.writeString(this.description);
		dest.writeByte((byte) (this.isReceiveMsg ? 1 : 0));
		dest.writeByte((byte) (this.isAttentive ? 1 : 0));
		dest.writeString(this.intro);

		// A length of -1 marks a null blob so the reader can tell it apart from an empty array;
		// the array itself is written only when present.
		dest.writeInt(this.mMenuBlob == null ? -1 : this.mMenuBlob.length);
		if (this.mMenuBlob != null) {
			dest.writeByteArray(this.mMenuBlob);
		}
	}

	public static final Parcelable.Creator<PublicEntity> CREATOR = new Parcelable.Creator<PublicEntity>() {
		@Override
		public PublicEntity createFromParcel(Parcel in) {
			PublicEntity entity = new PublicEntity();

			entity.publicId = in.readLong();
			entity.name = in.readString();
			entity.portraitId = in.readString();
			entity.description = in.readString();
			// Any byte other than 1 reads back as false, matching the 1/0 encoding in
			// writeToParcel.
			entity.isReceiveMsg = in.readByte() == 1;
			entity.isAttentive = in.readByte() == 1;
			entity.intro = in.readString();

			// Mirrors the -1 marker; a zero-length blob yields an empty array, parseMenuBlob
			// returns null for it, and menuList stays the default empty list.
			int length = in.readInt();
			if (length >= 0) {
				entity.mMenuBlob = new byte[length];
				in.readByteArray(entity.mMenuBlob);
				// The menu list is rebuilt from the blob instead of being read from the parcel;
				// parseMenuBlob already assigns menuList on success, so setMenuList repeats that
				// assignment.
				ArrayList<PublicMenuEntity> menuList = entity.parseMenuBlob();
				if (menuList != null) {
					entity.setMenuList(menuList);
				}
			}
			return entity;
		}

		@Override
		public PublicEntity[] newArray(int size) {
			return new PublicEntity[size];
		}
	};
}
