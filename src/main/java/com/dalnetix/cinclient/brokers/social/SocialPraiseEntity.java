package com.dalnetix.cinclient.brokers.social;

/**
 * A "like" on a topic: its id, who gave it and when.
 */
public class SocialPraiseEntity {
	public long praiseId;
	public long userId;
	public long dateTime;
}
