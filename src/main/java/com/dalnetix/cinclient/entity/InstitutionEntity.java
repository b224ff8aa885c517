/*
 * Holds a public platform's home profile: id, name, portrait, description, flags, rating and three
 * key/value pairs, plus its menu. parseFromMsg fills the profile from a CinMessage whose header
 * type bytes select the field. The Parcelable pair writeToParcel and createFromParcel copy the
 * same fields in one fixed order. The menu is carried as the raw bytes mMenuBlob and becomes
 * menuList only when parseMenuBlob decodes it; createFromParcel does this itself. type and species
 * are set only through their setters, because neither parsing nor parcelling touches them.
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
import java.util.List;

/**
 * 公共平台首页
 * 
 */
public class InstitutionEntity extends PublicEntity implements Parcelable {

	private static final long serialVersionUID = -8167014990576296817L;
	
	/**
	 * These are the header type bytes matched in parseFromMsg. The values jump from 0x09 to 0x10,
	 * so types 0x0A to 0x0F fall through the switch and are ignored.
	 */
	private static final byte HEADER_PUBLIC_ID = 0x01;
	private static final byte HEADER_PUBLIC_NAME = 0x02;
	private static final byte HEADER_PORTRAIT_ID = 0x03;
	private static final byte HEADER_DESCRIPTION = 0x04;
	private static final byte HEADER_ISRECEIVEMSG = 0x05;
	private static final byte HEADER_ISATTENTIVE = 0x06;
	private static final byte HEADER_AUTHENTICATION = 0x07;
	private static final byte HEADER_INTRO = 0x08;
	private static final byte HEADER_SELLING = 0x09;
	
	private static final byte HEADER_EVALUAT = 0x10;
	private static final byte HEADER_KYE_A = 0x11;
	private static final byte HEADER_KYE_B = 0x12;
	private static final byte HEADER_KYE_C = 0x13;
	private static final byte HEADER_VALUE_A = 0x14;
	private static final byte HEADER_VALUE_B = 0x15;
	private static final byte HEADER_VALUE_C = 0x16;
	
	private int type;
	private int species;
	private long publicId;
	private String name;
	private String description;
	private String portraitId;
	/**
	 * Defaults to true, so a message without header 0x05 leaves the entity receiving messages.
	 */
	private boolean isReceiveMsg = true;
	private boolean isAttentive;
	private int authentication;
	private String intro;
	private int selling;
	private int evaluat;                    // evaluation degree
	
	private String keyA;
	private String keyB;
	private String keyC;
	private String valueA;
	private String valueB;
	private String valueC;
	
	private ArrayList<PublicMenuEntity> menuList = new ArrayList<PublicMenuEntity>();
	/**
	 * The encoded menu. Setting it does not change menuList until parseMenuBlob runs.
	 */
	private byte[] mMenuBlob;		//menu_list
	
	public int getAuthentication() {
		return authentication;
	}

	/**
	 * 获取公共平台介绍
	 * @return
	 */
	@Override
	public String getDescription() {
		return description;
	}
	
	public int getEvaluat() {
		return evaluat;
	}
	
	@Override
	public String getIntro() {
		return intro;
	}
	
	public String getKeyA() {
		return keyA;
	}
	
	public String getKeyB() {
		return keyB;
	}
	
	public String getKeyC() {
		return keyC;
	}
	
	/**
	 * 获取公共平台菜单binary
	 * @return
	 */
	@Override
	public byte[] getMenuBlob() {
		return mMenuBlob;
	}
	
	/**
	 * 公共平台菜单列表
	 * @return
	 */
	@Override
	public ArrayList<PublicMenuEntity> getMenuList() {
		return menuList;
	}
	
	/**
	 * 获取公共平台名字
	 * @return
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * 获取公共平台头像id
	 * @return
	 */
	@Override
	public String getPortraitId() {
		return portraitId;
	}

	/**
	 * 获取公共平台id
	 * @return
	 */
	@Override
	public long getPublicId() {
		return publicId;
	}
	
	public int getSelling(){
		return selling;
	}
	
	public int getSpecies() {
		return species;
	}
	
	public int getType() {
		return type;
	}
	
