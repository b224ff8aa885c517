/*
 * Stores the result of an audio or video call, which is a duration string and a state code, and
 * turns it into a CIN message of type 31 with two headers and back. setMultimedia reads only those
 * two header types and ignores the rest.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;

/** 多媒体通讯信息 */
public class MessageAV extends MessageBase {

	/** 对应的CIN消息体Part类型 */
	private static final byte TIME_LENGTH = 1;
	/** 对应的CIN消息体Part类型 */
	private static final byte STATE = 2;

	/** 通信结果：成功 */
	public static final int STATE_OK = 0;
	/** 通信结果：失败 */
	public static final int STATE_FAILED = 1;
	/** 通信结果：取消 */
	public static final int STATE_CANCEL = 2;

	/** 通信结果 STATE_OK,STATE_FAILED,STATE_CANCEL */
	private int state;
	/** 通信时长 */
	private String timeLength;

	@Override
	public byte[] getMultimedia() {
		// Writes a null timeLength as a header too; its encoding is left to CinHeader.
		CinMessage body = new CinMessage((byte) 31);
		body.addHeader(new CinHeader(TIME_LENGTH, this.timeLength));
		body.addHeader(new CinHeader(STATE, this.state));
		return body.toBytes();
	}

	@Override
	public String getFromID() {
		// Always null; this body carries no sender of its own.
		return null;
	}

	public int getState() {
		return state;
	}

	public String getTimeLength() {
		return timeLength;
	}

	@Override
	public void setMultimedia(byte[] data) {
		// Fields whose header is missing keep their current values, and the 64-bit state is cast
		// to int.
		CinMessage body = CinMessageReader.parse(data);
		for (CinHeader header : body.getHeaders()) {
			switch (header.getType()) {
			case TIME_LENGTH:
				this.timeLength = header.getString();
				break;
			case STATE:
				this.state = (int) header.getInt64();
				break;
			}
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
}
