package com.obvalin.teatalk.model.sync;

/**
 * One phone-book entry as last synced with the server: its md5 (the key of its content), the packed
 * contact (value), its sync status, and the system contact id it came from (rowId).
 */
public class SyncContactLog {
	public int id;
	public String md5;
	public byte[] value;
	public int status;
	public long rowId;

	public SyncContactLog() {
	}

	public SyncContactLog(int id, String md5, byte[] value, int status) {
		this.id = id;
		this.md5 = md5;
		this.value = value;
		this.status = status;
	}
}
