/*
 * Represents one menu entry of a public account (type, title, key, url) with a list of child
 * entries, built from a CinMessage or from a Parcel. The headers of a message fill the entry's own
 * fields, and each body of that message is decoded as a nested message that becomes one child.
 * Children are filled from headers only, so nesting stops at two levels. The Parcel form writes
 * the children as a Parcelable array, which the creator reads back with this class's class loader.
 */
package com.dalnetix.cinclient.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class PublicMenuEntity implements Parcelable {

	public final static int PUBLIC_MENU_ENTITY_CLICK = 0;
	public final static int PUBLIC_MENU_ENTITY_VIEW = 1;
	public final static int PUBLIC_MENU_ENTITY_SUBMENU = 2;

	private static final byte HEADER_TYPE = 0x01;
	private static final byte HEADER_TITLE = 0x02;
	private static final byte HEADER_KEY = 0x03;
	private static final byte HEADER_URL = 0x04;
	private long type;
	private String title;
	private String key;
	private String url;
	private ArrayList<PublicMenuEntity> subMenuList = new ArrayList<PublicMenuEntity>();

	/**
	 * Copies recognised header values into fields and leaves the others unchanged; subMenuList is
	 * not touched here.
	 */
	private void BuildEntity(CinMessage msg) {
		Iterator<CinHeader> iter = msg.getHeaders().iterator();
		while (iter.hasNext()) {
			CinHeader header = iter.next();
			switch (header.getType()) {
			case HEADER_TYPE:
				this.type = header.getInt64();
				break;
			case HEADER_TITLE:
				this.title = header.getString();
				break;
			case HEADER_KEY:
				this.key = header.getString();
				break;
			case HEADER_URL:
				this.url = header.getString();
				break;
			default:
				break;
			}
		}
	}

	public String getKey() {
		return key;
	}

	public ArrayList<PublicMenuEntity> getMenuList() {
		return subMenuList;
	}

	public String getTitle() {
		return title;
	}

	public long getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 解析公众号菜单信息
	 * 
	 * @param msg
	 *            公众号菜单的body信息
	 */
	public void parseFromMsg(CinMessage msg) {
		BuildEntity(msg);

		// Without a body the entry keeps whatever subMenuList it already had, initially the empty
		// default.
		if (msg == null || msg.getBody() == null) {
			return;
		}

		// A fresh list, so calling parseFromMsg again replaces the children rather than appending
		// to them.
		this.subMenuList = new ArrayList<PublicMenuEntity>();
		for (CinBody body : msg.getBodys()) {
			PublicMenuEntity subMeun = new PublicMenuEntity();
			// Only BuildEntity runs on a child, so bodies inside a child's message are not
			// expanded into further entries.
			subMeun.BuildEntity(CinHelper.parseMsgFromBody(body));
			this.subMenuList.add(subMeun);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(this.type);
		dest.writeString(this.title);
		dest.writeString(this.key);
		dest.writeString(this.url);

		// A null list is replaced with an empty one so toArray below can run and the reader always
		// finds an array to read.
		if (this.subMenuList == null) {
			this.subMenuList = new ArrayList<PublicMenuEntity>();
		}

		dest.writeParcelableArray(
				this.subMenuList.toArray(new PublicMenuEntity[this.subMenuList
						.size()]), flag);
	}

	public static final Parcelable.Creator<PublicMenuEntity> CREATOR = new Parcelable.Creator<PublicMenuEntity>() {
		@Override
		public PublicMenuEntity createFromParcel(Parcel in) {
			PublicMenuEntity entity = new PublicMenuEntity();

			entity.type = in.readLong();
			entity.title = in.readString();
			entity.key = in.readString();
			entity.url = in.readString();
			// Read in the same order as written; the class loader lets each element be recreated
			// through this class's CREATOR.
			Parcelable[] parcelables = in
					.readParcelableArray(PublicMenuEntity.class
							.getClassLoader());
			entity.subMenuList = new ArrayList<PublicMenuEntity>(
					parcelables.length);
			for (int i = 0; i < parcelables.length; i++) {
				entity.subMenuList.add((PublicMenuEntity) parcelables[i]);
			}
			return entity;
		}

		@Override
		public PublicMenuEntity[] newArray(int size) {
			return new PublicMenuEntity[size];
		}

	};

}
