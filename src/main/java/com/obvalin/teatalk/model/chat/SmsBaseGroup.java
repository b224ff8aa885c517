package com.obvalin.teatalk.model.chat;

/** A group of SMS templates. */
public class SmsBaseGroup {
	public long groupId;
	public String groupName;
	public boolean hasNew;
}