	public String getValueA() {
		return valueA;
	}
	
	public String getValueB() {
		return valueB;
	}
	
	public String getValueC() {
		return valueC;
	}
	
	/**
	 * 是否关注了该公共平台
	 * @return
	 */
	@Override
	public boolean isAttentive() {
		return isAttentive;
	}
	
	/**
	 * 是否接受消息
	 * @return
	 */
	@Override
	public boolean isReceiveMessage() {
		return isReceiveMsg;
	}
	
	@Override
	public void parseFromMsg(CinMessage message){
		List<CinHeader> headers = message.getHeaders();
		
		for(CinHeader header : headers) {
			
			byte type = header.getType();
			switch (type) {
			case HEADER_PUBLIC_ID:
				publicId = header.getInt64();
				break;
			case HEADER_PUBLIC_NAME:
				name = header.getString();
				break;
			case HEADER_PORTRAIT_ID:
				portraitId = header.getString();
				break;
			case HEADER_DESCRIPTION:
				description = header.getString();
				break;
			case HEADER_ISRECEIVEMSG:
				// The meaning is inverted here: 0 means messages are received, and any other
				// value, such as 1, means they are not.
				isReceiveMsg = header.getInt64() == 0 ? true : false;
				break;
			case HEADER_ISATTENTIVE:
				// Only exactly 1 sets attentive. Both 0 and 2 give false.
				isAttentive = header.getInt64() == 1 ? true : false;
				break;
			case HEADER_AUTHENTICATION:
				// The 64-bit header value is cast to int, which keeps only its low 32 bits. The
				// same cast applies to selling and evaluat.
				authentication = (int)header.getInt64();
				break;
			case HEADER_INTRO:
				intro = header.getString();
				break;
			case HEADER_SELLING:
				selling = (int) header.getInt64();
				break;
			case HEADER_EVALUAT:
				evaluat = (int)header.getInt64();
				break;
			case HEADER_KYE_A:
				keyA = header.getString();
				break;
			case HEADER_KYE_B:
				keyB = header.getString();
				break;
			case HEADER_KYE_C:
				keyC = header.getString();
				break;
			case HEADER_VALUE_A:
				valueA = header.getString();
				break;
			case HEADER_VALUE_B:
				valueB = header.getString();
				break;
			case HEADER_VALUE_C:
				valueC = header.getString();
				break;
			}
		}
		
		// This is the fallback when no description header was present. The message body is decoded
		// as a nested CinMessage, and that message's body string is used. Because description is a
		// field, a value left by a setter or an earlier call also skips this fallback.
		if (description == null && message.getBody() != null) {
			CinMessage msg = CinHelper.parseMsgFromBody(message.getBody());
			if (msg.getBody() != null)
				description = msg.getBody().getString();
		}
		
	}
	
	@Override
	public ArrayList<PublicMenuEntity> parseMenuBlob() {
		if (mMenuBlob == null || mMenuBlob.length == 0) {
			return null;
		}
		try {
			ArrayList<PublicMenuEntity> menus = new ArrayList<PublicMenuEntity>();
			CinMessage reader = CinMessageReader.parse(mMenuBlob);
			ArrayList<CinBody> bodys = reader.getBodys();
			for(CinBody body : bodys) {
				CinMessage msg = CinHelper.parseMsgFromBody(body);
				PublicMenuEntity menu = new PublicMenuEntity();
				menu.parseFromMsg(msg);
				menus.add(menu);
			}
			// The list is replaced only after every body has decoded, so a failure partway through
			// keeps the previous menuList.
			menuList = menus;
			return menuList;
		} catch (Exception ex) {
			Trace.T("error parse menu bolb");
		}
		return null;
	}
	
	public void setAuthentication(int authentication) {
		this.authentication = authentication;
	}
	
	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setEvaluat(int evaluat) {
		this.evaluat = evaluat;
	}
	
	@Override
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	@Override
	public void setIsAttentive(boolean isAttentive) {
		this.isAttentive = isAttentive;
	}
	
	@Override
	public void setIsReceiveMessage(boolean isReceiveMessage) {
		this.isReceiveMsg = isReceiveMessage;
	}
	
