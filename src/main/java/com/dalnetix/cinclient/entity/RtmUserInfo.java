package com.dalnetix.cinclient.entity;

import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;

import java.io.Serializable;

/**
 * A member of a real-time media session: header 1 user id, header 19 non-zero while in the session.
 */
public class RtmUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long userId;
	public boolean isInSession;

	public RtmUserInfo(CinBody body) {
		CinMessage msg = CinHelper.parseMsgFromBody(body);
		if (msg != null) {
			if (msg.containsHeader((byte) 1))
				userId = msg.getHeader((byte) 1).getInt64();
			isInSession = msg.containsHeader((byte) 19) && msg.getHeader((byte) 19).getInt64() != 0;
		}
	}
}
