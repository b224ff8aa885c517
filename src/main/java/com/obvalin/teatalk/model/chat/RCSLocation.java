package com.obvalin.teatalk.model.chat;

import java.io.Serializable;

/** A place: its address and coordinates. */
public class RCSLocation implements Serializable {
	public String address;
	public double latitude;
	public double longitude;
}
