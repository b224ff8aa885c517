package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * Unread count of one conversation, as the history-count reply lists it: 1 peer id, 2 unread
 * count, 3 latest message seq, 4 latest message time.
 */
public class ConversionInfo {
	public long peerId;
	public int unreadCount;
	public long lastSeq;
	public long lastTime;
	public boolean isPublicEmail;

	public void parseFromMsg(CinMessage msg) {
		if (msg == null)
			return;
		for (CinHeader header : msg.getHeaders()) {
			switch (header.getType()) {
			case 1:
				peerId = header.getInt64();
				break;
			case 2:
				unreadCount = (int) header.getInt64();
				break;
			case 3:
				lastSeq = header.getInt64();
				break;
			case 4:
				lastTime = header.getInt64();
				break;
			}
		}
	}
}
