package com.obvalin.teatalk.model.sync;

/** A favorite contact: its key (md5), mobile number and sync status. */
public class FavorContact {
	public int id;
	public String md5;
	public String mobile;
	public int status;
}
