package com.zalvelix.common.citypicker.model;

/**
 * A city offered in the picker's "hot cities" grid.
 */
public class HotCity extends City {
    public HotCity(String name, String code) {
        super(name, code);
        setPinyin("热门城市");
    }

    @Override
    public String getSection() {
        return "热门";
    }
}
