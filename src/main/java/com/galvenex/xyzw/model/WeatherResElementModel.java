/*
 * Holds a background id, an icon id and a sky-condition text. WeatherResRowsModel extends it with
 * more readings.
 */
package com.galvenex.xyzw.model;

public class WeatherResElementModel {
    /**
     * bg and icon are boxed and may be null. Unboxing a missing value into an int throws
     * NullPointerException.
     */
    private Integer bg;
    private Integer icon;
    private String sky_condition;

    public Integer getBg() {
        return bg;
    }

    public Integer getIcon() {
        return icon;
    }

    public String getSky_condition() {
        return sky_condition;
    }

    public void setBg(Integer bg) {
        this.bg = bg;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setSky_condition(String sky_condition) {
        this.sky_condition = sky_condition;
    }
}
