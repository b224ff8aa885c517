package com.obvalin.teatalk.model;

import android.os.Bundle;

import com.dalnetix.cinclient.entity.MessageBase;

import java.util.List;

/**
 * A notification held back until a contact's card or number is known: what to send to the UI
 * (notifyKey, notifyType, bundle) and the message(s) to alert for.
 */
public class NotifyEntity {
	public String notifyKey;
	public int notifyType;
	public Bundle bundle;
	public MessageBase message;
	public List<MessageBase> messages;
	public int sessionType;
}
