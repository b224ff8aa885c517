/*
 * Reads an SMS's group id, sms id and body text from a CinMessage and combines the two ids into
 * one long key.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cintransaction.cinmessage.CinMessage;

public class SmsBaseDetail {
	private static final byte HEADER_GROUP_ID = 1;
	private static final byte HEADER_SMS_ID = 2;
	public int groupId;
	public int smsId;
	public String content;
	public void parseFromMsg(CinMessage msg) {
		this.groupId = (int) msg.getHeader(HEADER_GROUP_ID).getInt64();
		this.smsId = (int) msg.getHeader(HEADER_SMS_ID).getInt64();
		this.content = msg.getBody().getString();
	}
	
	public long getGroupSMSId(){
		// Group id shifted left 8 bits plus sms id: group 3 and sms 5 give 773.
		return ((long) this.groupId << 8) + smsId;
	}
}
