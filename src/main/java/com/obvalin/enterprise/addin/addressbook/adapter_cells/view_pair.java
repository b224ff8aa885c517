package com.obvalin.enterprise.addin.addressbook.adapter_cells;

import java.io.Serializable;

/**
 * One row of the enterprise address book list: a department (type 2) or a person (type 3), with
 * where a search matched it and the alphabet section it is listed under.
 */
public class view_pair implements Serializable {

	/** Which field a search key matched. */
	public enum MATCH_ATTRIB {
		MA_EMPTY, MA_NAME, MA_PINYIN, MA_PHONE
	}

	/** A matched stretch of a field: its first character and length. */
	public static class MatchedRange implements Serializable {
		public int start;
		public int length;

		public MatchedRange(int start, int length) {
			this.start = start;
			this.length = length;
		}
	}

	private long id;
	private String name;
	private String mobile;
	private String pinyin;
	private String portrait;
	private byte type;
	private String mood;
	private byte activity;
	private boolean isMatched;

	public MatchedRange[] matched;
	public MATCH_ATTRIB match_type = MATCH_ATTRIB.MA_EMPTY;
	/** Index of the section the row is listed under, and whether it is that section's first row. */
	public int sec_position = -1;
	public boolean bsec_first;

	public view_pair(long id, String name, String portrait, byte type, String mood) {
		this.id = id;
		this.name = name;
		this.portrait = portrait;
		this.type = type;
		this.mood = mood;
	}

	public view_pair(long id, String mobile, String name, String portrait, byte type, String mood) {
		this(id, name, portrait, type, mood);
		this.mobile = mobile;
	}

	public view_pair(long id, String mobile, String name, String pinyin, String portrait, byte type, String mood) {
		this(id, mobile, name, portrait, type, mood);
		this.pinyin = pinyin;
	}

	public view_pair(long id, String name, String portrait, byte type, String pinyin, String mobile, byte activity) {
		this(id, name, portrait, type, null);
		this.pinyin = pinyin;
		this.mobile = mobile;
		this.activity = activity;
	}

	public long getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getPhotoPath() {
		return portrait;
	}

	public String getMood() {
		return mood;
	}

	/** The row's type: 2 department, 3 person. */
	public byte getDep() {
		return type;
	}

	public void setMatched(boolean matched) {
		isMatched = matched;
	}

	public void setMatchedType(MATCH_ATTRIB type) {
		match_type = type;
	}

	@Override
	public String toString() {
		return id + ":" + name + ":" + type;
	}
}
