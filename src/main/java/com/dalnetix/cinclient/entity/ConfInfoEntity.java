package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

import java.io.Serializable;

/**
 * Conference record: header 18 conference id, 23 title, 6 start time, 1 creator.
 */
public class ConfInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public long mConfId;
	public String mTitle;
	public long mStartTime;
	public long mCreatorId;

	public void parseFromMsg(CinMessage msg) {
		if (msg == null)
			return;
		for (CinHeader header : msg.getHeaders()) {
			switch (header.getType()) {
			case 18:
				mConfId = header.getInt64();
				break;
			case 23:
				mTitle = header.getString();
				break;
			case 6:
				mStartTime = header.getInt64();
				break;
			case 1:
				mCreatorId = header.getInt64();
				break;
			}
		}
	}
}
