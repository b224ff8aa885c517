package com.dalnetix.cinclient.entity;

/**
 * Status bits of a message (header 0x13): 1 synchronised from another of the user's devices,
 * 2 withdrawn, 4 several messages in one request, 8 reserved.
 */
public class MessageStatus {
	public static final long FLAG_SYNC = 0x01;
	public static final long FLAG_UNDO = 0x02;
	public static final long FLAG_MULTI = 0x04;
	public static final long FLAG_RESERVED = 0x08;

	public boolean isSync;
	public boolean isUnDo;
	public boolean isMulti;
	public boolean isReserved;

	public MessageStatus(long status) {
		isSync = (status & FLAG_SYNC) != 0;
		isUnDo = isUnDo(status);
		isMulti = (status & FLAG_MULTI) != 0;
		isReserved = (status & FLAG_RESERVED) != 0;
	}

	public static long getValue(boolean isSync, boolean isUnDo, boolean isMulti, boolean isReserved) {
		long value = 0;
		if (isSync)
			value |= FLAG_SYNC;
		if (isUnDo)
			value |= FLAG_UNDO;
		if (isMulti)
			value |= FLAG_MULTI;
		if (isReserved)
			value |= FLAG_RESERVED;
		return value;
	}

	public static boolean isUnDo(long status) {
		return (status & FLAG_UNDO) != 0;
	}
}
