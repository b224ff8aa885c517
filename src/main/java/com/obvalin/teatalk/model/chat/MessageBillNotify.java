/*
 * Holds a bill notification as its raw JSON and a parsed BillNotify object, kept in memory only.
 * getMultimedia returns null and setMultimedia ignores its input, so neither field is ever turned
 * into or read from bytes.
 */
package com.obvalin.teatalk.model.chat;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.model.BillNotify;

import java.io.Serializable;

/** 账单通知消息体 */
public class MessageBillNotify extends MessageBase implements Serializable {

	private String json;
	private BillNotify billNotify;

	@Override
	public String getFromID() {
		return null;
	}

	public BillNotify getBillNotify() {
		return billNotify;
	}

	public String getJson() {
		return json;
	}

	@Override
	public byte[] getMultimedia() {
		return null;
	}

	public void setBillNotify(BillNotify billNotify) {
		this.billNotify = billNotify;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	public void setMultimedia(byte[] data) {
	}
}
