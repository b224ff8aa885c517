package com.obvalin.teatalk.model.chat;

import java.io.Serializable;

/** A chat background theme, for all sessions (userId 0) or one peer. */
public class SessionTheme implements Serializable {
	public int theme_id;
	public String token;
	public long userId;
	public String name;
	public String themePath;
	public String iconPath;
	public int status;
	public boolean isInnerResource;
}
