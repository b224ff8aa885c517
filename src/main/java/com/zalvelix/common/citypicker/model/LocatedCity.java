package com.zalvelix.common.citypicker.model;

/**
 * The city the device is located in, shown at the top of the picker.
 */
public class LocatedCity extends City {
    public LocatedCity(String name, String code) {
        super(name, code);
        setPinyin("定位城市");
    }

    @Override
    public String getSection() {
        return "定位";
    }
}
