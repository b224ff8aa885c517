package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;

/**
 * Video quality asked for one member of a session: 1 user id, 2 width, 3 height, 4 frame rate.
 */
public class VideoQuality {
	public long userId;
	public int width;
	public int height;
	public int frameRate;

	public CinBody toBody() {
		CinMessage msg = new CinMessage((byte) 28);
		msg.addHeader(new CinHeader((byte) 1, userId));
		msg.addHeader(new CinHeader((byte) 2, width));
		msg.addHeader(new CinHeader((byte) 3, height));
		msg.addHeader(new CinHeader((byte) 4, frameRate));
		return new CinBody(msg.toBytes());
	}
}
