package com.dalnetix.cinclient.entity;

/**
 * A favourite message as the server stores it: its key, the time it was added and the encoded
 * message.
 */
public class ClientFavoriteMsgInfo {
	public long key;
	public long dateTime;
	public byte[] messageBytes;
}
