package com.obvalin.teatalk.utils;

import app.common.util.text.pinyin.PinyinConverter;

/** Pinyin of a name, for sorting and searching. */
public class PinyinUtils {

	public static String getPingYin(String text) {
		String pinyin = PinyinConverter.getInstance().toPinyin(text);
		return pinyin == null ? "" : pinyin;
	}
}
