package com.dalnetix.cinclient.entity;

/**
 * One phone-book upload kept on the server: version, upload time and number of entries.
 */
public class PhoneBookBatch {
	public long version;
	public long insertTime;
	public int count;
}
