/*
 * Carries a message's card details (user id, mobile number, name, part id, department, head id,
 * uri) and converts them to and from a CinMessage byte payload through the MessageBase multimedia
 * hooks. getMultimedia encodes the fields as typed headers and setMultimedia decodes the same
 * header types back into the fields. Both methods must use the same header codes for a payload to
 * read back correctly.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.obvalin.teatalkavsdk.IDNumberPair;

public class MessageText extends MessageBase {
	/**
	 * Header type codes shared by getMultimedia and setMultimedia; changing a value here changes
	 * how both encoding and decoding treat that header.
	 */
	private static final byte USER_ID = 1;
	private static final byte MOBILE_NUM = 2;
	private static final byte NAME = 3;
	private static final byte PART_ID = 6;
	private static final byte ID = 7;
	private static final byte DEPARTMENT = 8;
	private static final byte HEADID = 9;
	private static final byte URI = 0x10;
	
	protected long mUserId;
	protected String mMobileNum;
	protected String mName;
	protected long mPartId;
	protected String department;
	protected String headId;
	protected String uri;
	
	protected MessageText(){	}
	
	public String getDepartment() {
		return department;
	}

	@Override
	public String getFromID() {
		// Maps the sender id from getFrom to its number through the IDNumberPair lookup instead of
		// returning the raw id.
		return IDNumberPair.inst().get_number_by_id(getFrom());
	}

	public String getHeadId() {
		return headId;
	}

	public String getMobileNum() {
		return mMobileNum;
	}

	@Override
	public byte[] getMultimedia() {
		
		// Message types 0 and 16 produce no payload, so null is returned for them.
		if((mType == 0) || (mType == 16)){
			return null;
		}
		
		CinMessage message = new CinMessage((byte) 2);
		
		// Ids are written only when positive. A zero id is left out, so on decode the field keeps
		// whatever value it already had.
		if(mUserId > 0){
			message.addHeader(new CinHeader(USER_ID, mUserId));
		}
		if(mMobileNum != null){
			message.addHeader(new CinHeader(MOBILE_NUM, mMobileNum));
		}
		if(mName != null){
			message.addHeader(new CinHeader(NAME, mName));
		}
		if(mPartId > 0){
			message.addHeader(new CinHeader(PART_ID, mPartId));
		}
		// Department and uri are always written, with null written as an empty string; decoding
		// such a payload yields "" rather than null.
		if(department != null){ 
			message.addHeader(new CinHeader(DEPARTMENT, department));
		}
		else {
			message.addHeader(new CinHeader(DEPARTMENT, ""));
		}
		
		message.addHeader(new CinHeader(HEADID, headId));
		
		if (uri != null) { 
			message.addHeader(new CinHeader(URI, uri));
		}
		else {
			message.addHeader(new CinHeader(URI, ""));
		}		
		return message.toBytes();
	}

	public String getName() {
		return mName;
	}

	public long getPartId() {
		return mPartId;
	}

	public String getUri() {
		return uri;
	}
	
	public long getUserId() {
		return mUserId;
	}

	public boolean isPublicCard() {
		// True only for user ids in the inclusive range 600000000000 to 700000000000.
		return (this.mUserId >= 600000000000l)&&(this.mUserId <= 700000000000l);
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setHeadId(String heaId) {
		this.headId = heaId;
	}

	public void setMobileNum(String mobileNum) {
		mMobileNum = mobileNum;
	}

	@Override
	public void setMultimedia(byte[] bytes) {
		// A null payload leaves all fields unchanged.
		if (bytes == null) {
			return;
		}

		CinMessage message = CinMessageReader.parse(bytes);
		java.util.List<CinHeader> result = message.getHeaders();
		// Each header overwrites its field, so a repeated header type keeps the last value.
		// Unknown types are ignored, and fields with no header keep their previous values.
		for (CinHeader e : result) {
			switch(e.getType()){
			case USER_ID:
				mUserId = e.getInt64();
				break;
			case MOBILE_NUM:
				mMobileNum = e.getString();
				break;
			case NAME:
				mName = e.getString();
				break;
			case PART_ID:
				mPartId = e.getInt64();
				break;
			case DEPARTMENT:
				department = e.getString();
				break;
			case HEADID:
				headId = e.getString();
				break;
			case URI:
				uri = e.getString();
				break;
			}
		}
	}

	public void setName(String name) {
		mName = name;
	}

	public void setPartId(long partId) {
		mPartId = partId;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public void setUserId(long userId) {
		this.mUserId = userId;
	}

	@Override
	public String toString() {
		return "MessageText [mUserId=" + mUserId + ", mName=" + mName
				+ ", department=" + department + "]";
	}
}
