/*
 * Turns Chinese text into lowercase pinyin without tones, using pinyin4j. It takes the first
 * reading of each character and concatenates the readings with no separators. ASCII characters
 * pass through unchanged.
 */
package com.zalvelix.common.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtils2 {

    public static String toPinyin(String jianHanzi) {
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        try {
            char[] chars = jianHanzi.toCharArray();
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // WITH_V writes ü as "v", so 女 becomes "nv" rather than "nü".
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

            for (char aChar : chars) {
                // non-ASCII characters are converted to their first pinyin reading
                if (aChar > 128) {
                    String[] strings = PinyinHelper.toHanyuPinyinStringArray(aChar, defaultFormat);
                    // For a character pinyin4j cannot map, this array is null, and the character
                    // is kept as it is. A null input yields "".
                    if (strings != null && strings.length > 0) {
                        // For example, "中国" becomes "zhongguo", and "A中" becomes "Azhong".
                        sb.append(strings[0]);
                    } else {
                        sb.append(aChar);
                    }
                } else {
                    sb.append(aChar);
                }
            }
        }catch (Exception e){
            e.printStackTrace();

            LogUtils.logDebug(e.getMessage(), e);
        }

        return sb.toString();
    }
}
