package com.obvalin.teatalk.model.chat;

/**
 * Makes sessions (RCSSession's constructors are protected to this package).
 */
public class SessionFactory {

	public static RCSSession createSession(long peerId, int sessionType) {
		return new RCSSession(peerId, sessionType);
	}

	/**
	 * @param maxVersion the sequence of the message the session starts with
	 */
	public static RCSSession createSession(long peerId, String name, int sessionType, long maxVersion) {
		RCSSession session = new RCSSession(peerId, sessionType);
		session.setName(name);
		session.setMaxVersion(maxVersion);
		return session;
	}
}
