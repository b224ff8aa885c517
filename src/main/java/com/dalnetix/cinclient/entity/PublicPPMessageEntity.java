package com.dalnetix.cinclient.entity;

import java.io.Serializable;

/**
 * One item of a public-account push notice: a title and the link it opens.
 */
public class PublicPPMessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String url;
}