	public void setKeyA(String keyA) {
		this.keyA = keyA;
	}
	
	public void setKeyB(String keyB) {
		this.keyB = keyB;
	}
	
	public void setKeyC(String keyC) {
		this.keyC = keyC;
	}
	
	/**
	 * 设置公共平台菜单binary
	 * @param menuBlob
	 */
	@Override
	public void setMenuBlob(byte[] menuBlob) {
		this.mMenuBlob = menuBlob;
	}
	
	/**
	 * 设置公共平台列表
	 * @param menuList
	 */
	@Override
	public void setMenuList(ArrayList<PublicMenuEntity> menuList) {
		this.menuList = menuList;
	}
	
	/**
	 * 设置公共平台名字
	 * @param name
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 设置公共平台头像id
	 * @param portraitId
	 */
	@Override
	public void setPortraitId(String portraitId) {
		this.portraitId = portraitId;
	}

	/**
	 * 设置公共平台id
	 * @param publicId
	 */
	@Override
	public void setPublicId(long publicId) {
		this.publicId = publicId;
	}
	
	public void setSelling(int selling) {
		this.selling = selling;
	}
	
	public void setSpecies(int species) {
		this.species = species;
	}
	
	public void setType(int mType) {
		this.type = mType;
	}
	
	public void setValueA(String valueA) {
		this.valueA = valueA;
	}
	
	public void setValueB(String valueB) {
		this.valueB = valueB;
	}
	
	public void setValueC(String valueC) {
		this.valueC = valueC;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
	 * changing both methods at the same position, or every later value is misread.
	 */
	public static final Parcelable.Creator<InstitutionEntity> CREATOR = new Creator<InstitutionEntity>() {

		@Override
		public InstitutionEntity createFromParcel(Parcel source) {
			InstitutionEntity entity = new InstitutionEntity();
			
			entity.publicId = source.readLong();
			entity.name = source.readString();
			entity.portraitId = source.readString();
			entity.description = source.readString();
			// Booleans travel as one byte each, 1 for true and 0 for false.
			entity.isReceiveMsg = source.readByte() == 1;
			entity.isAttentive = source.readByte() == 1;
			entity.authentication = source.readInt();
	        entity.intro = source.readString();
	        entity.selling = source.readInt();
	        entity.evaluat = source.readInt();
	        entity.keyA = source.readString();
	        entity.keyB = source.readString();
	        entity.keyC = source.readString();
	        entity.valueA = source.readString();
	        entity.valueB = source.readString();
	        entity.valueC = source.readString();
			// A length of -1 marks a null blob and is skipped. A length of 0 gives an empty array,
			// for which parseMenuBlob returns null, so menuList stays the default empty list.
			int len = source.readInt();
			if (len >= 0) {
				// The array is sized to the written length before readByteArray fills it.
				entity.mMenuBlob = new byte[len];
				source.readByteArray(entity.mMenuBlob);
				
				ArrayList<PublicMenuEntity> menuList = entity.parseMenuBlob();
				
				if (menuList != null) {
					entity.setMenuList(menuList);
				}
			}
			return entity;
		}

		@Override
		public InstitutionEntity[] newArray(int size) {
			return new InstitutionEntity[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// type and species are not written, so after a parcel round trip they come back as 0.
		dest.writeLong(publicId);
		dest.writeString(name);
		dest.writeString(portraitId);
		dest.writeString(description);
		dest.writeByte((byte)(isReceiveMsg ? 1 : 0));
		dest.writeByte((byte)(isAttentive ? 1 : 0));
		dest.writeInt(authentication);
		dest.writeString(intro);
		dest.writeInt(selling);
		dest.writeInt(evaluat);
		dest.writeString(keyA);
		dest.writeString(keyB);
		dest.writeString(keyC);
		dest.writeString(valueA);
		dest.writeString(valueB);
		dest.writeString(valueC);
		// -1 stands for a null blob. createFromParcel reads this int to decide whether a byte
		// array follows.
		dest.writeInt(mMenuBlob == null ? -1 : mMenuBlob.length);
		if (mMenuBlob != null) {
			dest.writeByteArray(mMenuBlob);
		}
	}
}
