package com.obvalin.teatalk.model;

/** A picture (or other file) picked to send: its path, rotation, and whether the original goes too. */
public class PictureInfo {
	public String path;
	public String name;
	public String mimeType;
	public long size;
	public int degree;
	public boolean isOrigin;
}
