package com.zalvelix.common.citypicker.model;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * A city of the picker, stored in the CITY table: name, code and the name's pinyin, which gives
 * the index letter it is listed under.
 */
public class City {
    private Long id;
    private String name;
    private String code;
    private String pinyin;

    public City(Long id, String name, String code, String pinyin) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.pinyin = pinyin;
    }

    public City(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public City() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * The index letter: the pinyin's first letter in upper case, or "#" when it is not a letter.
     */
    public String getSection() {
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * Orders cities by index letter, then by pinyin.
     */
    public static class CityNameComparator implements Comparator<City> {
        @Override
        public int compare(City o1, City o2) {
            int bySection = o1.getSection().compareTo(o2.getSection());
            if (bySection != 0) {
                return bySection;
            }
            String p1 = o1.getPinyin() == null ? "" : o1.getPinyin();
            String p2 = o2.getPinyin() == null ? "" : o2.getPinyin();
            return p1.compareTo(p2);
        }
    }
}
